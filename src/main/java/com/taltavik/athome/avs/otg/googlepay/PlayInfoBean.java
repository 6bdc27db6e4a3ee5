package com.taltavik.athome.avs.otg.googlepay;

/**
 * What the purchase page asks to buy: pay_platform 5 is Google Play, 3 PayPal; product_key is the
 * Play product id, product_id the pay server's.
 */
public class PlayInfoBean {
    private int pay_platform;
    private String product_id;
    private String product_key;
    private int region_id;

    public int getPay_platform() {
        return pay_platform;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_key() {
        return product_key;
    }

    public int getRegion_id() {
        return region_id;
    }
}
