/*
 * Holds one metadata item: its id, name and parent id. Its setters turn null into "", so the
 * getters never return null.
 */
package com.huawei.support.icscbb.hwics.common.meta.dto;

import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

/**
 * meta_name实体类
 */
public class IcsMetaNameDo extends IcsBaseDo {
    //元数据项ID
    private String metaNameId = "";
    //元数据项名称
    private String metaName = "";

    private String parentId = "";

    public IcsMetaNameDo() {
        // Marks the new item as in use through the bUse flag inherited from IcsBaseDo.
        bUse = true;
    }

    public String getMetaNameId() {
        return metaNameId;
    }

    public void setMetaNameId(String metaNameId) {
        this.metaNameId = metaNameId == null? "" : metaNameId;
    }

    public String getMetaName() {
        return metaName;
    }

    public void setMetaName(String metaName) {
        this.metaName = metaName == null? "" : metaName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId == null? "" : parentId;
    }
}
