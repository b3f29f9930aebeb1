/*
 * Reads and writes two on/off switches held in the configuration service: the network switch and
 * the certificate-verification switch. Each write goes through updateSwitchStatus, which records a
 * success or failure operation log. A successful change to the verification switch also triggers a
 * rebuild of the HTTP client. Reads go through getSwitchStatus, which fetches the value via
 * getOrSetDefault with a per-switch default and returns that default for any value other than "1"
 * or "0". checkSslCert probes whether a chosen web domain answers through the network-test client.
 */
package com.huawei.support.icslite.business.common.serviceimpl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.service.NetworkConnService;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

public class NetworkConnServiceHandler implements NetworkConnService {
    private static final CommonLogger LOGGER =
        CommonLoggerFactory.getLogger(NetworkConnServiceHandler.class);

    private NetworkConnServiceHandler() {
    }

    /**
     * The holder class builds the single instance on its first use, relying on class
     * initialization rather than locking.
     */
    public static NetworkConnServiceHandler getInstance() {
        return NetworkConnServiceHandlerHolder.INSTANCE;
    }

    @Override
    public boolean updateNetworkSwitchStatus(String status) {
        return updateSwitchStatus(status, "networkSwitch", "system.network.status");
    }

    @Override
    public boolean updateCertVerifySwitchStatus(String status) {
        // The client is rebuilt only after the config write has succeeded, so a rejected or failed
        // update leaves the current client in place.
        boolean isSuccess =
            updateSwitchStatus(status, "certificateVerifySwitch",
                "system.cert.verify.switch.status");
        if (isSuccess) {
            NetworkServiceHandler.getInstance().initHttpClient();
        }
        return isSuccess;
    }

    private boolean updateSwitchStatus(String status, String operateDes, String configKey) {
        // A blank status is rejected before any config write or log entry. Any non-blank value,
        // even one other than "1" or "0", is written unchanged.
        if (StringUtils.isBlank(status)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "NetworkConfig status updating, but is null.");
            return false;
        }

        boolean isUpdated = ConfigServiceHandler.getInstance().set(configKey, status);
        if (isUpdated) {
            recodeSuccessOperationLog(status, operateDes);
        } else {
            recodeFailOperationLog(status, operateDes);
        }

        return isUpdated;
    }

    private void recodeSuccessOperationLog(String status, String operateDes) {
        // Only "1" is logged as opened; every other value, including "0", is logged as closed.
        if (StringUtils.equals("1", status)) {
            OperationLogUtils.INSTANCE.successOperationLog("NetworkingService",
                "OPENED", "The {0} is opened.",
                new Object[] {operateDes});
        } else {
            OperationLogUtils.INSTANCE.successOperationLog("NetworkingService",
                "CLOSED", "The {0} is closed.",
                new Object[] {operateDes});
        }
    }

    private void recodeFailOperationLog(String status, String operateDes) {
        if (StringUtils.equals("1", status)) {
            OperationLogUtils.INSTANCE.failOperationLog("NetworkingService",
                "OPENED", "The {0} fail to open.",
                new Object[] {operateDes});
        } else {
            OperationLogUtils.INSTANCE.failOperationLog("NetworkingService",
                "CLOSED", "The {0} fail to close.",
                new Object[] {operateDes});
        }
    }

    @Override
    public String getNetworkSwitchStatus() {
        // The network switch defaults to "0" and the verification switch to "1". For example, a
        // stored "2" for the network switch logs a warning and returns "0".
        return getSwitchStatus("system.network.status", "0",
            "NetworkStatus");
    }

    @Override
    public String getCertVerifySwitchStatus() {
        return getSwitchStatus("system.cert.verify.switch.status", "1",
            "CertVerifySwitchStatus");
    }

    @Override
    public boolean isClosed() {
        // Because getNetworkSwitchStatus maps invalid values to "0", a corrupt stored value also
        // counts as closed here.
        return StringUtils.equals(getNetworkSwitchStatus(), "0");
    }

    @Override
    public boolean checkSslCert(String webDomainType) {
        // The type is matched ignoring case. Any type other than support or uniportal, or a blank
        // URL from either lookup, returns false without sending a request.
        String checkUrl = "";
        if (StringUtils.equalsIgnoreCase(webDomainType, "support")) {
            checkUrl = UrlDataServiceHandler.getInstance().getDomain();
        }

        if (StringUtils.equalsIgnoreCase(webDomainType, "uniportal")) {
            checkUrl = UrlDataServiceHandler.getInstance().getUniportalUrl();
        }
        if (StringUtils.isBlank(checkUrl)) {
            return false;
        }
        try {
            HttpClientDto httpClientForHuawei =
                NetworkServiceHandler.getInstance().getNetworkTestHttpClientForHuawei()
                    .newBuilder().url(checkUrl).build();
            String requestResult = NetWorkUtil.get(httpClientForHuawei);
            // Any non-blank response body counts as a pass; a blank body or a DownloadException
            // yields false.
            return StringUtils.isNotBlank(requestResult);
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Checksslcert response is failed.", e);
            return false;
        }
    }

    private String getSwitchStatus(String configKey, String defaultValue, String switchDes) {
        String switchStatus =
            ConfigServiceHandler.getInstance().getOrSetDefault(configKey, defaultValue);
        if (StringUtils.equalsAny(switchStatus, "1", "0")) {
            return switchStatus;
        }
        CodeCCUtils.INSTANCE.warnLog(LOGGER, "{0} is wrong status:{1}.",
            switchDes, switchStatus);
        return defaultValue;
    }

    private static class NetworkConnServiceHandlerHolder {
        private static final NetworkConnServiceHandler INSTANCE = new NetworkConnServiceHandler();
    }
}
