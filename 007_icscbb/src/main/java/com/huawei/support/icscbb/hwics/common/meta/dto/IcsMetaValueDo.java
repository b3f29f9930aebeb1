/*
 * Holds one metadata value with its id, text, parent id, owning item id and priority, which is
 * kept as a String. Every field starts as "" and its setter turns null into "", so the getters
 * never return null.
 */
package com.huawei.support.icscbb.hwics.common.meta.dto;

import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

/**
 * MetaValue实体类
 */
public class IcsMetaValueDo extends IcsBaseDo {
    //元数据值id
    private String metaValueId = "";
    //元数据值
    private String metaValue = "";
    //父级id
    private String parentId = "";
    //所属元数据项id
    private String metaNameId = "";
    //优先级
    private String priority = "";

    public IcsMetaValueDo() {
        // New values start in use through the bUse flag inherited from IcsBaseDo.
        bUse = true;
    }

    public String getMetaValueId() {
        return metaValueId;
    }

    public void setMetaValueId(String metaValueId) {
        this.metaValueId = metaValueId == null? "" : metaValueId;
    }

    public String getMetaValue() {
        return metaValue;
    }

    public void setMetaValue(String metaValue) {
        this.metaValue = metaValue == null? "" : metaValue;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId == null? "" : parentId;
    }

    public String getMetaNameId() {
        return metaNameId;
    }

    public void setMetaNameId(String metaNameId) {
        this.metaNameId = metaNameId == null? "" : metaNameId;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority == null? "" : priority;
    }
}
