package com.huawei.support.icscbb.convert.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * HTML转换pdf时用到的dto
 *
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class HtmlDocumentDto {

    /**
     * zip包路径
     */
    private String topicZipFilePath;

    /**
     * 导航地址
     */
    private String naviPosition;

    /**
     * doc文件名称
     */
    private String docTitleName;

    /**
     * 相对路径
     */
    private String docRelativeName;
}
