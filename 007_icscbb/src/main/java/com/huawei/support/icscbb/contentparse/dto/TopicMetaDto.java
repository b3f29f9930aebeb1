/*
 * Holds a topic's id, name and url, with Lombok getters and setters.
 */
package com.huawei.support.icscbb.contentparse.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * topic元数据：topic id、名称、url
 */
@Getter
@Setter
public class TopicMetaDto {
    private String topicId;

    private String name;

    private String url;
}
