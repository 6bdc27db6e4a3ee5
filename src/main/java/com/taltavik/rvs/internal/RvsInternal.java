/*
 * Java face of a native library: most methods are JNI natives for service addresses, ad display,
 * license-based cid lookup and package charge queries and updates. One lazily created instance
 * also holds the AvsCidCallback, exposed through a getter, whose interface carries cid results.
 */
package com.taltavik.rvs.internal;

import com.taltavik.rvs.streamer.constant.RvsError;

/**
 * Rvs本地层封装类
 */

public class RvsInternal {
    /**
     * 获取AvsCid结果
     */
    private AvsCidCallback avsCidCallback;
    private static RvsInternal rvsInternal;

    /**
     * Private so instances come only from getRvsInternalInstance.
     */
    private RvsInternal() {
    }

    /**
     * Creates the single instance on the first call and returns that same one afterwards.
     */
    public static RvsInternal getRvsInternalInstance() {
        if (rvsInternal == null) {
            rvsInternal = new RvsInternal();
        }
        return rvsInternal;
    }


    /**
     * Replaces any previous callback; passing null clears it.
     */
    public void setAvsCidCallback(AvsCidCallback avsCidCallback) {
        this.avsCidCallback = avsCidCallback;
    }

    public AvsCidCallback getAvsCidCallback() {
        return avsCidCallback;
    }

    public native String getUserAddr();

    public native String getInfoAddr();

    public native String getRecommendedUrl();

    public native boolean isShowAd();

    public native int getAvsCidByLicense(String appKey, String license);

    public native boolean hasService(int packageid);

    /**
     * 获取所有关联套餐
     *
     * @param service_id    获取开通的套餐
     */
    public native ChargeInfo[] getChargeInfo(long service_id);


    /**
     * 根据套餐id获取，其对应的套餐信息
     *
     * @param service_id    用于区分,获取哪个服务的套餐
     * @param packageId     套餐ID
     */
    public native ChargeInfo getChargeInfoByPackageId(long service_id, int packageId);


    /**
     * 更新单个套餐信息
     * @param service_id    用于区分，更新哪个服务的套餐
     * @param packageId     套餐ID
     * @param flag          是否被充值
     * @param expire        过期时间
     */
    public native boolean setChargeInfo(long service_id, int packageId, int flag, String mid, String learntSF, String expire);

    /**
     * 发送请求获取最新的套餐信息
     *
     * @param link_service_id   用于区分服务
     * @return true 表示发送请求成功，后面会有回调
     *          false 表示发送请求失败，请检查参数
     */
    public native boolean refreshChargePacketInfo(long link_service_id);

    public interface AvsCidCallback {
        /**
         * 请求Cid结果回调
         */
        void onGetAvsCid(int requestId, long cid, RvsError errorCode);
    }
}
