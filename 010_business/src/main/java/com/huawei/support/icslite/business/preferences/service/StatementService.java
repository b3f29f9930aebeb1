package com.huawei.support.icslite.business.preferences.service;

/**
 * 声明相关服务层
 *
 */
public interface StatementService {
    /**
     * 方法描述：获取版权信息
     *
     * @return 版权信息String
     */
    String getCopyRightContent();

    /**
     * 方法描述：获取隐私声明内容信息
     *
     * @return 隐私声明内容信息
     */
    String getPrivacyContent();

    /**
     * 方法描述 添加或者修改隐私声明content
     *
     * @param content 隐私声明的内容
     */
    void addOrUpdatePrivacy(String content);

    /**
     * 方法描述 隐私声明的状态
     *
     * @return String 返回隐私声明状态
     */
    String queryPrivacyStatus();


    /**
     * 方法描述：判断是否已经点击‘同意隐私声明’
     *
     * @return boolean
     */
    boolean isPrivacyAgree();

    /**
     * 方法描述：是否需要重新签约 true：需要重新签约
     *
     * @return boolean
     */
    boolean isResign();

    /**
     * Refreshes the cached privacy status that queryPrivacyStatus and isPrivacyAgree read. Returns
     * whether the refresh succeeded.
     */
    boolean privacyStatusCacheUpdate();
}
