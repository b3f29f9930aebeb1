package com.huawei.support.icscbb.convert.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Html 参数转换类
 *
 */
@Accessors(chain = true)
@Getter
@Setter
public class HtmlConvertDto {

    /**
     * 授权信息
     */
    private String licenseContent;

    /**
     * doc信息
     */
    private List<HtmlDocumentDto> documentDtoList;

    /**
     * zip包路径
     */
    private String zipFilePath;

    /**
     * 另存为路径
     */
    private String saveFileName;

    /**
     * 文档语言
     */
    private String lang;

    /**
     * 临时文件夹名称
     */
    private String tempDirectory;

    /**
     * 文档名称
     */
    private String fileName;

    /**
     * 产品名称
     */
    private String productName;

    /**
     * 产品版本
     */
    private  String productVersion;

    /**
     * 文档发布日期
     */
    private String issueDate;

    /**
     * 任务类型
     */
    private String taskType;

    /**
     * 字体路径
     */
    private String fontsDirectory;

    /**
     * 公司网址
     */
    private String huaweiWebsite;

    /**
     * 公司邮箱
     */
    private String huaweiMail;

    /**
     * 字体名称
     */
    private String fontName;

    /**
     * css样式
     */
    private String css;

    /**
     * 公司名称
     */
    private String coverCompanyName;

    /**
     * 免责声明
     */
    private String disclaimer;

    /**
     * 防止xss攻击
     */
    private boolean isPreventXss;
}
