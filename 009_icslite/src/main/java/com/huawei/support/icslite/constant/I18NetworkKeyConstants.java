/*
 * Keys for the proxy settings screen: the no-proxy, Windows-proxy and custom-proxy choices, the
 * custom proxy fields, the save button and remind text, and the notices after a failed or
 * successful save.
 */
package com.huawei.support.icslite.constant;

/**
 * 网络配置国际化key统一维护
 *
 */
public interface I18NetworkKeyConstants {
    static final String COMMON_PROXY_THEME = "common.proxy.theme";

    static final String COMMON_PROXY_NO_USE = "common.proxy.no.use.proxy";

    static final String COMMON_PROXY_USE_WINDOWS = "common.proxy.use.windows.proxy";

    static final String COMMON_PROXY_SAVE_REMIND = "common.proxy.save.remind";

    static final String COMMON_PROXY_CUSTOM = "common.proxy.use.custom.proxy";

    static final String COMMON_PROXY_ADDRESS = "common.proxy.info.address";

    static final String COMMON_PROXY_PORT = "common.proxy.info.port";

    static final String COMMON_PROXY_USERNAME = "common.proxy.info.username";

    /**
     * Named SECRETKEY, but its key ends in info.identity.
     */
    static final String COMMON_PROXY_SECRETKEY = "common.proxy.info.identity";

    static final String COMMON_PROXY_SAVE_BTN_TITLE = "common.proxy.save.btn.title";

    /**
     * Failure notices have separate network and config variants under one title key.
     */
    static final String COMMON_PROXY_SAVE_FAIL_TIPS_TITLE = "common.proxy.save.fail.tips.title";

    static final String COMMON_PROXY_SAVE_FAIL_TIPS_NETWORK = "common.proxy.save.fail.tips.network";

    static final String COMMON_PROXY_SAVE_FAIL_TIPS_CONFIG = "common.proxy.save.fail.tips.config";

    /**
     * These OK and Cancel keys sit under the save.fail.tips prefix, so they are grouped with the
     * failure notice.
     */
    static final String COMMON_PROXY_SAVE_TIPS_BTN_OK = "common.proxy.save.fail.tips.btn.ok";

    static final String COMMON_PROXY_SAVE_TIPS_BTN_CANCEL = "common.proxy.save.fail.tips.btn.cancel";

    static final String COMMON_PROXY_SAVE_SUCC_TITLE = "common.proxy.save.succ.tips.title";

    static final String COMMON_PROXY_SAVE_SUCC_CONTENT = "common.proxy.save.succ.tips.content";
}
