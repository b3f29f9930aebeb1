/*
 * Library fields shared by HDX and HWICS index tasks: identity, product, issue date, language,
 * package and index paths, and tuning config. The setters return the object for chaining.
 */
package com.huawei.support.icscbb.commonsearch.index.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 索引任务的资料基本信息
 */
@Getter
@Setter
@Accessors(chain = true)
public class LibBaseDo {
    private String docId;

    private String libId;

    private String libV;

    private String libName;

    private String productName;

    private String productV;

    private String issueDate;

    /**
     * 资料语言
     */
    private String language;

    /**
     * 资料包路径
     */
    private String path;

    /**
     * 索引根目录
     */
    private String indexDir;

    /**
     * 索引（分词）语言
     */
    private String indexLang;

    /**
     * 虚拟文件夹资料
     */
    private boolean isVf;

    /**
     * May be null; the IndexConfigHandler getters then use default values.
     */
    private IndexConfigDo indexConfigDo;
}
