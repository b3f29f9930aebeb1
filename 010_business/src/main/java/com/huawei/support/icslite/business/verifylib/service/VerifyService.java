package com.huawei.support.icslite.business.verifylib.service;

/**
 * CMS验证服务接口
 */
public interface VerifyService {
    /**
     * init
     */
    void init();

    /**
     * signal
     */
    void signal();

    /**
     * del
     *
     * @param docId docId
     */
    void del(String docId);
}
