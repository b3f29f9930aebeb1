/*
 * Parses a JSON body into a Gson tree, wraps it in the jsonflattener JsonValue type and hands that
 * wrapper to JsonProcessUtils for flattening. getJsonObject produces the JsonValue, and
 * traverseJsonData accepts only that type and delegates the whole walk. isEmptyJson inspects the
 * same wrapper for an empty array or object. The JsonArray, JsonObject and JsonValue names here
 * are the jsonflattener.gson classes, not Gson's own.
 */
package com.huawei.security.validator.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;
import com.huawei.security.validator.util.jsonflattener.JsonProcessUtils;
import com.huawei.security.validator.util.jsonflattener.gson.JsonArray;
import com.huawei.security.validator.util.jsonflattener.gson.JsonObject;
import com.huawei.security.validator.util.jsonflattener.gson.JsonValue;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * gson performance object
 *
 */
public final class GsonPerformanceProcess implements JsonParseInterface {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * get json object
     *
     * @param jsonObjectStr json object string
     * @return json object
     * @throws ParseRequestDataException Failed to parse the request message body
     */
    @Override
    public Object getJsonObject(String jsonObjectStr) throws ParseRequestDataException  {
        // Missing or empty input is rejected before parsing.
        if (EmptyUtils.isEmpty(jsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject String for converting to FastJson is Empty.");
            throw new ParseRequestDataException("Gson Failed to parse JSONObject String.");
        }

        try {
            // Parsing into a generic JsonElement means objects, arrays and bare primitives are all
            // accepted, with no first-character check.
            jsonObjectStr = jsonObjectStr.trim();
            Gson gson = new GsonBuilder().serializeNulls().create();
            com.google.gson.JsonElement jsonElement = gson.fromJson(jsonObjectStr, com.google.gson.JsonElement.class);
            // Wrapping the Gson tree lets traversal and the emptiness check work on JsonValue.
            return new JsonValue(jsonElement);
        } catch (JsonParseException e) {
            // Syntax errors arrive as JsonParseException and are caught before the general catch,
            // which wraps any other failure.
            LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct.");
            throw new ParseRequestDataException("Gson parse json occur exception.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
            throw new ParseRequestDataException("Gson failed to parse JSONObject Sting.", e);
        }
    }

    /**
     * Json Tree Traversal
     *
     * @param object      json object
     * @param dataMap     data map
     * @param completeKey full key
     * @throws ParseRequestDataException Failed to parse the request message body
     */
    @Override
    public void traverseJsonData(Object object, Map<String, List<String>> dataMap, String completeKey)
            throws ParseRequestDataException {
        // Anything but the JsonValue from getJsonObject is refused. completeKey is not passed on;
        // only dataMap and the tree reach JsonProcessUtils.jsonTraverse.
        if (!(object instanceof JsonValue)) {
            throw new ParseRequestDataException("Gson Object not instance JsonValue.");
        }
        JsonBaseCore<?> source = (JsonBaseCore<?>) object;
        JsonProcessUtils.jsonTraverse(dataMap, source);
    }

    /**
     * @param gson gson object
     * @return boolean type
     * @throws ParseRequestDataException Failed to parse the request message body
     */
    @Override
    public boolean isEmptyJson(Object gson) throws ParseRequestDataException {
        // Null is an error. A JsonValue holding an array or object is empty when it has no
        // entries. Any other input, including a primitive JsonValue, is logged and reported as not
        // empty.
        if (gson == null) {
            throw new ParseRequestDataException("gson content is null.");
        }

        if (gson instanceof JsonValue) {
            JsonValue gsonValue = (JsonValue) gson;
            if (gsonValue.isArray()) {
                JsonArray gsonArray = gsonValue.asArray();
                return gsonArray.isEmpty();
            } else if (gsonValue.isObject()) {
                JsonObject gsonObject = gsonValue.asObject();
                return gsonObject.isEmpty();
            }
        }
        LOG.error("[WSF-ParamValidate] The gson input object is not belong to Json.");
        return false;
    }
}
