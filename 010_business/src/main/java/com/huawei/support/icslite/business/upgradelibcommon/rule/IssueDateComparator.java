/*
 * Orders CompareLibDto entries by issue date, latest first, parsing both date strings again with
 * the second-precision formatter on every comparison.
 */
package com.huawei.support.icslite.business.upgradelibcommon.rule;

import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Comparator;

/**
 * 根据IssueDate降序排序
 *
 */
public class IssueDateComparator implements Comparator<CompareLibDto>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(CompareLibDto beforeDocInfoDto, CompareLibDto afterDocInfoDto) {
        // A null or malformed date string makes parse throw, which stops the whole sort instead of
        // counting as equal.
        LocalDateTime beforeTime =
                LocalDateTime.parse(beforeDocInfoDto.getIssueDate(), DateUtils.SECOND_TIME_FORMATTER);
        LocalDateTime afterTime = LocalDateTime.parse(afterDocInfoDto.getIssueDate(), DateUtils.SECOND_TIME_FORMATTER);
        if (beforeTime.isEqual(afterTime)) {
            return 0;
        }
        // The later time returns -1, so it sorts ahead of the earlier one.
        return beforeTime.isAfter(afterTime) ? -1 : 1;
    }
}
