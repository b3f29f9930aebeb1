/*
 * Holds one directed relation from a start item and value to an end item and value, together with
 * a relation type, all as Strings. Unlike the other metadata classes, its setters store null as
 * given, and no constructor sets the inherited bUse.
 */
package com.huawei.support.icscbb.hwics.common.meta.dto;

import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

/**
 * IcsMetaValueRelation实体类
 */
public class IcsMetaValueRelationDo extends IcsBaseDo {
    //起点元数据项id
    private String startMetaNameId = "";
    //起点元数据值id
    private String startMetaValueId ="";
    //终点元数据项id
    private String endMetaNameId = "";
    //终点元数据值id
    private String endMetaValueId = "";
    //关系类型
    private String relationType = "";

    public String getStartMetaNameId() {
        return startMetaNameId;
    }

    public void setStartMetaNameId(String startMetaNameId) {
        // No null check here, so a null from the parser is stored and returned as null.
        this.startMetaNameId = startMetaNameId;
    }

    public String getStartMetaValueId() {
        return startMetaValueId;
    }

    public void setStartMetaValueId(String startMetaValueId) {
        this.startMetaValueId = startMetaValueId;
    }

    public String getEndMetaNameId() {
        return endMetaNameId;
    }

    public void setEndMetaNameId(String endMetaNameId) {
        this.endMetaNameId = endMetaNameId;
    }

    public String getEndMetaValueId() {
        return endMetaValueId;
    }

    public void setEndMetaValueId(String endMetaValueId) {
        this.endMetaValueId = endMetaValueId;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }
}
