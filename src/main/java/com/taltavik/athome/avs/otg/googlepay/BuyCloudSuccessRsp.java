/*
 * Holds a response made of an integer code and a nested DataBean, with plain getters and setters
 * for every field and no logic of its own; the outer class implements Serializable.
 */
package com.taltavik.athome.avs.otg.googlepay;

import java.io.Serializable;

public class BuyCloudSuccessRsp implements Serializable {


    private int code;
    /**
     * Stays null until setData is called, so callers that read fields through getData must handle
     * that case.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Carries the client app id and version, language and payment mode as ints, and a trade
     * number; each field stays null or 0 until its setter runs.
     */
    public static class DataBean {

        private String client_app_id;
        private String client_app_version;
        private int language;
        private int payment_mode;
        private String trade_no;

        public int getPayment_mode() {
            return payment_mode;
        }

        public void setPayment_mode(int payment_mode) {
            this.payment_mode = payment_mode;
        }

        public String getTrade_no() {
            return trade_no;
        }

        public void setTrade_no(String trade_no) {
            this.trade_no = trade_no;
        }

        public String getClient_app_version() {
            return client_app_version;
        }

        public void setClient_app_version(String client_app_version) {
            this.client_app_version = client_app_version;
        }

        public int getLanguage() {
            return language;
        }

        public void setLanguage(int language) {
            this.language = language;
        }

        public String getClient_app_id() {
            return client_app_id;
        }

        public void setClient_app_id(String client_app_id) {
            this.client_app_id = client_app_id;
        }


    }
}
