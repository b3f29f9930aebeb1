/*
 * Supplies the SwitchFilter hooks for the network-connection switch. The not-next case is a closed
 * network, which answers 403 with a Network-Switch: 0 header; the open case adds nothing.
 */
package com.huawei.support.icslite.filter;

import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;

/**
 * NetworkConnectServer Filter.
 * 根据网络连接组件的信息判断是否放行
 *
 */
public class NetworkSwitchFilter extends SwitchFilter {
    @Override
    public boolean isNotNext() {
        return NetworkConnServiceHandler.getInstance().isClosed();
    }

    @Override
    public void filterNotNextHandler(HttpServletResponse httpServletResponse) {
        // 生成消息头，通知前端当前Filter
        httpServletResponse.setHeader("Network-Switch", "0");
        // Only the status is set here; no body is written.
        httpServletResponse.setStatus(HttpStatus.FORBIDDEN.value());
    }

    @Override
    public void filterNextHandler(HttpServletResponse httpServletResponse) {
        // 网络为打开状态
    }
}
