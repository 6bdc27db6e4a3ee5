/*
 * Models a setFocusReq message: msgname, a String requestid and a Param carrying integer focus
 * coordinates. The handler's CustomData path reads fields of the same names and forwards them to
 * the Handler as doubles, so for example 320 arrives as 320.0. Param is a non-static inner class
 * and needs an enclosing instance to be created.
 */
package com.taltavik.athome.avs.otg.bean.cmdBean;

import java.io.Serializable;

/**
 * @ClassName: SetFocusCmdBean
 * @Description: otg 自定义数据 focus对象
 */
public class SetFocusCmdBean implements Serializable {

    private static final long serialVersionUID = -8260799429675916894L;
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

        private int focusPointX;
        private int focusPointY;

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

    }

}
