package com.huawei.support.icslite.business.onlinelib.dto;

import com.alibaba.fastjson2.annotation.JSONField;

import lombok.Getter;
import lombok.Setter;

/**
 * office文档的存储的文档信息
 * 
 */
@Getter
@Setter
public class OfficeDocInfoDto {

    /**
     * 文档名称
     */
    private String docName;
    /**
     * 语言
     */
    private String lang;
    /**
     * 文档定义标识
     */
    private String contentDef;
    /**
     * 文档具体的文件类型
     */
    private String fileType;
    /**
     * 配置项目标识
     */
    private String mid;
    /**
     * 文档标识
     */
    private String nid;
    /**
     * 文档发布日期
     */
    private String issueDate;
    /**
     * downloadURL文档地址
     */
    @JSONField(name = "docDownloadUrl")
    private String downloadUrl;
    /**
     * onlineUrl浏览地址
     */
    @JSONField(name = "onlineUrl")
    private String browseUrl;

}
