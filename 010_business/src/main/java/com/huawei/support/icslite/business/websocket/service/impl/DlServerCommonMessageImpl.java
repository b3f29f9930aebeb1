/*
 * Answers a version query for the common websocket server with the fixed string "10000", under
 * type "icslite_common_websocket_server_version". The incoming message is logged first.
 */
package com.huawei.support.icslite.business.websocket.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;

/**
 * 获取通用websocket版本
 */
public class DlServerCommonMessageImpl implements WebsocketMessageService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DlServerCommonMessageImpl.class);

    /**
     * Returned verbatim as the reply payload; the three other version handlers in this package
     * return the same value.
     */
    private static final String DL_SERVER_COMMON_VERSION = "10000";

    @Override
    public WebsocketMessageDto process(String message) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "DlServerCommonMessageImpl process message : {0}", message);
        return new WebsocketMessageDto("icslite_common_websocket_server_version", DL_SERVER_COMMON_VERSION);
    }
}
