/*
 * Parses a JSON text with fastjson2, walks its objects and arrays recursively, and replaces every
 * string value with its HTML or JavaScript encoding from HWEncoder before re-serializing. Keys,
 * numbers, booleans and nulls are left as they are. Blank input, a null parse result, a top-level
 * scalar and unexpected runtime errors give back the input unchanged. JSON syntax errors are
 * rethrown as JsonUtils.JsonException.
 */
package com.huawei.support.icscbb.util.cbb.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.wsf.core.HWEncoder;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class XssEncodeUtil {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(XssEncodeUtil.class);

    private XssEncodeUtil() {
    }

    public static String encodeJsonForHtml(String jsonStr) {
        return encodeJson(jsonStr, EncodeType.ENCODE_FOR_HTML);
    }

    public static String encodeJsonForJavaScript(String jsonStr) {
        return encodeJson(jsonStr, EncodeType.ENCODE_FOR_JAVASCRIPT);
    }

    /**
     * Mutates the object in place through entry.setValue; keys are never encoded. For example,
     * {"a":"<b>","n":1} gets only the value of "a" encoded. Non-string scalars are skipped without
     * logging.
     */
    private static void encodeJsonObject(JSONObject jsonObject, EncodeType encodeType) {
        if (jsonObject.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            Object val = entry.getValue();
            // String type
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
     * The manual index is needed because the for-each loop gives no position. set() swaps an
     * element without resizing the list, so the ongoing iteration is not disturbed.
     */
    private static void encodeJsonArray(JSONArray jsonArray, EncodeType encodeType) {
        if (jsonArray.isEmpty()) {
            return;
        }
        int index = 0;
        for (Object obj : jsonArray) {
            if (obj instanceof JSONObject) {
                encodeJsonObject((JSONObject) obj, encodeType);
            } else if (obj instanceof JSONArray) {
                encodeJsonArray((JSONArray) obj, encodeType);
            } else if (obj instanceof String) {
                String valEncode = encodeString((String) obj, encodeType);
                jsonArray.set(index, valEncode);
            } else {
                CodeCCUtils.INSTANCE.warnLog(LOGGER, "Obj is of an unresolvable type!");
            }
            index++;
        }
    }

    /**
     * Chooses the HWEncoder method that matches encodeType.
     */
    private static String encodeString(String string, EncodeType encodeType) {
        String valEncode;
        switch (encodeType) {
            case ENCODE_FOR_HTML:
                valEncode = HWEncoder.encodeForHTML(string);
                break;
            case ENCODE_FOR_JAVASCRIPT:
                valEncode = HWEncoder.encodeForJavaScript(string);
                break;
            default:
                valEncode = HWEncoder.encodeForHTML(string);
                break;
        }
        return valEncode;
    }

    /**
     * Each of the two public entry points comes here with its EncodeType. The parsed tree is
     * encoded in place and only then serialized.
     */
    private static String encodeJson(String jsonStr, EncodeType encodeType) {
        if (StringUtils.isBlank(jsonStr)) {
            return jsonStr;
        }
        // Convert json string to object
        Object obj;
        try {
            obj = JSON.parse(jsonStr);
            if (obj == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unexpected format, the param parsed result is null.");
                return jsonStr;
            }
            if (obj instanceof JSONObject) {
                encodeJsonObject((JSONObject) obj, encodeType);
            } else if (obj instanceof JSONArray) {
                encodeJsonArray((JSONArray) obj, encodeType);
            } else {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unexpected format, the obj type is {}", obj.getClass());
                return jsonStr;
            }
        } catch (JSONException e) {
            throw new JsonUtils.JsonException("Parse json error, " + e.getMessage());
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Encode object/array error.", e);
            return jsonStr;
        }
        // The output is re-serialized from the parsed tree, so the spacing and layout of the input
        // are not preserved.
        return JSON.toJSONString(obj);
    }

    enum EncodeType {
        ENCODE_FOR_HTML, ENCODE_FOR_JAVASCRIPT
    }
}
