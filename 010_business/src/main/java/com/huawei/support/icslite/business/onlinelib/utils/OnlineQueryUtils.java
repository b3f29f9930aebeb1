/*
 * Helper methods for online library queries. The suggester runs each local product name through
 * getMaxCommonSubStrLen, keeps only the names with the longest match, and orders them by where the
 * match starts. The class also orders library versions like a comparator, prepares one online
 * library row for page display in place, maps language and domain filter values to a fixed set,
 * and checks library info for required fields. The methods share no state.
 */
package com.huawei.support.icslite.business.onlinelib.utils;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.NetworkInfoDto;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;
import com.huawei.support.icslite.business.onlinelib.constant.OnlineQueryConstants;
import com.huawei.support.icslite.business.onlinelib.dto.LibInfoDto;
import com.huawei.support.icslite.common.resources.utils.LiteCommonUtils;
import com.huawei.support.icslite.common.utils.LibMsgShowUtils;
import com.huawei.wsf.core.HWEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 在线库查询辅助工具类
 */
public class OnlineQueryUtils {
    private OnlineQueryUtils() {
    }

    /**
     * Finds the longest common substring of the two names, ignoring case. Returns the source name
     * unchanged, with the match's start in it and its length; returns empty when either name is
     * blank or nothing matches.
     */
    private static Optional<ProdNamePositionInfo> getMaxCommonSubStrLen(String prodNameInput, String srcProdName) {
        if (StringUtils.isAnyBlank(prodNameInput, srcProdName)) {
            return Optional.empty();
        }

        // 使用动态规划求解最长公共子串
        String prodNameToUpper = prodNameInput.toUpperCase(Locale.ENGLISH);
        // Both names are uppercased with Locale.ENGLISH, so the match ignores case whatever the
        // default locale is.
        String srcProdNameToUpper = srcProdName.toUpperCase(Locale.ENGLISH);

        int max = 0;
        int index = 0;

        int prodNameLen = prodNameToUpper.length();
        int srcProdNameLen = srcProdNameToUpper.length();
        // For the current source character, dp[j] is the length of the common run ending at input
        // position j-1. dp[0] stays 0, so a run can begin at the first input character.
        int[] dp = new int[prodNameLen + 1];
        dp[0] = 0;

        for (int i = 0; i < srcProdNameLen; i++) {
            // 内循环从后向前，避免使用额外的数组。
            for (int j = prodNameLen; j >= 1; j--) {
                // Because j runs downward, dp[j-1] still holds the previous source character's
                // value when it is read here. Example: input "ab", source "xab": at i=1, dp[1]=1;
                // at i=2, dp[2]=dp[1]+1=2, so max=2 and index=2-2+1=1.
                if (srcProdNameToUpper.charAt(i) == prodNameToUpper.charAt(j - 1)) {
                    dp[j] = dp[j - 1] + 1;
                } else {
                    dp[j] = 0;
                }

                // 找出最大子串及其下标
                if (dp[j] > max) {
                    // Only a strictly longer run replaces the best one, so among equal lengths the
                    // run that ends earliest in the source is kept.
                    max = dp[j];
                    // The start of the run in the source name is its end position i, minus its
                    // length, plus one.
                    index = i - max + 1;
                }
            }
        }

        // 没有公共子串时返回空
        if (max == 0) {
            return Optional.empty();
        }

        return Optional.of(new ProdNamePositionInfo(srcProdName, index, max));
    }

    /**
     * Duplicates are judged by product name alone, not by position or length.
     */
    private static boolean isDuplicate(List<ProdNamePositionInfo> prodNamePositionInfos,
        ProdNamePositionInfo prodNamePositionInfo) {
        return prodNamePositionInfos.stream()
            .anyMatch(prodNameInfo -> StringUtils.equals(prodNameInfo.getProductName(),
                prodNamePositionInfo.getProductName()));
    }

    /**
     * 按最长公共子串匹配本地产品名，结果按匹配位置排序
     *
     * @param strProdNameInput 用户输入
     * @param productNames 本地数据库
     * @return 产品名
     */
    public static List<String> getProdNameLocalSuggest(String strProdNameInput, List<String> productNames) {
        // Holds the current best matches. All of them share one maxLength, so the first element
        // stands for the group.
        List<ProdNamePositionInfo> prodNamePositionInfos = new ArrayList<>();
        for (String prodName : productNames) {
            Optional<ProdNamePositionInfo> prodNamePositionInfoOpt = getMaxCommonSubStrLen(strProdNameInput, prodName);
            if (!prodNamePositionInfoOpt.isPresent()) {
                continue;
            }

            ProdNamePositionInfo prodNamePositionInfo = prodNamePositionInfoOpt.get();
            if (CollectionUtils.isEmpty(prodNamePositionInfos)) {
                prodNamePositionInfos.add(prodNamePositionInfo);
                continue;
            }

            ProdNamePositionInfo historyRecord = prodNamePositionInfos.get(0);
            if (prodNamePositionInfo.getMaxLength() < historyRecord.getMaxLength()) {
                continue;
            }

            // A strictly longer match discards all earlier ones; an equal match joins them unless
            // its name is already present. Example: input "ab" with names "xab", "abc", "a" keeps
            // "xab" (start 1) and "abc" (start 0) and skips "a" (length 1).
            if (prodNamePositionInfo.getMaxLength() > historyRecord.getMaxLength()) {
                prodNamePositionInfos.clear();
            }

            if (!isDuplicate(prodNamePositionInfos, prodNamePositionInfo)) {
                prodNamePositionInfos.add(prodNamePositionInfo);
            }
        }

        // Sorts by start position, lowest first. Collections.sort is stable, so names with the
        // same start keep their input order. The example above returns "abc", then "xab".
        Collections.sort(prodNamePositionInfos);
        List<String> productNameList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(prodNamePositionInfos)) {
            prodNamePositionInfos.forEach(prodNamePositionInfo -> {
                productNameList.add(prodNamePositionInfo.getProductName());
            });
        }
        return productNameList;
    }

    /**
     * 接口返回库版本的排序处理
     * 1.Draft库排在其它库之后
     * 2.其它类型的库倒序
     *
     * @param firstLibVersion 第一条版本
     * @param secondLibVersion 第二条版本
     * @return 比较结果
     */
    public static int sortByLibraryVersion(String firstLibVersion, String secondLibVersion) {
        // A blank version is treated as "Draft A", so it sorts among the drafts.
        String libVersionOneTemp = firstLibVersion;
        String libVersionTwoTemp = secondLibVersion;
        if (StringUtils.isBlank(firstLibVersion)) {
            libVersionOneTemp = "Draft A";
        }

        if (StringUtils.isBlank(secondLibVersion)) {
            libVersionTwoTemp = "Draft A";
        }

        // 第二个是Draft库
        if (StringUtils.startsWithIgnoreCase(libVersionTwoTemp, "Draft")
            && !StringUtils.startsWithIgnoreCase(libVersionOneTemp, "Draft")) {
            // A non-draft first argument and a draft second argument put the first one ahead.
            return -1;
        } else if (StringUtils.startsWithIgnoreCase(libVersionOneTemp, "Draft")
            && !StringUtils.startsWithIgnoreCase(libVersionTwoTemp, "Draft")) {// 第一个是Draft库
            return 1;
        } else {// 都是或者都不是
            // The arguments are swapped to give descending, case-insensitive order. The comparison
            // goes character by character, so "V200" comes before "V100" and "V9" comes before
            // "V10".
            return libVersionTwoTemp.compareToIgnoreCase(libVersionOneTemp);
        }
    }

    /**
     * 处理在线库返回数据中的部分字段，只用于查询库的列表数据字段处理上面
     * 对库名称转义，转换库大小，并设置在线版本及本地版本的页面展示信息
     *
     * @param networkInfo     集合单对象
     * @param localVerInfos 本地库信息
     */
    public static void processOneNetworkInfoList(NetworkInfoDto networkInfo, List<LibResponseDto> localVerInfos) {
        // Changes networkInfo in place. A blank library version becomes an empty string in the
        // version text. A blank size counts as 0, and a non-numeric size makes Long.parseLong
        // throw NumberFormatException.
        String libVersion = networkInfo.getLibVersion();
        if (StringUtils.isBlank(libVersion)) {
            libVersion = "";
        }

        // 转义库名称
        String libName = networkInfo.getLibName();
        if (StringUtils.isBlank(libName)) {
            libName = "";
        }
        // The name is stored HTML-encoded, so later readers of networkInfo get the encoded form.
        networkInfo.setLibName(HWEncoder.encodeForHTML(libName));

        // 库大小转化成页面展示的方式
        networkInfo
            .setSize(LiteCommonUtils.fileUnitExchange(Long.parseLong(StringUtils.isBlank(networkInfo.getSize()) ? "0"
                : networkInfo.getSize())));

        // 在线库信息获取处理
        networkInfo.setOnlineVersion(HWEncoder.encodeForHTML(
            LibMsgShowUtils.getPageVersionInformation(networkInfo.getProductVersion(), libVersion,
                LibMsgShowUtils.getFormatIssueDate(networkInfo.getIssueDate()))));

        // 本地库信息获取处理
        // 本地库信息有可能不存在
        if (CollectionUtils.isNotEmpty(localVerInfos)) {
            // Only the first local entry is used. When the list is null or empty, the local
            // version field keeps whatever value it had.
            LibResponseDto libResponseDto = localVerInfos.get(0);
            String localLibVersion = libResponseDto.getLibV();
            if (StringUtils.isBlank(localLibVersion)) {
                localLibVersion = "";
            }

            networkInfo.setLocalVersion(HWEncoder.encodeForHTML(
                LibMsgShowUtils.getPageVersionInformation(libResponseDto.getProductV(), localLibVersion,
                    LibMsgShowUtils.getFormatIssueDate(libResponseDto.getIssueDate()))));
        }
    }

    /**
     * 语言
     *
     * @param lang 语言
     * @return 语言
     */
    public static String getLang(String lang) {
        // Any value other than FILTER_ZH or FILTER_EN becomes FILTER_ALL.
        if (StringUtils.equalsAny(lang, OnlineQueryConstants.FILTER_ZH, OnlineQueryConstants.FILTER_EN)) {
            return lang;
        }

        return OnlineQueryConstants.FILTER_ALL;
    }

    /**
     * 领域
     *
     * @param domainType 领域
     * @return 领域
     */
    public static String getDoMainType(String domainType) {
        // Any value other than the two support constants becomes FILTER_ALL.
        if (StringUtils.equalsAny(domainType, OnlineQueryConstants.FILTER_SUPPORTE,
            OnlineQueryConstants.FILTER_SUPPORT)) {
            return domainType;
        }

        return OnlineQueryConstants.FILTER_ALL;
    }

    /**
     * 判断库信息是否缺少必要字段
     *
     * @param libInfoDto 库信息
     * @return 缺少必要字段时返回true
     */
    public static boolean isErrorLibInfoDto(LibInfoDto libInfoDto) {
        // libInfoDto must not be null. An HDX entry is checked only for libId and libType, and other
        // entries for product name, version and issue date.
        String type = libInfoDto.getType();
        // A blank type fails the check before any other field is looked at.
        if (StringUtils.isBlank(type)) {
            return true;
        }

        // hdx情况处理
        if (StringUtils.equals(type, "HDX")) {
            return StringUtils.isAnyBlank(libInfoDto.getLibId(), libInfoDto.getLibType());
        }

        // 非hdx情况
        return StringUtils.isAnyBlank(libInfoDto.getProductName(), libInfoDto.getProductVersion(),
            libInfoDto.getIssueDate());
    }

    /**
     * Holds one candidate's match. compareTo, equals and hashCode all use startIndex alone, so two
     * different products matched at the same position compare and test as equal.
     */
    static class ProdNamePositionInfo implements Comparable<ProdNamePositionInfo> {
        String productName;
        int startIndex;
        int maxLength;

        ProdNamePositionInfo(String productName, int startIndex, int maxLength) {
            this.productName = productName;
            this.startIndex = startIndex;
            this.maxLength = maxLength;
        }

        public String getProductName() {
            return productName;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getMaxLength() {
            return maxLength;
        }

        @Override
        public int compareTo(ProdNamePositionInfo prodNamePositionInfo) {
            return Integer.compare(this.getStartIndex(), prodNamePositionInfo.getStartIndex());
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(startIndex);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (!(obj instanceof ProdNamePositionInfo)) {
                return false;
            }

            ProdNamePositionInfo other = (ProdNamePositionInfo) obj;
            return this.startIndex == other.startIndex;
        }
    }
}
