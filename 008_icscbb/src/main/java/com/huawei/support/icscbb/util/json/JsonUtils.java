/*
 * Converts between JSON text, Java objects and maps: one shared Jackson mapper handles string and
 * bean conversion, and fastjson2 reads JSON files and walks their object trees. The Jackson read
 * methods all go through readValue, which treats blank input as the JSON literal null. Parse and
 * mapping failures become the unchecked JsonException with the cause attached; other I/O failures
 * are logged and rethrown without a cause. parseJsonToMap turns a fastjson2 object tree into
 * sorted maps and lists, while isValid and castList stand alone.
 */
package com.huawei.support.icscbb.util.json;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * JSON 操作帮助类
 *
 */
public class JsonUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(JsonUtils.class);

    /**
     * Every Jackson call here uses this mapper. The static block below sets it to ignore unknown
     * properties before any method can run.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    static {
        // 忽略对象json转换的时候，json对象中不存在对象实体中的属性。不然转换会报错
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, Boolean.FALSE);
    }

    private JsonUtils() {
    }

    /**
     * 将字符串转换成map
     *
     * @param jsonString 待转换的字符
     * @return 转化后的Map
     */
    public static Map<String, Object> stringToMap(String jsonString) {
        try {
            // The raw Map class yields an untyped map whose nested objects and arrays come back as
            // maps and lists; blank input returns null rather than throwing.
            return JsonUtils.readValue(jsonString, Map.class);
        } catch (JsonParseException jsonParseException) {
            throw new JsonException("Illegal JSON format", jsonParseException);
        } catch (JsonMappingException jsonMappingException) {
            throw new JsonException("JSON mapping error", jsonMappingException);
        } catch (IOException iOException) {
            // Reached only by I/O-type failures that are neither parse nor mapping errors; the
            // detail goes to the log and the thrown exception carries no cause.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "String to map has exception", iOException);
            throw new JsonException("Unknown error");
        }
    }


    /**
     * 得到JSON数据
     *
     * @param fileName 文件路径
     * @return JSON对象实体
     */
    public static JSONObject getJsonData(String fileName) {
        // Stays null when parsing fails, which is how a malformed file reaches the caller, so the
        // result must be checked before use.
        JSONObject jsonData = null;
        String data = IcsFileUtils.readFileContent(fileName, null);
        try {
            jsonData = JSON.parseObject(data);
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Parse {0} json file failed.", fileName);
        }
        return jsonData;
    }

    /**
     * json转map，将json对象或者数组转换成map或者map列表，并且保证其中的数据类型
     *
     * @param json json对象
     * @return map集合
     */

    public static TreeMap<String, Object> parseJsonToMap(JSONObject json) {
        // A TreeMap sorts keys in natural String order, so {"b":1,"a":2} iterates a then b, at
        // every level, since nested objects are rebuilt by the recursive call.
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                // Only one level of array is unwrapped: an element that is itself an array is
                // added as the original JSONArray.
                for (Object object : (JSONArray) value) {
                    // JSON object elements become maps; strings, numbers, booleans and null are
                    // stored unchanged.
                    list.add(object instanceof JSONObject ? parseJsonToMap((JSONObject) object) : object);
                }
                map.put(key, list);
            } else if (value instanceof JSONObject) {
                map.put(key, parseJsonToMap((JSONObject) value));
            } else {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * 将字符串转换成List
     *
     * @param jsonString 待转换的字符
     * @return 转化后的List
     */
    public static List<?> stringToList(String jsonString) {
        try {
            return JsonUtils.readValue(jsonString, List.class);
        } catch (JsonParseException jsonParseException) {
            throw new JsonException("Illegal JSON format", jsonParseException);
        } catch (JsonMappingException jsonMappingException) {
            throw new JsonException("JSON mapping error", jsonMappingException);
        } catch (IOException iOException) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "String to json has Exception", iOException);
            throw new JsonException("Unknow error");
        }
    }

    /**
     * Java object to JSON string.
     *
     * @param object JSON实体类
     * @return JSON字符串
     */
    public static String objectToString(Object object) {
        String jsonString;
        try {
            jsonString = mapper.writeValueAsString(object);
        } catch (JsonParseException jsonParseException) {
            throw new JsonException("ObjectToString Illegal json format", jsonParseException);
        } catch (JsonMappingException jsonMappingException) {
            throw new JsonException("ObjectToString Json mapping error", jsonMappingException);
        } catch (IOException iOException) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "String to json has Exception", iOException);
            throw new JsonException("ObjectToString occur error");
        }
        // Removes a callbacks property holding one empty object, so {"callbacks":[{}],"id":1}
        // becomes {"id":1}. The match is on raw text and needs the trailing comma, so it applies
        // at any nesting level but leaves the property when it is written last.
        return jsonString.replace("\"callbacks\":[{}],", "");
    }

    /**
     * JSON String to Java object. Redundant to {@code fromString}
     *
     * @param <T>           反序列化类型
     * @param jsonString    JSON字符串
     * @param beanClass     实体类类型对象
     * @return 实体类
     */
    public static <T> T stringToBean(String jsonString, Class<T> beanClass) {
        // Behaves exactly like fromString, including blank input and exceptions.
        return fromString(jsonString, beanClass);
    }

    /**
     * JSON String to Java object.
     *
     * @param <T>           反序列化类型
     * @param jsonString    JSON字符串
     * @param beanClass     实体类类型对象
     * @return 实体类
     */
    public static <T> T fromString(String jsonString, Class<T> beanClass) {
        try {
            return readValue(jsonString, beanClass);
        } catch (JsonParseException jsonParseException) {
            throw new JsonException("FromString Illegal JSON format", jsonParseException);
        } catch (JsonMappingException jsonMappingException) {
            throw new JsonException("FromString JSON mapping error", jsonMappingException);
        } catch (IOException iOException) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Deserialize JSON string to object specified by beanClass. has Exception", iOException);
            throw new JsonException("FromString occur error");
        }
    }

    /**
     * Jackson fails on empty content, so blank text is replaced by the literal null and yields
     * null instead. The unchecked cast means a mismatched T surfaces as a ClassCastException at
     * the caller.
     */
    private static <T> T readValue(String json, Class objClass) throws JsonProcessingException {
        if (StringUtils.isBlank(json)) {
            return (T) mapper.readValue("null", objClass);
        }
        return (T) mapper.readValue(json, objClass);
    }

    /**
     * 判断字符串是JSON类型
     *
     * @param json json字符串
     * @return boolean
     */
    public static final boolean isValid(String json) {
        try {
            // Tries an object first and falls back to an array only if that throws. For example
            // "[1,2]" fails as a Map, parses as a List and returns true, while "abc" fails both
            // and returns false; blank input parses to null and returns false here.
            if (readValue(json, Map.class) != null) {
                return true;
            }
            return false;
        } catch (JsonProcessingException ex) {
            try {
                if (readValue(json, List.class) != null) {
                    return true;
                }
                return false;
            } catch (JsonProcessingException ex1) {
                return false;
            }
        }
    }

    /**
     * 集合类型进行转化
     *
     * @param <T>   集合中元素的类型
     * @param obj   集合实体对象
     * @param clazz 集合实体类类型
     * @return 转化后的list列表
     */
    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        // Anything that is not a List, including null, gives an empty list rather than null.
        if (obj instanceof List<?>) {
            for (Object object : (List<?>) obj) {
                // Throws ClassCastException on the first element of another type; null elements
                // pass through as null.
                result.add(clazz.cast(object));
            }
            return result;
        }
        return result;
    }


    /**
     * JsonException
     *
     */
    public static class JsonException extends RuntimeException {

        private static final long serialVersionUID = -8249768965787946054L;

        /**
         * Unchecked, so the conversion methods throw it without declaring it.
         */
        public JsonException(String message, Throwable cause) {
            super(message, cause);
        }

        public JsonException(String message) {
            super(message);
        }
    }

}
