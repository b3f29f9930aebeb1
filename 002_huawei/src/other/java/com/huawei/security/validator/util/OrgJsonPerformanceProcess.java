/*
 * Parses a request body with org.json into a JsonValue wrapper and delegates flattening into
 * dataMap to JsonProcessUtils. Only text whose first non-blank character is [ or { is parsed. The
 * other two methods expect the JsonValue of this org.json flavour and reject or report anything
 * else.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;
import com.huawei.security.validator.util.jsonflattener.JsonProcessUtils;
import com.huawei.security.validator.util.jsonflattener.orgjson.JsonArray;
import com.huawei.security.validator.util.jsonflattener.orgjson.JsonObject;
import com.huawei.security.validator.util.jsonflattener.orgjson.JsonValue;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

public final class OrgJsonPerformanceProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public Object getJsonObject(String jsonStr) throws ParseRequestDataException {
        if (EmptyUtils.isEmpty(jsonStr)) {
            LOG.error("[WSF-ParamValidate] The OrgJSONObject String for converting to OrgJson is Empty.");
            throw new ParseRequestDataException("OrgJson Failed to parse OrgJSONObject String.");
        }

        try {
            String orgJsonObjectStr = jsonStr.trim();
            // The trimmed copy only decides the type, and the untrimmed original is handed to the
            // org.json constructor; e.g. text with leading spaces before [1,2] is recognized by
            // its [ and parsed as a JSONArray.
            if (orgJsonObjectStr.startsWith("[")) {
                return new JsonValue(new JSONArray(jsonStr));
            } else if (orgJsonObjectStr.startsWith("{")) {
                return new JsonValue(new JSONObject(jsonStr));
            } else {
                LOG.error("[WSF-ParamValidate] The OrgJSONObject String has not correct Json struct: Json check.");
                throw new ParseRequestDataException("Json parse json occur exception.");
            }
        } catch (JSONException e) {
            LOG.error("[WSF-ParamValidate] The OrgJSONObject String has not correct Json struct: Json check.");
            throw new ParseRequestDataException("Json parse json occur exception.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("OrgJson failed to parse JSONObject Sting.", e);
        }
    }

    @Override
    public void traverseJsonData(Object json, Map<String, List<String>> dataMap, String completeKey)
        throws ParseRequestDataException {
        if (!(json instanceof JsonValue)) {
            throw new ParseRequestDataException("OrgJson Object not instance JsonValue.");
        }

        // completeKey is not passed on; JsonProcessUtils.jsonTraverse receives only the map and
        // the wrapped tree.
        JsonBaseCore<?> source = (JsonBaseCore<?>) json;

        JsonProcessUtils.jsonTraverse(dataMap, source);
    }

    @Override
    public boolean isEmptyJson(Object orgJson) throws ParseRequestDataException {
        if (orgJson == null) {
            throw new ParseRequestDataException("orgJson content is null.");
        }

        // An empty array or object gives true; a scalar JsonValue or any other type is logged as
        // an error and gives false.
        if (orgJson instanceof JsonValue) {
            JsonValue orgJsonValue = (JsonValue) orgJson;
            if (orgJsonValue.isArray()) {
                JsonArray orgJsonArray = orgJsonValue.asArray();
                return orgJsonArray.isEmpty();
            } else if (orgJsonValue.isObject()) {
                JsonObject orgJsonObject = orgJsonValue.asObject();
                return orgJsonObject.isEmpty();
            }
        }
        LOG.error("[WSF-ParamValidate] The orgJson input object is not belong to Json.");
        return false;
    }
}
