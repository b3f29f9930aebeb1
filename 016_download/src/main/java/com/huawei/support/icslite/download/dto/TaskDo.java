/*
 * Mutable Lombok bean describing one download task: source URL, target directories, sizes, status,
 * timings, error details and patch-related document ids. Instances sort newest first by creation
 * time, while equality stays object identity.
 */
package com.huawei.support.icslite.download.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TaskDo implements Comparable<TaskDo> {
    /**
     * 任务id
     */
    private String taskId;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件所属品类
     */
    private String category;

    /**
     * 下载地址
     */
    private String downloadUrl;

    /**
     * 下载目录
     */
    private String downloadDir;

    /**
     * 下载原始目录
     */
    private String originalDownloadDir;

    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 文件大小
     */
    private long fileSize;

    /**
     * 下载大小
     */
    private long downloadSize;

    /**
     * 当前状态(等待、暂停、下载中、失败、成功)
     */
    private String currentStatus;

    /**
     * 任务开始时间
     */
    private long taskBeginTime;

    /**
     * 任务结束时间
     */
    private long taskEndTime;

    /**
     * 耗时
     */
    private long spendTime;

    /**
     * 操作时间
     */
    private long operateTime;

    /**
     * 浏览地址
     */
    private String browseUrl;

    /**
     * 错误码
     */
    private String errorCode;

    /**
     * 错误描述
     */
    private String errorMsg;

    /**
     * 是否使用默认名称
     * 0：取自下载地址
     * 1：默认
     */
    private String isDefaultName;

    /**
     * 软件类型
     * HUPGRADE--升级软件
     * GUST--补丁修复工具
     * HDT--拨测工具
     * PAD--工具
     * FUSION --FusionCompute
     */
    private String taskType;

    /**
     * 相对路径，006/006/888888/xxx.xxx
     */
    private String relativePath;

    /**
     * 文件状态
     * 1-已下载
     * 0-未下载
     */
    private String loadingStatus;

    /**
     * 新建任务时，伴生的docId,主要用于下载过程中重命名操作(hotPatch)
     */
    private String docId;

    /**
     * 根据docId下载失败，转为下载oldDocID
     * 补丁
     */
    private String oldDocId;

    /**
     * 需要解压时，补丁包可能解压成 xxx.zip 和 xxx.pat；需要取 xxx.pat
     */
    private String unZipFilePath;

    /**
     * Reverses the natural order of createTime so sorting puts the newest tasks first: with this
     * at 200 and the other at 100, Long.compare(100, 200) gives -1, placing this task first.
     */
    @Override
    public int compareTo(TaskDo taskDo) {
        return Long.compare(taskDo.getCreateTime(), this.getCreateTime());
    }

    /**
     * Delegates to Object, so two distinct instances with identical field values, including
     * taskId, are not equal.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * Identity-based hash that matches equals, so hash sets and maps key tasks by instance rather
     * than by taskId.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
