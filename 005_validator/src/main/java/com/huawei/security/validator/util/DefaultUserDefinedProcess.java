/*
 * Parses a request body with org.json and flattens it into a map from a joined key path to values
 * for parameter validation. getJsonObject chooses JSONArray or JSONObject from the first non-blank
 * character, and isEmptyJson reports whether that parsed container has no entries.
 * traverseJsonData recurses through objects and arrays until it reaches leaf values, which it
 * hands to JsonUtil.processJsonValue together with their path. Object keys are appended to the
 * path with the separator "@#9#%*@", while array elements reuse their parent's path, so every
 * element of one array is recorded under the same key.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Json parsing with org.json, JsonParseInterface interface method implementation.
 * Json organizational structure: "{}" indicates an object and "[]" indicates an array.
 */
public class DefaultUserDefinedProcess implements JsonParseInterface {

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * expect to return results: return an org.json JSONObject or JSONArray.
     *
     * @param jsonStr String json
     * @return Object JSONObject or JSONArray
     * @throws ParseRequestDataException例外
     */
    @Override
    public Object getJsonObject(String jsonStr) throws ParseRequestDataException {
        // Input that EmptyUtils reports as empty is refused before any parsing, with a
        // ParseRequestDataException rather than a parser error.
        if (EmptyUtils.isEmpty(jsonStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject String for converting to OrgJson is Empty.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        }
        try {
            // The shape is judged on the trimmed text, so whitespace before '[' or '{' is allowed;
            // the parsers below then receive the untrimmed string.
            String orgJsonObjectStr = jsonStr.trim();
            if (orgJsonObjectStr.startsWith("[")) {
                return new JSONArray(jsonStr);
            }
            // Anything that is not an array must open with '{'; a bare scalar body such as "42" or
            // "true" is rejected here.
            if (!orgJsonObjectStr.startsWith("{")) {
                LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct: Json check.");
                throw new ParseRequestDataException("Json parse json occur exception.");
            }
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct: Json check.");
            throw new ParseRequestDataException("Json parse json occur exception.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("OrgJson failed to parse JSONObject Sting.", e);
        }
    }

    @Override
    public boolean isEmptyJson(Object json) throws ParseRequestDataException {
        // Null is an error, but an object that is neither JSONObject nor JSONArray is only logged
        // and reported as not empty.
        if (null == json) {
            throw new ParseRequestDataException("Json content is null.");
        }
        if (json instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) json;
            return jsonObj.isEmpty();
        }
        if (json instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) json;
            return jsonArray.isEmpty();
        }
        LOG.error("[WSF-ParamValidate] The input object is not belong to Json.");
        return false;
    }

    /**
     * traverse Json object，Build a parameter verification object，add to dataMap：{complete path：parameter value}.
     * Path segments are separated by '@#9#%*@'
     *
     * @param orgJsonData Object json
     * @param dataMap Map<String, List   < String>> Collection of data after flattening(Mainly required by kv Key-Value Parameter validation objects for validation)
     * @param completeKey String: the full path of the current json key，including all its parent keys，Separated by '@#9#%*@'
     * @throws ParseRequestDataException例外
     */
    @Override
    public void traverseJsonData(Object orgJsonData, Map<String, List<String>> dataMap, String completeKey)
            throws ParseRequestDataException {
        try {
            if (orgJsonData instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) orgJsonData;
                handleJsonObjectByOrgJson(dataMap, completeKey, jsonObject);
            } else if (orgJsonData instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) orgJsonData;
                handleJsonArrayByOrgJson(dataMap, completeKey, jsonArray);
            } else {
                // Anything that is not a container, such as a string, number or boolean leaf, is
                // recorded under the path built so far.
                JsonUtil.processJsonValue(orgJsonData, dataMap, completeKey);
            }
        } catch (ClassCastException ex) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Traverse json data occur exception.", ex);
        }
    }

    private void handleJsonObjectByOrgJson(Map<String, List<String>> dataMap, String completeKey, JSONObject jsonObject)
            throws ParseRequestDataException {
        String completeKeyStr = completeKey;
        // With the empty-container option on, an empty object still leaves a trace for its own
        // path through JsonUtil.handleEmpty; otherwise it adds nothing because the loop below has
        // no keys.
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonObject.isEmpty()) {
            JsonUtil.handleEmpty(completeKeyStr, dataMap);
        }
        for (String key : jsonObject.keySet()) {
            Object object = jsonObject.get(key);
            // Example: completeKey "" and key "a" give "@#9#%*@a"; a key "b" nested under it gives
            // "@#9#%*@a@#9#%*@b".
            completeKeyStr = completeKeyStr + "@#9#%*@" + key;
            traverseJsonData(object, dataMap, completeKeyStr);
            // Resetting to the parent path keeps siblings apart; without it, sibling keys a and b
            // would produce a path for b that still contains a.
            completeKeyStr = completeKey;
        }
    }

    private void handleJsonArrayByOrgJson(Map<String, List<String>> dataMap, String completeKey, JSONArray jsonArray)
            throws ParseRequestDataException {
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonArray.isEmpty()) {
            JsonUtil.handleEmpty(completeKey, dataMap);
        }
        // Elements get no index in the path, so [1,2] under key "a" yields both values under
        // "@#9#%*@a".
        for (Object jsonObject : jsonArray) {
            traverseJsonData(jsonObject, dataMap, completeKey);
        }
    }
}
