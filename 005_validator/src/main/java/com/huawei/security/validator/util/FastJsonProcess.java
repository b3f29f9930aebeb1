/*
 * Parses a request body with fastjson2 JSONObject and JSONArray and flattens it into a map of
 * joined key paths to values, as the org.json variant does, while also tracking object nesting
 * depth inside the same dataMap. While walking objects it keeps a counter under "deepIndex#@#",
 * derives the list "needCheckParamFormObj#@#" and the field level from "needCheckParam#@#", and
 * when an object at that level finishes it calls JsonUtil.handleDataMapOutOfJsonArray. level is an
 * instance field that keeps its last value between calls on the same instance. Before objects are
 * traversed, dataMap must already hold "deepIndex#@#" with a numeric first element and a
 * "needCheckParam#@#" list.
 */
package com.huawei.security.validator.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Json parsing with fastjson2 JSONObject and JSONArray, flattening the result into the data map.
 */
public class FastJsonProcess implements JsonParseInterface {

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * The value -1 marks that no level applies, and while it holds the check at the end of each
     * object is skipped.
     */
    private int level = -1;

    /**
     * expect to return results: return a fastjson2 JSONObject or JSONArray.
     *
     * @param fastJsonObjectStr String  json
     * @return Object  JSONObject or JSONArray
     * @throws ParseRequestDataException例外
     */
    @Override
    public Object getJsonObject(String fastJsonObjectStr) throws ParseRequestDataException {
        if (EmptyUtils.isEmpty(fastJsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject String for converting to FastJson is Empty.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        }

        try {
            // The trimmed text is both checked and parsed; any opening other than '{' or '[' is
            // rejected.
            String notEmptyJsonObjectStr = fastJsonObjectStr.trim();
            if (notEmptyJsonObjectStr.startsWith("{")) {
                return JSON.parseObject(notEmptyJsonObjectStr);
            } else if (notEmptyJsonObjectStr.startsWith("[")) {
                return JSON.parseArray(notEmptyJsonObjectStr);
            } else {
                LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct.");
                throw new ParseRequestDataException("FastJson parse json occur exception.");
            }
        } catch (JSONException e) {
            LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct.");
            throw new ParseRequestDataException("FastJson parse json occur exception.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("FastJson failed to parse JSONObject Sting.", e);
        }
    }

    @Override
    public boolean isEmptyJson(Object fastJson) throws ParseRequestDataException {
        if (null == fastJson) {
            throw new ParseRequestDataException("Json content is null.");
        }
        // Null throws, while a value that is neither JSONObject nor JSONArray is logged and
        // reported as not empty.
        if (fastJson instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) fastJson;
            return jsonObj.isEmpty();
        }
        if (fastJson instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) fastJson;
            return jsonArray.isEmpty();
        }
        LOG.error("[WSF-ParamValidate] The input object is not belong to Json.");
        return false;
    }

    /**
     * traverse Json object，Build a parameter verification object，add to dataMap：{complete path：parameter value}.
     * Path segments are separated by '@#9#%*@'
     *
     * @param fastJsonData Object json
     * @param dataMap Map<String, List   < String>> Collection of data after flattening(Mainly required by kv Key-Value Parameter validation objects for validation)
     * @param completeKey String: the full path of the current json key，including all its parent keys，Separated by '@#9#%*@'
     * @throws ParseRequestDataException例外
     */
    @Override
    public void traverseJsonData(Object fastJsonData, Map<String, List<String>> dataMap, String completeKey)
            throws ParseRequestDataException {
        try {
            if (fastJsonData instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) fastJsonData;
                handleJsonObjectByFastJson(dataMap, completeKey, jsonObject);
            } else if (fastJsonData instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) fastJsonData;
                handleJsonArrayByFastJson(dataMap, completeKey, jsonArray);
            } else {
                // Leaves reach JsonUtil.processJsonValue with the full path built by the enclosing
                // objects.
                JsonUtil.processJsonValue(fastJsonData, dataMap, completeKey);
            }
        } catch (ClassCastException ex) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Traverse json data occur exception.", ex);
        }
    }

    private void handleJsonObjectByFastJson(Map<String, List<String>> dataMap, String completeKey,
            JSONObject jsonObject) throws ParseRequestDataException {
        String completeKeyStr = completeKey;
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonObject.isEmpty()) {
            JsonUtil.handleEmpty(completeKeyStr, dataMap);
        }
        initNeedCheckParamByFastJson(dataMap, completeKey);
        // The counter is stored as a one-element string list and raised before the children are
        // walked, so each nested object sees one more than its parent; for example, an object
        // entered at "1" makes its children see "2".
        dataMap.put("deepIndex#@#", Collections.singletonList(String.valueOf(
                Integer.parseInt(dataMap.get("deepIndex#@#").get(0)) + 1)));
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object object = entry.getValue();
            // Keys are joined with "@#9#%*@", so key "b" inside "@#9#%*@a" becomes
            // "@#9#%*@a@#9#%*@b"; the path is reset to the parent after each child.
            completeKeyStr = completeKeyStr + "@#9#%*@" + key;
            traverseJsonData(object, dataMap, completeKeyStr);
            completeKeyStr = completeKey;
        }
        // Lowering the counter after the loop restores the value held when this object was
        // entered, so fastCurrDeep is this object's own depth, "1" in the example above.
        dataMap.put("deepIndex#@#", Collections.singletonList(String.valueOf(
                Integer.parseInt(dataMap.get("deepIndex#@#").get(0)) - 1)));
        int fastCurrDeep = Integer.parseInt(dataMap.get("deepIndex#@#").get(0));
        // JsonUtil.handleDataMapOutOfJsonArray runs only when this object's depth equals the
        // computed level, a level exists and parameters are listed for checking; with level -1 it
        // never runs.
        if (fastCurrDeep == level && level != -1 && dataMap.get("needCheckParam#@#").size() > 0) {
            JsonUtil.handleDataMapOutOfJsonArray(dataMap, completeKey);
        }
    }

    private void initNeedCheckParamByFastJson(Map<String, List<String>> dataMap, String completeKey) {
        // This runs on every object while "needCheckParamFormValue#@#" is absent and
        // "needCheckParam#@#" is non-empty, so level and "needCheckParamFormObj#@#" are recomputed
        // from the current path each time; if the first entry is absent, the second must be
        // present or size() fails.
        if (dataMap.get("needCheckParamFormValue#@#") == null
                && dataMap.get("needCheckParam#@#").size() > 0) {
            List<String> needCheckParamList = dataMap.get("needCheckParam#@#");
            List<String> convertedNeedCheckParamList = JsonUtil.convertParamListFromCurrentKey(needCheckParamList);
            level = JsonUtil.getJsonKeyLevel(completeKey, needCheckParamList);
            // A new ArrayList holding the converted names is stored, not the list JsonUtil
            // returned.
            dataMap.put("needCheckParamFormObj#@#",
                    new ArrayList<>(convertedNeedCheckParamList));
        }
    }

    private void handleJsonArrayByFastJson(Map<String, List<String>> dataMap, String completeKey, JSONArray jsonArray)
            throws ParseRequestDataException {
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonArray.isEmpty()) {
            JsonUtil.handleEmpty(completeKey, dataMap);
        }
        // Array elements share the parent path and leave the depth counter unchanged; only objects
        // move it.
        for (Object jsonObject : jsonArray) {
            traverseJsonData(jsonObject, dataMap, completeKey);
        }
    }
}
