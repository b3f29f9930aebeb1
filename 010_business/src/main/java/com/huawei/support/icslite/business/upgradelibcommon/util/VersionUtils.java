package com.huawei.support.icslite.business.upgradelibcommon.util;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgradelibcommon.constant.PatternConstants;

/**
 * 版本比对辅助类
 */
public class VersionUtils {

    /**
     * 判断是否为RCL版本
     * @param prodVersion 产品版本
     * @return true 是，false 否
     */
    public static boolean isRclVersion(String prodVersion) {
        // All checks here return false for null or blank input and test the trimmed text with
        // find(). A match anywhere counts unless the pattern itself is anchored.
        if (StringUtils.isBlank(prodVersion)) {
            return false;
        }
        return PatternConstants.RCL_VERSION_PATTERN.matcher(prodVersion.trim()).find();
    }

    /**
     * 判断是否为合法的库版本
     * @param libVersion 版本
     * @return true 是，false 否
     */
    public static boolean isLibVersion(String libVersion) {
        if (StringUtils.isBlank(libVersion)) {
            return false;
        }
        // Either the draft or the digital pattern is enough.
        return PatternConstants.LIB_VERSION_DRAFT_PATTERN.matcher(libVersion.trim())
                .find()
                || PatternConstants.LIB_VERSION_DIGITAL_PATTERN.matcher(libVersion.trim())
                .find();
    }

    /**
     * 判断是否为VRC版本
     * @param prodVersion 产品版本
     * @return true 是，false 否
     */
    public static boolean isVrcVersion(String prodVersion) {
        if (StringUtils.isBlank(prodVersion)) {
            return false;
        }
        return PatternConstants.VRC_VERSION_PATTERN
                .matcher(prodVersion.trim())
                .find();
    }

    /**
     * 判断是否为点分版本
     * @param prodVersion 产品版本
     * @return true 是，false 否
     */
    public static boolean isDotVersion(String prodVersion) {
        if (StringUtils.isBlank(prodVersion)) {
            return false;
        }
        return PatternConstants.DOT_VERSION_PATTERN
                .matcher(prodVersion.trim())
                .find();
    }

    /**
     * 判断是否为既不是点分也不是VRC的其他ICS版本
     *
     * @param prodVersion 产品版本
     * @return true 是，false 否
     */
    public static boolean isOtherIcsVersion(String prodVersion) {
        // Blank input gives false here, even though it is neither dot nor VRC.
        if (StringUtils.isBlank(prodVersion)) {
            return false;
        }
        // 不为.z版本，不包含VRC
        return !isDotVersion(prodVersion) && !isVrcVersion(prodVersion);
    }
}
