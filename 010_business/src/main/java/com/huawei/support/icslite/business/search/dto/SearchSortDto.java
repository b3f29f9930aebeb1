/*
 * Describes a sort type with an id, a name and a nested list of sub-types.
 */
package com.huawei.support.icslite.business.search.dto;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SearchSortDto {
    private String id;

    private String name;

    private List<SearchSortDto> smallTypeList;

    @Override
    public boolean equals(Object target) {
        if (this == target) return true;
        if (target == null || getClass() != target.getClass()) return false;
        SearchSortDto that = (SearchSortDto) target;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
