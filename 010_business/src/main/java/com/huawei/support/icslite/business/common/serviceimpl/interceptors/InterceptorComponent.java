package com.huawei.support.icslite.business.common.serviceimpl.interceptors;

import okhttp3.Request;

/**
 * 责任链组件
 *
 */
public abstract class InterceptorComponent {
    /**
     * 处理请求对象
     *
     * @param request okhttp请求
     * @return okhttp请求
     */
    public abstract Request handler(Request request);
}
