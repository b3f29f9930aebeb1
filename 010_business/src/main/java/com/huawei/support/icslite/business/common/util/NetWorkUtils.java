/*
 * Extracts the "data" entry from a JSON response string and turns it into a typed list. Both
 * public methods go through getDataStr, which parses the string into a map. It returns empty when
 * the map is empty or "data" is absent or null, and in that case the caller returns a new empty
 * list.
 */
package com.huawei.support.icslite.business.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.experimental.UtilityClass;

import org.apache.commons.collections4.MapUtils;

@UtilityClass
public class NetWorkUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(NetWorkUtils.class);

    /**
     * get json list
     *
     * @param json json
     * @param <T> return type
     * @return json list
     */
    public <T> List<T> getJsonList(final String json, final Class<T> clazz) {
        Optional<Object> objectOptional = getDataStr(json);
        if (!objectOptional.isPresent()) {
            return new ArrayList<>();
        }
        String docInfosJson = objectOptional.get().toString();

        List<T> infoDtos = new ArrayList<>();
        try {
            // Turns the data value back into text with toString and parses it with fastjson; on a
            // JSONException the error is logged and the empty list created above is returned.
            infoDtos = JSON.parseArray(docInfosJson, clazz);
        } catch (JSONException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Json transform list fail.", e);
        }

        return infoDtos;
    }

    /**
     * get valid list
     *
     * @param json json
     * @param <T> return type
     * @return list
     */
    public <T> List<T> getList(final String json, final Class<T> clazz) {
        Optional<Object> objectOptional = getDataStr(json);
        if (!objectOptional.isPresent()) {
            return new ArrayList<>();
        }

        // Unlike getJsonList, the data object is passed to castList as it is, without going back
        // through a string.
        return JsonUtils.castList(objectOptional.get(), clazz);
    }

    /**
     * get data str
     *
     * @param json json
     * @return data str
     */
    private Optional<Object> getDataStr(final String json) {
        Map<String, Object> infoMap = JsonUtils.stringToMap(json);
        if (MapUtils.isEmpty(infoMap)) {
            return Optional.empty();
        }

        return Optional.ofNullable(infoMap.get("data"));
    }
}
