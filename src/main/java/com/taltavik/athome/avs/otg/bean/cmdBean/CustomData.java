/*
 * Incoming custom commands are parsed into this one type: AvsCommandHandler.onReceiveCustomData
 * deserializes the received JSON text into it, reads msgname to pick the command, and then reads
 * only the Param fields that command needs. Param merges the fields of every request kind (focus
 * point, power save mode, and the per-camera lists for video quality, resolution and night
 * vision), so for any one command the other fields keep their defaults.
 */
package com.taltavik.athome.avs.otg.bean.cmdBean;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: CustomData
 * @Description: otg 自定义发过来的数据对象
 */
public class CustomData implements Serializable {

    private String msgname;
    /**
     * A long, unlike the String request ids in the other command beans; the handler copies it into
     * the Message Bundle with putLong.
     */
    private long requestid;
    private Param param;

    public String getMsgname() {
        return msgname;
    }

    public void setMsgname(String msgname) {
        this.msgname = msgname;
    }

    public long getRequestid() {
        return requestid;
    }

    public void setRequestid(long requestid) {
        this.requestid = requestid;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public class Param {
        private int focusPointX;
        private int focusPointY;
        private int powersavemode;
        /**
         * For set requests the handler reads only element 0 of a list; a null list or an empty one
         * makes that read throw, the handler's catch swallows it, and no Message is posted.
         */
        private List<VideoqualitySet> videoqualitylevelset;
        private List<CurresolutionSet> curresolutionset;
        private List<NightvisionconfigSet> nightvisionconfigset;

        public int getFocusPointX() {
            return focusPointX;
        }

        public void setFocusPointX(int focusPointX) {
            this.focusPointX = focusPointX;
        }

        public int getFocusPointY() {
            return focusPointY;
        }

        public void setFocusPointY(int focusPointY) {
            this.focusPointY = focusPointY;
        }

        public int getPowersavemode() {
            return powersavemode;
        }

        public void setPowersavemode(int powersavemode) {
            this.powersavemode = powersavemode;
        }

        public List<VideoqualitySet> getVideoqualitylevelset() {
            return videoqualitylevelset;
        }

        public void setVideoqualitylevelset(List<VideoqualitySet> videoqualitylevelset) {
            this.videoqualitylevelset = videoqualitylevelset;
        }
        public List<CurresolutionSet> getCurresolutionset() {
            return curresolutionset;
        }

        public void setCurresolutionset(List<CurresolutionSet> curresolutionset) {
            this.curresolutionset = curresolutionset;
        }

        public List<NightvisionconfigSet> getNightvisionconfigset() {
            return nightvisionconfigset;
        }

        public void setNightvisionconfigset(List<NightvisionconfigSet> nightvisionconfigset) {
            this.nightvisionconfigset = nightvisionconfigset;
        }
    }

}
