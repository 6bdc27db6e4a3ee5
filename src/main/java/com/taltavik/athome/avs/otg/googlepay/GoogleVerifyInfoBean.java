package com.taltavik.athome.avs.otg.googlepay;

/**
 * Body posted to the verify URL: the Play purchase and the pay server's trade_no it pays for.
 */
public class GoogleVerifyInfoBean {
    private String package_name;
    private String product_id;
    private String purchase_token;
    private String trade_no;
    private String third_transaction_no;

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setPurchase_token(String purchase_token) {
        this.purchase_token = purchase_token;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public void setThird_transaction_no(String third_transaction_no) {
        this.third_transaction_no = third_transaction_no;
    }
}
