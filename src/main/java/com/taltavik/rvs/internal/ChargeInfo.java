/*
 * Read-only record of one service package: who bought it, through which channel, when it expires
 * and how many days remain. It has no setters; RvsInternal's native methods return instances of
 * it.
 */
package com.taltavik.rvs.internal;

/**
 * 套餐信息
 */

public class ChargeInfo {

    private int chargeStatus;
    /**
     * 套餐Id
     */
    private int packageId;
    /**
     * 套餐到期时间
     */
    private String expireDate;
    /**
     * 购买渠道
     */
    private String payPlatform;
    private String bindMid;
    /**
     * 明天开始算，把今天也算进去，就是几天的套餐,如果套餐已过期，则flag为负数，表示已过期天数
     */
    private int flag;
    /**
     * 套餐名称
     */
    private String packageName;
    /**
     * 套餐图标
     */
    private String packageIcon;
    /**
     * 连续购买标志
     */
    private int iFlagRenew;

    /**
     * 套餐是否有效（flag不为负数）
     */
    public boolean isCharged() {
        // A flag of 0 still counts as valid; e.g. flag -3 means expired three days ago and returns
        // false.
        return flag >= 0;
    }

    /**
     * 套餐剩余多少天
     */
    public int expireDay() {
        // Returns flag unchanged, so the result is negative for an expired package rather than 0.
        return flag;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public String getBindMid() {
        return bindMid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageIcon() {
        return packageIcon;
    }

    public int getIFlagRenew() {
        return iFlagRenew;
    }
}
