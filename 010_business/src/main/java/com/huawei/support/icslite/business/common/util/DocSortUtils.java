/*
 * Builds comparators for sorting library document lists by name, product version, library version
 * and issue date, each in ascending and descending form. Each descending comparison reuses the
 * ascending one with its arguments swapped, or reverses it for library versions. getSortConsumer
 * chains any of these into one comparator and returns a consumer that sorts a list in place. Text
 * comparisons treat null as an empty string and use a Chinese-locale collator, while product
 * versions are first grouped by the version type matched in LibProductVerSortEnum.
 */
package com.huawei.support.icslite.business.common.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.LibCommonDto;
import com.huawei.support.icslite.business.docsort.LibProductVerSortEnum;
import com.huawei.support.icslite.business.docsort.constant.LibSortConstants;
import com.huawei.support.icslite.business.upgradelibcommon.exception.VersionCompareException;
import com.huawei.support.icslite.business.upgradelibcommon.util.CommonLibUpgradeUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * 文档列表排序：库名称、产品版本、库版本、发布日期的升降序比较
 *
 */
public class DocSortUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DocSortUtils.class);

    private DocSortUtils() {
    }

    /**
     * 按比较器的先后顺序排序：前一个比较相等时才用后一个
     *
     * @param comparators 比较器
     * @return 对列表原地排序的consumer
     */
    @SafeVarargs
    public static Consumer<List<? extends LibCommonDto>> getSortConsumer(Comparator<LibCommonDto>... comparators) {
        // Comparators are joined left to right with thenComparing, so a later one only breaks ties
        // left by all earlier ones; with no comparators the fallback treats every pair as equal
        // and, since List.sort is stable, the order stays unchanged.
        Comparator<LibCommonDto> chain = Arrays.stream(comparators)
            .reduce(Comparator::thenComparing)
            .orElse((left, right) -> 0);
        return libDtos -> {
            // A null list is ignored rather than raising an exception.
            if (libDtos != null) {
                libDtos.sort(chain);
            }
        };
    }

    public static int ascCompareLibName(LibCommonDto left, LibCommonDto right) {
        return compareText(left.getLibName(), right.getLibName());
    }

    public static int descCompareLibName(LibCommonDto left, LibCommonDto right) {
        return ascCompareLibName(right, left);
    }

    public static int ascCompareProductV(LibCommonDto left, LibCommonDto right) {
        return compareProductVersion(left.getProductV(), right.getProductV());
    }

    public static int descCompareProductV(LibCommonDto left, LibCommonDto right) {
        return ascCompareProductV(right, left);
    }

    public static int ascCompareIssueDate(LibCommonDto left, LibCommonDto right) {
        // Issue dates compare as plain strings, which matches chronological order only when they
        // share a fixed-width, year-first format; a missing date becomes empty and sorts before
        // every other date in ascending order.
        return StringUtils.defaultString(left.getIssueDate()).compareTo(StringUtils.defaultString(right.getIssueDate()));
    }

    public static int descCompareIssueDate(LibCommonDto left, LibCommonDto right) {
        return ascCompareIssueDate(right, left);
    }

    public static Comparator<LibCommonDto> ascCompareLibVersion() {
        return new DescLibVersionComparator().reversed();
    }

    public static Comparator<LibCommonDto> descCompareLibVersion() {
        return new DescLibVersionComparator();
    }

    /**
     * 产品版本比较：先按版本类型（小数点、VRC、RCL、其他）排，同类型内按该类型的规则比较
     *
     * @param version 版本
     * @param comparedVersion 被比较的版本
     * @return 比较结果
     */
    public static int compareProductVersion(String version, String comparedVersion) {
        String left = StringUtils.defaultString(version);
        String right = StringUtils.defaultString(comparedVersion);
        Optional<LibProductVerSortEnum> leftType = getVersionType(left);
        Optional<LibProductVerSortEnum> rightType = getVersionType(right);
        int leftOrder = leftType.map(LibProductVerSortEnum::getProductVerOrder).orElse(LibSortConstants.OTHER_VERSION_ORDER);
        int rightOrder = rightType.map(LibProductVerSortEnum::getProductVerOrder).orElse(LibSortConstants.OTHER_VERSION_ORDER);
        // Different version types never reach a content comparison: the lower order number sorts
        // first whatever the version text.
        if (leftOrder != rightOrder) {
            return Integer.compare(leftOrder, rightOrder);
        }
        // With equal orders the left side's type supplies the comparator; versions matching no
        // type fall through to collator comparison.
        if (leftType.isPresent()) {
            return leftType.get().getComparator().compare(left, right);
        }
        return compareText(left, right);
    }

    private static Optional<LibProductVerSortEnum> getVersionType(String version) {
        // Enum constants are tested in declaration order and the first whose match function
        // returns TRUE wins, so a version matching several types takes the earliest; a null result
        // from the function counts as no match.
        return Arrays.stream(LibProductVerSortEnum.values())
            .filter(sortEnum -> Boolean.TRUE.equals(sortEnum.getIsMatchFunction().apply(version)))
            .findFirst();
    }

    private static int compareText(String text, String comparedText) {
        return Collator.getInstance(Locale.CHINA).compare(StringUtils.defaultString(text),
            StringUtils.defaultString(comparedText));
    }

    /**
     * 库版本降序：数字版本高于草稿版本，无法识别的版本按文本比较
     */
    public static class DescLibVersionComparator implements Comparator<LibCommonDto>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(LibCommonDto left, LibCommonDto right) {
            try {
                // The right version is passed first to yield descending order, and signum limits
                // the result to -1, 0 or 1.
                return Integer.signum(CommonLibUpgradeUtils.compareLibVersion(right.getLibV(), left.getLibV()));
            } catch (VersionCompareException e) {
                CodeCCUtils.INSTANCE.debugLog(LOG, "compare lib version as text: {0}", e.getMessage());
                // If either version cannot be compared as a library version, the pair is compared
                // as collated text, still right before left.
                return compareText(right.getLibV(), left.getLibV());
            }
        }
    }
}
