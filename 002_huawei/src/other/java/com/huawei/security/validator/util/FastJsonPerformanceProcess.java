/*
 * Parses JSON text with fastjson and wraps the result in a JsonValue, so that JsonProcessUtils can
 * walk it. getJsonObject produces the wrapper, and traverseJsonData and isEmptyJson accept only
 * that wrapper. Unlike the recursive walkers, traversal here ignores completeKey and hands the
 * whole tree to JsonProcessUtils.jsonTraverse in one call. The only field is the logger, so
 * instances keep no per-request state.
 */
package com.huawei.security.validator.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;
import com.huawei.security.validator.util.jsonflattener.JsonProcessUtils;
import com.huawei.security.validator.util.jsonflattener.fastjson.JsonArray;
import com.huawei.security.validator.util.jsonflattener.fastjson.JsonObject;
import com.huawei.security.validator.util.jsonflattener.fastjson.JsonValue;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Json压扫描进行优化，提升性能。
 */
public final class FastJsonPerformanceProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 字符串转JSON对象
     *
     * @param jsonObjectStr 待校验json数据
     * @return json对象
     * @throws ParseRequestDataException 解析请求数据失败
     */
    @Override
    public Object getJsonObject(String jsonObjectStr) throws ParseRequestDataException {
        // Null or empty input, as EmptyUtils judges it, is rejected before parsing.
        if (EmptyUtils.isEmpty(jsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The FastJSONObject String for converting to FastJson is Empty.");
            throw new ParseRequestDataException("FastJson Failed to parse FastJSONObject String.");
        }
        try {
            String notEmptyJsonObjectStr = jsonObjectStr.trim();
            // The trimmed text is what gets parsed, and its first character picks object or array
            // parsing; a scalar such as "true" fails here.
            if (notEmptyJsonObjectStr.startsWith("{")) {
                return new JsonValue(JSON.parseObject(notEmptyJsonObjectStr));
            } else if (notEmptyJsonObjectStr.startsWith("[")) {
                return new JsonValue(JSON.parseArray(notEmptyJsonObjectStr));
            } else {
                LOG.error("[WSF-ParamValidate] The FastJSONObject String has not correct Json struct.");
                throw new ParseRequestDataException("FastJson parse json occur exception.");
            }
        } catch (JSONException e) {
            // fastjson's JSONException covers malformed text such as "[1,"; it and other runtime
            // failures are wrapped with the cause kept.
            LOG.error("[WSF-ParamValidate] The FastJSONObject String has not correct Json struct.");
            throw new ParseRequestDataException("FastJson parse json occur exception.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("FastJson failed to parse JSONObject Sting.", e);
        }
    }

    /**
     * 深度遍历获取JSONObject的键值对
     *
     * @param json 遍历数据
     * @param dataMap     遍历后数据
     * @param completeKey 遍历后键关系
     * @throws ParseRequestDataException 解析请求数据失败
     */
    @Override
    public void traverseJsonData(Object json, Map<String, List<String>> dataMap, String completeKey)
            throws ParseRequestDataException {
        // Requires the JsonValue made by getJsonObject; a raw fastjson object or null is rejected
        // with ParseRequestDataException.
        if (json instanceof JsonValue) {
            JsonBaseCore<?> source = (JsonBaseCore<?>) json;
            JsonProcessUtils.jsonTraverse(dataMap, source);
        } else {
            throw new ParseRequestDataException("FastJson Object not instance JsonValue.");
        }
    }

    /**
     * 判断Json的内容是否为{}或[]
     *
     * @param fastJson json数据
     * @return 是否为空json
     * @throws ParseRequestDataException 解析请求数据失败
     */
    @Override
    public boolean isEmptyJson(Object fastJson) throws ParseRequestDataException {
        if (fastJson == null) {
            throw new ParseRequestDataException("fastJson content is null.");
        }
        if (fastJson instanceof JsonValue) {
            JsonValue fastJsonValue = (JsonValue) fastJson;
            // A JsonValue holding neither an array nor an object falls through to the log line and
            // counts as not empty, as does any input that is not a JsonValue.
            if (fastJsonValue.isArray()) {
                JsonArray fastJsonArray = fastJsonValue.asArray();
                return fastJsonArray.isEmpty();
            } else if (fastJsonValue.isObject()) {
                JsonObject fastJsonObject = fastJsonValue.asObject();
                return fastJsonObject.isEmpty();
            }
        }
        LOG.error("[WSF-ParamValidate] The fastJson input object is not belong to Json.");
        return false;
    }
}
