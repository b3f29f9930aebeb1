/*
 * Describes one virtual folder and the state of its index. Chained setters return this, so the
 * fields can be filled in one expression.
 */
package com.huawei.support.icslite.business.virtualfolder.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class VirtualFolderDto {

    private int id;

    private String docId;

    /**
     * 虚拟文件夹路径
     */
    private String path;

    /**
     * 索引内容类型
     */
    private int type;

    /**
     * 索引目录
     */
    private String indexDir;

    /**
     * 索引状态
     */
    private String indexStatus;

    /**
     * 索引进度
     */
    private String indexProcess;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * Because the field starts with is, Lombok names its getter isExistNavi() and its setter
     * setExistNavi().
     */
    private boolean isExistNavi;

    /**
     * 虚拟文件夹中文件数量
     */
    private int fileNums;
}
