/*
 * Parses request JSON into JSONObject or JSONArray wrappers and walks it recursively, recording
 * leaf values in a shared dataMap keyed by a path built from object keys. traverseJsonData
 * dispatches on type. Objects descend one level and extend the path for each key, arrays pass each
 * element through under the same path, and scalars go to JsonUtil.processJsonValue. The walk
 * relies on JsonConstant control entries in dataMap for the current depth and the parameter lists
 * to check. The instance field level remembers the depth at which those parameters apply, and -1
 * means it is not set.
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

/**
 * 描述：这个类是用来处理Json格式字符串使用，提供jackson版本的扩展.
 *
 */
public class JacksonJsonProcess implements JsonParseInterface {
    /**
     * 描述:日志统一记录到WSF业务表示WSF-ParamValidate.
     *
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 描述:Json字符串递归深度，从0开始算.
     *
     */
    private int level = -1;

    /**
     * 描述：从Json格式的字符串转换成对应的Json对象.
     *
     * @param jsonObjectStr Json格式的字符串
     * @return 返回转换好的jacksonJsonObject对象
     * @throws ParseRequestDataException 转换失败抛出获取请求参数异常
     */
    @Override
    public Object getJsonObject(String jsonObjectStr) throws ParseRequestDataException {
        // Jackson版本
        if (EmptyUtils.isEmpty(jsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject Sting for translating is empty.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        }
        try {
            String notEmptyJsonObjectStr = jsonObjectStr.trim();
            // After trimming, only text starting with '{' or '[' is parsed, so a bare scalar such
            // as 42 is refused. Every failure, including unexpected runtime exceptions, surfaces
            // as ParseRequestDataException.
            if (notEmptyJsonObjectStr.startsWith("{")) {
                // 使用Jackson方式转换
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

    /**
     * 描述：判断对应的Json对象是否是空.
     *
     * @param jacksonJson Json对象
     * @return 返回是否是空，空-true(空字符串，空数组都统称为空，大括号、[]特殊符号不算)
     * @throws ParseRequestDataException 验证失败抛出获取请求参数异常
     */
    @Override
    public boolean isEmptyJson(Object jacksonJson) throws ParseRequestDataException {
        // null is an error, while any value that is neither an object nor an array, such as a
        // scalar, counts as non-empty.
        if (jacksonJson == null) {
            throw new ParseRequestDataException("Json content is null.");
        }
        if (jacksonJson instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) jacksonJson;
            return jsonObj.isEmpty();
        } else if (jacksonJson instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) jacksonJson;
            return jsonArray.isEmpty();
        }
        return false;
    }

    /**
     * 描述：Json递归验证的执行方法.
     *
     * @param jacksonJsonData 已经解析好的数据对象
     * @param dataMap         待校验的出参信息集合
     * @param completeKey     最终遍历出的参数名
     * @throws ParseRequestDataException 验证失败抛出获取请求参数异常
     */
    @Override
    public void traverseJsonData(Object jacksonJsonData, Map<String, List<String>> dataMap, String completeKey)
        throws ParseRequestDataException {
        try {
            // ClassCastException from the recursive handlers is wrapped into
            // ParseRequestDataException; other runtime exceptions pass through unchanged.
            if (jacksonJsonData instanceof JSONObject) {
                // 处理当前JSONObject
                handleJsonObjectByJackson(dataMap, completeKey, (JSONObject) jacksonJsonData);
            } else if (jacksonJsonData instanceof JSONArray) {
                // 处理当前JSONArray，此时需要要判断当前对象是什么类型，进行处理，主要是String/JSONObject两种类型分别处理
                handleJsonArrayByJackson(dataMap, completeKey, (JSONArray) jacksonJsonData);
            } else {
                // Json格式的规则意味着基本数据类型出现有可能是String或者是Json规则中的默认值，主要是字符串类型、数值类型、布尔类型三种类型
                JsonUtil.processJsonValue(jacksonJsonData, dataMap, completeKey);
            }
        } catch (ClassCastException e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Traverse json data occur exception.", e);
        }
    }

    /**
     * 描述：处理当前Json对象.
     *
     * @param dataMap         待校验的出参信息集合
     * @param completeKey     最终遍历出的参数名
     * @param jacksonJsonData 已经解析好的数据对象
     * @throws ParseRequestDataException 验证失败抛出获取请求参数异常
     */
    private void handleJsonObjectByJackson(Map<String, List<String>> dataMap, String completeKey, JSONObject jacksonJsonData)
        throws ParseRequestDataException {
        // 备份当前complete的key
        String completeKeyTmp = completeKey;
        // With the empty-map/array option on, an empty object is still reported through
        // handleEmpty so its path reaches validation; the entry loop below then does nothing.
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jacksonJsonData.isEmpty()) {
            JsonUtil.handleEmpty(completeKeyTmp, dataMap);
        }

        // 初始化needCheckParam, 需要把needCheckParam还原成需要递归的参数列表
        initNeedCheckParamByJackson(dataMap, completeKey);

        // 进入当前Json对象，深度+1
        dataMap.put(JsonConstant.DEEP_INDEX, Collections.singletonList(String.valueOf(Integer.parseInt(dataMap.get(JsonConstant.DEEP_INDEX).get(0)) + 1)));

        // 遍历当前的JSONObject的键值对，处理键值对的值
        for (Map.Entry<String, Object> entry : jacksonJsonData.entrySet()) {
            String key = entry.getKey();
            Object object = entry.getValue();
            // Each child path is the parent path, then the separator @#9#%*@, then the key; for
            // example, root with key a gives root@#9#%*@a. Resetting to completeKey after each
            // entry stops sibling keys from piling onto one another's paths.
            completeKeyTmp = completeKeyTmp + "@#9#%*@" + key;
            traverseJsonData(object, dataMap, completeKeyTmp);
            completeKeyTmp = completeKey;
        }

        // 处理完当前深度的Json数据后，深度-1
        dataMap.put(JsonConstant.DEEP_INDEX, Collections.singletonList(String.valueOf(Integer.parseInt(dataMap.get(JsonConstant.DEEP_INDEX).get(0)) - 1)));
        // The depth is stored in dataMap as a one-element string list, so DEEP_INDEX must hold a
        // numeric string before the walk starts. When the walk climbs back to the depth recorded
        // in level and parameters remain to check, handleDataMapOutOfJsonArray runs with this
        // object's path.
        int jacksonCurrDeep = Integer.parseInt(dataMap.get(JsonConstant.DEEP_INDEX).get(0));
        if ((jacksonCurrDeep == level) && (level != -1) && (dataMap.get(JsonConstant.NEED_CHECK_PARAM).size() > 0)) {
            JsonUtil.handleDataMapOutOfJsonArray(dataMap, completeKey);
        }
    }

    /**
     * 描述：初始化当前Json的needCheckParam.
     *
     * @param dataMap     待校验的出参信息集合
     * @param completeKey 最终遍历出的参数名
     */
    private void initNeedCheckParamByJackson(Map<String, List<String>> dataMap, String completeKey) {
        // Acts only when no form-value list is present and NEED_CHECK_PARAM is non-empty;
        // NEED_CHECK_PARAM must be present, or size() fails. It then sets level from the current
        // path and stores a copy of the converted list under NEED_CHECK_PARAM_FORM_OBJ. level
        // keeps that value on this instance for later objects and later calls.
        if (dataMap.get(JsonConstant.NEED_CHECK_PARAM_FORM_VALUE) == null) {
            if (dataMap.get(JsonConstant.NEED_CHECK_PARAM).size() > 0) {
                List<String> xmlNeedCheckParamList = dataMap.get(JsonConstant.NEED_CHECK_PARAM);
                List<String> needCheckParamList = JsonUtil.convertParamListFromCurrentKey(xmlNeedCheckParamList);
                level = JsonUtil.getJsonKeyLevel(completeKey, xmlNeedCheckParamList);
                dataMap.put(JsonConstant.NEED_CHECK_PARAM_FORM_OBJ, new ArrayList<>(needCheckParamList));
            }
        }
    }

    /**
     * 描述：处理当前Json数据.
     * 若是普通的数据类型，会出现两种情况，一是在Json中的值就是数据类型的原生数据类型，二是受限于JSON的基本格式，本来是字符串类型
     *
     * @param dataMap         待校验的出参信息集合
     * @param completeKey     最终遍历出的参数名
     * @param jacksonJsonData 已经解析好的数据对象
     * @throws ParseRequestDataException 验证失败抛出获取请求参数异常
     */
    private void handleJsonArrayByJackson(Map<String, List<String>> dataMap, String completeKey, JSONArray jacksonJsonData)
        throws ParseRequestDataException {
        // 是否处理空集合类型
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jacksonJsonData.isEmpty()) {
            // An empty array is reported the same way as an empty object when the option is on.
            JsonUtil.handleEmpty(completeKey, dataMap);
        }

        // 递归遍历对象的所有数据
        for (Object jsonObject : jacksonJsonData) {
            // Arrays neither change the depth nor extend the path, so in {"a":[1,2]} both values
            // are recorded under the path ending in a.
            traverseJsonData(jsonObject, dataMap, completeKey);
        }
    }
}
