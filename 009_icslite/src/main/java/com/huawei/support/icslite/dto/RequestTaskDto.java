package com.huawei.support.icslite.dto;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.hibernate.validator.constraints.Length;
import org.springframework.validation.annotation.Validated;

/**
 * 名  称：RequestTaskDto.java<br>
 * 描  述：下载任务信息<br>
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@Validated
public class RequestTaskDto {

    /**
     * taskId 任务id
     */
    @Length(min=36, max=36)
    String taskId;
    /**
     * downloadUrl 下载链接
     */
    @Length(max=2048)
    @NotBlank(message = "downloadUrl cannot be blank")
    String downloadUrl;
    /**
     * downloadDir 下载目录位置
     */
    @Length(max=150 , message = "The downloadDir length is not standrad.")
    @Pattern(regexp = "^[A-Za-z]:\\\\([^|><?*\":\\/]*)?$|^/([^|><?*\":\\\\]*)?$")
    String downloadDir;

    /**
     * originalDownloadDir
     */
    String originalDownloadDir;

    /**
     * browseUrl 浏览链接
     */
    @Length(max=2048)
    String browseUrl;
    /**
     * taskType 下载任务类型
     */
    @Pattern(regexp = "^1|2|3|4|5|6|7$")
    String taskType;
    /**
     * relativePath 相对地址
     */
    String relativePath;
    /**
     * typeKey 关键字
     */
    String typeKey;
    /**
     * typeValue 值
     */
    String typeValue;
    /**
     * oldDocId 科技公文号
     */
    @Length(max=100)
    String oldDocId;
}
