/*
 * A Serializable pair of String fields, msgname and requestid, with accessors that store and
 * return values unchecked; unlike CustomData, whose request id is a long, the id here is text, so
 * a numeric id must be converted when moving between the two.
 */
package com.taltavik.athome.avs.otg.bean.cmdBean;

import java.io.Serializable;

/**
 * @ClassName: CommandBaseBean
 * @Description: otg下指令的基类
 * 属性:
 * msgname是命令名字，requestid是发这个命令的request id
 */
public class CommandBaseBean implements Serializable{

	private static final long serialVersionUID = -7770696937640117894L;
	private String msgname;
    private String requestid;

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
}
