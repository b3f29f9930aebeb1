package com.huawei.support.icscbb.convert.dto;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 基本参数
 *
 */
@Getter
@Setter
@Accessors(chain = true)
public class HtmlHandleBaseDto {
    /**
     * 转换信息
     */
    private HtmlConvertDto htmlConvertDto;

    /**
     * 进度文件路径
     */
    private String progressFileName;

    /**
     * 文档对象
     */
    private Document document;

    /**
     * 文档创建对象
     */
    private DocumentBuilder builder;

    /**
     * cpu限制时长
     */
    private int cpuSleepTime;

    /**
     * cpu最大限制
     */
    private int cpuMaxThreshold;

}
