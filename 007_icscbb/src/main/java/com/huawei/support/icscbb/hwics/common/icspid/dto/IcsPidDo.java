/*
 * Holds one pid entry, with its properties, tags and relations kept as JSON text rather than as
 * objects. The defaults "{}" and "[]" keep fields that were never set valid JSON. The constructor
 * sets the inherited bUse flag to true.
 */
package com.huawei.support.icscbb.hwics.common.icspid.dto;

import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

public class IcsPidDo extends IcsBaseDo {
    /**
     * Numeric row id, separate from the pidId string.
     */
    private int id;
    private String pidId = "";
    private String pidName = "";
    private String propertysJson = "{}";
    private String tagsJson = "{}";
    private String tagsValueid = "[]";
    private String tagsMetanameid = "[]";
    private String relationsJson = "[]";

    public IcsPidDo() {
        super();
        // Every new record starts with bUse true; the flag is declared in IcsBaseDo.
        this.bUse = true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPidId() {
        return pidId;
    }

    public void setPidId(String pidId) {
        this.pidId = pidId;
    }

    public String getPidName() {
        return pidName;
    }

    public void setPidName(String pidName) {
        // Null is ignored, keeping the previous name (empty by default); the other setters store
        // null as given.
        if(pidName == null) {
            return;
        }
        this.pidName = pidName;
    }

    public String getPropertysJson() {
        return propertysJson;
    }

    public void setPropertysJson(String propertysJson) {
        this.propertysJson = propertysJson;
    }

    public String getTagsJson() {
        return tagsJson;
    }

    public void setTagsJson(String tagsJson) {
        this.tagsJson = tagsJson;
    }

    public String getTagsValueid() {
        return tagsValueid;
    }

    public void setTagsValueid(String tagsValueid) {
        this.tagsValueid = tagsValueid;
    }

    public String getTagsMetanameid() {
        return tagsMetanameid;
    }

    public void setTagsMetanameid(String tagsMetanameid) {
        this.tagsMetanameid = tagsMetanameid;
    }

    public String getRelationsJson() {
        return relationsJson;
    }

    public void setRelationsJson(String relationsJson) {
        this.relationsJson = relationsJson;
    }
}
