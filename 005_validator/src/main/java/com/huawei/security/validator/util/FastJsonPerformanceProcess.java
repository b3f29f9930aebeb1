/*
 * Parses a request body with fastjson2 and hands the result to the wrapper types of the
 * jsonflattener package. getJsonObject wraps the parsed JSONObject or JSONArray in a JsonValue;
 * traverseJsonData accepts only such a JsonValue and leaves the flattening into dataMap to
 * JsonProcessUtils.jsonTraverse; isEmptyJson inspects the same wrapper through its isArray and
 * isObject views. Callers therefore pass the value returned by getJsonObject back into the other
 * two methods.
 */
package com.huawei.security.validator.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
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
 * Json parsing with fastjson2, wrapping the parsed result in a JsonValue and flattening it
 * through JsonProcessUtils.jsonTraverse().
 */
public final class FastJsonPerformanceProcess implements JsonParseInterface {

    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public Object getJsonObject(String jsonObjectStr) throws ParseRequestDataException {
        if (EmptyUtils.isEmpty(jsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The FastJSONObject String for converting to FastJson is Empty.");
            throw new ParseRequestDataException("FastJson Failed to parse FastJSONObject String.");
        }

        try {
            // Unlike the org.json variant, the trimmed text is both checked and parsed, and only
            // an opening '{' or '[' is accepted.
            String notEmptyJsonObjectStr = jsonObjectStr.trim();
            if (notEmptyJsonObjectStr.startsWith("{")) {
                return new JsonValue(JSON.parseObject(notEmptyJsonObjectStr));
            } else if (notEmptyJsonObjectStr.startsWith("[")) {
                return new JsonValue(JSON.parseArray(notEmptyJsonObjectStr));
            } else {
                LOG.error("[WSF-ParamValidate] The FastJSONObject String has not correct Json struct.");
                throw new ParseRequestDataException("FastJson parse json occur exception.");
            }
        } catch (JSONException e) {
            LOG.error("[WSF-ParamValidate] The FastJSONObject String has not correct Json struct.");
            throw new ParseRequestDataException("FastJson parse json occur exception.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("FastJson failed to parse JSONObject Sting.", e);
        }
    }

    @Override
    public void traverseJsonData(Object json, Map<String, List<String>> dataMap, String completeKey)
            throws ParseRequestDataException {
        // A raw fastjson2 or org.json container is rejected here, because the traversal below
        // works only on the wrapper produced by getJsonObject.
        if (!(json instanceof JsonValue)) {
            throw new ParseRequestDataException("FastJson Object not instance JsonValue.");
        }
        // The wrapper is viewed through the generic JsonBaseCore type that
        // JsonProcessUtils.jsonTraverse takes as its source.
        JsonBaseCore<?> source = (JsonBaseCore<?>) json;
        JsonProcessUtils.jsonTraverse(dataMap, source);
    }

    @Override
    public boolean isEmptyJson(Object fastJson) throws ParseRequestDataException {
        if (null == fastJson) {
            throw new ParseRequestDataException("fastJson content is null.");
        }
        if (fastJson instanceof JsonValue) {
            JsonValue fastJsonValue = (JsonValue) fastJson;
            // A wrapper that is neither an array nor an object falls through to the log and
            // returns false, as does any argument that is not a JsonValue; only null throws.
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
