/*
 * Base class for the websocket endpoints, holding their shared request handling and origin check.
 * processMessage parses a JSON request and picks a message service by its type. It returns that
 * service's result as JSON, or a not-found reply when no service is registered for the type.
 * isHostAllowed reduces the Origin header to its host and looks it up in a set of allowed hosts.
 * That set is read from a URL configuration entry once, when the class is initialized.
 */
package com.huawei.support.icslite.listener;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.websocket.WebsocketMessageFactory;
import com.huawei.support.icslite.business.websocket.service.WebsocketMessageService;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;
import com.huawei.support.icslite.dto.RequestWebsocketMsgDto;

import jakarta.websocket.EndpointConfig;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;

/**
 * Websocket message handler
 *
 */
public class WebSocketServerHandler {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(WebSocketServerHandler.class);

    private static final String ICS_LITE_WEBSOCKET_ALLOW_HOST_URL = "icslite.websocket.allow.host";

    /**
     * Built once at class initialization and never rebuilt, so later changes to the configuration
     * entry are not seen by this set.
     */
    private static final Set<String> ICS_LITE_WEBSOCKET_ALLOW_HOSTS = getAllowedHosts();

    /**
     * Process messages and send processing after processing
     *
     * @param message message
     * @return processed message
     */
    protected String processMessage(String message) {
        CodeCCUtils.INSTANCE.infoLog(log, "Process download websocket.");
        // The parsed type selects the service, and only the message part of the request is passed
        // on to it.
        RequestWebsocketMsgDto requireDto = JSON.parseObject(message, RequestWebsocketMsgDto.class);
        WebsocketMessageService messageService = WebsocketMessageFactory
            .getInstance()
            .getWsMsg(requireDto.getType());
        // Default reply for a type with no registered service: a WebsocketMessageDto made from
        // "Service" and "404".
        String websocketMsg = JSON.toJSONString(new WebsocketMessageDto("Service",
            String.valueOf(HttpStatus.NOT_FOUND.value())));
        if (messageService != null) {
            WebsocketMessageDto websocketMessageDto = messageService.process(requireDto.getMessage());
            websocketMsg = JSON.toJSONString(websocketMessageDto);
        }
        return websocketMsg;
    }

    /**
     * Check whether host is allowed
     *
     * @param config config
     * @return true of false
     */
    protected boolean isHostAllowed(EndpointConfig config) {
        // Reads the "headers" user property and takes the first "origin" value, reduced to its
        // host. An absent map, a missing or empty list, or an origin that cannot be parsed all end
        // as "". An origin with scheme, host and port leaves only the host, so allow-list entries
        // must be bare host names.
        String origin = Optional
            .ofNullable((Map<String, List<String>>) config.getUserProperties().get("headers"))
            .map(headersMap -> headersMap.get("origin"))
            .filter(originList -> !originList.isEmpty())
            .map(originList -> originList.get(0))
            .map(WebSocketServerHandler::getHost)
            .orElse("");
        // A blank host is rejected before the set lookup, so an empty entry in the allow list can
        // never match.
        if (StringUtils.isBlank(origin)) {
            return false;
        }
        // Exact, case-sensitive string comparison against the configured hosts.
        return ICS_LITE_WEBSOCKET_ALLOW_HOSTS.contains(origin);
    }

    private static Set<String> getAllowedHosts() {
        String allowOriginStr = UrlDataServiceHandler.getInstance().getUrlEntry(null,
            ICS_LITE_WEBSOCKET_ALLOW_HOST_URL, Boolean.TRUE);
        // The entry is split on ";" and each piece is kept as is, without trimming, so it must
        // equal the host exactly.
        return Arrays.stream(allowOriginStr.split(";")).collect(Collectors.toSet());
    }

    private static String getHost(String origin) {
        try {
            // Parsing goes through URI and then URL. Syntax errors and unknown protocols are
            // caught below and give "".
            URL url = new URI(origin).toURL();
            return url.getHost();
        } catch (URISyntaxException | MalformedURLException e) {
            CodeCCUtils.INSTANCE.infoLog(log, "Get host is error.", e);
            return "";
        }
    }
}
