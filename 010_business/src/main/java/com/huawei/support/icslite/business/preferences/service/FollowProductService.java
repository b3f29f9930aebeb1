package com.huawei.support.icslite.business.preferences.service;

/**
 * 关注产品进行维护。
 *
 */
public interface FollowProductService {
    /**
     * 方法描述: 关注产品入库方法
     *
     */
    void saveFollowProduct(String productName);

    /**
     * 方法描述: 获取已关注的产品信息
     *
     * @return String
     */
    String getFollowProducts(String versionName);

    /**
     * 更新产品配置信息
     *
     */
    void updateFollowProductResource();

    /**
     * 获取产品地址的接口
     *
     * @param productName String
     * @return String
     */
    String getFollowProductResourcePath(String productName);

    /**
     * 获取已关注的产品发布时间。
     *
     * @param realVersionName String
     * @return String
     */
    String getFollowProductPublishTime(String realVersionName);
}
