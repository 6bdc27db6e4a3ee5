package com.taltavik.athome.avs.otg.bean;

import java.io.Serializable;

/**
 * Response to ReqBeanGetSymbolFromSN. desc is null when the server has no symbol for the device.
 */
public class ResBeanGetSymbol implements Serializable {
    private static final long serialVersionUID = -5124663223787683211L;

    Desc desc;

    public Desc getDesc() {
        return desc;
    }

    /**
     * The device's symbol, its id (mid) and the key that signs the purchase page's token.
     */
    public static class Desc implements Serializable {
        private static final long serialVersionUID = -5125663223787683211L;

        String symbol;
        String mid;
        String secret_key;

        public String getSymbol() {
            return symbol;
        }

        public String getMid() {
            return mid;
        }

        public String getSecret_key() {
            return secret_key;
        }
    }
}
