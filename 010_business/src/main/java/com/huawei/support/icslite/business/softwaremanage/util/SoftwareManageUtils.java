/*
 * Maps a verification result string to a VerifyStatusEnum status code through a static lookup
 * table, and decides whether a path is an ordinary user file. The table is filled once in the
 * static initializer and only read afterwards. Any string missing from the table falls back to
 * CMS_PGP_FAILED.
 */
package com.huawei.support.icslite.business.softwaremanage.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.softwaremanage.enums.VerifyStatusEnum;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 软件的一些util
 */
public class SoftwareManageUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(SoftwareManageUtils.class);

    /**
     * Keys must match exactly: "1010" yields VERIFIED and "1100" yields CMS_PGP_FAILED, but "1010
     * " with a trailing space is not found.
     */
    private static final Map<String, Integer> VERIFY_STATUS_MAP = new HashMap();

    /**
     * get status by cms result and pgp result
     *
     * @param inputStr input string
     * @return status to set
     */
    public static int getStatusByStr(String inputStr) {
        // HashMap accepts a null key, so a null inputStr just misses here and takes the fallback
        // branch instead of throwing.
        Integer status = VERIFY_STATUS_MAP.get(inputStr);
        // An unknown key is logged at info level together with the offending input, and the status
        // becomes CMS_PGP_FAILED.
        if (Objects.isNull(status)) {
            CodeCCUtils.INSTANCE.infoLog(log, "Get result has empty, please check input, {0}",
                    new Object[]{inputStr});
            // cms and pgp must has result
            return VerifyStatusEnum.CMS_PGP_FAILED.getStatus();
        }
        return status;
    }

    /**
     * check is normal file
     *
     * @param path file path
     * @return true if it is
     */
    public static boolean isNormalFile(Path path) {
        File file = path.toFile();
        // All three checks must pass. A missing path fails isRegularFile, and isHidden follows the
        // platform's rule. A name such as "~$plan.docx" is rejected by the prefix test.
        return Files.isRegularFile(path) && !file.isHidden()
                && !StringUtils.startsWith(file.getName(), "~$");
    }

    static {
        // Several keys share a status: "1111", "1010" and "0101" all map to VERIFIED.
        VERIFY_STATUS_MAP.put("1111",
                VerifyStatusEnum.VERIFIED.getStatus());
        VERIFY_STATUS_MAP.put("1010",
                VerifyStatusEnum.VERIFIED.getStatus());
        VERIFY_STATUS_MAP.put("0101",
                VerifyStatusEnum.VERIFIED.getStatus());
        VERIFY_STATUS_MAP.put("1100",
                VerifyStatusEnum.CMS_PGP_FAILED.getStatus());
        VERIFY_STATUS_MAP.put("1110",
                VerifyStatusEnum.CMS_FAILED_PGP_SUCCEED.getStatus());
        VERIFY_STATUS_MAP.put("1101",
                VerifyStatusEnum.CMS_SUCCEED_PGP_FAILED.getStatus());
        VERIFY_STATUS_MAP.put("1000",
                VerifyStatusEnum.PGP_FAILED.getStatus());
        VERIFY_STATUS_MAP.put("0100",
                VerifyStatusEnum.CMS_FAILED.getStatus());
    }

}
