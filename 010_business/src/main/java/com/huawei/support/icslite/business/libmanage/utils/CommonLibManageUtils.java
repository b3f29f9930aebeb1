/*
 * Static helpers for the library management view. They build an HTML navigation tree of products
 * and their versions, and sort library DTO lists by a rule code. They also test a record against
 * search text, a value filter list and an index-status filter. Each filter passes everything when
 * its filter input is empty or blank.
 */
package com.huawei.support.icslite.business.libmanage.utils;

import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.LibCommonDto;
import com.huawei.support.icslite.business.docsort.DocSortStrategyEnum;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * CommonLibManageUtils
 */
public class CommonLibManageUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(CommonLibManageUtils.class);

    /**
     * Index progress strings compared in isContainIndexStatus to pick the index status code.
     */
    private static final String INDEX_PROGRESS_FINISH = "100%";

    private static final String INDEX_PROGRESS_NOT_START = "0%";

    /**
     * Sort rule codes arrive as strings; the map below turns each into a sort strategy, with "0"
     * for the default order.
     */
    private static final String LIB_NAME_ASC_SORT = "1";

    private static final String LIB_NAME_DESC_SORT = "2";

    private static final String PRODUCT_V_ASC_SORT = "3";

    private static final String PRODUCT_V_DESC_SORT = "4";

    private static final String LIB_VERSION_ASC_SORT = "5";

    private static final String LIB_VERSION_DESC_SORT = "6";

    private static final String ISSUE_DATE_ASC_SORT = "7";

    private static final String ISSUE_DATE_DESC_SORT = "8";

    /**
     * 枚举策略
     */
    private static final Map<String, DocSortStrategyEnum> DOC_SORT_STRATEGY_ENUM_MAP = Collections.unmodifiableMap(
        new HashMap<String, DocSortStrategyEnum>() {
            {
                put("0", DocSortStrategyEnum.DEFAULT_SORT);
                put(LIB_NAME_ASC_SORT, DocSortStrategyEnum.LIB_NAME_ASC_SORT);
                put(LIB_NAME_DESC_SORT, DocSortStrategyEnum.LIB_NAME_DESC_SORT);
                put(PRODUCT_V_ASC_SORT, DocSortStrategyEnum.PRODUCT_V_ASC_SORT);
                put(PRODUCT_V_DESC_SORT, DocSortStrategyEnum.PRODUCT_V_DESC_SORT);
                put(LIB_VERSION_ASC_SORT, DocSortStrategyEnum.LIB_VERSION_ASC_SORT);
                put(LIB_VERSION_DESC_SORT, DocSortStrategyEnum.LIB_VERSION_DESC_SORT);
                put(ISSUE_DATE_ASC_SORT, DocSortStrategyEnum.ISSUE_DATE_ASC_SORT);
                put(ISSUE_DATE_DESC_SORT, DocSortStrategyEnum.ISSUE_DATE_DESC_SORT);
            }
        });

    /**
     * 获取现有知识库新版本
     *
     * @param productVoMap
     * @return String
     */
    public static String getLibManageInfo(Map<String, Set<String>> productVoMap) {
        // Resource folder inserted into every icon path, as /icslite/<dir>/index/...
        String imgBaseDir = ConfigServiceHandler.getInstance().get("system.resourcePath");
        StringBuilder resultStrBuilder = new StringBuilder();

        // For each product the output is its product item followed by a hidden div holding its
        // version items. productNameConstruct opens that div and the append after the version loop
        // closes it.
        resultStrBuilder.append("<ul class=\"hdx_rootUL\">");
        // 先产品，然后版本
        productVoMap.forEach((key, value) -> {
            String encodeProductName = productNameConstruct(imgBaseDir, resultStrBuilder, key);
            // Versions sort in reverse string order, not numeric order: {"V2","V10","V3"} comes
            // out as V3, V2, V10.
            value.stream()
                .sorted(Comparator.reverseOrder())
                .forEach(productVer -> prodVerConstruct(imgBaseDir, resultStrBuilder, encodeProductName, productVer));
            resultStrBuilder.append("</div>");
        });
        resultStrBuilder.append("</ul>");

        return resultStrBuilder.toString();
    }

    private static void prodVerConstruct(String imgBaseDir, StringBuilder resultStrBuilder, String encodeProductName,
        String productVer) {
        // The version is HTML-attribute-encoded once and reused for the attribute, the title and
        // the visible link text.
        String encodeProductV = HWEncoder.encodeForHTMLAttribute(productVer);
        resultStrBuilder.append("<li productName=\"")
            .append(encodeProductName)
            .append("\" productVer=\"")
            .append(encodeProductV)
            .append("\"  type='productVersion' >")
            .append(
                "<a class='ics_home_menu_navi_productVer' onclick=\"javascript:icsProductVer(this);\" title=\"")
            .append(encodeProductV)
            .append("\">")
            .append("<img src='/icslite/")
            .append(imgBaseDir)
            .append("/index/icon-enddoc.png' />")
            .append(encodeProductV)
            .append("</a></li>");
    }

    /**
     * Writes the product item and leaves the div open; it returns the encoded name so the caller's
     * version items carry the same productName value.
     */
    private static String productNameConstruct(String imgBaseDir, StringBuilder resultStrBuilder, String key) {
        String encodeProductName = HWEncoder.encodeForHTMLAttribute(key);
        resultStrBuilder.append("<li productName=\"")
            .append(encodeProductName)
            .append("\" type='productName' >")
            .append("<a onclick=\"javascript:icsProduct(this);\" title=\"").append(encodeProductName).append("\">")
            .append("<img src='/icslite/")
            .append(imgBaseDir)
            .append("/index/icon-tree-close.png' />")
            .append(encodeProductName)
            .append("</a></li>");
        resultStrBuilder.append("<div class='ics_home_menu_navi_hide' mystate='hide' >");
        return encodeProductName;
    }

    /**
     * 排序
     *
     * @param libDatalist 知识库信息
     * @param sortRuleType 类型
     */
    public static void libDataSort(List<? extends LibCommonDto> libDatalist, String sortRuleType) {
        // A blank rule becomes "0". Any value other than "0" through "8" finds no map entry, so
        // the next line would call on null and throw a NullPointerException.
        DocSortStrategyEnum docSortStrategyEnum = DOC_SORT_STRATEGY_ENUM_MAP.get(
            StringUtils.defaultIfBlank(sortRuleType, "0"));
        // The strategy's consumer sorts the given list in place; nothing is returned.
        docSortStrategyEnum.getLibDtosSortConsumer().accept(libDatalist);
    }

    /**
     * 过滤
     *
     * @param str, 当前值
     * @param inputKey, 搜索框内容
     * @return boolean
     */
    public static boolean isSonStr(String str, String inputKey) {
        // A blank value or a blank search key counts as a match. Otherwise the key is trimmed and
        // matched case-insensitively, so "NetEngine" with key " engine " returns true.
        if (StringUtils.isBlank(str) || StringUtils.isBlank(inputKey)) {
            return true;
        }
        return StringUtils.containsIgnoreCase(str, StringUtils.trim(inputKey));
    }

    public static boolean isContain(List<String> filterList, String str) {
        // An empty or null filter list accepts everything. A null or blank value is compared as
        // "", so it passes only if the list contains "".
        if (CollectionUtils.isEmpty(filterList)) {
            return true;
        }
        return filterList.contains(StringUtils.defaultIfBlank(str, ""));
    }


    /**
     * 判断索引状态是否符合
     *
     * @param indexStatuses 索引状态
     * @param indexProgress 索引进度
     * @return 是否符合索引状态
     */
    public static boolean isContainIndexStatus(List<String> indexStatuses, String indexProgress) {
        // An empty status filter accepts any progress.
        if (CollectionUtils.isEmpty(indexStatuses)) {
            return true;
        }

        // 索引已完成，则索引状态为2,其他为索引进行中
        if (StringUtils.equals(indexProgress, INDEX_PROGRESS_FINISH)) {
            return indexStatuses.contains("2");
        }

        // 未开始索引，则索引状态为0
        if (StringUtils.equals(indexProgress, INDEX_PROGRESS_NOT_START)) {
            return indexStatuses.contains("0");
        }

        // 索引进行中，则索引状态为1
        return indexStatuses.contains("1");
    }

}
