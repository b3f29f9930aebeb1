/*
 * Parses a request body with a Jackson ObjectMapper into a JsonValue tree wrapper and delegates
 * flattening into dataMap to JsonProcessUtils. The other two methods expect the JsonValue produced
 * by getJsonObject. traverseJsonData throws for any other input, and isEmptyJson treats any other
 * input as non-empty.
 */
package com.huawei.security.validator.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.jackson.JsonJacksonUtil;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;
import com.huawei.security.validator.util.jsonflattener.JsonProcessUtils;
import com.huawei.security.validator.util.jsonflattener.jackson.JsonArray;
import com.huawei.security.validator.util.jsonflattener.jackson.JsonObject;
import com.huawei.security.validator.util.jsonflattener.jackson.JsonValue;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public final class JacksonPerformanceProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public Object getJsonObject(String jsonObjectStr) throws ParseRequestDataException {
        if (EmptyUtils.isEmpty(jsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject Sting for translating is empty.");
            throw new ParseRequestDataException("JackSon Failed to parse JSONObject String.");
        }

        try {
            String notEmptyJsonObjectStr = jsonObjectStr.trim();
            ObjectMapper objectMapper = JsonJacksonUtil.initMapper();
            // readTree parses the whole text without a first-character check, so a top-level
            // scalar such as 42 is also accepted; malformed text raises JsonProcessingException.
            JsonNode jsonValue = objectMapper.readTree(notEmptyJsonObjectStr);
            return new JsonValue(jsonValue);
        } catch (JsonProcessingException e) {
            LOG.error("[WSF-ParamValidate] The JSONObject Sting has not correct Json struct.");
            throw new ParseRequestDataException("JackSon Failed to parse JSONObject String.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("JackSon failed to parse JSONObject Sting.", e);
        }
    }

    @Override
    public void traverseJsonData(Object json, Map<String, List<String>> dataMap, String completeKey)
        throws ParseRequestDataException {
        if (!(json instanceof JsonValue)) {
            throw new ParseRequestDataException("Jackson Object not instance JsonValue.");
        }

        // completeKey is not passed on; JsonProcessUtils.jsonTraverse receives only the map and
        // the wrapped tree.
        JsonBaseCore<?> source = (JsonBaseCore<?>) json;

        JsonProcessUtils.jsonTraverse(dataMap, source);
    }

    @Override
    public boolean isEmptyJson(Object jacksonJson) throws ParseRequestDataException {
        if (jacksonJson == null) {
            throw new ParseRequestDataException("jackson content is null.");
        }

        // Only arrays and objects can be empty; scalars and non-JsonValue inputs fall through to
        // an error log and count as non-empty.
        if (jacksonJson instanceof JsonValue) {
            JsonValue jacksonValue = (JsonValue) jacksonJson;
            if (jacksonValue.isArray()) {
                JsonArray jacksonArray = jacksonValue.asArray();
                return jacksonArray.isEmpty();
            } else if (jacksonValue.isObject()) {
                JsonObject jacksonObject = jacksonValue.asObject();
                return jacksonObject.isEmpty();
            }
        }
        LOG.error("[WSF-ParamValidate] The jackson input object is not belong to Json.");
        return false;
    }
}
