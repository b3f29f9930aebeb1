/*
 * Parses JSON text with fastjson and flattens it recursively into a map from path keys to value
 * lists, keeping extra bookkeeping inside dataMap itself. The deepIndex#@# entry holds the current
 * object depth as a one-element string list, raised on entering an object and lowered on leaving
 * it. When needCheckParam#@# lists parameters and needCheckParamFormValue#@# is absent, entering
 * an object stores converted parameter names and sets the level field. Leaving an object at that
 * depth triggers JsonUtil.handleDataMapOutOfJsonArray. level persists across calls on the same
 * instance.
 */
package com.huawei.security.validator.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Fast json请求处理
 */
public class FastJsonProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 存储FastJson深度
     */
    private int level = -1;

    /**
     * 字符串转JSON对象
     *
     * @param fastJsonObjectStr 待校验json数据
     * @return json对象
     * @throws ParseRequestDataException 解析请求数据失败
     */
    @Override
    public Object getJsonObject(String fastJsonObjectStr) throws ParseRequestDataException {
        // Null or empty input, as EmptyUtils judges it, fails before parsing.
        if (EmptyUtils.isEmpty(fastJsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject String for converting to FastJson is Empty.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        }
        try {
            String notEmptyJsonObjectStr = fastJsonObjectStr.trim();
            // Trimmed text starting with '{' yields a fastjson JSONObject, and text starting with
            // '[' yields a JSONArray. Both are returned unwrapped so traverseJsonData can dispatch
            // on their type; "null" or "5" is rejected.
            if (notEmptyJsonObjectStr.startsWith("{")) {
                return JSON.parseObject(notEmptyJsonObjectStr);
            }
            if (notEmptyJsonObjectStr.startsWith("[")) {
                return JSON.parseArray(notEmptyJsonObjectStr);
            } else {
                LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct.");
                throw new ParseRequestDataException("FastJson parse json occur exception.");
            }
        } catch (JSONException e) {
            // Malformed bracketed text surfaces as JSONException, and other runtime failures fall
            // to the general catch; both are wrapped with the cause kept.
            LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct.");
            throw new ParseRequestDataException("FastJson parse json occur exception.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("FastJson failed to parse JSONObject Sting.", e);
        }
    }

    /**
     * 判断Json的内容是否为{}或[]
     *
     * @param fastJson json对象
     * @return 是否为空json
     * @throws ParseRequestDataException 解析请求数据失败
     */
    @Override
    public boolean isEmptyJson(Object fastJson) throws ParseRequestDataException {
        // Null is an error, while any object other than a fastjson JSONObject or JSONArray is
        // logged and reported as not empty.
        if (fastJson == null) {
            throw new ParseRequestDataException("Json content is null.");
        }
        if (fastJson instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) fastJson;
            return jsonObj.isEmpty();
        } else if (fastJson instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) fastJson;
            return jsonArray.isEmpty();
        } else {
            LOG.error("[WSF-ParamValidate] The input object is not belong to Json.");
            return false;
        }
    }

    /**
     * 深度遍历获取FastJsonObject的键值对
     *
     * @param fastJsonData 遍历数据
     * @param dataMap       遍历后数据
     * @param completeKey   遍历后键关系
     * @throws ParseRequestDataException 解析请求数据失败
     */
    @Override
    public void traverseJsonData(Object fastJsonData, Map<String, List<String>> dataMap, String completeKey)
            throws ParseRequestDataException {
        try {
            // Objects and arrays recurse; every other value, including null, is a leaf passed to
            // JsonUtil.processJsonValue under completeKey.
            if (fastJsonData instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) fastJsonData;
                handleJsonObjectByFastJson(dataMap, completeKey, jsonObject);
            } else if (fastJsonData instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) fastJsonData;
                handleJsonArrayByFastJson(dataMap, completeKey, jsonArray);
            } else {
                // key:value
                JsonUtil.processJsonValue(fastJsonData, dataMap, completeKey);
            }
        } catch (ClassCastException ex) {
            // A ClassCastException from the walk reaches callers as a parse failure.
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Traverse json data occur exception.", ex);
        }
    }

    /**
     * JSONObject数据转换处理并进行遍历
     *
     * @param dataMap      遍历的数据
     * @param completeKey  json数据Key值
     * @param jsonObject   json数据
     * @throws ParseRequestDataException 解析Json失败
     */
    private void handleJsonObjectByFastJson(Map<String, List<String>> dataMap, String completeKey,
                                            JSONObject jsonObject) throws ParseRequestDataException {
        String completeKeyStr = completeKey;
        // With empty-map parsing on, an empty object still records its path through
        // JsonUtil.handleEmpty before the depth bookkeeping runs.
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonObject.isEmpty()) {
            JsonUtil.handleEmpty(completeKeyStr, dataMap);
        }

        // FastJson特殊处理
        initNeedCheckParamByFastJson(dataMap, completeKey);
        // Depth rises before the children are visited. dataMap must already hold a numeric
        // deepIndex#@# entry: a missing one makes get return null and throws NullPointerException,
        // which the ClassCastException catch does not handle. Each update swaps in a new
        // singletonList because that list cannot be changed in place.
        dataMap.put("deepIndex#@#", Collections.singletonList(String.valueOf(
                Integer.parseInt(dataMap.get("deepIndex#@#").get(0)) + 1)));

        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            Object object = entry.getValue();
            // Appends the separator and key for this child; path P and key a give P@#9#%*@a.
            completeKeyStr += "@#9#%*@" + key;
            traverseJsonData(object, dataMap, completeKeyStr);
            // Cuts back at the last separator to restore the parent path for the next key, so
            // P@#9#%*@a becomes P again.
            completeKeyStr = completeKeyStr.substring(0, completeKeyStr.lastIndexOf("@#9#%*@"));
        }

        // FastJson特殊处理
        dataMap.put("deepIndex#@#", Collections.singletonList(String.valueOf(
                Integer.parseInt(dataMap.get("deepIndex#@#").get(0)) - 1)));
        // After the matching decrement the depth equals its value on entry; a root object entered
        // at 0 visits its children at 1 and ends at 0.
        int fastCurrDeep = Integer.parseInt(dataMap.get("deepIndex#@#").get(0));
        // Runs only after level has been set from a needCheckParam list, when the object being
        // closed sits at that depth and needCheckParam#@# is non-empty; while level is still -1 it
        // is skipped.
        if (fastCurrDeep == level && level != -1 && dataMap.get("needCheckParam#@#").size() > 0) {
            JsonUtil.handleDataMapOutOfJsonArray(dataMap, completeKey);
        }
    }

    /**
     * 请求待校验参数生成
     *
     * @param dataMap     数据
     * @param completeKey 数据层级关系
     */
    private void initNeedCheckParamByFastJson(Map<String, List<String>> dataMap, String completeKey) {
        // Runs only when no form-value list is present and needCheckParam#@# is non-empty. The
        // latter entry must exist whenever the former is missing, or size() throws
        // NullPointerException.
        if (dataMap.get("needCheckParamFormValue#@#") == null && dataMap.get("needCheckParam#@#").size() > 0) {
                List<String> needCheckParamList = dataMap.get("needCheckParam#@#");
                List<String> convertedNeedCheckParamList = JsonUtil.convertParamListFromCurrentKey(needCheckParamList);
                // level is overwritten on every qualifying object entry, so the most recent
                // completeKey decides the depth tested on exit, and the value stays set for later
                // calls on this instance.
                level = JsonUtil.getJsonKeyLevel(completeKey, needCheckParamList);
                // A copy of the converted names is stored under the form-object key, separate from
                // the list JsonUtil returned.
                dataMap.put("needCheckParamFormObj#@#", new ArrayList<>(convertedNeedCheckParamList));
        }
    }

    /**
     * JSONArray数据转换处理并进行遍历
     *
     * @param dataMap      遍历的数据
     * @param completeKey  json数据Key
     * @param jsonArray    json数据
     * @throws ParseRequestDataException 解析Json失败
     */
    private void handleJsonArrayByFastJson(Map<String, List<String>> dataMap, String completeKey,
                                           JSONArray jsonArray) throws ParseRequestDataException {
        // Empty arrays get the same handleEmpty treatment under the same flag; arrays do not
        // change deepIndex#@#.
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonArray.isEmpty()) {
            JsonUtil.handleEmpty(completeKey, dataMap);
        }
        // Each element reuses the array's path, so elements are told apart only by their own
        // nested keys.
        for (Object jsonObject : jsonArray) {
            traverseJsonData(jsonObject, dataMap, completeKey);
        }
    }
}
