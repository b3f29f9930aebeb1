package com.huawei.his.xarmor.dm.sdk.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;

/**
 * JSON 工具
 */
public class DMJsonUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private DMJsonUtils() {
    }

    public static ObjectMapper mapper() {
        return MAPPER;
    }

    /**
     * 解析 JSON 文本
     *
     * @param json JSON 文本
     * @return JsonNode
     * @throws DmSdkRuntimeException 不是合法的 JSON
     */
    public static JsonNode parseToJsonNode(String json) throws DmSdkRuntimeException {
        try {
            return MAPPER.readTree(json);
        } catch (JsonProcessingException exception) {
            throw new DmSdkRuntimeException("dm sdk parse json failed: " + exception.getOriginalMessage());
        }
    }

    /**
     * 按 JSON Pointer 路径取值
     *
     * @param json JSON 文本
     * @param path 路径，例如 /data/attributes/token/value
     * @return 路径上的文本值，路径不存在时为 null
     * @throws JsonProcessingException 不是合法的 JSON
     */
    public static String getValueByPath(String json, String path) throws JsonProcessingException {
        JsonNode node = MAPPER.readTree(json).at(path);
        if (node.isMissingNode() || node.isNull()) {
            return null;
        }
        return node.isValueNode() ? node.asText() : node.toString();
    }
}
