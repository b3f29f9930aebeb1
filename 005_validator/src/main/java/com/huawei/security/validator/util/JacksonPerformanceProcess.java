/*
 * Alternative JSON handler that parses text into a Jackson tree wrapped in JsonValue and hands the
 * whole walk to JsonProcessUtils.jsonTraverse. Unlike JacksonJsonProcess, it accepts any JSON
 * value, including a bare scalar, and keeps no state of its own. The objects given to
 * traverseJsonData and isEmptyJson are expected to be the JsonValue results of getJsonObject.
 */
package com.huawei.security.validator.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.jackson.JsonJacksonUtil;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;
import com.huawei.security.validator.util.jsonflattener.JsonProcessUtils;
import com.huawei.security.validator.util.jsonflattener.jackson.JsonArray;
import com.huawei.security.validator.util.jsonflattener.jackson.JsonObject;
import com.huawei.security.validator.util.jsonflattener.jackson.JsonValue;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 描述：这个类是用来处理Json格式字符串使用，提供JackSon版本的扩展.
 *
 */
public final class JacksonPerformanceProcess implements JsonParseInterface {
    /**
     * 描述:日志统一记录到WSF业务表示WSF-ParamValidate.
     *
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 描述：从Json格式的字符串转换成对应的Json对象.
     *
     * @param jsonObjectStr Json格式的字符串
     * @return 返回转换好的jacksonJsonObject对象
     * @throws ParseRequestDataException 转换失败抛出获取请求参数异常
     */
    @Override
    public Object getJsonObject(String jsonObjectStr) throws ParseRequestDataException {
        // Jackson版本
        if (EmptyUtils.isEmpty(jsonObjectStr)) {
            LOG.error("[WSF-ParamValidate] The JSONObject Sting for translating is empty.");
            throw new ParseRequestDataException("JackSon Failed to parse JSONObject String.");
        } else {
            try {
                String notEmptyJsonObjectStr = jsonObjectStr.trim();
                ObjectMapper objectMapper = JsonJacksonUtil.initMapper();

                // readTree accepts any JSON value and raises JsonProcessingException on malformed
                // text. Every other failure is wrapped too, so callers only ever see
                // ParseRequestDataException.
                JsonNode jsonValue = objectMapper.readTree(notEmptyJsonObjectStr);
                return new JsonValue(jsonValue);
            } catch (JsonProcessingException e) {
                LOG.error("[WSF-ParamValidate] The JSONObject Sting has not correct Json struct.");
                throw new ParseRequestDataException("JackSon Failed to parse JSONObject String.", e);
            } catch (Exception e) {
                LOG.error("[WSF-ParamValidate] Traverse json data occur exception.");
                throw new ParseRequestDataException("JackSon failed to parse JSONObject Sting.", e);
            }
        }
    }

    /**
     * Traverse json data.
     *
     * @param json        json
     * @param dataMap     data map
     * @param completeKey complete key
     * @throws ParseRequestDataException ParseRequestDataException
     */
    @Override
    public void traverseJsonData(Object json, Map<String, List<String>> dataMap, String completeKey)
        throws ParseRequestDataException {
        // Anything that is not a JsonValue is refused. completeKey is not passed on; only dataMap
        // and the parsed tree reach the traversal.
        if (!(json instanceof JsonValue)) {
            throw new ParseRequestDataException("Jackson Object not instance JsonValue.");
        }
        JsonBaseCore<?> source = (JsonBaseCore<?>) json;
        JsonProcessUtils.jsonTraverse(dataMap, source);
    }

    /**
     * 描述：判断对应的Json对象是否是空.
     *
     * @param jacksonJson jackson对象
     * @return 返回是否是空，空-true(空字符串，空数组都统称为空)
     * @throws ParseRequestDataException 验证失败抛出获取请求参数异常
     */
    @Override
    public boolean isEmptyJson(Object jacksonJson) throws ParseRequestDataException {
        if (jacksonJson == null) {
            throw new ParseRequestDataException("jackson content is null.");
        }
        // A JsonValue holding a scalar, or any object that is not a JsonValue, is logged as an
        // error and reported as non-empty.
        if (jacksonJson instanceof JsonValue) {
            JsonValue jacksonValue = (JsonValue) jacksonJson;
            if (jacksonValue.isArray()) {
                JsonArray jacksonArray = jacksonValue.asArray();
                return jacksonArray.isEmpty();
            } else if (jacksonValue.isObject()) {
                JsonObject jacksonObject = jacksonValue.asObject();
                return jacksonObject.isEmpty();
            }
        }
        LOG.error("[WSF-ParamValidate] The jackson input object is not belong to Json.");
        return false;
    }
}
