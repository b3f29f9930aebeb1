/*
 * Lombok record with chainable setters for a downloaded task's verification result, holding
 * original and service SHA-256 values, node and task ids, software type, and report and deletion
 * flags.
 */
package com.huawei.support.icslite.download.dto;

import com.huawei.support.icscbb.util.string.StringUtils;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class VerifyErrorTaskDo {
    private int id;

    private String taskId;

    private String originSoftSha256;

    private String serviceSoftSha256;

    private String originSoftVerifySha256;

    private String serviceSoftVerifySha256;

    /**
     * 节点信息
     */
    private String nid;

    /**
     * 任务id
     */
    private String mid;

    /**
     * 任务结束时间
     */
    private long taskEndTime;

    /**
     * 下载地址
     */
    private String downloadUrl;

    /**
     * 下载路径
     */
    private String downloadPath;

    /**
     * 软件类型
     * PATCH--补丁
     * VSFWARE--OS镜像和roothpm
     */
    private String softType;

    /**
     * 上报状态
     * 0：未知(上报前)
     * 1：成功
     * 2：失败(程序返回失败)
     * 3：失败(网络问题失败)
     */
    private String reportStatus;

    /**
     * 是否删除
     * 0：不删除
     * 1：删除
     */
    private String isDelete;

    /**
     * Returns false if StringUtils.isAnyBlank finds any of the six listed fields blank;
     * originSoftVerifySha256, downloadUrl and downloadPath are not checked.
     */
    public boolean checkAttr() {
        return !StringUtils.isAnyBlank(originSoftSha256, serviceSoftSha256,
                serviceSoftVerifySha256, mid, nid, softType);
    }
}
