/*
 * Holds one upgrade-check answer as plain strings, filled field by field through its setters and
 * read back by the caller. The code is kept as text, not as a number. upgradeMsg is filled from a
 * second fetch, not from the answer itself.
 */
package com.taltavik.athome.avs.otg.utils;

/**
 * Answer of the upgrade check (code 1000 none, 1001 optional, 1010 forced) and the upgrade text
 * fetched from msgurl.
 */
public class VersionUpgradeInfo {
    private String code;
    private String version;
    private String msgurl;
    private String downurl;
    private String upgradeMsg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMsgurl() {
        return msgurl;
    }

    public void setMsgurl(String msgurl) {
        this.msgurl = msgurl;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getUpgradeMsg() {
        return upgradeMsg;
    }

    public void setUpgradeMsg(String upgradeMsg) {
        this.upgradeMsg = upgradeMsg;
    }
}
