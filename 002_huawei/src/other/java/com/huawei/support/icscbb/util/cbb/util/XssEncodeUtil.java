/*
 * Parses a JSON text with fastjson, HTML- or JavaScript-encodes every string value in it however
 * deeply it is nested, and serializes the result back to text. The four public entry points choose
 * the encoding and whether key order is kept, and all of them delegate to encodeJson. encodeJson
 * hands the parsed value to encodeJsonObject and encodeJsonArray, which call each other, rewrite
 * values in place and use encodeString for each string. Keys, numbers, booleans and nulls are left
 * as they are.
 */
package com.huawei.support.icscbb.util.cbb.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.wsf.core.HWEncoder;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * xss相关工具类
 * <p>
 * 对字符串进行编码
 *
 */
public class XssEncodeUtil {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(XssEncodeUtil.class);

    private XssEncodeUtil() {
    }

    /**
     * Selects which HWEncoder method encodeString applies.
     */
    enum EncodeType {
        ENCODE_FOR_HTML,
        ENCODE_FOR_JAVASCRIPT;
    }

    /**
     * 对json串中value值进行html编码
     * <p>
     * 无序编码
     *
     * @param jsonStr json串
     * @return 编码后的json串，解析失败返回原串
     */
    public static String encodeJsonForHtml(String jsonStr) {
        return encodeJson(jsonStr, EncodeType.ENCODE_FOR_HTML, false);
    }

    /**
     * 对json串中value值进行html编码
     * <p>
     * 可选择是否保持json串的顺序
     *
     * @param jsonStr json串
     * @param isOrderedField 是否保持json串的顺序
     * @return 编码后的json串，解析失败返回原串
     */
    public static String encodeJsonForHtml(String jsonStr, boolean isOrderedField) {
        return encodeJson(jsonStr, EncodeType.ENCODE_FOR_HTML, isOrderedField);
    }

    /**
     * 对json串中value值进行javascript编码
     * <p>
     * 无序编码
     *
     * @param jsonStr json串
     * @return 编码后的json串，解析失败返回原串
     */
    public static String encodeJsonForJavaScript(String jsonStr) {
        return encodeJson(jsonStr, EncodeType.ENCODE_FOR_JAVASCRIPT, false);
    }

    /**
     * 对json串中value值进行javascript编码
     * <p>
     * 可选择是否保持json串的顺序
     *
     * @param jsonStr json串
     * @param isOrderedField 是否保持json串的顺序
     * @return 编码后的json串，解析失败返回原串
     */
    public static String encodeJsonForJavaScript(String jsonStr, boolean isOrderedField) {
        return encodeJson(jsonStr, EncodeType.ENCODE_FOR_JAVASCRIPT, isOrderedField);
    }

    /**
     * 对json对象中value值进行编码处理
     *
     * @param jsonObject json对象
     * @param encodeType 编码类型
     */
    private static void encodeJsonObject(JSONObject jsonObject, EncodeType encodeType) {
        if (jsonObject.isEmpty()) {
            return;
        }
        // getInnerMap exposes the backing map, so entry.setValue rewrites the parsed object
        // itself; replacing a value does not change the map's structure, so the iteration is not
        // disrupted.
        Map<String, Object> resultMap = jsonObject.getInnerMap();
        for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
            Object val = entry.getValue();
            if (val instanceof String) {
                String valEncode = encodeString((String) val, encodeType);
                entry.setValue(valEncode);
            } else if (val instanceof JSONObject) {
                encodeJsonObject((JSONObject) val, encodeType);
            } else if (val instanceof JSONArray) {
                encodeJsonArray((JSONArray) val, encodeType);
            }
        }
    }

    /**
     * 对json数组中value值进行编码处理
     *
     * @param jsonArray json数组
     * @param encodeType 编码类型
     */
    private static void encodeJsonArray(JSONArray jsonArray, EncodeType encodeType) {
        if (jsonArray.isEmpty()) {
            return;
        }
        // The for-each loop gives no position, so index advances for every element, string or not,
        // to keep set pointing at the element just read; for ["a", 1, "b"] the strings are
        // replaced at indexes 0 and 2.
        int index = 0;
        for (Object obj : jsonArray) {
            if (obj instanceof JSONObject) {
                encodeJsonObject((JSONObject) obj, encodeType);
            } else if (obj instanceof JSONArray) {
                encodeJsonArray((JSONArray) obj, encodeType);
            } else if (obj instanceof String) {
                String valEncode = encodeString((String) obj, encodeType);
                jsonArray.set(index, valEncode);
            }
            index++;
        }
    }

    /**
     * 编码
     *
     * @param string 需要编码字符串
     * @param encodeType 编码类型
     * @return 编码后的字符串
     */
    private static String encodeString(String string, EncodeType encodeType) {
        String valEncode;
        // Any type other than ENCODE_FOR_JAVASCRIPT falls back to HTML encoding.
        switch (encodeType) {
            case ENCODE_FOR_HTML:
                valEncode = HWEncoder.encodeForHTML(string);
                break;
            case ENCODE_FOR_JAVASCRIPT:
                valEncode = HWEncoder.encodeForJavaScript(string);
                break;
            default:
                valEncode =  HWEncoder.encodeForHTML(string);
                break;
        }
        return valEncode;
    }

    /**
     * 对json串中value值进行编码处理
     *
     * @param jsonStr json串
     * @param encodeType 编码类型
     * @param isOrderedField 是否保持json串的顺序
     * @return 编码后的json串，解析失败返回原串
     */
    private static String encodeJson(String jsonStr, EncodeType encodeType, boolean isOrderedField) {
        // Null, empty and whitespace-only input is returned unchanged without parsing.
        if (StringUtils.isBlank(jsonStr)) {
            return jsonStr;
        }

        Object obj;
        try {
            // Feature.OrderedField makes fastjson keep keys in input order; without it the
            // re-serialized key order may differ from the input.
            if (isOrderedField) {
                obj = JSONObject.parse(jsonStr, Feature.OrderedField);
            } else {
                obj = JSONObject.parse(jsonStr);
            }
            if (obj == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "unexpected format, the param parsed result is null.");
                return jsonStr;
            }
            // Only an object or an array is encoded; a top-level scalar such as 42 or a quoted
            // string parses to another type, and the original text is returned.
            if (obj instanceof JSONObject) {
                encodeJsonObject((JSONObject) obj, encodeType);
            } else if (obj instanceof JSONArray) {
                encodeJsonArray((JSONArray) obj, encodeType);
            } else {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "unexpected format, the obj type is {}", obj.getClass());
                return jsonStr;
            }
        } catch (JSONException e) {
            throw new JSONException("parse json error, " + e.getMessage());
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "encode object/array error.", e);
            return jsonStr;
        }
        // The output is fastjson's compact serialization of the changed tree, so the input's
        // whitespace and formatting are not kept even where no value changed.
        return JSON.toJSONString(obj);
    }

}
