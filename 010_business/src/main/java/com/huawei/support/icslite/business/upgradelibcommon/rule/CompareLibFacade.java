/*
 * Sorts lists of CompareLibDto in place, newest first, by chaining three shared comparators so
 * that each later key only breaks ties left by the earlier one: product version, then library
 * version, then issue date. Each public method picks a different chain, and callers reach them
 * through one lazily created instance.
 */
package com.huawei.support.icslite.business.upgradelibcommon.rule;

import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import java.util.Comparator;
import java.util.List;

/**
 * 比较库facade
 *
 */
public class CompareLibFacade {
    private static final Comparator<CompareLibDto> PROD_VERSION_COMPARATOR = new ProdVersionComparator();

    private static final Comparator<CompareLibDto> LIB_VERSION_COMPARATOR = new LibVersionComparator();

    private static final Comparator<CompareLibDto> ISSUE_DATE_COMPARATOR = new IssueDateComparator();

    /**
     * 内部类单例模式
     *
     */
    private static class CompareLibFacadeHolder {
        /**
         * Created on the first getInstance call, because the holder class is only initialized
         * then.
         */
        private static final CompareLibFacade INSTANCE = new CompareLibFacade();
    }

    /**
     * 单例模式
     *
     */
    public static CompareLibFacade getInstance() {
        return CompareLibFacadeHolder.INSTANCE;
    }

    /**
     * 根据LibVersion降序排序
     *
     */
    public void sortLibVersion(List<CompareLibDto> compareLibDtos) {
        compareLibDtos.sort(LIB_VERSION_COMPARATOR);
    }

    /**
     * 根据ProductVersion和LibVersion降序排序
     *
     */
    public void sortVersion(List<CompareLibDto> compareLibDtos) {
        // Product version decides first, and entries with equal product versions are then ordered
        // by library version.
        compareLibDtos.sort(PROD_VERSION_COMPARATOR.thenComparing(LIB_VERSION_COMPARATOR));
    }

    /**
     * 根据ProductVersion，LibVersion和IssueDate降序排序
     *
     */
    public void sortVersionAndDate(List<CompareLibDto> compareLibDtos) {
        compareLibDtos.sort(PROD_VERSION_COMPARATOR.thenComparing(LIB_VERSION_COMPARATOR)
                .thenComparing(ISSUE_DATE_COMPARATOR));
    }

    /**
     * 根据LibVersion和IssueDate降序排序
     *
     */
    public void sortLibVersionAndDate(List<CompareLibDto> compareLibDtos) {
        // Product version plays no part here, and equal library versions fall back to the later
        // issue date.
        compareLibDtos.sort(LIB_VERSION_COMPARATOR.thenComparing(ISSUE_DATE_COMPARATOR));
    }
}
