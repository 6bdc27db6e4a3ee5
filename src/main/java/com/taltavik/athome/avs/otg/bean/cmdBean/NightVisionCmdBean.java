/*
 * Models a setNightvisionConfig message as msgname, a String requestid and a Param holding a list
 * of per-camera night vision settings. Param and Nightvisionconfig are non-static inner classes,
 * so code outside must create them through an enclosing instance, for example bean.new Param().
 * Incoming requests are parsed into CustomData instead, whose list uses the top-level
 * NightvisionconfigSet with the same two fields.
 */
package com.taltavik.athome.avs.otg.bean.cmdBean;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: NightVisionCmdBean
 * @Description: otg 自定义数据 setNightvisionConfig 对象
 */
public class NightVisionCmdBean implements Serializable {

    private static final long serialVersionUID = 4591663183614448517L;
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

        private List<Nightvisionconfig> nightvisionconfigset;

        public List<Nightvisionconfig> getNightvisionconfigset() {
            return nightvisionconfigset;
        }

        public void setNightvisionconfigset(List<Nightvisionconfig> nightvisionconfigset) {
            this.nightvisionconfigset = nightvisionconfigset;
        }
    }

    /**
     * @Description: otg 自定义数据 setNightvisionConfig param 下的  nightvisionconfigset 属性对象
     */
    public class Nightvisionconfig {

        /**
         * Both ints are 0 until set, so an entry built without setCameraindex carries camera index
         * 0.
         */
        private int cameraindex;
        private int nightvisionconfig;

        public int getCameraindex() {
            return cameraindex;
        }

        public void setCameraindex(int cameraindex) {
            this.cameraindex = cameraindex;
        }

        public int getNightvisionconfig() {
            return nightvisionconfig;
        }

        public void setNightvisionconfig(int nightvisionconfig) {
            this.nightvisionconfig = nightvisionconfig;
        }

    }

}
