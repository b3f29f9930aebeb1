/*
 * Maps each document sort option to a Consumer that sorts a list of LibCommonDto. Every constant
 * passes four comparison steps to DocSortUtils.getSortConsumer: the chosen key first, followed by
 * the remaining keys as tie-breakers. Callers read the consumer through the Lombok getter and
 * apply it to their list.
 */
package com.huawei.support.icslite.business.docsort;

import com.huawei.support.icslite.business.common.dto.LibCommonDto;
import com.huawei.support.icslite.business.common.util.DocSortUtils;

import java.util.List;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 *  文档排序策略
 *
 */
@Getter
@AllArgsConstructor
public enum DocSortStrategyEnum {
    // 默认排序 库名称升序-产品版本降序-库版本降序-日期降序
    DEFAULT_SORT(DocSortUtils.getSortConsumer(DocSortUtils::ascCompareLibName, DocSortUtils::descCompareProductV,
            new DocSortUtils.DescLibVersionComparator(), DocSortUtils::descCompareIssueDate)),
    /**
     * This differs from DEFAULT_SORT only in the library version step: it uses the
     * descCompareLibVersion() factory instead of constructing a DescLibVersionComparator directly.
     */
    LIB_NAME_ASC_SORT(DocSortUtils.getSortConsumer(DocSortUtils::ascCompareLibName, DocSortUtils::descCompareProductV,
            DocSortUtils.descCompareLibVersion(), DocSortUtils::descCompareIssueDate)),
    /**
     * Only the library name order is reversed here. The tie-breakers stay descending, as in the
     * ascending variant.
     */
    LIB_NAME_DESC_SORT(DocSortUtils.getSortConsumer(DocSortUtils::descCompareLibName, DocSortUtils::descCompareProductV,
            DocSortUtils.descCompareLibVersion(), DocSortUtils::descCompareIssueDate)),
    PRODUCT_V_ASC_SORT(DocSortUtils.getSortConsumer(DocSortUtils::ascCompareProductV, DocSortUtils::descCompareLibName,
            DocSortUtils.descCompareLibVersion(), DocSortUtils::descCompareIssueDate)),
    PRODUCT_V_DESC_SORT(DocSortUtils.getSortConsumer(DocSortUtils::descCompareProductV,
            DocSortUtils::descCompareLibName, DocSortUtils.descCompareLibVersion(), DocSortUtils::descCompareIssueDate)),
    /**
     * When the primary key is not the library name, the name moves to second place and is compared
     * in descending order.
     */
    LIB_VERSION_ASC_SORT(DocSortUtils.getSortConsumer(DocSortUtils.ascCompareLibVersion(),
            DocSortUtils::descCompareLibName, DocSortUtils::descCompareProductV, DocSortUtils::descCompareIssueDate)),
    LIB_VERSION_DESC_SORT(DocSortUtils.getSortConsumer(DocSortUtils.descCompareLibVersion(),
            DocSortUtils::descCompareLibName, DocSortUtils::descCompareProductV, DocSortUtils::descCompareIssueDate)),
    ISSUE_DATE_ASC_SORT(DocSortUtils.getSortConsumer(DocSortUtils::ascCompareIssueDate,
            DocSortUtils::descCompareLibName, DocSortUtils::descCompareProductV, DocSortUtils.descCompareLibVersion())),
    ISSUE_DATE_DESC_SORT(DocSortUtils.getSortConsumer(DocSortUtils::descCompareIssueDate,
            DocSortUtils::descCompareLibName, DocSortUtils::descCompareProductV, DocSortUtils.descCompareLibVersion()));

    /**
     * Each constant holds one Consumer of this type, which is built once when the enum is
     * initialized.
     */
    private final Consumer<List<? extends LibCommonDto>> libDtosSortConsumer;
}
