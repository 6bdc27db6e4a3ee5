package com.taltavik.athome.avs.otg.googlepay;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to the purchase page's price request: a code and the products it asked about.
 */
public class GooglePlayInfo {
    private int code;
    private DataBean data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int language;
        private String client_app_id;
        @SerializedName("package")
        private List<PackageBean> packageX;

        public void setLanguage(int language) {
            this.language = language;
        }

        public void setClient_app_id(String client_app_id) {
            this.client_app_id = client_app_id;
        }

        public void setPackageX(List<PackageBean> packageX) {
            this.packageX = packageX;
        }
    }

    /**
     * One product of the page; product_key is its Play product id.
     */
    public static class PackageBean {
        private String product_key;

        public String getProduct_key() {
            return product_key;
        }
    }
}
