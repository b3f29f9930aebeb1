/*
 * Converts between JSON text and Java values with two libraries. A shared Jackson ObjectMapper
 * handles string-to-Map, string-to-List, string-to-bean, object-to-string and the validity check.
 * fastjson reads a JSON file into a JSONObject, which parseJsonToMap can then turn into sorted
 * nested maps. The Jackson paths pass input through JsonSanitizer before parsing and turn parse,
 * mapping and other I/O failures into the unchecked JsonException, while the fastjson file path
 * logs and returns null on a parse failure.
 */
package com.huawei.support.icscbb.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.json.JsonSanitizer;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class JsonUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(JsonUtils.class);

    /**
     * mapper.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    static {
        // Runs once at class load, before any method can use the shared mapper; with this off, a
        // JSON property that has no match in the target bean is skipped instead of raising a
        // JsonMappingException.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, Boolean.FALSE);
    }

    private JsonUtils() {}

    /**
     * json2Map.
     *
     * @param jsonString
     *            jsonString
     * @return Map Map
     */
    public static Map<String, Object> stringToMap(final String jsonString) {
        try {
            // The text is sanitized before Jackson reads it, so the map reflects the sanitized
            // form of the input rather than the raw string.
            return readValue(JsonSanitizer.sanitize(jsonString), Map.class);
        } catch (JsonParseException e) {
            //CHECKSTYLE:OFF
            throw new JsonException("Illegal JSON format", e);
        } catch (JsonMappingException e) {
            throw new JsonException("JSON mapping error", e);
        } catch (IOException e) {
            // Any other Jackson processing failure lands here; it is logged with its cause, but
            // the thrown JsonException carries only a message.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "string to map has Exception", e);
            throw new JsonException("Unknow error");
        }
    }
    
    /**
     * 将json文件数据转成jsonObject
     */
    public static JSONObject getJsonData(String fileName) {
        JSONObject jsonData = null;
        String data = IcsFileUtils.readFileContent(fileName, null);
        // Only fastjson's JSONException is caught, so jsonData stays null when the file content
        // does not parse.
        try {
            jsonData = JSON.parseObject(data);
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Parse {0} json file failed: ------>", fileName);
        }
        return jsonData;
    }
    
    /**
     * Recursively turns nested objects into TreeMaps, so keys come out sorted. The argument must
     * be non-null. Array elements that are JSON objects become maps; other elements are kept as
     * they are.
     */
    public static TreeMap<String, Object> parseJsonToMap(JSONObject json) {
        // A TreeMap orders keys in natural String order, so {"b":{"y":1,"x":2},"a":[{"k":1},3]}
        // becomes {a=[{k=1}, 3], b={x=2, y=1}}.
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<Object>();
                Iterator<Object> it = ((JSONArray) value).iterator();
                while (it.hasNext()) {
                    Object object = it.next();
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
     * string2List.
     * 
     * @param jsonString
     *            jsonString
     * @return List List
     */
    public static List<?> stringToList(final String jsonString) {
        try {
            // Uses the same error mapping as stringToMap, but the top level must be a JSON array;
            // a top-level object fails as a mapping error.
            return readValue(JsonSanitizer.sanitize(jsonString), List.class);
        } catch (JsonParseException e) {
            throw new JsonException("Illegal JSON format", e);
        } catch (JsonMappingException e) {
            throw new JsonException("JSON mapping error", e);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "string to json has Exception", e);
            throw new JsonException("Unknow error");
        }
    }

    /**
     * Serialize Java object to JSON.
     *
     * @param object
     *            object
     * @return json string
     */
    public static String objectToString(final Object object) {
        try {
            String jsonString = mapper.writeValueAsString(object);
            // Removes every exact occurrence of the text "callbacks":[{}], including its trailing
            // comma, so {"a":1,"callbacks":[{}],"b":2} becomes {"a":1,"b":2}.
            jsonString = jsonString.replace("\"callbacks\":[{}],", "");
            return jsonString;
        } catch (JsonParseException e) {
            throw new JsonException("ObjectToString Illegal json format", e);
        } catch (JsonMappingException e) {
            throw new JsonException("ObjectToString Json mapping error", e);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "string to json has Exception", e);
            throw new JsonException("ObjectToString occur error");
        }
    }

    /**
     * fromString.
     *
     * @param jsonString
     *            jsonString
     * @param beanClass
     *            beanClass
     * @param <T>
     *            T
     * @return T object
     */
    public static <T> T stringToBean(final String jsonString, final Class<T> beanClass) {
        // Plain alias for fromString, with identical behaviour and exceptions.
        return fromString(jsonString, beanClass);
    }

    /**
     * Deserialize JSON string to object specified by beanClass.
     *
     * @param jsonString
     *            jsonString
     * @param beanClass
     *            beanClass
     * @param <T>
     *            T
     * @return object
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromString(final String jsonString, final Class<T> beanClass) {
        try {
            // A shape that cannot bind to beanClass, such as an array given for a bean, surfaces
            // as a JsonMappingException and is rethrown as a JsonException with that cause.
            return (T) mapper.readValue(JsonSanitizer.sanitize(jsonString), beanClass);
        } catch (JsonParseException e) {
            throw new JsonException("FromString Illegal JSON format", e);
        } catch (JsonMappingException e) {
            throw new JsonException("FromString JSON mapping error", e);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Deserialize JSON string to object specified by beanClass. has Exception", e);
            throw new JsonException("FromString occur error");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T readValue(final String json, final Class objClass) throws JsonProcessingException {
        return (T) mapper.readValue(JsonSanitizer.sanitize(json), objClass);
    }

    /**
     * validate if json string is legal json string
     */
    public static final boolean isValid(final String json) {
        try {
            // Accepts text that parses as a JSON object and otherwise retries it as an array,
            // always judging the sanitized text. A top-level JSON null makes Jackson return null,
            // so the result is false without the array form being tried.
            return readValue(json, Map.class) != null ? true : false;
        } catch (JsonProcessingException ex) {
            try {
                return readValue(json, List.class) != null ? true : false;
            } catch (JsonProcessingException ex1) {
                return false;
            }
        }
    }

    /**
     * JsonException.
     */
    public static class JsonException extends RuntimeException {
        private static final long serialVersionUID = -8249768965787946054L;

        public JsonException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public JsonException(final String message) {
            super(message);
        }
    }

    /**
     * 对象转types格式的list
     *
     * @param obj
     *            obj
     * @param clazz
     *            clazz
     * @param <T>
     *            T
     * @return list
     */
    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        // Input that is not a List, including null, yields an empty list. Each element goes
        // through Class.cast, so a null element is kept as null and an element of another type
        // throws ClassCastException partway through the loop.
        List<T> result = new ArrayList<>();
        if (obj instanceof List<?>) {
            for (Object object : (List<?>) obj) {
                result.add(clazz.cast(object));
            }
            return result;
        }
        return result;
    }
}
