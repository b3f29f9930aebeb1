package com.huawei.support.icslite.business.docnote.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 文档补充笔记信息
 */
@Getter
@Setter
@Accessors(chain = true)
public class DocNoteDto {
    /**
     * 文档的docId
     */
    private String docId;

    /**
     * 文档补充笔记的tocDocId
     */
    private String tocDocId;

    /**
     * 备注ID/笔记ID
     */
    private String remarkId;

    /**
     * 文档补充笔记的名称
     */
    private String title;

    /**
     * 文档补充笔记的描述
     */
    private String content;

    /**
     * 备注内容最后修改时间
     */
    private String lastModifyTime;

    /**
     * 库ID
     */
    private String libId;

    /**
     * 库的版本
     */
    private String libV;

    /**
     * 库的名称
     */
    private String libName;

    /**
     * 主项目ID
     */
    private String mainPidId;

    /**
     * 项目ID
     */
    private String pidId;

    /**
     * 文档doc对象的id
     */
    private String topicId;

    /**
     * 文档的链接
     */
    private String topicUrl;

    /**
     * 产品名称
     */
    private String productName;

    /**
     * 产品版本
     */
    private String productV;

    /**
     * 备注嵌入的位置信息
     */
    private String remarkPosition;

    /**
     * 库类型（库分类）
     */
    private String libType;

    /**
     * 文档发布时间
     */
    private String issueDate;

    /**
     * 文档发布语言
     */
    private String lang;

    /**
     * 商业统一ID
     */
    private String projectId;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 是否删除：0否，1是
     */
    private String deleteFlag;

    /**
     * 是否显示：0否，1是
     */
    private String showFlag;

    /**
     * 灰度标识
     */
    private boolean grayFlag;
}
