package com.taltavik.athome.avs.otg.bean;

import java.io.Serializable;

/**
 * Request for the device's symbol, keyed by its serial number, Android id and MAC. The field
 * names are the JSON keys sent to the server and kept in the "SYMBOL" preferences.
 */
public class ReqBeanGetSymbolFromSN implements Serializable {
    private static final long serialVersionUID = -2290663223787683211L;

    String app_id;
    String company_id;
    String company_key;
    String imei;
    String device_id;
    String mac;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public void setCompany_key(String company_key) {
        this.company_key = company_key;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
