// Stand-in for the company's cbb JSON utility, handing on to fastjson2.
package com.huawei.support.cbb.util.json;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;

import java.util.Map;

public final class JSONUtil {
    private JSONUtil() {
    }

    public static String toString(Object obj) {
        return JSON.toJSONString(obj);
    }

    /**
     * Returns null for a blank or unparsable text.
     */
    public static Map<String, Object> stringToMap(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return JSONObject.parseObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static <T> T fromString(String text, Type<T> type) {
        return JSON.parseObject(text, type.getType());
    }
}
