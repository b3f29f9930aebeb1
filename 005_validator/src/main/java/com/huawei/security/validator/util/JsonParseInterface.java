package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParseRequestDataException;

import java.util.List;
import java.util.Map;

/**
 * A JSON parser the validator flattens request bodies with: parse, test for emptiness, and traverse into
 * {complete path: values}.
 */
public interface JsonParseInterface {
    /**
     * 公共配置类
     */
    CommonConfigsBean COMMON_CONFIG_BEAN = FileCache.getInstance().getCommonConfigsBean();

    /**
     * Parses the text into the parser's object or array.
     *
     * @param jsonStr json text
     * @return parsed object
     * @throws ParseRequestDataException when the text is no JSON object or array
     */
    Object getJsonObject(String jsonStr) throws ParseRequestDataException;

    /**
     * Whether the parsed object or array is empty.
     *
     * @param json parsed json
     * @return true if empty
     * @throws ParseRequestDataException when json is null
     */
    boolean isEmptyJson(Object json) throws ParseRequestDataException;

    /**
     * Adds each leaf value to dataMap under its complete path.
     *
     * @param json        parsed json
     * @param dataMap     flattened values
     * @param completeKey path of json
     * @throws ParseRequestDataException on a traversal failure
     */
    void traverseJsonData(Object json, Map<String, List<String>> dataMap, String completeKey)
        throws ParseRequestDataException;
}
