package com.taltavik.athome.avs.otg.googlepay;

/**
 * The JSON of a Play purchase (Purchase.getOriginalJson()). obfuscatedProfileId carries the
 * trade_no that doPayforGoogle put into the billing flow.
 */
public class GoogleOrderInfoBeanDesc {
    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseToken;
    private String obfuscatedProfileId;

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
