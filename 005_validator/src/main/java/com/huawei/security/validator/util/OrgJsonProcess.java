/*
 * Validates JSON text by parsing it with org.json and discarding the result. Any parse failure
 * becomes a ParseRequestDataException. Because the org.json JSONObject constructor throws on a
 * repeated key at any nesting level, parsing also rejects duplicate keys.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The implementation of converting JSON objects based on the org.json framework
 */
public class OrgJsonProcess {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Returns normally only if the whole text parses. For example, {"a":1,"a":2} fails because "a"
     * appears twice.
     */
    public static void checkJsonDuplicateKey(String jsonString) throws ParseRequestDataException {
        if (EmptyUtils.isEmpty(jsonString)) {
            LOG.error("[WSF-ParamValidate] The JSONObject String for converting "
                    + "to OrgJson is Empty.");
            throw new ParseRequestDataException("Failed to parse JSONObject String.");
        }
        try {
            // The trimmed copy only selects the parser; the original string is what gets parsed.
            String notEmptyJsonObjectStr = jsonString.trim();
            if (notEmptyJsonObjectStr.startsWith("{")) {
                new JSONObject(jsonString);
            } else if (notEmptyJsonObjectStr.startsWith("[")) {
                // Arrays are parsed too, so duplicate keys inside objects nested in an array are
                // also caught.
                new JSONArray(jsonString);
            } else {
                // Text that starts with neither brace, such as a bare number, is rejected without
                // attempting a parse.
                LOG.error("[WSF-ParamValidate] The JSONObject String "
                        + "has not correct Json struct: OrgJson check.");
                throw new ParseRequestDataException("OrgJson parse json occur exception.");
            }

        } catch (JSONException e) {
            LOG.error("[WSF-ParamValidate] The JSONObject String "
                    + "has not correct Json struct: OrgJson check.");
            throw new ParseRequestDataException("OrgJson parse json occur exception.", e);
        } catch (ClassCastException e) {
            // Each failure category logs its own message, but all of them surface to the caller as
            // the same exception type with the cause attached.
            LOG.error("[WSF-ParamValidate] Traverse json data occur exception: OrgJson check.");
            throw new ParseRequestDataException("OrgJson failed to parse JSONObject Sting.", e);
        } catch (Exception e) {
            LOG.error("[WSF-ParamValidate] The JSONObject String has not correct Json struct.");
            throw new ParseRequestDataException("OrgJson failed to parse JSONObject Sting.", e);
        }
    }
}
