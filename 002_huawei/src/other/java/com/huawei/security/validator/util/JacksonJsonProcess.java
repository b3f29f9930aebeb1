/*
 * Parses request bodies into the Jackson-backed JSONObject and JSONArray wrappers and flattens
 * them into a map from full key paths to values for parameter validation. traverseJsonData
 * recurses through objects and arrays, joining object keys with the @#9#%*@ separator and passing
 * leaf values to JsonUtil. The same dataMap also carries control entries whose keys end in #@#: a
 * nesting depth counter and the lists of parameters that need checking. The level field, set when
 * those lists are prepared, persists on the instance across calls and decides when collected data
 * is handed back to JsonUtil.
 */
package com.huawei.security.validator.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.jackson.JSONArray;
import com.huawei.security.validator.util.jackson.JSONException;
import com.huawei.security.validator.util.jackson.JSONObject;
import com.huawei.security.validator.util.jackson.JsonJacksonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class JacksonJsonProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * -1 means no check level has been computed; compared with the depth counter after each object
     * is traversed.
     */
    private int level = -1;

    @Override
    public Object getJsonObject(String jsonObjectStr) throws ParseRequestDataException {
        if (EmptyUtils.isEmpty(jsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject Sting for translating is empty.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        }
        try {
            String notEmptyJsonObjectStr = jsonObjectStr.trim();
            // Dispatch looks only at the first non-blank character: a leading { or [ selects the
            // parser and anything else is rejected.
            if (notEmptyJsonObjectStr.startsWith("{")) {
                ObjectMapper objectMapper = JsonJacksonUtil.initMapper();
                return JSONObject.fromObject(notEmptyJsonObjectStr, objectMapper);
            } else if (notEmptyJsonObjectStr.startsWith("[")) {
                ObjectMapper objectMapper = JsonJacksonUtil.initMapper();
                return JSONArray.fromObject(notEmptyJsonObjectStr, objectMapper);
            } else {
                LOG.error("[WSF-ParamValidate] The JSONObject Sting has not correct Json struct.");
                throw new ParseRequestDataException("Failed to parse JSONObject String.");
            }
        } catch (JSONException e) {
            LOG.error("[WSF-ParamValidate] The JSONObject Sting has not correct Json struct.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.", e);
        }
    }

    @Override
    public boolean isEmptyJson(Object jacksonJson) throws ParseRequestDataException {
        if (jacksonJson == null) {
            throw new ParseRequestDataException("Json content is null.");
        }

        // Only the two wrapper types can be empty; any other non-null value, such as a scalar,
        // counts as non-empty.
        if (jacksonJson instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) jacksonJson;
            return jsonObj.isEmpty();
        } else if (jacksonJson instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) jacksonJson;
            return jsonArray.isEmpty();
        } else {
            return false;
        }
    }

    @Override
    public void traverseJsonData(Object jacksonJsonData, Map<String, List<String>> dataMap, String completeKey)
        throws ParseRequestDataException {
        try {
            if (jacksonJsonData instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) jacksonJsonData;
                handleJsonObjectByJackson(dataMap, completeKey, jsonObject);
            } else if (jacksonJsonData instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) jacksonJsonData;
                handleJsonArrayByJackson(dataMap, completeKey, jsonArray);
            } else {
                // Anything that is neither wrapper, including null, is handed to JsonUtil as a
                // leaf value under the current completeKey.
                JsonUtil.processJsonValue(jacksonJsonData, dataMap, completeKey);
            }
        } catch (ClassCastException e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Traverse json data occur exception.", e);
        }
    }

    private void handleJsonObjectByJackson(Map<String, List<String>> dataMap, String completeKey, JSONObject jsonObject)
        throws ParseRequestDataException {
        String completeKeyTmp = completeKey;

        // With the flag on, an empty object is still reported under its key, since the loop below
        // would add nothing for it.
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonObject.isEmpty()) {
            JsonUtil.handleEmpty(completeKeyTmp, dataMap);
        }

        // deepIndex#@# must already hold a numeric first element. It is replaced with a fresh
        // singleton list each time because those lists cannot be modified; e.g. 0 becomes 1 for
        // this object's children and returns to 0 after them.
        initNeedCheckParamByJackson(dataMap, completeKey);

        // deepIndex
        dataMap.put("deepIndex#@#",
            Collections.singletonList(String.valueOf(Integer.parseInt(dataMap.get("deepIndex#@#").get(0)) + 1)));

        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object object = entry.getValue();
            // Appends the key for the child, e.g. root becomes root@#9#%*@name; the next line cuts
            // back to the last separator so each sibling starts again from the parent path.
            completeKeyTmp = completeKeyTmp + "@#9#%*@" + key;
            traverseJsonData(object, dataMap, completeKeyTmp);
            completeKeyTmp = completeKeyTmp.substring(0, completeKeyTmp.lastIndexOf("@#9#%*@"));
        }
        // deepIndex
        dataMap.put("deepIndex#@#",
            Collections.singletonList(String.valueOf(Integer.parseInt(dataMap.get("deepIndex#@#").get(0)) - 1)));

        int jacksonCurrDeep = Integer.parseInt(dataMap.get("deepIndex#@#").get(0));
        // After the decrement the counter reads the value it had on entry, so this fires for an
        // object entered at the recorded level with check parameters present, e.g. counter 1 and
        // level 1.
        if (jacksonCurrDeep == level && level != -1 && dataMap.get("needCheckParam#@#").size() > 0) {
            JsonUtil.handleDataMapOutOfJsonArray(dataMap, completeKey);
        }
    }

    private void initNeedCheckParamByJackson(Map<String, List<String>> dataMap, String completeKey) {
        // Runs only when no needCheckParamFormValue#@# entry exists and needCheckParam#@# has
        // items; the converted list is stored as a new modifiable copy under
        // needCheckParamFormObj#@#.
        if (dataMap.get("needCheckParamFormValue#@#") == null && dataMap.get("needCheckParam#@#").size() > 0) {
            List<String> xmlNeedCheckParamList = dataMap.get("needCheckParam#@#");
            List<String> needCheckParamList = JsonUtil.convertParamListFromCurrentKey(xmlNeedCheckParamList);

            // level index
            level = JsonUtil.getJsonKeyLevel(completeKey, xmlNeedCheckParamList);

            dataMap.put("needCheckParamFormObj#@#", new ArrayList<>(needCheckParamList));
        }
    }

    private void handleJsonArrayByJackson(Map<String, List<String>> dataMap, String completeKey, JSONArray jsonArray)
        throws ParseRequestDataException {
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonArray.isEmpty()) {
            JsonUtil.handleEmpty(completeKey, dataMap);
        }

        // Array elements reuse the array's own completeKey, so every element's values collect
        // under the same path with no index added.
        for (Object jsonObject : jsonArray) {
            traverseJsonData(jsonObject, dataMap, completeKey);
        }
    }
}
