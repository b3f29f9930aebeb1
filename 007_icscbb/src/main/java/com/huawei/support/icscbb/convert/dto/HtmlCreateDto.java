package com.huawei.support.icscbb.convert.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * 创建文档的基本参数
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HtmlCreateDto {
    /**
     * zip包路径
     */
    private String zipFilePath;

    /**
     * ZipFile
     */
    private ZipFile zipFile;

    /**
     * 主题服务地址
     */
    private String topicUrl;

    /**
     * 图片资源位置
     */
    private String imageFolder;

    /**
     * 需要使用的css样式
     */
    private String cssContent;

    /**
     * 主题名称
     */
    private String topicName;

    /**
     * 转换为pdf
     */
    private boolean isConvertPdf;

    /**
     * 防御xss
     */
    private boolean isPreventXss;

    /**
     * 语言
     */
    private String lang;
}
