package com.huawei.support.icscbb.convert.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * office转换参数
 *
 */
@Accessors(chain = true)
@Getter
@Setter
public class OfficeConvertDto {

    /**
     * licence信息
     */
    private String licenseContent;

    /**
     * 本地库路径
     */
    private String libPath;

    /**
     * 文件路径
     */
    private String filePath;

    /**
     * 保存路径
     */
    private String destPath;

    /**
     * 文档类型
     */
    private String docType;

    /**
     * 字体路径
     */
    private String fontsDir;

}
