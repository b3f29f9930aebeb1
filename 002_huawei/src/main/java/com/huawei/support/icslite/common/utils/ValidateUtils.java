package com.huawei.support.icslite.common.utils;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.common.constant.CommonConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Validate the ip and port.
 */
public class ValidateUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ValidateUtils.class);

    /**
     * http Ip and port verification.
     *
     * @param httpIp ip address
     * @param httpPort http port
     * @return validate result
     */
    public static boolean validateIpAndPort(String httpIp, String httpPort) {
        // The comparison is case-sensitive, so LOCALHOST, ::1 and a null host are all rejected.
        if (!StringUtils.equalsAny(httpIp, "localhost", "127.0.0.1")) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Invalid Ip address.");
            return false;
        }
        try {
            // A null port, " 80" with a leading space, or "80a" throws NumberFormatException,
            // which is caught below and turned into false.
            int port = Integer.parseInt(httpPort);
            if (port >= CommonConstants.PORT_MIN_VALUE && port <= CommonConstants.PORT_MAX_VALUE) {
                return true;
            }
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Invalid port value.");
        } catch (NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Port cast exception. ", e);
        }
        return false;
    }
}
