/*
 * Turns a JSON string into a wrapper, checks whether the wrapper is empty, and flattens it into a
 * key-to-values map. getJsonObject parses the text with org.json and wraps the resulting array or
 * object in a JsonValue. traverseJsonData and isEmptyJson accept only objects of that wrapper
 * type, so callers must pass them the value that getJsonObject returned.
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

/**
 * The implementation of converting JSON objects based on the org.json framework
 * Suppose the json optimize,just implements the abstract method directly
 */
public final class OrgJsonPerformanceProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    @Override
    public Object getJsonObject(String jsonStr) throws ParseRequestDataException {
        // Null or empty input is rejected before parsing, so a ParseRequestDataException is thrown
        // instead of an org.json error.
        if (EmptyUtils.isEmpty(jsonStr)) {
            LOG.error("[WSF-ParamValidate] The OrgJSONObject String "
                    + "for converting to OrgJson is Empty.");
            throw new ParseRequestDataException("OrgJson Failed to parse OrgJSONObject String.");
        }
        try {
            // Only the trimmed copy is used to choose the parser; the untrimmed string is parsed.
            // For example, "  [1,2]" trims to start with '[' and becomes a JSONArray. "abc"
            // matches neither bracket and fails.
            String orgJsonObjectStr = jsonStr.trim();
            if (orgJsonObjectStr.startsWith("[")) {
                return new com.huawei.security.validator.util.jsonflattener.orgjson.JsonValue(new JSONArray(jsonStr));
            } else if (orgJsonObjectStr.startsWith("{")) {
                return new com.huawei.security.validator.util.jsonflattener.orgjson.JsonValue(new JSONObject(jsonStr));
            } else {
                LOG.error("[WSF-ParamValidate] The OrgJSONObject String "
                        + "has not correct Json struct: Json check.");
                throw new ParseRequestDataException("Json parse json occur exception.");
            }
        } catch (JSONException e) {
            LOG.error("[WSF-ParamValidate] The OrgJSONObject String "
                    + "has not correct Json struct: Json check.");
            throw new ParseRequestDataException("Json parse json occur exception.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("OrgJson failed to parse JSONObject Sting.", e);
        }
    }

    @Override
    public void traverseJsonData(Object json, Map<String, List<String>> dataMap, String completeKey)
            throws ParseRequestDataException {
        // Rejects anything not built by getJsonObject, because the cast to JsonBaseCore below
        // relies on that type.
        if (!(json instanceof JsonValue)) {
            throw new ParseRequestDataException("OrgJson Object not instance JsonValue.");
        }
        JsonBaseCore<?> source = (JsonBaseCore<?>) json;
        // The traversal writes its results directly into the caller's dataMap.
        JsonProcessUtils.jsonTraverse(dataMap, source);
    }

    @Override
    public boolean isEmptyJson(Object orgJson) throws ParseRequestDataException {
        // A null argument is an error, but a value of the wrong type only logs and returns false
        // below.
        if (orgJson == null) {
            throw new ParseRequestDataException("orgJson content is null.");
        }
        if (orgJson instanceof com.huawei.security.validator.util.jsonflattener.orgjson.JsonValue) {
            com.huawei.security.validator.util.jsonflattener.orgjson.JsonValue orgJsonValue =
                    (com.huawei.security.validator.util.jsonflattener.orgjson.JsonValue) orgJson;
            // Array and object wrappers are checked separately. Any other value, including a
            // JsonValue that is neither an array nor an object, falls through and is reported as
            // not empty.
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
