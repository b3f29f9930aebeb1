/*
 * Decides whether a local HDX information library may be auto-updated from an online one by
 * comparing their product versions, and picks the highest-versioned ALL-level library of a series.
 * compareProdVersionWithAutoUpgrade checks in order: both names agree on containing GPI, an ALL
 * level on one side is matched by the other, both-ALL passes at once, both-1 goes to the SPC
 * prefix check, and other pairs are compared as VRC or RCL with offsets from the higher-weight
 * HdxAutoUpdate. RCL versions carry a customer-info slice that must match and is cut out before
 * comparing. Rejected pairs raise VersionCompareException.
 */
package com.huawei.support.icslite.business.upgradelibcommon.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgradelibcommon.constant.HdxCompareConstants;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.enums.HdxAutoUpdate;
import com.huawei.support.icslite.business.upgradelibcommon.exception.VersionCompareException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * HDX信息库版本比对工具类
 */
public class HdxLibUpgradeUtils {

    private HdxLibUpgradeUtils(){}

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxLibUpgradeUtils.class);

    private static final String SEPARATOR = " : ";

    private static final int RCL_VERSION_NO_CUSTOMER_INFOS_LENGTH = 10;

    /**
     * indexOf returns this value when the SPC key is absent.
     */
    private static final int LIB_VERSION_NOT_FIND = -1;

    private static final String LIB_VERSION_SPC_KEY = "SPC";

    /**
     * The zero-width lookahead makes find() true wherever GPI occurs in any case, e.g. for
     * "libgpi" or "GPI-x", without consuming characters.
     */
    private static final Pattern LIB_NAME_CONTAIN_GPI_PATTERN = Pattern.compile("(?=(GPI))", Pattern.CASE_INSENSITIVE);

    /**
     * 校验两个rcl版本是否是同一个customerinfos
     *
     * @param version          版本
     * @param comparedVersion  版本
     * @return true: 是   false：否
     */
    private static boolean checkRclVersionCustomerinfos(String version, String comparedVersion) {
        // Blank or non-RCL versions give an empty slice, so two such inputs count as having the
        // same customer info.
        String versionCustomerinfos = getCustomInfoInlVersion(version);
        String comparedVersionCustomerinfos = getCustomInfoInlVersion(comparedVersion);

        return StringUtils.equals(versionCustomerinfos, comparedVersionCustomerinfos);
    }

    /**
     * 获取rcl版本的customerinfos信息
     *
     * @param prodVersion           版本
     * @return                      customerinfos
     */
    public static String getCustomInfoInlVersion(String prodVersion) {
        if (StringUtils.isBlank(prodVersion) || !VersionUtils.isRclVersion(prodVersion)) {
            return StringUtils.EMPTY;
        }
        // The slice runs from CUSTOM_VERSION_START up to, but not including, CUSTOM_VERSION_END.
        return prodVersion.substring(HdxCompareConstants.CUSTOM_VERSION_START, HdxCompareConstants.CUSTOM_VERSION_END);
    }

    /**
     * 获取rcl版本不包含customerinfos部分的版本
     *
     * @param version           版本
     * @return                  非customerinfos的rcl版本
     */
    public static String getPureRclVersion(String version) {
        // Joins the text before the customer-info slice with the text after it, stopping at
        // RCL_EFFECTIVE_VERSION_LENGTH, so characters beyond that length are dropped; non-RCL
        // input gives an empty string.
        if (isRclVersion(version)) {
            // 目的是把-截断，得到需要的字符串
            return version.substring(0, HdxCompareConstants.CUSTOM_VERSION_START)
                + version.substring(HdxCompareConstants.CUSTOM_VERSION_END,
                HdxCompareConstants.RCL_EFFECTIVE_VERSION_LENGTH);
        }
        return StringUtils.EMPTY;
    }

    /**
     * 自定义版本号规则不能保证-前面8位是按照什么规则，有可能是字母也有可能是数字，
     * 所以这里按照从前往后的顺序比大小。
     *
     * @param version               比较版本
     * @param comparedVersion       被比较版本
     * @param maxSupportVersionOffset   满足部分比较的位数
     * @return int
     * @throws VersionCompareException 比较异常
     */
    public static int compareRclVersion(String version, String comparedVersion, int maxSupportVersionOffset)
            throws VersionCompareException {
        CommonLibUpgradeUtils.versionIllegal(version, comparedVersion, VersionUtils.isRclVersion(version),
                VersionUtils.isRclVersion(comparedVersion));

        // 两个版本customerinfos是否相等，不等则抛异常
        boolean isSameCustomerinfos = checkRclVersionCustomerinfos(version, comparedVersion);
        // Versions of different customers are not ordered at all: the mismatch is an error, not a
        // result.
        if (!isSameCustomerinfos) {
            throw new VersionCompareException("customerinfos is not same: " + version + SEPARATOR + comparedVersion);
        }

        // 去掉customerinfos部分
        String versionNoCustomerinfos = getPureRclVersion(version);
        String comparedVersionNoCustomerinfos = getPureRclVersion(comparedVersion);

        // 转大写，规避大小写问题
        String upperVersion = StringUtils.upperCase(versionNoCustomerinfos);
        String upperComparedVersion = StringUtils.upperCase(comparedVersionNoCustomerinfos);

        // The final ordering comes from commonCompareVersion, given the offset from the caller and
        // the fixed length of the RCL text without customer info.
        return CommonLibUpgradeUtils.commonCompareVersion(upperVersion, upperComparedVersion,
                maxSupportVersionOffset, RCL_VERSION_NO_CUSTOMER_INFOS_LENGTH);
    }

    /**
     * 自定义版本号规则不能保证-前面8位是按照什么规则，有可能是字母也有可能是数字，
     * 所以这里按照从前往后的顺序比大小。
     *
     * @param version               比较版本
     * @param comparedVersion       被比较版本
     * @return int
     * @throws VersionCompareException 比较异常
     */
    public static int compareRclVersion(String version, String comparedVersion)
            throws VersionCompareException {
        // Supplies Integer.MIN_VALUE as the offset when the caller gives none.
        return compareRclVersion(version, comparedVersion, Integer.MIN_VALUE);
    }

    /**
     * compareSpcVersion
     * 比较SPC之前的主版本是否一致，不一致则抛异常
     *
     * @param version               比较版本
     * @param comparedVersion       被比较版本
     * @return int
     * @throws VersionCompareException 比较异常
     */
    public static int compareSpcVersion(String version, String comparedVersion) throws VersionCompareException {
        // Either blank argument is rejected before any indexing.
        if (StringUtils.isAnyBlank(version, comparedVersion)) {
            throw new VersionCompareException("Illegal parameter");
        }
        // The SPC position is searched case-sensitively in the raw first argument and is used as
        // the prefix length even after both strings are reduced below; without SPC the whole first
        // string is used. Example: for V100R001C00SPC200 the index is 11, so the loop checks
        // positions 0 to 10.
        int spcIndex = version.indexOf(LIB_VERSION_SPC_KEY);
        spcIndex = spcIndex == LIB_VERSION_NOT_FIND ? version.length() : spcIndex;
        // 如果两个都是VRC版本
        String upperVersion = version;
        String upperComparedVersion = comparedVersion;
        // Only when both are VRC are they upper-cased and reduced to their real VRC part;
        // otherwise the raw strings are compared, case included.
        if (VersionUtils.isVrcVersion(version) && VersionUtils.isVrcVersion(comparedVersion)) {
            // 转大写，规避大小写问题
            upperVersion = StringUtils.upperCase(version);
            upperComparedVersion = StringUtils.upperCase(comparedVersion);

            // 截取出真实的VRC版本
            upperVersion = CommonLibUpgradeUtils.getRealVrcVersion(upperVersion);
            upperComparedVersion = CommonLibUpgradeUtils.getRealVrcVersion(upperComparedVersion);
        }

        // Positions past the end of the compared version are skipped, so a shorter compared
        // version matches on its prefix alone; the first differing character throws.
        for (int i = 0; i < spcIndex; i++) {
            if (i < upperComparedVersion.length() && upperVersion.charAt(i) != upperComparedVersion.charAt(i)) {
                throw new VersionCompareException("in compareSpcVersion; main version not same");
            }
        }

        // Returns only 0: a mismatch never yields an ordering, only the exception.
        return 0;
    }

    /**
     * 判断信息库<prodVersion>字段是否满足自动更新的版本要求
     * 需要考虑vrc、rcl，自动更新时，需要考虑对方升级时的更新级别。
     * 自动更新级别为1的信息库以SPC前字段作为更新依据。
     *
     * @param localLib                       本地库
     * @param onlineLib                      在线库
     * @return int 比较结果
     * @throws VersionCompareException 比较异常
     */
    public static int compareProdVersionWithAutoUpgrade(CompareLibDto localLib, CompareLibDto onlineLib)
            throws VersionCompareException {
        // 校验libName是否都包含或都不包含GPI标志
        libNameContainGpi(localLib, onlineLib);

        // 拿到ProdVersion相关属性逐个判断
        String localLibAutoUpdateFromMe = localLib.getAutoUpdateFromMe();
        String onlineLibAutoUpdateToMe = onlineLib.getAutoUpdateToMe();
        // 如果autoUpdateFromMe和autoUpdateToMe是一方为ALL，另一方不为ALL，此时需要抛异常
        prodVerOneIsAllButOtherNot(localLibAutoUpdateFromMe, onlineLibAutoUpdateToMe);

        // 拿到prodVersion用于比较
        String localLibProductVersion = localLib.getProductVersion();
        String onlineLibProductVersion = onlineLib.getProductVersion();
        // 本地库的autoUpdateFromMe和在线库的autoUpdateToMe都是"ALL"，返回满足
        if (StringUtils.equalsIgnoreCase(localLibAutoUpdateFromMe, HdxAutoUpdate.AUTO_UPDATE_ALL.getLevel())
            && StringUtils.equalsIgnoreCase(onlineLibAutoUpdateToMe, HdxAutoUpdate.AUTO_UPDATE_ALL.getLevel())) {
            // Both ALL, in any case, passes without looking at the product versions.
            return 0;
        }

        // 两者都是"1"时，调用compareSpcVersion，版本比对是否兼容
        if (StringUtils.equalsIgnoreCase(localLibAutoUpdateFromMe, HdxAutoUpdate.AUTO_UPDATE_1.getLevel())
            && StringUtils.equalsIgnoreCase(onlineLibAutoUpdateToMe, HdxAutoUpdate.AUTO_UPDATE_1.getLevel())) {
            // Level 1 on both sides needs only the part before SPC to agree; the result is 0 or an
            // exception.
            return compareSpcVersion(localLibProductVersion, onlineLibProductVersion);
        }

        // Reached for mixed levels, or for two equal levels other than ALL and 1.
        return distinguishProdVerUpdate(localLibAutoUpdateFromMe, onlineLibAutoUpdateToMe, localLibProductVersion,
                onlineLibProductVersion);
    }

    /**
     * Compares two product versions of the same kind using the offset of whichever auto-update
     * level getMaxWeightEnum picks; VRC is tried before RCL, and a mixed pair or any other format
     * throws.
     */
    private static int distinguishProdVerUpdate(String localLibAutoUpdateFromMe, String onlineLibAutoUpdateToMe,
                                                String localLibProductVersion, String onlineLibProductVersion)
            throws VersionCompareException {
        HdxAutoUpdate localLibEnum = HdxAutoUpdate.getMatchedEnum(localLibAutoUpdateFromMe);
        HdxAutoUpdate onlineLibEnum = HdxAutoUpdate.getMatchedEnum(onlineLibAutoUpdateToMe);
        // 找到最高权重的枚举信息，进行相应规则的比较
        HdxAutoUpdate maxWeightEnum = HdxAutoUpdate.getMaxWeightEnum(localLibEnum, onlineLibEnum);

        // VRC系列同时满足，返回VRC系列的比较结果
        if (VersionUtils.isVrcVersion(localLibProductVersion) && VersionUtils.isVrcVersion(onlineLibProductVersion)) {
            return CommonLibUpgradeUtils.compareVrcVersion(localLibProductVersion, onlineLibProductVersion,
                    maxWeightEnum.getVrcOffset());
        } else if (VersionUtils.isRclVersion(localLibProductVersion) && VersionUtils.isRclVersion(onlineLibProductVersion)) {
            // RCL pairs go through compareRclVersion, which also enforces matching customer info.
            return compareRclVersion(localLibProductVersion, onlineLibProductVersion, maxWeightEnum.getRclOffset());
        } else {
            // 此时两个prodVersion不同为一类库，抛出异常
            throw new VersionCompareException("localLib and onlineLib prod version not matched; not all VRC or RCL");
        }
    }

    private static boolean isRclVersion(String version) {
        return VersionUtils.isRclVersion(version);
    }

    /**
     * Throws when either level is ALL and the two differ ignoring case; e.g. ALL with all passes,
     * ALL with 1 throws, and 1 with 2 is left to the later checks.
     */
    private static void prodVerOneIsAllButOtherNot(String localLibAutoUpdateFromMe, String onlineLibAutoUpdateToMe)
            throws VersionCompareException {
        if ((StringUtils.equalsIgnoreCase(localLibAutoUpdateFromMe, HdxAutoUpdate.AUTO_UPDATE_ALL.getLevel())
            || StringUtils.equalsIgnoreCase(onlineLibAutoUpdateToMe, HdxAutoUpdate.AUTO_UPDATE_ALL.getLevel()))
            && !StringUtils.equalsIgnoreCase(localLibAutoUpdateFromMe, onlineLibAutoUpdateToMe)) {
            throw new VersionCompareException("localLib and onlineLib AutoUpdate not matched; One is 'All',one not");
        }
    }

    // 校验两个库名是否同时包含或同时不包含GPI
    private static void libNameContainGpi(CompareLibDto localLib, CompareLibDto onlineLib) throws VersionCompareException {
        String localLibName = localLib.getLibName();
        String onlineLibName = onlineLib.getLibName();
        boolean isGpiInLocalLibName = LIB_NAME_CONTAIN_GPI_PATTERN.matcher(localLibName).find();
        boolean isGpiInOnlineLibName = LIB_NAME_CONTAIN_GPI_PATTERN.matcher(onlineLibName).find();
        // 都有GPI或都没有，符合规则，反之抛异常
        if (!(isGpiInLocalLibName || isGpiInOnlineLibName) || (isGpiInLocalLibName && isGpiInOnlineLibName)) {
            return;
        }
        throw new VersionCompareException("one libName contains '(GPI)',one not");
    }

    /**
     * 筛选自动更新级别为ALL的信息库，返回库版本最高的一个
     *
     * @param seriesName            信息库系列名称
     * @param seriesList            信息库系列集合
     * @return List<CompareLibDto>
     */
    public static List<CompareLibDto> differentAllVersions(String seriesName, List<CompareLibDto> seriesList) {
        // ALL is matched ignoring case here, like the checks above. A null seriesList throws
        // NullPointerException. seriesName is used only in the log message.
        List<CompareLibDto> seriesListFilter = seriesList.stream()
                .filter(upgradeDocInfoDto -> StringUtils.equalsIgnoreCase(upgradeDocInfoDto.getAutoUpdateFromMe(), HdxAutoUpdate.AUTO_UPDATE_ALL.getLevel()))
                .collect(Collectors.toList());
        // No ALL-level entry gives a new empty list rather than null.
        if (CollectionUtils.isEmpty(seriesListFilter)) {
            return new ArrayList<>();
        }
        // Entries with invalid lib versions are dropped, and the comparator swaps its arguments so
        // the highest lib version sorts first.
        List<CompareLibDto> upgradeDocInfoDtos = seriesListFilter.stream()
                .filter(upgradeDocInfoDto -> VersionUtils.isLibVersion(upgradeDocInfoDto.getLibVersion()))
                .sorted((upgradeDocInfoDto1, upgradeDocInfoDto2) -> {
                    // A failed comparison is logged with the series name and treated as equal, so
                    // the sort goes on and that pair keeps no defined order.
                    try {
                        return CommonLibUpgradeUtils.compareLibVersion(upgradeDocInfoDto2.getLibVersion(), upgradeDocInfoDto1.getLibVersion());
                    } catch (VersionCompareException e) {
                        CodeCCUtils.INSTANCE.errorLog(LOG, "DifferentAllVersions compareLibVersion has failed, seriesName is {0}",
                                e,seriesName);
                    }
                    return 0;
                })
                .collect(Collectors.toList());
        // Every ALL-level entry had an invalid lib version.
        if (CollectionUtils.isEmpty(upgradeDocInfoDtos)) {
            return new ArrayList<>();
        }

        // Returns a one-element view of the sorted list holding the highest version; changes
        // through it write into that list.
        return upgradeDocInfoDtos.subList(0, 1);
    }
}
