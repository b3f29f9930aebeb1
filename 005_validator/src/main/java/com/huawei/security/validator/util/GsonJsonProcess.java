/*
 * Turns a JSON request body into Gson tree values and flattens them into a map from dotted key
 * paths to the string values found there. getJsonObject parses only text starting with '{' or '['
 * and keeps every child as a Gson JsonElement. traverseJsonData then walks maps, lists, JsonObject
 * and JsonArray nodes recursively, extending the key with a separator per object level and writing
 * each leaf through processJsonValue. The caller's dataMap carries shared bookkeeping entries: a
 * depth counter under "deepIndex#@#" that must already hold an integer, and a "needCheckParam#@#"
 * list read while visiting JsonObject nodes.
 */
package com.huawei.security.validator.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;

/**
 * The class of gson
 *
 */
public class GsonJsonProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Depth at which a JsonObject triggers handleDataMapOutOfJsonArray, with -1 meaning unset. It
     * is assigned only in initNeedCheckParamByGson and never reset, so a later traversal on the
     * same instance sees the value an earlier one left.
     */
    private int level = -1;

    /**
     * Subclassing lets TypeToken capture the generic Map<String, Object> type at runtime; that
     * type is both the adapter key and the fromJson target.
     */
    private static class MapTypeToken extends TypeToken<Map<String, Object>> {}

    /**
     * Same capture for List<Object>, used by the '[' branch of getJsonObject.
     */
    private static class ListTypeToken extends TypeToken<List<Object>> {}

    /**
     * Builds a HashMap of the top-level object's members without converting them. Nested values
     * therefore stay JsonObject, JsonArray, JsonPrimitive or JsonNull and are later handled by the
     * JsonElement branches of traverseJsonData.
     */
    private static class MapJsonDeserializer implements JsonDeserializer<Map<String, Object>> {
        @Override
        public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            Map<String, Object> treeMap = new HashMap<>(jsonObject.size());
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                // The element on the jsonObject remains the same to facilitate the post-processing
                treeMap.put(entry.getKey(), entry.getValue());
            }
            return treeMap;
        }
    }

    /**
     * Same for a top-level array: each element keeps its original JsonElement, so an object inside
     * [..] reaches traversal as a JsonObject.
     */
    private static class ListJsonDeserializer implements JsonDeserializer<List<Object>> {
        @Override
        public List<Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonArray jsonArray = json.getAsJsonArray();
            List<Object> list = new ArrayList<>(jsonArray.size());
            for (Object item : jsonArray) {
                // The elements on jsonArray remains the same set to facilitate post-processing
                list.add(item);
            }
            return list;
        }
    }

    /**
     * get the json with gson
     *
     * @param gsonJsonObjectStr input content
     * @return json object
     * @throws ParseRequestDataException Failed to parse JSON with GSON.
     */
    @Override
    public Object getJsonObject(String gsonJsonObjectStr) throws ParseRequestDataException {
        // Missing or empty input is rejected before any parsing.
        if (EmptyUtils.isEmpty(gsonJsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject String for converting to FastJson is Empty.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        }

        try {
            // Trimming lets leading whitespace pass the first-character check, e.g. "  [1]" goes
            // to the list branch.
            gsonJsonObjectStr = gsonJsonObjectStr.trim();
            // The first character picks the target type, and each call builds a new Gson with the
            // matching deserializer registered.
            if (gsonJsonObjectStr.startsWith("{")) {
                JsonDeserializer<Map<String, Object>> jsonDeserializer = new MapJsonDeserializer();
                Type type = new MapTypeToken().getType();
                Gson gson = new GsonBuilder().registerTypeAdapter(type, jsonDeserializer).create();
                return gson.fromJson(gsonJsonObjectStr, type);
            } else if (gsonJsonObjectStr.startsWith("[")) {
                JsonDeserializer<List<Object>> jsonDeserializer = new ListJsonDeserializer();
                Type type = new ListTypeToken().getType();
                Gson gson = new GsonBuilder().registerTypeAdapter(type, jsonDeserializer).create();
                return gson.fromJson(gsonJsonObjectStr, type);
            } else {
                // Anything else, such as a bare number or string, is refused here even when it is
                // valid JSON.
                LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct.");
                throw new ParseRequestDataException("Gson failed to parse JSONObject String.");
            }
        } catch (JsonParseException e) {
            // Gson syntax errors arrive as JsonParseException subclasses, so this catch has to
            // come before the general one.
            LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct.");
            throw new ParseRequestDataException("Gson parse json occur exception.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Gson failed to parse JSONObject Sting.", e);
        }
    }

    /**
     * Check for empty json data
     *
     * @param object object
     * @return true false
     * @throws ParseRequestDataException Json processing exception
     */
    @Override
    public boolean isEmptyJson(Object object) throws ParseRequestDataException {
        // Null is an error here rather than counting as empty.
        if (object == null) {
            throw new ParseRequestDataException("The Json object is null.");
        }

        // Both the Map/List forms returned by getJsonObject and raw Gson JsonObject/JsonArray
        // nodes are accepted.
        if (object instanceof Map<?, ?>) {
            Map<?, ?> jsonMap = (Map<?, ?>) object;
            return jsonMap.isEmpty();
        } else if (object instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) object;
            return jsonObject.size() == 0;
        } else if (object instanceof List<?>) {
            List<?> jsonList = (List<?>) object;
            return jsonList.isEmpty();
        } else if (object instanceof JsonArray) {
            JsonArray jsonArray = (JsonArray) object;
            return jsonArray.size() == 0;
        } else {
            // Any other value, a JsonPrimitive for instance, is reported as not empty.
            LOG.error("[WSF-ParamValidate] The input object is not belong to Json.");
            return false;
        }
    }

    /**
     * Json traversal
     *
     * @param object      Json object
     * @param dataMap     data map
     * @param completeKey complete key
     * @throws ParseRequestDataException Failed to parse the request
     */
    @Override
    public void traverseJsonData(Object object, Map<String, List<String>> dataMap, String completeKey)
            throws ParseRequestDataException {
        try {
            // Containers recurse through the helpers below; anything else, including null and
            // JsonNull, is written as a leaf.
            if (object instanceof Map<?, ?>) {
                handleMap(dataMap, completeKey, (Map<?, ?>) object);
            } else if (object instanceof JsonObject) {
                handleJsonObject(dataMap, completeKey, (JsonObject) object);
            } else if (object instanceof JsonArray) {
                handleJsonArray(dataMap, completeKey, (JsonArray) object);
            } else if (object instanceof List<?>) {
                handleList(dataMap, completeKey, (List<?>) object);
            } else {
                processJsonValue(object, dataMap, completeKey);
            }
        } catch (ClassCastException ex) {
            // A ClassCastException raised during the walk is rewrapped as the checked parse error.
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Traverse json data occur exception.", ex);
        }
    }

    /**
     * Walks the top-level Map from getJsonObject. The depth counter is raised before the children
     * and lowered afterwards, so nested objects see one more than their parent. This requires
     * dataMap to already hold "deepIndex#@#" with a parsable integer.
     */
    private void handleMap(Map<String, List<String>> dataMap, String completeKey, Map<?, ?> map)
            throws ParseRequestDataException {
        String completeKeyTmp = completeKey;
        // With the empty-map option on, an empty object is still recorded under its key via
        // JsonUtil.handleEmpty.
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && map.isEmpty()) {
            JsonUtil.handleEmpty(completeKeyTmp, dataMap);
        }

        dataMap.put("deepIndex#@#",
                Collections.singletonList(String.valueOf(Integer.parseInt(dataMap.get("deepIndex#@#").get(0)) + 1)));
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            JsonElement value = null;
            Object objValue = entry.getValue();
            // Only JsonElement values are passed on; any other value becomes null and ends up
            // stored as a null leaf.
            if (objValue instanceof JsonElement) {
                value = (JsonElement) objValue;
            }
            // The child key is the parent key plus separator plus key, and it is set back to the
            // parent key afterwards. With completeKey "" and key "a" the child sees "@#9#%*@a", and the
            // next sibling starts again from "".
            completeKeyTmp += "@#9#%*@" + key;
            traverseJsonData(value, dataMap, completeKeyTmp);
            completeKeyTmp = completeKey;
        }
        dataMap.put("deepIndex#@#",
                Collections.singletonList(String.valueOf(Integer.parseInt(dataMap.get("deepIndex#@#").get(0)) - 1)));
    }

    /**
     * Handles nested Gson objects. Unlike handleMap, it also prepares the needCheckParam
     * bookkeeping before the children. Once the counter is back at this object's own depth, it may
     * call JsonUtil.handleDataMapOutOfJsonArray for it.
     */
    private void handleJsonObject(Map<String, List<String>> dataMap, String completeKey, JsonObject jsonObject)
            throws ParseRequestDataException {
        String completeKeyTmp = completeKey;
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonObject.size() == 0) {
            JsonUtil.handleEmpty(completeKeyTmp, dataMap);
        }
        initNeedCheckParamByGson(dataMap, completeKey);

        dataMap.put("deepIndex#@#",
                Collections.singletonList(String.valueOf(Integer.parseInt(dataMap.get("deepIndex#@#").get(0)) + 1)));
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            completeKeyTmp += "@#9#%*@" + key;
            traverseJsonData(value, dataMap, completeKeyTmp);
            completeKeyTmp = completeKey;
        }

        dataMap.put("deepIndex#@#",
                Collections.singletonList(String.valueOf(Integer.parseInt(dataMap.get("deepIndex#@#").get(0)) - 1)));

        // After the decrement the counter equals this object's own depth. If the counter starts at
        // 0, handleMap raises it to 1, so an object directly under the top-level map reads 1 here.
        // The extra step runs only when that depth matches level.
        int gsonCurrDeep = Integer.parseInt(dataMap.get("deepIndex#@#").get(0));
        if (gsonCurrDeep == level && level != -1 && dataMap.get("needCheckParam#@#").size() > 0) {
            JsonUtil.handleDataMapOutOfJsonArray(dataMap, completeKey);
        }
    }

    /**
     * Acts only while "needCheckParamFormValue#@#" is absent and "needCheckParam#@#" is non-empty;
     * the latter key must exist whenever the former is absent, or size() fails. It stores the
     * derived list under "needCheckParamFormObj#@#" as a fresh ArrayList and sets level from the
     * current key.
     */
    private void initNeedCheckParamByGson(Map<String, List<String>> dataMap, String completeKey) {
        if (dataMap.get("needCheckParamFormValue#@#") == null && dataMap.get("needCheckParam#@#").size() > 0) {
            // Intercept the key after the current key from needCheckParam
            List<String> xmlParamList = dataMap.get("needCheckParam#@#");
            List<String> needCheckParamList = JsonUtil.convertParamListFromCurrentKey(xmlParamList);
            level = JsonUtil.getJsonKeyLevel(completeKey, xmlParamList);
            dataMap.put("needCheckParamFormObj#@#", new ArrayList<>(needCheckParamList));
        }
    }

    /**
     * Elements are visited under the same key without touching the depth counter, so their leaf
     * values pile up in one list, e.g. {"a":[1,2]} yields "a" -> ["1", "2"].
     */
    private void handleJsonArray(Map<String, List<String>> dataMap, String completeKey, JsonArray jsonArray)
            throws ParseRequestDataException {
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonArray.size() == 0) {
            JsonUtil.handleEmpty(completeKey, dataMap);
        }
        for (JsonElement element : jsonArray) {
            traverseJsonData(element, dataMap, completeKey);
        }
    }

    /**
     * Same as handleJsonArray, for the top-level List from getJsonObject.
     */
    private void handleList(Map<String, List<String>> dataMap, String completeKey, List<?> jsonList)
            throws ParseRequestDataException {
        if (COMMON_CONFIG_BEAN.isParseEmptyMapArray() && jsonList.isEmpty()) {
            JsonUtil.handleEmpty(completeKey, dataMap);
        }
        for (Object obj : jsonList) {
            traverseJsonData(obj, dataMap, completeKey);
        }
    }

    private <T> void processJsonValue(T json, Map<String, List<String>> dataMap, String completeKey) {
        String completeKeySub = (completeKey.length() < "@#9#%*@".length()) ? ""
                : completeKey.substring("@#9#%*@".length());
        String completeKeyReplaced = completeKeySub.replace("@#9#%*@", ".");
        // Repeated keys append, so the stored list must stay mutable; null is added when
        // getAsString is empty.
        if (dataMap.containsKey(completeKeyReplaced)) {
            dataMap.get(completeKeyReplaced).add(getAsString(json).orElse(null));
        } else {
            List<String> valueList = new ArrayList<>(10);
            valueList.add(getAsString(json).orElse(null));
            dataMap.put(completeKeyReplaced, valueList);
        }
        // Runs after every write so JsonUtil sees the updated entry for this key.
        JsonUtil.handleParamListRefJsonKey(dataMap, completeKeyReplaced);
    }

    /**
     * A JsonPrimitive yields its unquoted text, so the string "x" is stored as x. Other elements
     * such as JsonNull or a JsonObject fall back to toString, which for Gson trees is their JSON
     * text, e.g. "null". A Java null gives an empty Optional.
     */
    private <T> Optional<String> getAsString(T json) {
        Optional<String> res;
        if (json == null) {
            res = Optional.empty();
        } else if (json instanceof JsonPrimitive) {
            JsonPrimitive jsonPrimitive = (JsonPrimitive) json;
            res = Optional.ofNullable(jsonPrimitive.getAsString());
        } else {
            res = Optional.ofNullable(json.toString());
        }
        return res;
    }
}
