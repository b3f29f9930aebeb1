package com.huawei.support.icslite.business.common.service;

import com.huawei.support.icslite.business.common.dto.ProxyDto;
import com.huawei.support.icslite.business.common.exception.ProxyException;

/**
 * 类说明: 代理接口类
 */
public interface ProxyService {
    /**
     * 代理密码加密保存
     *
     * @param proxyDto 包含代理信息的dto
     * @return 代理dto
     */
    ProxyDto saveNetworkConfig(ProxyDto proxyDto);

    /**
     * 校验代理有效性
     *
     * @param proxyDto 代理
     * @return 是否有效
     */
    boolean checkNetworkProxy(ProxyDto proxyDto) throws ProxyException;

    /**
     * 获取网络代理设置数据
     *
     * @param isDecode 是否解密
     * @return 代理信息
     */
    ProxyDto getProxyProperty(boolean isDecode);
}
