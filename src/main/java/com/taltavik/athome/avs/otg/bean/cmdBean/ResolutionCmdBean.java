/*
 * Models a resolution-setting message: msgname, a String requestid and a Param whose
 * curresolutionset list holds Curresolution entries, each a camera index and a resolution value.
 * Param and Curresolution are non-static inner classes, so code outside must create them through
 * an enclosing instance, for example bean.new Param(). Incoming requests are parsed into
 * CustomData instead, using the top-level CurresolutionSet with the same fields.
 */
package com.taltavik.athome.avs.otg.bean.cmdBean;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: ResolutionCmdBean
 * @Description: otg 自定义数据
 */
public class ResolutionCmdBean implements Serializable {

    private static final long serialVersionUID = -6266077146222455924L;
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

        private List<Curresolution> curresolutionset;

        public List<Curresolution> getCurresolutionset() {
            return curresolutionset;
        }

        public void setCurresolutionset(List<Curresolution> curresolutionset) {
            this.curresolutionset = curresolutionset;
        }
    }

    public class Curresolution {

        /**
         * Both ints are 0 until set, so an entry built without setCameraindex refers to camera
         * index 0.
         */
        private int cameraindex;
        private int curresolution;

        public int getCameraindex() {
            return cameraindex;
        }

        public void setCameraindex(int cameraindex) {
            this.cameraindex = cameraindex;
        }

        public int getCurresolution() {
            return curresolution;
        }

        public void setCurresolution(int curresolution) {
            this.curresolution = curresolution;
        }

    }

}
