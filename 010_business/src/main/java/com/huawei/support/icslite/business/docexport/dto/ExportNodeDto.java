/*
 * One navigation entry of an export: topic document, topic URL, display name, position number and
 * owning PID document. ExportConvertHelper drops entries whose URL is not html or htm.
 */
package com.huawei.support.icslite.business.docexport.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ExportNodeDto {
    /**
     * topic的主健
     */
    private String topicDocId;

    /**
     * topic的URL
     */
    private String topicUrl;

    /**
     * 导航目录名称
     */
    private String exportNodeName;

    /**
     * 导航目录编号
     */
    private String exportNodePosition;

    /**
     * 节点项所属的PID的docId
     */
    private String pidId;
}
