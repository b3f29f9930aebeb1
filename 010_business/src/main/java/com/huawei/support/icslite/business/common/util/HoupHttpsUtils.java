/*
 * Sends certificate-authenticated form requests and extracts business data from the JSON replies.
 * doPostByCert only forwards to NetworkServiceHandler. parseResult turns a raw reply into the JSON
 * text of its result field, and getResultValue then reads one field from that text or from an
 * already parsed object. Parse failures are logged and turned into an empty string or empty
 * Optional instead of being thrown.
 */
package com.huawei.support.icslite.business.common.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;

import java.util.Map;
import java.util.Optional;

/**
 * 证书认证站点（HOUP）接口的请求与返回报文解析
 */
public final class HoupHttpsUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HoupHttpsUtils.class);

    /**
     * 返回报文中业务数据的字段
     */
    private static final String RESULT_KEY = "result";

    private HoupHttpsUtils() {
    }

    /**
     * 以客户端证书发送表单请求
     *
     * @param url 地址
     * @param params 表单参数
     * @param headers 请求头
     * @return 返回报文中 result 字段的 JSON 文本，失败时为空串
     */
    public static String doPostByCert(String url, Map<String, String> params, Map<String, String> headers) {
        return NetworkServiceHandler.getInstance().doPostByCert(url, params, headers);
    }

    /**
     * 取出返回报文中的 result 字段，转为 JSON 文本；字符串结果带引号
     *
     * @param response 返回报文
     * @return result 的 JSON 文本；报文为空、不是 JSON 对象或没有 result 时为空串
     */
    public static String parseResult(String response) {
        if (StringUtils.isBlank(response)) {
            return "";
        }
        try {
            JSONObject responseObject = JSON.parseObject(response);
            // A reply that parses to null or lacks a result key gives an empty string, the same
            // value a blank reply gives, so callers cannot tell these cases apart.
            if (responseObject == null || !responseObject.containsKey(RESULT_KEY)) {
                CodeCCUtils.INSTANCE.warnLog(LOG, "Response has no result.");
                return "";
            }
            // The value is re-serialized, so a string result keeps its quotes: a result of ok
            // yields the text "ok" with the quote marks included, and an object result yields its
            // JSON text.
            return JSON.toJSONString(responseObject.get(RESULT_KEY));
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Response is not a json object.", e);
            return "";
        }
    }

    /**
     * 取 result 中指定字段的值
     *
     * @param result result：JSON 文本，或已解析的对象
     * @param isJsonString result 是否为待解析的 JSON 文本
     * @param key 字段
     * @return 字段值；取不到或为空时为空
     */
    public static Optional<String> getResultValue(Object result, boolean isJsonString, String key) {
        if (result == null) {
            return Optional.empty();
        }
        try {
            // With isJsonString the argument's string form is parsed; otherwise the object itself,
            // such as a map already taken from a reply, is converted.
            JSONObject resultObject = isJsonString ? JSON.parseObject(String.valueOf(result)) : JSONObject.from(result);
            if (resultObject == null) {
                return Optional.empty();
            }
            String value = resultObject.getString(key);
            // getString turns non-string values into text, and blank values are reported as
            // absent.
            return StringUtils.isBlank(value) ? Optional.empty() : Optional.of(value);
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Result is not a json object.", e);
            return Optional.empty();
        }
    }
}
