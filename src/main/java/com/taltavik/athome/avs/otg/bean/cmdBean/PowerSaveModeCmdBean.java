/*
 * Models a setPowerSaveModeReq message: msgname, a String requestid and a Param with one int
 * powersavemode. It declares no serialVersionUID, so the Java serialization runtime computes one
 * from the class shape. Param is a non-static inner class and needs an enclosing instance to be
 * created.
 */
package com.taltavik.athome.avs.otg.bean.cmdBean;

import java.io.Serializable;

/**
 * @ClassName: PowerSaveModeCmdBean
 * @Description: otg 自定义数据 setPowerSaveModeReq对象
 */
public class PowerSaveModeCmdBean implements Serializable {

    private String msgname;
    private String requestid;
    private Param param;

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

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }


    public class Param {


        private int powersavemode;

        public int getPowersavemode() {
            return powersavemode;
        }

        public void setPowersavemode(int powersavemode) {
            this.powersavemode = powersavemode;
        }

    }

}
