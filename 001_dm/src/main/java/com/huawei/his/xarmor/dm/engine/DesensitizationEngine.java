/*
 * Static entry point that turns a JSON config into an algorithm call. Each call parses the JSON
 * twice: first as the base Config to read the algorithm code and look up the algorithm, then as
 * that algorithm's own config class, taken from the runtime class of its template, so the
 * algorithm-specific keys are bound.
 */
package com.huawei.his.xarmor.dm.engine;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.util.Map;

/**
 * @description 脱敏引擎
 **/
public final class DesensitizationEngine {

    private static DesensitizationAlgorithmFactory algorithmFactory = DesensitizationAlgorithmFactory.getSingleton();

    public static Map<String, DesensitizationAlgorithm> getAllDesensitizationAlgorithms() {
        return algorithmFactory.getAllDesensitizationAlgorithm();
    }

    public static Config getConfigTemplate(String algorithmCode) {
        DesensitizationAlgorithm desensitizationAlgorithm = algorithmFactory.getDesensitizationAlgorithm(algorithmCode);
        // An unknown code leaves the lookup null, and this line throws NullPointerException.
        return desensitizationAlgorithm.configTemplate();
    }

    public static String verifyConfig(JSONObject jsonConfig) {
        Config config = jsonConfig.toJavaObject(Config.class);
        DesensitizationAlgorithm desensitizationAlgorithm = algorithmFactory.getDesensitizationAlgorithm(config.getAlgorithm());
        Config desensitizationAlgorithmConfig = (Config) jsonConfig.toJavaObject(desensitizationAlgorithm.configTemplate().getClass());
        return desensitizationAlgorithm.verifyConfig(desensitizationAlgorithmConfig);
    }

    public static Object desensitize(Object object, JSONObject jsonConfig) {
        Config config = jsonConfig.toJavaObject(Config.class);
        DesensitizationAlgorithm desensitizationAlgorithm = algorithmFactory.getDesensitizationAlgorithm(config.getAlgorithm());
        Config desensitizationAlgorithmConfig = (Config) jsonConfig.toJavaObject(desensitizationAlgorithm.configTemplate().getClass());
        Object result = desensitizationAlgorithm.desensitize(object, desensitizationAlgorithmConfig);
        // For DateTruncation a null result means the input is passed back unchanged; any other
        // algorithm's null is returned as is.
        if (null == result && desensitizationAlgorithmConfig.getAlgorithm().equalsIgnoreCase("DateTruncation")) {
            return object;
        }
        return result;
    }

    public static Object desensitize(Object object, String text) {
        // Parses the text into a JSONObject and follows the same path as the JSONObject overload.
        return desensitize(object, JSON.parseObject(text));
    }
}
