// Stand-in for the company's cbb address utility: the client address is the peer address of the request.
package com.huawei.support.cbb.util.address;

import jakarta.servlet.http.HttpServletRequest;

public final class IPUtil {
    private IPUtil() {
    }

    public static String getClientTrueIP(HttpServletRequest request) {
        return request == null ? "" : request.getRemoteAddr();
    }
}
