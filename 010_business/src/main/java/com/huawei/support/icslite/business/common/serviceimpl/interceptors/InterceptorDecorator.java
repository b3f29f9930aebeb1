package com.huawei.support.icslite.business.common.serviceimpl.interceptors;

import okhttp3.Request;

/**
 * 责任链组件
 *
 */
public abstract class InterceptorDecorator extends InterceptorComponent {
    /**
     * The next component in the chain. Null marks the end of the chain.
     */
    protected InterceptorComponent component;

    /**
     * 设置下级处理组件
     *
     * @param component 下级组件
     */
    public void setComponent(InterceptorComponent component) {
        this.component = component;
    }

    /**
     * 判断当前拦截器是否可以对当前请求生效
     *
     * @param request okhttp请求
     * @return 是否满足条件
     */
    public abstract boolean canApply(Request request);

    /**
     * 处理请求对象
     *
     * @param request okhttp请求
     * @return okhttp请求
     */
    @Override
    public Request handler(Request request) {
        // By default the request is delegated to the next component, or returned unchanged when
        // there is none.
        if (component != null) {
            return component.handler(request);
        }
        return request;
    }
}
