package com.huawei.support.icslite.dto;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * 页面点击数据（请求）
 */
@Data
public class RequestAppClickDTO {
    /**
     * 元素ID，为空时取事件ID
     */
    @Length(max = 256)
    private String uem_id = null;

    /**
     * 元素文本，为空时取名称
     */
    @Length(max = 1024)
    private String text = null;

    /**
     * 元素名称
     */
    @Length(max = 1024)
    private String name = null;

    /**
     * 点击类型
     */
    @Length(max = 256)
    private String clickType = null;

    /**
     * 附加数据
     */
    @Length(max = 2048)
    private String data = null;
}
