/*
 * Maps three purchase kinds to the ints 1, 2 and 3 and back again.
 */
package com.taltavik.athome.avs.otg.googlepay;

public enum BuyType {
    BUY_TYPE_CLOUD(1),
    BUY_TYPE_ADFREE(2),
    BUY_TYPE_SMS(3);

    private int value;

    BuyType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Any int other than 1, 2 or 3, such as 0 or 7, falls through the switch and returns
     * BUY_TYPE_CLOUD.
     */
    public static BuyType valueOfInt(int value) {
        switch (value) {
            case 1:
                return BUY_TYPE_CLOUD;
            case 2:
                return BUY_TYPE_ADFREE;
            case 3:
                return BUY_TYPE_SMS;
        }
        return BUY_TYPE_CLOUD;
    }
}
