/*
 * Fetches an ad record from a remote network service and returns it only when it fits the running
 * app. getAdInfo wraps getAd and turns any DownloadException into an empty result with an error
 * log. getAd checks the network switch, builds the URL from the configured main URL and the system
 * language, and reads the "dataJson" entry of the response. It then binds that entry's "data"
 * field to AdInfo. Only one instance exists, created lazily by the holder class.
 */
package com.huawei.support.icslite.business.ad.service.impl;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.ad.dto.AdInfo;
import com.huawei.support.icslite.business.ad.service.AdBusiness;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.Map;
import java.util.Optional;

public class AdBusinessHandler implements AdBusiness {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(AdBusinessHandler.class);

    /**
     * 广告接口 - key
     */
    private static final String AD_INTERFACE_KEY = "Ad.interface";

    /**
     * 广告接口 - 网络中心系统名称
     */
    private static final String AD_BUSINESS = "AdBusiness";

    /**
     * 网络中心响应信息
     */
    private static final String NETWORK_DATA_JSON = "dataJson";

    /**
     * 构造方法
     */
    private AdBusinessHandler() {

    }

    /**
     * 获取 AdBusiness 静态内部类单例实例
     *
     * @return AdBusiness
     */
    public static AdBusinessHandler getInstance() {
        // The holder class is loaded on the first call, so the instance is created once, without
        // explicit locking.
        return AdBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public Optional<AdInfo> getAdInfo() {
        Optional<AdInfo> adInfo = Optional.empty();
        try {
            // Both failure paths in getAd, a closed network switch and a blank main URL, throw
            // DownloadException and end here as an empty result.
            adInfo = getAd();
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get ad fail.");
        }
        return adInfo;
    }

    private Optional<AdInfo> getAd() throws DownloadException {
        if (NetworkConnServiceHandler.getInstance().isClosed()) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "The network connection switch is not turned on.");
            throw new DownloadException("The network connection switch is not turned on.");
        }
        String mainUrl = NetworkServiceHandler.getInstance().getMainUrl(AD_INTERFACE_KEY);
        if (StringUtils.isBlank(mainUrl)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get main url is fail.");
            throw new DownloadException("Get main url is fail.");
        }
        // The language value is appended as it is, without URL encoding. For example, main URL "u"
        // and language "en" give "u?lang=en".
        String finalUrl = mainUrl + "?lang=" + ConfigServiceHandler.getInstance().get("system.lang");
        Map<String, String> networkMap = NetworkServiceHandler.getInstance().getNetworkData(finalUrl, AD_BUSINESS);
        // A null map, a missing "dataJson" key or a missing "data" field all collapse to "". For
        // example, {"data":{...}} yields the inner object as a string.
        String data = Optional.ofNullable(networkMap)
                .map((map) -> map.get(NETWORK_DATA_JSON))
                .map(JSON::parseObject)
                .map((jsonObj) -> jsonObj.getString("data"))
                .orElse("");
        // The literal text "null" is treated the same as no data, so no bean binding is attempted.
        if (StringUtils.isBlank(data) || StringUtils.equalsIgnoreCase(data, "null")) {
            return Optional.empty();
        }
        AdInfo adInfo = null;
        try {
            // If binding fails, adInfo stays null and the method returns empty, the same as having
            // no data.
            adInfo = JsonUtils.stringToBean(data, AdInfo.class);
        } catch (JsonUtils.JsonException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "AdJson can't convert to Bean.", e);
        }
        // An ad whose version equals the app version is dropped. With app version "1.0", an ad
        // marked "1.0" gives empty and one marked "1.1" is returned.
        if (adInfo != null
                && !StringUtils.equals(adInfo.getVersion(), IcsCommonServiceHandler.getInstance().getAppVersion())) {
            return Optional.of(adInfo);
        }
        return Optional.empty();
    }

    /**
     * 广告业务静态内部类
     */
    private static class AdBusinessHandlerHolder {
        /**
         * 广告业务单例实例
         */
        private static final AdBusinessHandler INSTANCE = new AdBusinessHandler();
    }
}
