/*
 * Version relation product with an id, related project id, name, version and category; the
 * constructor sets the inherited bUse flag to true.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.dto;

import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import lombok.Getter;
import lombok.Setter;

/**
 * ICS版本关系产品对象
 */
@Getter
@Setter
public class IcsVersionRelationProductDo extends IcsBaseDo {
    private int id;

    /**
     * 关系资料的项目ID
     */
    private String relationProjectid;

    private String name;

    private String version;

    private String category;

    public IcsVersionRelationProductDo() {
        super();
        this.bUse = true;
    }
}
