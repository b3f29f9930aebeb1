/*
 * Mutable data holder pairing a document navigation's name and id with its list of tree nodes for
 * the comparison view.
 */
package com.huawei.support.icslite.business.libcompare.dto;

import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 对比导航中的一个文档导航及其目录树
 */
@Getter
@Setter
public class LibCompareDocnavDto {
    private String name;

    private String docNaviId;

    private List<IcsDocnavTreeDto> icsDocnavTreeDtoList;
}
