/*
 * Groups product version strings into three kinds: dotted, VRC and RCL. Each kind carries a type
 * name, an order rank, a VersionUtils matcher and a comparator. The dotted and VRC comparators
 * delegate to the upgrade utilities and turn a VersionCompareException into a logged error and a
 * result of 0. The RCL comparator is a Chinese-locale Collator, so those versions sort by
 * collation order rather than by numeric value.
 */
package com.huawei.support.icslite.business.docsort;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.docsort.constant.LibSortConstants;
import com.huawei.support.icslite.business.upgradelibcommon.exception.VersionCompareException;
import com.huawei.support.icslite.business.upgradelibcommon.util.CommonLibUpgradeUtils;
import com.huawei.support.icslite.business.upgradelibcommon.util.IcsLibUpgradeUtils;
import com.huawei.support.icslite.business.upgradelibcommon.util.VersionUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 产品版本排序枚举
 *
 */
@AllArgsConstructor
@Getter
public enum LibProductVerSortEnum {
    // 小数点版本号
    DOT_VERSION_SORT(LibSortConstants.DOT_VERSION_SORT_ENUM_NAME, LibSortConstants.DOT_VERSION_ORDER,
            VersionUtils::isDotVersion, LibProductVerSortEnum::compareDotVersion),
    // VRC[PCL]产品版本
    VRC_VERSION_SORT(LibSortConstants.VRC_VERSION_SORT_ENUM_NAME, LibSortConstants.VRC_VERSION_ORDER,
            VersionUtils::isVrcVersion, LibProductVerSortEnum::compareVrcVersion),
    // 取的字母顺序
    RCL_VERSION_SORT(LibSortConstants.RCL_VERSION_SORT_ENUM_NAME, LibSortConstants.RCL_VERSION_ORDER,
            VersionUtils::isRclVersion, Collator.getInstance(Locale.CHINA)::compare);

    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibProductVerSortEnum.class);

    /**
     * Holds the matching name string from LibSortConstants, which is identical to the constant's
     * own enum name.
     */
    private final String productVerType;

    /**
     * The ranks are 0, 1 and 2, following the declaration order of the three constants.
     */
    private final int productVerOrder;

    /**
     * Tests whether a version string belongs to this kind. The test is delegated to the
     * VersionUtils method passed in.
     */
    private final Function<String, Boolean> isMatchFunction;

    private final Comparator<String> comparator;

    /**
     * A failed comparison yields 0, so a sort treats the pair as equal instead of aborting.
     */
    private static int compareDotVersion(String version, String comparedVersion) {
        try {
            return IcsLibUpgradeUtils.compareDotVersion(version, comparedVersion);
            // 异常不抛给调用者，记录日志后按相等处理
        } catch (VersionCompareException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "LibProductVerSort compareDotVersion exception", e);
        }
        return 0;
    }

    /**
     * Handles VRC versions in the same way: the exception is logged and the pair then counts as
     * equal.
     */
    private static int compareVrcVersion(String version, String comparedVersion) {
        try {
            return CommonLibUpgradeUtils.compareVrcVersion(version, comparedVersion);
            // 异常不抛给调用者，记录日志后按相等处理
        } catch (VersionCompareException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "LibProductVerSort compareVrcVersion exception", e);
        }
        return 0;
    }
}
