package com.huawei.support.icslite.business.upgradelibcommon.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgradelibcommon.constant.CommonCompareConstants;
import com.huawei.support.icslite.business.upgradelibcommon.constant.PatternConstants;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.exception.VersionCompareException;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 升级库共用工具类
 *
 */
@SuppressWarnings("checkstyle:Regexp")
public class CommonLibUpgradeUtils {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(CommonLibUpgradeUtils.class);

    private CommonLibUpgradeUtils() {
    }

    /**
     * 比较第一个vrc版本号是否大于第二个版本号
     *
     * @param version 版本号
     * @param comparedVersion 被比较的版本号
     * @return 正数代表大于，负数代表小于，0代表相等
     * @throws VersionCompareException  VersionCompareException
     */
    public static int compareVrcVersion(String version, String comparedVersion) throws VersionCompareException {
        return compareVrcVersion(version, comparedVersion, Integer.MIN_VALUE);
    }

    /**
     * 比较第一个vrc版本号是否大于第二个版本号
     *
     * @param version 版本号
     * @param comparedVersion 被比较的版本号
     * @param maxSupportVersionOffset  允许版本号不一致的最大的下标
     * @return 正数代表大于，负数代表小于，0代表相等
     * @throws VersionCompareException  VersionCompareException
     */
    public static int compareVrcVersion(String version, String comparedVersion, int maxSupportVersionOffset)
            throws VersionCompareException {
        versionIllegal(version, comparedVersion, VersionUtils.isVrcVersion(version),
                VersionUtils.isVrcVersion(comparedVersion));
        String upperVersion = getRealVrcVersion(version);
        String upperComparedVersion = getRealVrcVersion(comparedVersion);

        if (StringUtils.isAnyBlank(upperVersion, upperComparedVersion)) {
            throw new VersionCompareException(String.format("version info is illegal: %s : %s",
                    version,
                    comparedVersion));
        }
        return commonCompareVersion(upperVersion,
                upperComparedVersion,
                maxSupportVersionOffset,
                CommonCompareConstants.VRC_EFFECTIVE_VERSION_LENGTH);
    }

    /**
     * 报告版本异常时使用
     *
     * @param version version
     * @param comparedVersion compared version
     * @param isVersion is version
     * @param isCompareVersion is compare version
     * @throws VersionCompareException 版本号为空且不合法时抛出
     */
    public static void versionIllegal(String version, String comparedVersion, boolean isVersion, boolean isCompareVersion)
            throws VersionCompareException {
        if (StringUtils.isAnyBlank(version, comparedVersion) && (!isVersion || !isCompareVersion)) {
            throw new VersionCompareException(String.format("version info is illegal: %s : %s", version, comparedVersion));
        }
    }

    /**
     * 获取补齐C版本后的前11位vrc版本号
     */
    public static String getPureVrcVersion(String version) {
        if (StringUtils.isBlank(version)) {
            CodeCCUtils.INSTANCE.warnLog(log, "GetVrcVersionNoExtraInfos version is blank ");
            return "";
        }

        String supplementVersion = getRealVrcVersion(version);
        return supplementVersion.substring(0, CommonCompareConstants.VRC_EFFECTIVE_VERSION_LENGTH);
    }

    /**
     * 获取大写且补齐C版本的vrc版本号，非vrc版本返回空字符串
     */
    public static String getRealVrcVersion(String version) {
        if (!VersionUtils.isVrcVersion(version)) {
            return "";
        }
        String upperVersion = StringUtils.upperCase(version);
        if (upperVersion.length() == CommonCompareConstants.VRC_C_VERSION_START) {
            return upperVersion + CommonCompareConstants.C00_VERSION_CHAR;
        } else {
            if (upperVersion.contains("&")) {
                return getOverlayVersion(upperVersion);
            }
            String cVersion = StringUtils.substring(upperVersion, CommonCompareConstants.VRC_C_VERSION_START,
                CommonCompareConstants.VRC_C_VERSION_END).trim();
            if (!PatternConstants.VRC_C_VERSION_PATTERN.matcher(cVersion).find()) {
                return upperVersion.substring(0, CommonCompareConstants.VRC_C_VERSION_START)
                    + CommonCompareConstants.C00_VERSION_CHAR
                    + upperVersion.substring(CommonCompareConstants.VRC_C_VERSION_START);
            } else {
                return upperVersion;
            }
        }
    }

    /**
     * 叠加版本取各C版本中的最大值
     */
    private static String getOverlayVersion(String version) {
        String cVersions = version.substring(CommonCompareConstants.VRC_C_VERSION_START);
        String finalVersionC = CommonCompareConstants.C00_VERSION_CHAR;
        for (int index = CommonCompareConstants.C_VERSION_LENGTH; index <= cVersions.length();
            index += CommonCompareConstants.JUMP_C_VERSION_LENGTH) {
            String versionStr = cVersions.substring(0, index);
            if (!PatternConstants.VRC_C_VERSION_PATTERN.matcher(versionStr.trim()).find()) {
                return version.substring(0, CommonCompareConstants.VRC_C_VERSION_START) + finalVersionC
                    + version.substring(CommonCompareConstants.VRC_C_VERSION_START
                    + (index > CommonCompareConstants.C_VERSION_LENGTH
                    ? index - CommonCompareConstants.JUMP_C_VERSION_LENGTH : 0));
            }
            String compareCVersion =
                versionStr.substring(versionStr.length() - CommonCompareConstants.C_VERSION_LENGTH);
            finalVersionC = maxVersionC(finalVersionC, compareCVersion);
        }
        return version.substring(0, CommonCompareConstants.VRC_C_VERSION_START) + finalVersionC;
    }

    private static String maxVersionC(String versionC, String compareVersionC) {
        for (int index = 1; index < CommonCompareConstants.C_VERSION_LENGTH; index++) {
            if (compareVersionC.charAt(index) - versionC.charAt(index) > 0) {
                return compareVersionC;
            }
            if (compareVersionC.charAt(index) - versionC.charAt(index) < 0) {
                return versionC;
            }
        }
        return versionC;
    }

    /**
     * 比较两个版本字符串的大小
     *
     * @param version                 版本
     * @param comparedVersion         比较的版本字符串
     * @param maxSupportVersionOffset 允许版本号不一致的最大的下标
     * @param versionLength           版本长度
     * @return 正数代表大于，负数代表小于，0代表相等
     */
    public static int commonCompareVersion(String version, String comparedVersion, int maxSupportVersionOffset,
                                           int versionLength) throws VersionCompareException {
        for (int index = 0; index < versionLength; index++) {
            if (maxSupportVersionOffset >= 0 && index <= maxSupportVersionOffset
                    && version.charAt(index) != comparedVersion.charAt(index)) {
                String msg =
                        String.format(Locale.ENGLISH,
                                "higher version different; but only maxSupportVersionOffset is %s . current version: %s VS  %s",
                                maxSupportVersionOffset,
                                version,
                                comparedVersion);
                CodeCCUtils.INSTANCE.errorLog(log, msg);
                throw new VersionCompareException(msg);
            }
            if (version.charAt(index) != comparedVersion.charAt(index)) {
                return version.charAt(index) - comparedVersion.charAt(index);
            }
        }
        return 0;
    }

    public static List<String> getProductNames(Map<String, List<CompareLibDto>> localContentDo) {
        return localContentDo.values()
                .stream()
                .flatMap(list -> list.stream().map(CompareLibDto::getProductName))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 比较第一个库版本大于第二个库版本，返回大于0
     *
     * @param libVersion 第一个库版本
     * @param comparedLibVersion 第二个库版本
     * @return 大于0代表第一个库版本大于第二个库版本
     * @throws VersionCompareException 异常版本
     */
    public static int compareLibVersion(String libVersion, String comparedLibVersion) throws VersionCompareException {
        String beforeLibVersion = libVersion;
        String afterLibVersion = comparedLibVersion;
        if (StringUtils.isBlank(beforeLibVersion)) {
            beforeLibVersion = CommonCompareConstants.LIB_VERSION_DRAFT_A;
        }
        if (StringUtils.isBlank(afterLibVersion)) {
            afterLibVersion = CommonCompareConstants.LIB_VERSION_DRAFT_A;
        }
        if (VersionUtils.isLibVersion(beforeLibVersion) && VersionUtils.isLibVersion(afterLibVersion)) {
            beforeLibVersion = beforeLibVersion.trim();
            afterLibVersion = afterLibVersion.trim();
            if (PatternConstants.LIB_VERSION_DRAFT_PATTERN.matcher(beforeLibVersion).find()
                    && PatternConstants.LIB_VERSION_DRAFT_PATTERN.matcher(afterLibVersion).find()) {
                return beforeLibVersion.charAt(CommonCompareConstants.LIB_VER_DRAFT_OFFSET)
                    - afterLibVersion.charAt(CommonCompareConstants.LIB_VER_DRAFT_OFFSET);
            }
            if (PatternConstants.LIB_VERSION_DIGITAL_PATTERN.matcher(beforeLibVersion).find() && PatternConstants.LIB_VERSION_DIGITAL_PATTERN.matcher(
                    afterLibVersion).find()) {
                return Math.subtractExact(Integer.parseInt(beforeLibVersion), Integer.parseInt(afterLibVersion));
            }
            return PatternConstants.LIB_VERSION_DRAFT_PATTERN.matcher(beforeLibVersion).find() ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        }
        throw new VersionCompareException(String.format(Locale.ENGLISH,
                "Lib version info is empty or illegal: %s : %s",
                beforeLibVersion,
                afterLibVersion));
    }

    public static Optional<List<CompareLibDto>> getVersionListByType(
            String type,
            String seriesName,
            List<CompareLibDto> upgradeLibDtos) {
        List<CompareLibDto> versionList = upgradeLibDtos.stream()
                .filter(upgradeDocInfoDto -> isRightVersionByType(upgradeDocInfoDto.getProductVersion(), type))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(versionList)) {
            CodeCCUtils.INSTANCE.warnLog(log,
                    "Prod version not match {0}: {1}. first version: {2}.",
                    type,
                    seriesName,
                    upgradeLibDtos.isEmpty() ? "" : upgradeLibDtos.get(0).getProductVersion());
            return Optional.empty();
        }
        return Optional.of(versionList);
    }

    private static boolean isRightVersionByType(String prodVersion, String type) {
        switch (type) {
            case CommonCompareConstants.VRC_VERSION:
                return VersionUtils.isVrcVersion(prodVersion);
            case CommonCompareConstants.RCL_VERSION:
                return VersionUtils.isRclVersion(prodVersion);
            case CommonCompareConstants.DOT_VERSION:
                return VersionUtils.isDotVersion(prodVersion);
            case CommonCompareConstants.ICS_OTHER_VERSION:
                return VersionUtils.isOtherIcsVersion(prodVersion);
            default:
                CodeCCUtils.INSTANCE.errorLog(log, "IsRightVersionByType input type has error");
        }
        return false;
    }
}
