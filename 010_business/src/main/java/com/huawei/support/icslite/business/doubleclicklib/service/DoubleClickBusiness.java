package com.huawei.support.icslite.business.doubleclicklib.service;

/**
 * 双击开始应用相关功能服务
 */
public interface DoubleClickBusiness {

    /**
     * 加载双击打开资料库服务
     */
    void loadDoubleClickLib();

    /**
     * 功能描述：根据路径获取双击打开的资料的url
     *
     * @param libPath ics or hdx路径
     * @return 浏览内容的url
     */
    String getLibBrowseUrlByPath(String libPath);
}
