package com.huawei.support.icslite.dto;

import jakarta.validation.constraints.Pattern;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

import org.hibernate.validator.constraints.Length;

/**
 * 名  称：RequestPvReportDto.java<br>
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public class RequestPvReportDto {

    /**
     * 上一页地址
     */
    @Length(max = 1024)
    String preUrl = null;

    /**
     * 当前页地址
     */
    @Length(max = 1024)
    String url = null;

    /**
     * 文档docid或pid
     */
    @Pattern(regexp = "^[\\w\\.\\(\\)\\-\\, ]{1,100}$")
    String docId = null;
}
