/*
 * Parses JSON text with org.json and flattens it into a map from path keys to value lists.
 * getJsonObject turns a string whose trimmed form starts with '[' or '{' into a JSONArray or
 * JSONObject, which isEmptyJson and traverseJsonData then accept. Traversal recurses through
 * objects and arrays. An object extends the path with the separator plus each key, while an array
 * passes its path unchanged to every element. Leaves go to JsonUtil.processJsonValue with their
 * full path. The only field is the logger, so the caller's dataMap holds all traversal output.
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
 * 默认的用户json处理
 */
public class DefaultUserDefinedProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 字符串转JSON对象
     *
     * @param jsonStr 待校验json数据
     * @return json对象
     * @throws ParseRequestDataException  解析请求数据失败
     */
    @Override
    public Object getJsonObject(String jsonStr) throws ParseRequestDataException {
        // Null or empty input, as judged by EmptyUtils, fails before any parsing.
        if (EmptyUtils.isEmpty(jsonStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject String for converting to OrgJson is Empty.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        }
        try {
            String orgJsonObjectStr = jsonStr.trim();
            // The first non-blank character picks the parser; text such as "abc" or "42" starts
            // with neither bracket and is rejected.
            if (orgJsonObjectStr.startsWith("[")) {
                return new JSONArray(jsonStr);
            } else if (orgJsonObjectStr.startsWith("{")) {
                return new JSONObject(jsonStr);
            } else {
                LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct: Json check.");
                throw new ParseRequestDataException("Json parse json occur exception.");
            }
        } catch (JSONException e) {
            LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct: Json check.");
            throw new ParseRequestDataException("Json parse json occur exception.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("OrgJson failed to parse JSONObject Sting.", e);
        }
    }

    /**
     * 判断Json的内容是否为{}或[]
     *
     * @param json json数据
     * @return 是否为空json
     * @throws ParseRequestDataException 解析请求数据失败
     */
    @Override
    public boolean isEmptyJson(Object json) throws ParseRequestDataException {
        // Null is an error rather than empty; a non-JSON object such as a String is logged and
        // reported as not empty.
        if (json == null) {
            throw new ParseRequestDataException("Json content is null.");
        }
        if (json instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) json;
            return jsonObj.isEmpty();
        } else if (json instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) json;
            return jsonArray.isEmpty();
        } else {
            LOG.error("[WSF-ParamValidate] The input object is not belong to Json.");
            return false;
        }
    }

    /**
     * 深度遍历获取JSONObject的键值对
     *
     * @param orgJsonData 遍历数据
     * @param dataMap     遍历后数据
     * @param completeKey 遍历后键关系
     * @throws ParseRequestDataException 解析请求数据失败
     */
    @Override
    public void traverseJsonData(Object orgJsonData, Map<String, List<String>> dataMap, String completeKey)
            throws ParseRequestDataException {
        try {
            // Objects and arrays recurse; anything else, including JSONObject.NULL, strings and
            // numbers, is a leaf handed over with completeKey.
            if (orgJsonData instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) orgJsonData;
                handleJsonObjectByOrgJson(dataMap, completeKey, jsonObject);
            } else if (orgJsonData instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) orgJsonData;
                handleJsonArrayByOrgJson(dataMap, completeKey, jsonArray);
            } else {
                // key:value
                JsonUtil.processJsonValue(orgJsonData, dataMap, completeKey);
            }
        } catch (ClassCastException ex) {
            // A ClassCastException raised during the walk reaches callers as a parse failure.
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Traverse json data occur exception.", ex);
        }
    }

    /**
     * JSONObject数据转换处理并进行遍历
     *
     * @param dataMap      遍历的数据
     * @param completeKey  json数据Key值
     * @param jsonObject   json对象
     * @throws ParseRequestDataException 解析Json失败
     */
    private void handleJsonObjectByOrgJson(Map<String, List<String>> dataMap, String completeKey,
                                           JSONObject jsonObject) throws ParseRequestDataException {
        String completeKeyStr = completeKey;
        // With empty-map parsing enabled, an empty object still leaves an entry for its own path
        // via JsonUtil.handleEmpty; otherwise it contributes nothing.
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonObject.isEmpty()) {
            JsonUtil.handleEmpty(completeKeyStr, dataMap);
        }
        for (String key : jsonObject.keySet()) {
            Object object = jsonObject.get(key);
            // Paths nest one segment per level: for {"a":{"b":1}} walked from root path R, the
            // leaf 1 is handed over under R@#9#%*@a@#9#%*@b.
            completeKeyStr += "@#9#%*@" + key;
            traverseJsonData(object, dataMap, completeKeyStr);
            // Resets to the parent path so the next sibling starts from it again, e.g.
            // "P@#9#%*@b" becomes "P".
            completeKeyStr = completeKey;
        }
    }

    /**
     * JSONArray数据转换处理并进行遍历
     *
     * @param dataMap      遍历的数据
     * @param completeKey  json数据Key值
     * @param jsonArray    json数据
     * @throws ParseRequestDataException 解析Json失败
     */
    private void handleJsonArrayByOrgJson(Map<String, List<String>> dataMap, String completeKey,
                                          JSONArray jsonArray) throws ParseRequestDataException {
        // Empty arrays get the same handleEmpty treatment under the same flag.
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonArray.isEmpty()) {
            JsonUtil.handleEmpty(completeKey, dataMap);
        }
        // Elements share the array's path, so for [1,2] under path K both values go to
        // processJsonValue with K rather than with indexed keys.
        for (Object jsonObject : jsonArray) {
            traverseJsonData(jsonObject, dataMap, completeKey);
        }
    }
}
