/*
 * Mutable folder record with Lombok accessors, read from and written to the folder table by the
 * DAO handler.
 */
package com.huawei.support.icslite.virtualfolder.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * The VirtualFolder entity
 */
@Getter
@Setter
public class VirtualFolderDo {
    private int id;
    private String docId;
    private String path;
    private int type;
    private String indexDir;
    private String indexStatus;
    private String indexProcess;
    private String createTime;
}
