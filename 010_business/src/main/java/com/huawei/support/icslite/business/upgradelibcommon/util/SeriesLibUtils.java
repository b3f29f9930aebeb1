/*
 * Groups HDX or ICS library records, local or online, into series keyed by strings built from
 * their fields. HDX grouping drops SP and EXT library types; local records also need both
 * auto-update levels set, a from-level other than 0 and a libId, which is added to the key;
 * records with a blank key are skipped. ICS grouping drops local records of the unique upgrade
 * type and records with a non-blank invalid lib version, and builds the key from libId or libName,
 * with a variant when productName is neither VRC nor dot format.
 */
package com.huawei.support.icslite.business.upgradelibcommon.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgradelibcommon.constant.HdxCompareConstants;
import com.huawei.support.icslite.business.upgradelibcommon.constant.IcsCompareConstants;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.enums.HdxAutoUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 按信息库系列进行分组
 */
public class SeriesLibUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(SeriesLibUtils.class);

    /**
     * HDX类型按照信息库系列进行分组
     *
     * @param hdxLocalDtos              待组件集合
     * @param isLocal                   是否为本地库,否为在线库
     * @return Map<String, List < CompareLibDto>>分组后Map集合
     */
    public static Map<String, List<CompareLibDto>> serialHdxString(List<CompareLibDto> hdxLocalDtos, boolean isLocal) {
        // Null or empty input returns Collections.emptyMap(), which cannot be modified, unlike the
        // HashMap returned otherwise.
        if (CollectionUtils.isEmpty(hdxLocalDtos)) {
            CodeCCUtils.INSTANCE.warnLog(log, "LocalDocDos is empty");
            return Collections.emptyMap();
        }

        // 分组输出结果
        Map<String, List<CompareLibDto>> classifiedHdxContentMap = new HashMap<>();

        // 分组key,拼接规则:HDX + ProductName + Lang + customerinfos + CustomerName + (本地库时为HDXLIBID + LibId)
        hdxLocalDtos.stream()
                // 过滤掉库类型为1或2的信息库
                .filter(localDocDo -> !StringUtils.equalsAny(localDocDo.getHdxLibType(),
                    HdxCompareConstants.LIB_TYPE_SP, HdxCompareConstants.LIB_TYPE_EXT))
                .forEach(localDocDo -> {
                    // 根据不同参数拿到key值
                    String key = getSerialLibKey(isLocal, localDocDo);

                    // key为空则不参与分组
                    if (StringUtils.isBlank(key)) {
                        // This return only skips the current record inside forEach.
                        return;
                    }

                    // Records sharing a key are kept in input order within the list.
                    classifiedHdxContentMap.computeIfAbsent(key, value -> new ArrayList<>()).add(localDocDo);
                });
        return classifiedHdxContentMap;
    }

    // 获取key值
    private static String getSerialLibKey(boolean isLocal, CompareLibDto localDocDo) {
        // Online records keep this empty, so online records with different libIds but equal other
        // fields share a group.
        String keyLibId = StringUtils.EMPTY;
        if (isLocal) {
            // Local records without both levels, or with from-level 0 compared case-sensitively,
            // are left out of grouping.
            if (StringUtils.isAnyBlank(localDocDo.getAutoUpdateFromMe(), localDocDo.getAutoUpdateToMe())
                    || StringUtils.equals(localDocDo.getAutoUpdateFromMe(), HdxAutoUpdate.AUTO_UPDATE_0.getLevel())) {
                return StringUtils.EMPTY;
            }

            if (StringUtils.isBlank(localDocDo.getLibId())) {
                return StringUtils.EMPTY;
            }

            keyLibId = "HDXLIBID" + StringUtils.trim(localDocDo.getLibId());
        }

        // Non-RCL product versions contribute nothing here.
        String customInfoInlVersion = HdxLibUpgradeUtils.getCustomInfoInlVersion(localDocDo.getProductVersion()).trim();

        // Fields are concatenated without separators and the HDX prefix keeps the key non-blank,
        // so online records are never skipped; e.g. productName P, lang en, a non-RCL version,
        // empty customerName and local libId " 7 " give HDXPenHDXLIBID7.
        return "HDX" + StringUtils.trimToEmpty(localDocDo.getProductName())
                + StringUtils.trimToEmpty(localDocDo.getLang())
                + customInfoInlVersion
                + StringUtils.trimToEmpty(localDocDo.getCustomerName())
                + keyLibId;
    }

    /**
     * ICS类型按照信息库系列进行分组
     * 分组key值列表
     * 无LibId时: ProductName + LibName + Lang (其他版本再追加ProductName)
     * 有LibId时: LIBID + LibId + Lang + ProductName (其他版本再追加ProductName)
     *
     * @param icsLocalDtos 待分组集合
     * @param isLocal      是否为本地库,否为在线库
     * @return Map < String, List < CompareLibDto>>分组后Map集合
     */
    public static Map<String, List<CompareLibDto>> serialIcsString(List<CompareLibDto> icsLocalDtos, boolean isLocal) {
        // Null or empty input returns an unmodifiable empty map.
        if (CollectionUtils.isEmpty(icsLocalDtos)) {
            CodeCCUtils.INSTANCE.warnLog(log, "LocalDocDos is empty");
            return Collections.emptyMap();
        }
        Map<String, List<CompareLibDto>> map =  icsLocalDtos.stream()
            // 本地库中升级类型为0的过滤掉
            .filter(upgradeDocInfoDto -> {
                // Online lists keep every upgrade type.
                return !isLocal || !StringUtils.equals(upgradeDocInfoDto.getUpgradeType(),
                    IcsCompareConstants.UPGRADE_TYPE_UNIQUE);
            })
            // 非法版本过滤掉
            .filter(upgradeDocInfoDto -> {
                String libVersion = upgradeDocInfoDto.getLibVersion();
                // A blank lib version is kept; only a non-blank invalid one is dropped.
                return StringUtils.isBlank(libVersion) || VersionUtils.isLibVersion(libVersion);
            }).collect(Collectors.groupingBy(SeriesLibUtils::icsFetchGroupKey));
        return map;
    }

    /**
     * Keys are plain string concatenations, so a null field appears as the text null and never
     * makes the key null.
     */
    private static String icsFetchGroupKey(CompareLibDto icsLocalDto) {
        String productName = icsLocalDto.getProductName();
        // vrc版本或者Dot版本是一种分组规则，其他是另一种
        if (VersionUtils.isVrcVersion(productName) || VersionUtils.isDotVersion(productName)) {
            return fetchGroupKey(icsLocalDto);
        }
        return icsOtherVersionFetchGroupKey(icsLocalDto);
    }

    private static String fetchGroupKey(CompareLibDto icsLocalDto) {
        if (StringUtils.isBlank(icsLocalDto.getLibId())) {
            return icsLocalDto.getProductName() + icsLocalDto.getLibName() + icsLocalDto.getLang();
        }
        return "LIBID" + icsLocalDto.getLibId() + icsLocalDto.getLang() + icsLocalDto.getProductName();
    }

    private static String icsOtherVersionFetchGroupKey(CompareLibDto icsLocalDto) {
        // 其他库版本的分组规则
        if (StringUtils.isBlank(icsLocalDto.getLibId())) {
            // ProductName is appended a second time, so productName P, libName L, lang en and no
            // libId give PLenP here where the VRC and dot rule would give PLen, keeping these
            // groups apart.
            return icsLocalDto.getProductName() + icsLocalDto.getLibName() + icsLocalDto.getLang() + icsLocalDto.getProductName();
        }
        return "LIBID" + icsLocalDto.getLibId() + icsLocalDto.getLang() + icsLocalDto.getProductName() + icsLocalDto.getProductName();
    }
}
