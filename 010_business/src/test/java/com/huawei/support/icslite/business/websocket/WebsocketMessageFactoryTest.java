/*
 * Checks how WebsocketMessageFactory maps a message type to its handler. Four version-query types
 * each go through a real process call, and their answers must carry the same type back. The
 * download and folder types are checked only by handler class. An unmapped type must come back as
 * null. The factory is taken through getInstance, and no state is set up before the lookups.
 */
package com.huawei.support.icslite.business.websocket;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.websocket.constant.WebsocketMessageConstants;
import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;
import com.huawei.support.icslite.business.websocket.service.impl.BatchDlMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.ChooseDlDirMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.DefaultDlDirMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.IcsLiteCommonDlMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.NewDlDirMessageImpl;
import com.huawei.support.icslite.business.websocket.service.impl.RepeatTaskValidMessageImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * A websocket message is dispatched by its type to the handler registered for it, as the
 * websocket endpoints call the factory.
 */
class WebsocketMessageFactoryTest {
    /**
     * Each of the four version-query constants runs once as the type, so every version type the
     * factory serves is checked.
     */
    @ParameterizedTest
    @ValueSource(strings = {WebsocketMessageConstants.SUPPORT_WEBSOCKET_SERVER_VERSION,
        WebsocketMessageConstants.SUPPORT_WEBSOCKET_HOUP_SERVER_VERSION,
        WebsocketMessageConstants.SUPPORT_WEBSOCKET_NCEEASYGET_SERVER_VERSION,
        WebsocketMessageConstants.SUPPORT_WEBSOCKET_COMMON_SERVER_VERSION})
    void versionQueryIsAnsweredUnderItsOwnType(String type) {
        // The payload "{}" is an empty JSON object, so a version query needs no fields in its body
        // to be answered.
        WebsocketMessageDto answer = WebsocketMessageFactory.getInstance().getWsMsg(type).process("{}");

        // The reply must echo the type it was asked under, since the caller tells the answers
        // apart by type.
        assertThat(answer.getType()).isEqualTo(type);
        // All four version types answer with the same fixed message string.
        assertThat(answer.getMessage()).isEqualTo("10000");
    }

    @Test
    void downloadTypesReachTheirHandlersAndOtherTypesNone() {
        WebsocketMessageFactory factory = WebsocketMessageFactory.getInstance();

        // Only the handler's class is checked here; no message is processed.
        assertHandler(factory.getWsMsg(WebsocketMessageConstants.SUPPORT_DL), BatchDlMessageImpl.class);
        assertHandler(factory.getWsMsg(WebsocketMessageConstants.ICSLITE_COMMON_DL), IcsLiteCommonDlMessageImpl.class);
        assertHandler(factory.getWsMsg(WebsocketMessageConstants.SUPPORT_REPEAT_DL), RepeatTaskValidMessageImpl.class);
        assertHandler(factory.getWsMsg(WebsocketMessageConstants.SUPPORT_CHOOSE_DIR), ChooseDlDirMessageImpl.class);
        assertHandler(factory.getWsMsg(WebsocketMessageConstants.SUPPORT_DEFAULT_DIR), DefaultDlDirMessageImpl.class);
        assertHandler(factory.getWsMsg(WebsocketMessageConstants.SUPPORT_NEW_DIR), NewDlDirMessageImpl.class);
        // LIB_UPGRADE is a defined constant but has no handler, so it gets null just like an
        // arbitrary string; callers of getWsMsg must check for null.
        assertThat(factory.getWsMsg(WebsocketMessageConstants.LIB_UPGRADE)).isNull();
        assertThat(factory.getWsMsg("unknown")).isNull();
    }

    /**
     * Wraps isInstanceOf so each mapping above reads as one line.
     */
    private static void assertHandler(WebsocketMessageService service, Class<?> handlerClass) {
        assertThat(service).isInstanceOf(handlerClass);
    }
}
