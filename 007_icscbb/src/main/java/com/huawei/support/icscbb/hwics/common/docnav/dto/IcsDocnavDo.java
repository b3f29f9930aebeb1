/*
 * Data record for one navigation definition: id, name, path, filter and relation JSON text, and
 * parsed filter rows as string maps. Strings start empty and lists start empty.
 */
package com.huawei.support.icscbb.hwics.common.docnav.dto;

import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 描述: doNav类Do.
 *
 */
@Getter
@Setter
public class IcsDocnavDo extends IcsBaseDo {
    private String docnavId = "";
    private String docnavName = "";
    private String docnavPath = "";
    private String filterJson = "";
    private String filterRelationsJson = "";
    private List<Map<String, String>> filterRelationsList = new ArrayList<>();
    private List<Map<String, String>> filterList = new ArrayList<>();

    /**
     * New objects start with the inherited bUse flag set to true.
     */
    public IcsDocnavDo() {
        bUse = true;
    }
}
