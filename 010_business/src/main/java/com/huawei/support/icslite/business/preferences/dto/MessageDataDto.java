package com.huawei.support.icslite.business.preferences.dto;

import lombok.Data;

/**
 * 软件消息
 */
@Data
public class MessageDataDto {
    /**
     * 发布时间
     */
    private String publishTime;

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String content;
}
