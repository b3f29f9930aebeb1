package com.huawei.support.icslite.business.preferences.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 *  文档目录节点信息
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class DocNodeDto {
    /**
     * 节点Id
     */
    private String nid;

    /**
     * 菜单树Id
     */
    private String mid;

    /**
     * 节点名称
     */
    private String name;

    /**
     * 同级菜单排序字段
     */
    private String top;

    /**
     * 语言种类
     */
    private String lang;

    /**
     * 节点状态
     */
    private String status;

    /**
     * 密级
     */
    private String security;

    /**
     * 描述
     */
    private String description;

    /**
     * 关键字
     */
    private String keywords;

    /**
     * 节点类型
     */
    private String contentDef;

    /**
     *  发布时间
     */
    private String publishTime;

    /**
     * 上一次升级时间
     */
    private String lastUpdateTime;

    /**
     * 上一次升级者
     */
    private String lastUpdateBy;

    /**
     * 多语言节点id
     */
    private String midLang;

    /**
     * 链接节点对应的文件节点
     */
    private String refNid;

    /**
     * 创造者id
     */
    private String createBy;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 更新时间
     */
    private String esLastUpdateTime;

    /**
     * 互联网ICS节点Id
     */
    private String rid;

    /**
     * 排序字段
     */
    private String direct;
}
