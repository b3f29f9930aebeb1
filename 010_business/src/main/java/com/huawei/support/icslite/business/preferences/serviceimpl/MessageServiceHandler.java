/*
 * Fetches software news messages and turns them into display DTOs. getMessageData gets an HTTP
 * client and resolves the main URL from URL data ("ClientInfoList_en" for English,
 * "ClientInfoList_zh" otherwise). getMessage downloads the body, parses it as a JSON array,
 * HTML-encodes titles and contents, sorts newest first and keeps at most ten. Each stage falls
 * back to null or an empty list on failure, and getMessageData turns either into an empty result.
 * The httpClient field is overwritten on every getMessageData call and shared by all callers of
 * the singleton.
 */
package com.huawei.support.icslite.business.preferences.serviceimpl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.google.common.collect.Lists;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.UrlDataDto;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.preferences.dto.MessageDataDto;
import com.huawei.support.icslite.business.preferences.service.MessageService;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Message service handler.
 */
public class MessageServiceHandler implements MessageService {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(MessageServiceHandler.class);

    /**
     * Cap applied after sorting, so the ten newest messages are kept.
     */
    private static final int MAX_RESULT = 10;

    /**
     * Comparator result used when the first message is newer, placing it earlier.
     */
    private static final int RESULT = -1;

    private static final String MESSAGE_TITLE_KEY = "Title";

    private static final String MESSAGE_CONTENT_KEY = "Content";

    private static final String MESSAGE_PUBLISH_TIME_KEY = "PublishTime";

    /**
     * Publish times carry hours and minutes only, so ":00" is appended to match the seconds in the
     * parse pattern.
     */
    private static final String MESSAGE_SPLICING = ":00";

    /**
     * Set only in getMessageData; getMessage takes its client as a parameter instead.
     */
    private HttpClientDto httpClient;

    private MessageServiceHandler() {
    }

    /**
     * get instance.
     */
    public static MessageServiceHandler getInstance() {
        return MessageServiceHandlerHolder.INSTANCE;
    }

    /**
     * get parsing data.
     *
     * @param httpClientDto the http client
     * @param url the main url of message
     * @return list
     */
    @Override
    public List<Map<String, String>> getMessage(HttpClientDto httpClientDto, String url) {
        // An empty string comes back when the URL is blank or the download throws
        // DownloadException.
        String context = this.getContext(httpClientDto, url);

        List<Map<String, String>> parsedMessages;
        try {
            parsedMessages = this.parseMessage(context);
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Software message parse failed.");
            return null;
        }

        // Returns null rather than an empty list; getMessageData checks with
        // CollectionUtils.isEmpty, which covers both.
        if (CollectionUtils.isEmpty(parsedMessages)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The software message is empty.");
            return null;
        }
        List<Map<String, String>> newList = new ArrayList<>();

        // set data
        setMessageData(parsedMessages, newList);
        // subList returns a view over the sorted list, holding its first ten entries.
        if (CollectionUtils.isNotEmpty(newList) && newList.size() >= MAX_RESULT) {
            newList = newList.subList(0, MAX_RESULT);
        }
        return newList;
    }

    /**
     * Parse Message get message data list.
     *
     * @param context the context
     * @return list
     */
    private List<Map<String, String>> parseMessage(String context) {
        List<Map<String, String>> result = new ArrayList<>();
        try {
            JSONArray messageJsonArray = JSON.parseArray(context);
            // A null parse result and an empty array both give an empty list, which getMessage
            // then reports as empty.
            if (messageJsonArray == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "The parsing content of the message data is empty.");
                return Lists.newArrayList();
            }

            if (messageJsonArray.size() == 0) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "The message data parsing list is empty.");
                return Lists.newArrayList();
            }

            // Array elements that are not JSON objects are skipped.
            for (Object messageObject : messageJsonArray) {
                if (messageObject instanceof JSONObject) {
                    JSONObject messageJsonObject = (JSONObject) messageObject;
                    Map<String, String> messageMap = new HashMap<>();
                    // A missing key is stored as a null value.
                    messageMap.put(MESSAGE_TITLE_KEY, (String) messageJsonObject.get(MESSAGE_TITLE_KEY));
                    messageMap.put(MESSAGE_CONTENT_KEY, (String) messageJsonObject.get(MESSAGE_CONTENT_KEY));
                    messageMap.put(MESSAGE_PUBLISH_TIME_KEY, (String) messageJsonObject.get(MESSAGE_PUBLISH_TIME_KEY));
                    result.add(messageMap);
                }
            }
            return result;
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Software message parse failed.");
        }
        return Lists.newArrayList();
    }

    private void setMessageData(List<Map<String, String>> parsedMessages, List<Map<String, String>> newList) {
        for (Map<String, String> message : parsedMessages) {
            Map<String, String> encodedMessage = new HashMap<>();
            for (Map.Entry<String, String> entry : message.entrySet()) {
                // Only Title and Content are HTML-encoded; PublishTime stays raw because the sort
                // parses it.
                if (StringUtils.equals(entry.getKey(), MESSAGE_TITLE_KEY)
                    || StringUtils.equals(entry.getKey(), MESSAGE_CONTENT_KEY)) {
                    encodedMessage.put(entry.getKey(), enCode(entry.getValue()));
                } else {
                    encodedMessage.put(entry.getKey(), entry.getValue());
                }
            }
            newList.add(encodedMessage);
        }
        // Sort the message list to be displayed in descending order of publishing time.
        Collections.sort(newList, (o1, o2) -> {
            // Compare the order of two times by comparing publishTime;
            Date dt1 = getDate(o1.get(MESSAGE_PUBLISH_TIME_KEY));
            Date dt2 = getDate(o2.get(MESSAGE_PUBLISH_TIME_KEY));
            // Returns 1 when o1 is older, so the list is ordered newest first. Equal times return
            // 0.
            if (dt1.before(dt2)) {
                return 1;
            } else if (dt1.equals(dt2)) {
                return 0;
            } else {
                return RESULT;
            }
        });
    }

    /**
     * A new SimpleDateFormat is created on each call because that class keeps mutable parse state.
     */
    private Date getDate(String publishTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If parsing fails, the current time is returned, so an unparseable message sorts as the
        // newest.
        Date date = new Date();
        try {
            date = format.parse(publishTime.concat(MESSAGE_SPLICING));
        } catch (ParseException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Time format parse error", e);
        }
        return date;
    }

    private String getContext(HttpClientDto httpClientDto, String mainUrl) {
        String context = "";
        if (StringUtils.isBlank(mainUrl)) {
            return context;
        }
        // Copies the given client settings through its builder with only the URL changed.
        HttpClientDto build = httpClientDto.newBuilder().url(mainUrl).build();
        try {
            context = NetWorkUtil.get(build);
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "response is failed.", e);
        }
        return context;
    }

    private String enCode(String value) {
        // Encoding makes message text render as literal characters when placed into HTML.
        return HWEncoder.encodeForHTML(value);
    }

    /**
     * get message data.
     *
     * @return message data list
     */
    @Override
    public List<MessageDataDto> getMessageData() {
        UrlDataDto urlDataDto;
        try {
            httpClient = NetworkServiceHandler.getInstance().getHttpClientForHuawei();
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "failed to get the httpClient.", e);
            return Collections.emptyList();
        }
        // Any language setting other than exactly "en" selects the Chinese message list.
        if (StringUtils.equals("en", ConfigServiceHandler.getInstance().get("system.lang"))) {
            urlDataDto = UrlDataServiceHandler.getInstance()
                    .getUrl(httpClient, "ClientInfoList_en", false);
        } else {
            urlDataDto = UrlDataServiceHandler.getInstance()
                    .getUrl(httpClient, "ClientInfoList_zh", false);
        }

        // A null DTO means URL data has no entry for the chosen key.
        if (urlDataDto == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The main address of the software message is empty.");
            return Collections.emptyList();
        }

        List<Map<String, String>> messageList = this.getMessage(httpClient, urlDataDto.getMainUrl());

        if (CollectionUtils.isEmpty(messageList)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The software message list is empty.");
            return Collections.emptyList();
        }

        List<MessageDataDto> list = new ArrayList<>();
        for (Map<String, String> objectMap : messageList) {
            // Maps from setMessageData always hold the three keys, so this check skips only empty
            // entries.
            if (MapUtils.isEmpty(objectMap)) {
                continue;
            }

            // String.valueOf turns a null value into the text "null", so a missing field shows as
            // that string.
            String publishTime = String.valueOf(objectMap.get(MESSAGE_PUBLISH_TIME_KEY));
            String title = String.valueOf(objectMap.get(MESSAGE_TITLE_KEY));
            String content = String.valueOf(objectMap.get(MESSAGE_CONTENT_KEY));

            MessageDataDto messageDataDto = new MessageDataDto();
            messageDataDto.setPublishTime(publishTime);
            messageDataDto.setTitle(title);
            messageDataDto.setContent(content);

            list.add(messageDataDto);
        }
        return list;
    }

    /**
     * The holder class creates the single instance on first use of getInstance.
     */
    private static class MessageServiceHandlerHolder {
        private static final MessageServiceHandler INSTANCE = new MessageServiceHandler();
    }
}
