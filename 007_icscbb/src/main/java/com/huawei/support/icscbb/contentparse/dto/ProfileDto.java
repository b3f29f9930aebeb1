package com.huawei.support.icscbb.contentparse.dto;

import lombok.Data;

/**
 * profile.xml Dto
 */
@Data
public class ProfileDto {

    /**
     * 项目 Id
     */
    private String projectId;

    /**
     * 资源库名称
     */
    private String resourceLibName;

    /**
     * 发布日期
     */
    private String issueDate;

    /**
     * 发布语言
     */
    private String lang;
}
