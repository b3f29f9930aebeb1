/*
 * Carries one navigation node's data, all as strings. Lombok generates accessors, equals/hashCode,
 * both constructors and a builder that subclasses can extend through @SuperBuilder.
 * XmlGenerateMappingEnum reads every field through its getter to write the XML attributes.
 */
package com.huawei.support.icslite.business.virtualfolder.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
public class NaviBaseContentDo {
    /**
     * 页码
     */
    private String pageNum;

    /**
     * 虚拟文件ID
     */
    private String docId;

    /**
     * 所在文件ID
     */
    private String topicDocId;

    /**
     * 片段ID
     */
    private String topicId;

    /**
     * 片段URL
     */
    private String topicUrl;

    /**
     * 片段内容
     */
    private String name;

    /**
     * 目录Topic
     */
    private String position;

    /**
     * Written as the preName attribute through PRE_NODE_NAME.
     */
    private String preName;

    /**
     * 是否是文件夹
     */
    private String isFolder;
}
