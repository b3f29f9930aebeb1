package com.huawei.support.icslite.dto;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class RequestOfficeOnlineDto {
    
    @Length(min = 2, max = 100)
    @NotBlank(message = "docName is blank.")
    private String docName;

    /**
     * 语言#zh#所有(all)
     * en 国际
     * zh 中国
     * all 所有
     */
    @Pattern(regexp = "en|zh|all")
    @NotBlank(message = "lang is blank.")
    private String lang;

    /**
     * 库域
     * support(技术支持网站)
     * supporte(技术支持企业网站)
     */
    @Pattern(regexp = "support|supporte")
    @NotBlank(message = "domainType is not blank.")
    private String domainType;

    /**
     * 文档类型
     * all,pdf,html,word,ppt,excel,txt,others
     * 所有 默认值
     * txt 文本视频文件文档
     * excel excel文档
     * html 网页文档
     * word word文档
     * ppt ppt文档
     * pdf pdf文档
     * media 视频文档
     * others 其他文件
     */
    @Length(min = 2, max = 100)
    @NotBlank(message = "docType is  blank.")
    @Pattern(regexp = "all|txt|excel|html|word|ppt|pdf|media|others")
    private String docType;

    /**
     * The whole value must be "0" or "1", since the pattern must match the full string.
     */
    @Pattern(regexp = "0|1")
    @NotBlank(message = "sortAsc is not blank.")
    private String sortAsc;

    /**
     * A primitive never fails NotNull; an absent value stays 0, which passes Min(0).
     */
    @NotNull
    @Min(0)
    private int pageIndex;

    /**
     * An absent value stays 0 and is rejected by Min(1).
     */
    @NotNull
    @Min(1)
    @Max(100)
    private int pageSize;
}
