/*
 * Holds one page of search results of type E, along with page info and index-task status, queue
 * and progress fields.
 */
package com.huawei.support.icslite.business.search.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SearchResultDto<E> {
    /**
     * The list is initialised here, so Lombok adds no setter and leaves it out of the all-args
     * constructor. Results are added only through addResult.
     */
    private final List<E> resultSet = new ArrayList<>();

    private PageInfoDto pageInfo;

    private String indexTaskStatus;

    private int queueLocation;

    private double progress;

    public SearchResultDto(PageInfoDto pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void addResult(E result) {
        this.resultSet.add(result);
    }
}
