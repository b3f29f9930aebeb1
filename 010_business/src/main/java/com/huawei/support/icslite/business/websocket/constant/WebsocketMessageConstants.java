package com.huawei.support.icslite.business.websocket.constant;

/**
 * 功能描述: WebsocketMessage 常量
 */
public interface WebsocketMessageConstants {
    /**
     * dl 任务指令
     */
    String SUPPORT_DL = "support_dl";

    /**
     * icslite commondl 任务指令
     */
    String ICSLITE_COMMON_DL = "icslite_common_dl";

    /**
     * repeat dl task 指令
     */
    String SUPPORT_REPEAT_DL = "support_repeat_task";


    /**
     * choose dl dir 指令
     */
    String SUPPORT_CHOOSE_DIR = "support_choose_dir";

    /**
     * get default dl dir 指令
     */
    String SUPPORT_DEFAULT_DIR = "support_default_dir";

    /**
     * get websocket server version 指令
     */
    String SUPPORT_WEBSOCKET_SERVER_VERSION = "support_websocket_server_version";

    /**
     * get houp websocket server version 指令
     */
    String SUPPORT_WEBSOCKET_HOUP_SERVER_VERSION = "support_websocket_houp_server_version";

    /**
     * get nceeasyget websocket server version 指令
     */
    String SUPPORT_WEBSOCKET_NCEEASYGET_SERVER_VERSION = "support_websocket_nceeasyget_server_version";

    /**
     * icslite get common websocket server version 指令
     */
    String SUPPORT_WEBSOCKET_COMMON_SERVER_VERSION = "icslite_common_websocket_server_version";

    /**
     * lib upgrade 指令
     */
    String LIB_UPGRADE = "lib_upgrade";

    /**
     * 双击指令
     */
    String DOULE_CLICK = "double_click";

    /**
     * 登录流程指令
     */
    String LOGIN_PROCESS = "login_process";

    /**
     * new dl dir 指令
     */
    String SUPPORT_NEW_DIR = "support_new_dir";
}
