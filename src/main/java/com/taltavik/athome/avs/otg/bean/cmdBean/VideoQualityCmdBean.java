/*
 * Models a setVideoQuality message: msgname, a String requestid and a Param whose
 * videoqualitylevelset list holds Videoquality entries, each pairing a camera index with a quality
 * level. Param and Videoquality are non-static inner classes, so they are created through an
 * enclosing instance. Incoming requests are parsed into CustomData instead, which uses the
 * top-level VideoqualitySet for the same two fields.
 */
package com.taltavik.athome.avs.otg.bean.cmdBean;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: VideoQualityCmdBean
 * @Description: otg 自定义数据 setVideoQuality对象
 */
public class VideoQualityCmdBean implements Serializable {

    private static final long serialVersionUID = 7117487541991795961L;
    private String msgname;
    private String requestid;
    private Param param;

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public String getMsgname() {
        return msgname;
    }

    public void setMsgname(String msgname) {
        this.msgname = msgname;
    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

     public class Param {

        /**
         * On the handler path only the first entry's level is used, and the reply from
         * getVideoQualityRsp always reports camera index 0.
         */
        private List<Videoquality> videoqualitylevelset;

        public List<Videoquality> getVideoqualitylevelset() {
            return videoqualitylevelset;
        }

        public void setVideoqualitylevelset(List<Videoquality> videoqualitylevelset) {
            this.videoqualitylevelset = videoqualitylevelset;
        }
    }

    public class Videoquality  {

        private int cameraindex;
        private int videoqualitylevel;

        public int getCameraindex() {
            return cameraindex;
        }

        public void setCameraindex(int cameraindex) {
            this.cameraindex = cameraindex;
        }

        public int getVideoqualitylevel() {
            return videoqualitylevel;
        }

        public void setVideoqualitylevel(int videoqualitylevel) {
            this.videoqualitylevel = videoqualitylevel;
        }

    }
}
