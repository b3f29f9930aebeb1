/*
 * Mutable holder for one navigation node's fields, all strings including the folder flag and
 * position, with Lombok getters and setters.
 */
package com.huawei.support.icscbb.commonsearch.index.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * HDX/VF导航节点（索引时）
 */
@Getter
@Setter
public class HdxNaviDto {
    private String id;

    private String title;

    private String url;

    private String topicPath;

    private String topicType;

    private String isFolder;

    private String libId;

    private String libV;

    private String position;
}
