/*
 * Sends the HTTP calls to the masking service: strategy fetches and statistic uploads, both under
 * /projects/{appId}/ of the cached base URL. The path segment switches to a hyphenated form when
 * blueOfRed is "blue". Every request gets its headers from getIamHeaders, which asks DmSdkIAMAuth
 * for a fresh token on each call. Failures are logged and swallowed: getDataMaskStrategy returns
 * null, and an upload that fails is dropped. getDefaultDataMaskStatistic builds the single-count
 * record that DmSdkClient queues for upload.
 */
package com.huawei.his.xarmor.dm.sdk.api;

import com.alibaba.fastjson2.JSONObject;
import com.huawei.his.xarmor.dm.sdk.entity.DMResponse;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStatistic;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStrategy;
import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;
import com.huawei.his.xarmor.dm.sdk.util.HttpUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据沙箱脱敏http接口交互
 *
 */
@Deprecated
public class DmSdkDataMaskStrategyService {

    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(DmSdkDataMaskStrategyService.class);

    /**
     * 获取脱敏模板
     *
     * @param dataMaskParam 脱敏模板配置
     * @return 脱敏模板，失败时为null
     */
    public static DataMaskStrategy getDataMaskStrategy(DataMaskParam dataMaskParam) {

        // This reads the entity stored by DmSdkClient.init; it is outside the try, so a missing
        // entity throws instead of producing a null return.
        String blueOfRed = ApiEntityCacheUtil.getApiEntity().getBlueOfRed();
        String datamaskstrategys = "/dataMaskStrategys/";
        if (blueOfRed != null && blueOfRed.equals("blue")) {
            // blue环境使用中划线风格的路径
            datamaskstrategys = "/datamask-strategys/";
        }

        // 脱敏模板接口url
        String url = ApiEntityCacheUtil.getApiEntity().getDmBaseUrl()
                + "/projects/" + ApiEntityCacheUtil.getApiEntity().getAppId() + datamaskstrategys;
        Map<String, String> headers = getIamHeaders();
        StringBuilder strBuild = new StringBuilder(url);
        // Example: uuid "abc" gives {base}/projects/{appId}/dataMaskStrategys/abc, and a null or
        // empty uuid requests .../dataMaskStrategys/default.
        if (dataMaskParam.getUuid() != null && dataMaskParam.getUuid().length() > 0) {
            strBuild.append(dataMaskParam.getUuid());
        } else {
            strBuild.append("default");
        }
        try {
            DMResponse response = HttpUtils.sendGet(strBuild.toString(), headers);
            // The body is parsed as a DataMaskStrategy with no status check here. Any exception
            // from sending or parsing is turned into a null result.
            return JSONObject.parseObject(response.getBody(), DataMaskStrategy.class);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Only the map's values are posted, as a JSON array; the keys are not sent. Errors are logged
     * and the data is not retried here.
     */
    public static void uploadDataMaskStatisticData(Map<Object, DataMaskStatistic> postData) {

        String blueOfRed = ApiEntityCacheUtil.getApiEntity().getBlueOfRed();
        String dataMaskStatistic = "/dataMaskStatistic/";
        if (blueOfRed != null && blueOfRed.equals("blue")) {
            // blue环境使用中划线风格的路径
            dataMaskStatistic = "/datamask-statistic/";
        }

        // 脱敏统计接口url
        String url = ApiEntityCacheUtil.getApiEntity().getDmBaseUrl()
                + "/projects/" + ApiEntityCacheUtil.getApiEntity().getAppId() + dataMaskStatistic;
        Map<String, String> headers = getIamHeaders();
        try {
            HttpUtils.postJson(url, headers, JSONObject.toJSONString(postData.values()));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * 获取IAM鉴权头信息
     * @return 请求头信息
     */
    private static Map<String, String> getIamHeaders() {
        Map<String, String> headers = new HashMap<>();
        String iamToken = DmSdkIAMAuth.getIamToken();
        // The value comes from DmSdkIAMAuth with its scheme prefix already attached, so it is
        // stored unchanged.
        headers.put("Authorization", iamToken);
        JSONObject hicInfo = new JSONObject();
        hicInfo.put("appid", ApiEntityCacheUtil.getApiEntity().getAppId());
        // Example: appId "app1" yields the header value {"appid":"app1"}.
        headers.put("x-hic-info", hicInfo.toJSONString());
        headers.put("x-hic-env", ApiEntityCacheUtil.getApiEntity().getXHicEnv());
        return headers;
    }

    /**
     * maskKey becomes text: a byte array is decoded as UTF-8, any other object uses toString, and
     * null becomes an empty string. configStr is parsed as JSON and only its category field is
     * kept as maskType; if parsing yields null, maskType stays unset.
     */
    public static DataMaskStatistic getDefaultDataMaskStatistic(Object maskKey, String instancePathName, String configStr) {
        DataMaskStatistic dataMaskStatistic = new DataMaskStatistic();
        String maskKeyStr = "";
        if (maskKey != null) {
            if (maskKey instanceof byte[]) {
                maskKeyStr = new String((byte[]) maskKey, StandardCharsets.UTF_8);
            } else {
                maskKeyStr = maskKey.toString();
            }
        }
        dataMaskStatistic.setMaskKey(maskKeyStr);
        dataMaskStatistic.setVersion(ApiEntityCacheUtil.getApiEntity().getSdkVersion());
        JSONObject config = JSONObject.parseObject(configStr);
        if (config != null) {
            dataMaskStatistic.setMaskType(config.getString("category"));
        }
        dataMaskStatistic.setInstancePathName(instancePathName);
        // Each record counts exactly one masked value.
        dataMaskStatistic.setMaskCount(1L);
        dataMaskStatistic.setIpString(ApiEntityCacheUtil.getApiEntity().getClientIP());
        return dataMaskStatistic;
    }
}
