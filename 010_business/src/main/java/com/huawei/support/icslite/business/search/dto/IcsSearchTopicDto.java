/*
 * ICS search hit that extends the shared topic fields with navigation, plugin, reference, product
 * and position strings; chained Lombok setters return the instance, so all fields can be set in
 * one expression.
 */
package com.huawei.support.icslite.business.search.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Accessors(chain = true)
@Getter
@Setter
public class IcsSearchTopicDto extends SearchTopicDto {

    private String docNaviId;

    /*
    * 文档插件ID
    * */
    private String pluginId;

    /**
     * 插件名称
     */
    private String pluginName;

    /*
    * 场景化文档标识
    * */
    private String refFlag;

    /*
    * 场景化溯源文档ID
    * */
    private String refDocId;
    /**
     * 产品版本号
     */
    private String productVersion;

    /**
     * 产品名称
     */
    private String productName;


    /**
     * 原文档位置，如第几页第几行等
     */
    private String position;

}
