/*
 * Maps websocket message-type strings to handler objects that the process method is called on.
 * getInstance returns one instance held by a nested holder class, and its constructor fills the
 * map through init. Callers look up a handler by type with getWsMsg. A type missing from init,
 * such as LIB_UPGRADE, DOULE_CLICK or LOGIN_PROCESS, gets null, so callers must handle a missing
 * handler.
 */
package com.huawei.support.icslite.business.websocket;

import static com.huawei.support.icslite.business.websocket.constant.WebsocketMessageConstants.ICSLITE_COMMON_DL;
import static com.huawei.support.icslite.business.websocket.constant.WebsocketMessageConstants.SUPPORT_CHOOSE_DIR;
import static com.huawei.support.icslite.business.websocket.constant.WebsocketMessageConstants.SUPPORT_DEFAULT_DIR;
import static com.huawei.support.icslite.business.websocket.constant.WebsocketMessageConstants.SUPPORT_DL;
import static com.huawei.support.icslite.business.websocket.constant.WebsocketMessageConstants.SUPPORT_NEW_DIR;
import static com.huawei.support.icslite.business.websocket.constant.WebsocketMessageConstants.SUPPORT_REPEAT_DL;
import static com.huawei.support.icslite.business.websocket.constant.WebsocketMessageConstants.SUPPORT_WEBSOCKET_COMMON_SERVER_VERSION;
import static com.huawei.support.icslite.business.websocket.constant.WebsocketMessageConstants.SUPPORT_WEBSOCKET_HOUP_SERVER_VERSION;
import static com.huawei.support.icslite.business.websocket.constant.WebsocketMessageConstants.SUPPORT_WEBSOCKET_NCEEASYGET_SERVER_VERSION;
import static com.huawei.support.icslite.business.websocket.constant.WebsocketMessageConstants.SUPPORT_WEBSOCKET_SERVER_VERSION;

import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.impl.BatchDlMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.ChooseDlDirMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.DefaultDlDirMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.DlServerCommonMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.DlServerHoupMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.DlServerMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.DlServerNceEasyGetMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.IcsLiteCommonDlMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.NewDlDirMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.RepeatTaskValidMessageImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能描述:WebsocketMessage Factory
 */
public class WebsocketMessageFactory {
    /**
     * Filled once during construction and afterwards only read.
     */
    private Map<String, WebsocketMessageService> wsMsgBaseMap = new ConcurrentHashMap<>();

    /**
     * Private, so the holder's field is the only way to obtain an instance.
     */
    private WebsocketMessageFactory() {
        init();
    }

    /**
     * The JVM initializes the holder class on the first call, so the factory and its handlers are
     * created once, on demand.
     */
    public static WebsocketMessageFactory getInstance() {
        return WstMsgFactoryHandlerHolder.INSTANCE;
    }

    /**
     * ConcurrentHashMap.get throws NullPointerException for a null key, so a null msgType fails
     * here instead of returning null.
     */
    public WebsocketMessageService getWsMsg(String msgType) {
        return wsMsgBaseMap.get(msgType);
    }

    /**
     * One handler instance per type is shared by every message of that type.
     */
    private void init() {
        wsMsgBaseMap.put(SUPPORT_DL, new BatchDlMessageImpl());
        wsMsgBaseMap.put(ICSLITE_COMMON_DL, new IcsLiteCommonDlMessageImpl());
        wsMsgBaseMap.put(SUPPORT_REPEAT_DL, new RepeatTaskValidMessageImpl());
        wsMsgBaseMap.put(SUPPORT_CHOOSE_DIR, new ChooseDlDirMessageImpl());
        wsMsgBaseMap.put(SUPPORT_DEFAULT_DIR, new DefaultDlDirMessageImpl());
        wsMsgBaseMap.put(SUPPORT_NEW_DIR, new NewDlDirMessageImpl());
        wsMsgBaseMap.put(SUPPORT_WEBSOCKET_SERVER_VERSION, new DlServerMessageImpl());
        wsMsgBaseMap.put(SUPPORT_WEBSOCKET_HOUP_SERVER_VERSION, new DlServerHoupMessageImpl());
        wsMsgBaseMap.put(SUPPORT_WEBSOCKET_NCEEASYGET_SERVER_VERSION, new DlServerNceEasyGetMessageImpl());
        wsMsgBaseMap.put(SUPPORT_WEBSOCKET_COMMON_SERVER_VERSION, new DlServerCommonMessageImpl());
    }


    /**
     * Loaded only when getInstance first reads INSTANCE.
     */
    private static class WstMsgFactoryHandlerHolder {
        private static final WebsocketMessageFactory INSTANCE = new WebsocketMessageFactory();
    }
}
