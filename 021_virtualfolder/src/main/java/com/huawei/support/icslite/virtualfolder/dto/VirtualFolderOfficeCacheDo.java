/*
 * Office cache row; Lombok chained setters return this, e.g. new
 * VirtualFolderOfficeCacheDo().setDocId(d).setStatus(s).
 */
package com.huawei.support.icslite.virtualfolder.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * VF Office缓存 实体
 */
@Data
@Accessors(chain = true)
public class VirtualFolderOfficeCacheDo {
    private int id;
    private String docId;
    private String cacheId;
    private int status;
    private int isCache;
    private int isReminder;
}
