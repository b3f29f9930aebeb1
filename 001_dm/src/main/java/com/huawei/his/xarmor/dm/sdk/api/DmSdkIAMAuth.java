/*
 * Fills environment-specific settings into an ApiEntity and fetches the authorization token that
 * DmSdkDataMaskStrategyService puts on its requests. Each setApiEnvFor* method sets the x-hic-env
 * label and reads the IAM host and masking base URL from ConfigUtil keys, chosen by environment
 * and the blueOfRed flag. The hosts they set are what getIamToken and the strategy service later
 * read from the cached entity. getIamToken posts the service-account credentials from the cached
 * ApiEntity to {iamMasterHost}/tokens and extracts the token from the nested JSON reply.
 */
package com.huawei.his.xarmor.dm.sdk.api;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.his.xarmor.dm.sdk.entity.DMResponse;
import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;
import com.huawei.his.xarmor.dm.sdk.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class DmSdkIAMAuth {
    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(DmSdkIAMAuth.class);

    private static void logInfo(String s) {
        LOGGER.info(s);
    }

    /**
     * Dev always overwrites the IAM host, unlike the other environments, which keep a preset one.
     * A base URL that is already set is kept.
     */
    public static void setApiEnvForDev(ApiEntity apiEntity) {
        if (apiEntity.getBlueOfRed() != null && apiEntity.getBlueOfRed().equals("blue")) {
            apiEntity.setIamMasterHost(ConfigUtil.getCfgParamValue("IAM_MASTER_BETA2_URL"));
        } else {
            apiEntity.setIamMasterHost(ConfigUtil.getCfgParamValue("IAM_MASTER_BETA_URL"));
        }
        apiEntity.setXHicEnv("dev");
        if (apiEntity.getDmBaseUrl() == null) {
            if (apiEntity.getBlueOfRed() != null && apiEntity.getBlueOfRed().equals("blue")) {
                apiEntity.setDmBaseUrl(ConfigUtil.getCfgParamValue("DM_DEV_URL_BLUE"));
            } else {
                apiEntity.setDmBaseUrl(ConfigUtil.getCfgParamValue("DM_DEV_URL"));
            }
        }
    }

    /**
     * SIT labels requests "beta" and uses the same IAM host key as non-blue beta. blueOfRed is not
     * consulted here.
     */
    public static void setApiEnvForSit(ApiEntity apiEntity) {
        if (apiEntity.getIamMasterHost() == null) {
            apiEntity.setIamMasterHost(ConfigUtil.getCfgParamValue("IAM_MASTER_BETA_URL"));
        }
        apiEntity.setXHicEnv("beta");
        if (apiEntity.getDmBaseUrl() == null) {
            apiEntity.setDmBaseUrl(ConfigUtil.getCfgParamValue("DM_SIT_URL"));
        }
    }

    /**
     * "blue" selects the BETA2 keys, and any other value, including null, selects the BETA keys. A
     * preset host or base URL is left unchanged.
     */
    public static void setApiEnvForBeta(ApiEntity apiEntity) {
        apiEntity.setXHicEnv("beta");
        if (apiEntity.getBlueOfRed() != null && apiEntity.getBlueOfRed().equals("blue")) {
            if (apiEntity.getIamMasterHost() == null) {
                apiEntity.setIamMasterHost(ConfigUtil.getCfgParamValue("IAM_MASTER_BETA2_URL"));
            }
            if (apiEntity.getDmBaseUrl() == null) {
                apiEntity.setDmBaseUrl(ConfigUtil.getCfgParamValue("DM_BETA2_URL"));
            }
        } else {
            if (apiEntity.getIamMasterHost() == null) {
                apiEntity.setIamMasterHost(ConfigUtil.getCfgParamValue("IAM_MASTER_BETA_URL"));
            }
            if (apiEntity.getDmBaseUrl() == null) {
                apiEntity.setDmBaseUrl(ConfigUtil.getCfgParamValue("DM_BETA_URL"));
            }
        }
    }

    /**
     * Follows the same pattern as beta, using the production keys and the env label "pro".
     */
    public static void setApiEnvForPro(ApiEntity apiEntity) {
        apiEntity.setXHicEnv("pro");
        if (apiEntity.getBlueOfRed() != null && apiEntity.getBlueOfRed().equals("blue")) {
            if (apiEntity.getIamMasterHost() == null) {
                apiEntity.setIamMasterHost(ConfigUtil.getCfgParamValue("IAM_MASTER_PRO_URL_BlUE"));
            }
            if (apiEntity.getDmBaseUrl() == null) {
                apiEntity.setDmBaseUrl(ConfigUtil.getCfgParamValue("DM_PRO_URL_BlUE"));
            }
        } else {
            if (apiEntity.getIamMasterHost() == null) {
                apiEntity.setIamMasterHost(ConfigUtil.getCfgParamValue("IAM_MASTER_PRO_URL"));
            }
            if (apiEntity.getDmBaseUrl() == null) {
                apiEntity.setDmBaseUrl(ConfigUtil.getCfgParamValue("DM_PRO_URL"));
            }
        }
    }

    /**
     * Builds the body
     * {"data":{"type":"Oauth2Token","attributes":{"method":"CREATE","account":{"type":"service","account":…,"secret":…}}}}
     * from the cached entity and returns "Basic " plus the token value.
     */
    public static String getIamToken() {
        //get iam account and secret from api param cache
        ApiEntity apiEntity = ApiEntityCacheUtil.getApiEntity();
        String res = null;

        Map<String, Object> attributesMap = new HashMap<>();
        attributesMap.put("method", "CREATE");
        Map<String, Object> accountMap = new HashMap<>();
        accountMap.put("type", "service");
        accountMap.put("account", apiEntity.getIamAccount());
        accountMap.put("secret", apiEntity.getIamSecret());
        attributesMap.put("account", accountMap);
        Map<String, Object> dataValueMap = new HashMap<>();
        dataValueMap.put("type", "Oauth2Token");
        dataValueMap.put("attributes", attributesMap);
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("data", dataValueMap);
        Map<String, String> headMap = new HashMap<>();
        headMap.put("Content-Type", "application/json");

        String url = apiEntity.getIamMasterHost() + "/tokens";
        try {
            // nanoTime is used only to log how long the token request took, in nanoseconds.
            long ts = System.nanoTime();
            DMResponse response = HttpUtils.postJson(url, headMap, JSON.toJSONString(dataMap));
            logInfo("=========http token cost:" + (System.nanoTime() - ts));
            String tokenObj = response.getBody();
            // token 位于 data -> attributes -> token -> value
            Map<String, String> resultMap = JSONObject.parseObject(tokenObj, Map.class);
            String resDataStrJson = JSONObject.toJSONString(resultMap.get("data"));
            // Each nested level is re-serialized and then parsed again as a Map. A missing data
            // object serializes to "null", and that case returns an empty string.
            if(resDataStrJson == null || resDataStrJson.isEmpty() || "null".equals(resDataStrJson)) {
                LOGGER.error("resDataStrJson is null");
                return "";
            }
            Map<String, Object> resDataMap = JSONObject.parseObject(resDataStrJson, Map.class);
            String attributesStr = JSONObject.toJSONString(resDataMap.get("attributes"));
            Map<String, String> resAttributesMap = JSONObject.parseObject(attributesStr, Map.class);
            String tokenMapStr = JSONObject.toJSONString(resAttributesMap.get("token"));
            Map<String, String> tokenMap = JSONObject.parseObject(tokenMapStr, Map.class);
            // Example: a reply whose data.attributes.token.value is "t1" gives "Basic t1".
            res = "Basic " + tokenMap.get("value");
        } catch (Exception e) {
            // Any other failure is logged and leaves res null, so callers get null instead of an
            // exception. Such failures include network errors, bad JSON, or missing attributes or
            // token objects.
            LOGGER.error("fail to get iamToken ", e);
        }

        return res;
    }

}
