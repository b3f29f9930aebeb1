/*
 * Works out the client IP of a servlet request that may pass through proxies, then vets it.
 * getClientIP starts from the remote address and reduces comma-separated proxy chains with
 * getMultistageReverseProxyIp. It also finds the first usable forwarding header among the
 * configured names, or the defaults. The header address replaces the remote one only when gateways
 * are configured and the remote peer is one of them. checkIPAddress then throws
 * IllegalArgumentException with "illegalIp" for a malformed address or "whiteListIp" for a
 * whitelisted one. Gateway and whitelist entries may be single addresses or ranges, matched
 * through IPFormatCheckUtil.isInGatewayIP.
 */
package com.huawei.springframework.security.web.util;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestAddressUtils {
    private static final Logger logger = LoggerFactory.getLogger(RequestAddressUtils.class);

    /** 默认请求头数组. */
    private static final List<String> HEADER_VALUES = new ArrayList<>();

    static {
        // Default header names, tried in this order when the caller supplies none.
        String[] headers = new String[]{"X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP",
                "HTTP_CLIENT_IP",
                "HTTP_X_FORWARDED_FOR"};
        HEADER_VALUES.addAll(Arrays.asList(headers));
    }

    /**
     * 判断当前地址是否符合当前规则.
     * @param request 请求
     * @param headerValues 请求头
     * @param ipGatewayList 网关列表
     * @param ipWhiteList 白名单列表
     * @return IP地址
     * @throws IllegalArgumentException 非法参数异常
     */
    public static String getClientIP(HttpServletRequest request, List<String> headerValues, List<String> ipGatewayList,
            List<String> ipWhiteList) throws IllegalArgumentException {
        List<String> currentHeader = new ArrayList<>();
        // Copying into a new list leaves the caller's header list unchanged.
        initHeaderValue(headerValues, currentHeader);
        String currentIp;
        String headerIP;

        // 获取客户端地址
        String remoteIP = request.getRemoteAddr();
        remoteIP = getMultistageReverseProxyIp(remoteIP, ipGatewayList);

        // 查看请求头中是否有客户端地址
        headerIP = getIpFormHeaderKey(request, currentHeader, ipGatewayList);
        if (ipGatewayList.size() != 0) {
            // 判断客户端地址是否在网关列表中
            currentIp = isGatewayIP(remoteIP, ipGatewayList) && headerIP != null ? headerIP : remoteIP;
        } else {
            // 未配置网关时直接使用远端地址
            currentIp = remoteIP;
        }

        // 判断地址是否符合当前规则
        checkIPAddress(ipWhiteList, currentIp);

        return currentIp;
    }

    private static void checkIPAddress(List<String> ipWhiteList, String currentIp) throws IllegalArgumentException {
        // 判断ip地址是否合法
        if (!IPFormatCheckUtil.checkIpFormat(currentIp)) {
            logger.error("[WSF-DosPrecautionFilter] CurrentIp is illegal ip.");
            // The message text acts as a code that tells the two failures apart.
            throw new IllegalArgumentException("illegalIp");
        }

        // 判断ip地址是否在白名单中
        if (isInWhiteList(currentIp, ipWhiteList)) {
            logger.debug("[WSF-DosPrecautionFilter] CurrentIp is in ip whiteList.");
            // A whitelisted address is also reported by throwing, so a normal return means the
            // address is valid and not whitelisted.
            throw new IllegalArgumentException("whiteListIp");
        }
    }

    private static void initHeaderValue(List<String> headerValues, List<String> currentHeader) {
        if (!EmptyUtils.isEmpty(headerValues)) {
            currentHeader.addAll(headerValues);
            logger.debug("[WSF-DosPrecautionFilter] Use Custom header value");
        } else {
            currentHeader.addAll(HEADER_VALUES);
            logger.debug("[WSF-DosPrecautionFilter] Use Default header value");
        }
    }

    private static String getIpFormHeaderKey(HttpServletRequest request, List<String> currentHeader,
            List<String> ipGatewayList) {
        // 依次从请求头中取第一个非空且非unknown的地址
        String headerIP = null;
        // The first header that is not blank or "unknown" wins even if its content is not a valid
        // address; later headers are not consulted.
        for (String header : currentHeader) {
            String headerValue = request.getHeader(header);
            if (!isUnKnow(headerValue)) {
                headerIP = getMultistageReverseProxyIp(headerValue, ipGatewayList);
                break;
            }
        }
        return headerIP;
    }

    private static String getMultistageReverseProxyIp(String inputIp, List<String> ipGatewayList) {
        // 多级反向代理时，从后往前取第一个非空、非unknown且不是网关的IP；左侧的项由客户端填写
        if (inputIp != null && inputIp.contains(",")) {
            String[] ips = inputIp.trim().split(",");
            for (int i = ips.length - 1; i >= 0; i--) {
                String ip = ips[i].trim();
                if (!isUnKnow(ip) && (i == 0 || !IPFormatCheckUtil.checkIpFormat(ip)
                        || !isGatewayIP(ip, ipGatewayList))) {
                    return ip;
                }
            }
        }
        return inputIp;
    }

    private static boolean isUnKnow(String checkString) {
        // Null, blank text and any capitalization of "unknown" all count as absent.
        return isBlank(checkString) || "unknown".equalsIgnoreCase(checkString);
    }

    /**
     * 判断字符串是否为空白.
     * <p>空白字符串指：null、空字符串或仅含空白字符的字符串
     * isBlank(null)   = true
     * isBlank("")     = true
     * isBlank(" ")    = true
     * isBlank("abc")  = false
     *
     * @param str 输入字符串
     * @return 是否为空白
     */
    public static boolean isBlank(String str) {
        if (EmptyUtils.isEmpty(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!isBlankChar(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断字符是否为空白字符（Java空白符或Unicode空格字符）.
     *
     * @param ch 输入字符
     * @return 是否为空白字符
     */
    public static boolean isBlankChar(char ch) {
        // isSpaceChar adds Unicode spaces such as the no-break space, which isWhitespace leaves
        // out.
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    private static boolean isInWhiteList(String currentIp, List<String> ipWhiteList) {
        for (String ip : ipWhiteList) {
            if (IPFormatCheckUtil.isInGatewayIP(String.valueOf(ip), currentIp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty gateway list makes every address count as a gateway. Otherwise each entry is
     * compared as text, ignoring case, and then as a range.
     */
    private static boolean isGatewayIP(String remoteIP, List<String> ipGatewayList) {
        if (ipGatewayList.size() != 0) {
            for (Object gatewayObj : ipGatewayList) {
                String gatewayIp = String.valueOf(gatewayObj);
                if (gatewayIp.equalsIgnoreCase(remoteIP)) {
                    return true;
                }
                if (IPFormatCheckUtil.isInGatewayIP(gatewayIp, remoteIP)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }
}
