/*
 * Carries one download task's state, sizes, timings, paths and links for display, with Lombok
 * generating most accessors. The path, link and id fields that lack a Lombok setter go through
 * hand-written setters that HTML-attribute-encode the value with HWEncoder, so their getters
 * return the encoded form rather than the raw text. Input that StringUtils.isNotBlank rejects is
 * stored as an empty string, except for fileName, whose setter then leaves the previous value
 * untouched.
 */
package com.huawei.support.icslite.business.downloadmanage.dto;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.wsf.core.HWEncoder;

import lombok.Getter;
import lombok.Setter;

/**
 * 下载记录结果展示类
 *
 */
public class DownloadResponseDto {

    /**
     * 下载任务id
     */
    @Getter
    @Setter
    private String taskId;

    /**
     * 下载文件大小
     */
    @Getter
    @Setter
    private long fileSize;

    /**
     * 当前下载完成量，单位为Byte
     */
    @Getter
    @Setter
    private long downloadSize;

    /**
     * 文件名
     */
    @Getter
    private String fileName;

    /**
     * 存放目录，通过转义进行编码
     */
    @Getter
    private String downloadDir;

    /**
     * 当前状态 waiting等待下载 downloading下载中 decompress解压  pause暂停下载 finish下载完成 cancel下载取消 fail下载失败 cdown下载链接过期
     */
    @Getter
    @Setter
    private String currentStatus;

    /**
     * 下一个状态
     */
    @Getter
    @Setter
    private String nextStatus;

    /**
     * 上一个状态
     */
    @Getter
    @Setter
    private String lastStatus;

    /**
     * 下载错误返回码ID
     */
    @Getter
    @Setter
    private String errorCode;

    /**
     * 下载错误返回码信息
     */
    @Getter
    @Setter
    private String errorMsg;

    /**
     * 下载链接
     */
    @Getter
    @Setter
    private String downloadUrl;

    /**
     * 任务创建时间
     */
    @Getter
    @Setter
    private long createTime;

    /**
     * 任务开始时间
     */
    @Getter
    @Setter
    private long taskBeginTime;

    /**
     * 任务结束时间
     */
    @Getter
    @Setter
    private long taskEndTime;

    /**
     * 任务耗时时间
     */
    @Getter
    @Setter
    private long spendTime;

    /**
     * 模块类型
     */
    @Getter
    @Setter
    private String category;

    /**
     * 任务相对路径
     */
    @Getter
    private String relativePath;

    /**
     * docid，老版本
     */
    @Getter
    private String oldDocId;

    /**
     * 链接
     */
    @Getter
    private String browseUrl;

    /**
     * 原始存放目录
     */
    @Getter
    @Setter
    private String originalDownloadDir;

    /**
     * 社区文件docid
     */
    @Getter
    @Setter
    private String docId;

    /**
     * 任务类型 single独立任务 depend依赖任务
     */
    @Getter
    @Setter
    private String taskType;

    /**
     * 平台补丁，代表是否需要经过解压处理
     */
    @Getter
    @Setter
    private String loadingStatus;

    /**
     * 解压路径
     */
    @Getter
    private String unZipFilePath;

    /**
     * 下载速度
     */
    @Getter
    @Setter
    private String speedRate;

    /**
     * 下载文件类型
     */
    @Getter
    @Setter
    private String downloadType;

    /**
     * 签名文件链接
     */
    @Getter
    private String signUrl;

    /**
     * 权限文件链接
     */
    @Getter
    private String permissionUrl;

    /**
     * 预计还需要的时间
     */
    @Getter
    @Setter
    private String remainTime;

    /**
     * Unlike the other encoding setters, this one ignores rejected input instead of replacing it,
     * so a fileName set earlier survives and one never set stays null.
     */
    public void setFileName(String fileName) {
        if (StringUtils.isNotBlank(fileName)) {
            // Double quotes are left as they are; the encoder escapes the raw quote itself.
            this.fileName = HWEncoder.encodeForHTMLAttribute(fileName);
        }
    }

    /**
     * The stored value is encoded, whereas originalDownloadDir has a plain Lombok setter and keeps
     * its input unchanged.
     */
    public void setDownloadDir(String downloadDir) {
        this.downloadDir = getEncodeValue(downloadDir);
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = getEncodeValue(relativePath);
    }

    public void setOldDocId(String oldDocId) {
        this.oldDocId = getEncodeValue(oldDocId);
    }

    public void setBrowseUrl(String browseUrl) {
        this.browseUrl = getEncodeValue(browseUrl);
    }

    public void setUnZipFilePath(String unZipFilePath) {
        this.unZipFilePath = getEncodeValue(unZipFilePath);
    }

    /**
     * Links are encoded as well, so getSignUrl returns the HTML-attribute-escaped form and not the
     * raw URL.
     */
    public void setSignUrl(String signUrl) {
        this.signUrl = getEncodeValue(signUrl);
    }

    public void setPermissionUrl(String permissionUrl) {
        this.permissionUrl = getEncodeValue(permissionUrl);
    }

    /**
     * Shared by the seven path, link and id setters: encodes accepted input for use inside an HTML
     * attribute, and otherwise returns an empty string, so a null passed to these setters is
     * stored as "" and not as null.
     */
    private String getEncodeValue(String inputValue) {
        if (StringUtils.isNotBlank(inputValue)) {
            return HWEncoder.encodeForHTMLAttribute(inputValue);
        }
        // For example, null and "   " both come back as "" without being encoded.
        return "";
    }
}
