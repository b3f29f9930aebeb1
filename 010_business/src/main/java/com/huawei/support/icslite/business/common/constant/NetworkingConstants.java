/*
 * Holds string constants for the networking service: the log module name, a change-operation
 * marker, URL scheme prefixes, proxy mode codes ("0" disabled, "1" from the system, "2" custom)
 * and two keys for software upgrade and download.
 */
package com.huawei.support.icslite.business.common.constant;

public interface NetworkingConstants {

    /**
     * log标识常量
     */
    String NETWORK_CONN_MODULE_NAME = "NetworkingService";

    /**
     * 变更操作
     */
    String OPERATION_CHANGED = "CHANGED";

    /**
     * http协议
     */
    String PROTOCOL_HTTP = "http://";

    /**
     * https协议
     */
    String PROTOCOL_HTTPS = "https://";

    /**
     * 协议后缀
     */
    String PROTOCOL_SUFFIX = "://";

    /**
     * 代理模式不能用
     */
    String NETWORK_PROXY_CLOSED = "0";

    /**
     * 代理模式从系统获取
     */
    String NETWORK_PROXY_WINDOWS = "1";

    /**
     * 代理模式自定义
     */
    String NETWORK_PROXY_CUSTOM = "2";

    String SOFT_UPGRADE_TAB="softUpgradeTab";

    String SOFT_DOWNLOADED="softDownLoaded";
}
