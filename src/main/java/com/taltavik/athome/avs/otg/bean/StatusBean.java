package com.taltavik.athome.avs.otg.bean;

/**
 * Payment result the purchase page reports through otgPayResult; a non-zero status closes it.
 */
public class StatusBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
