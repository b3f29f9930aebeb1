/*
 * Extends PreviewDto with a virtual folder document ID, topic ID and the relative path of a linked
 * file. With chained accessors each setter returns this, so calls can follow one another in a
 * single expression.
 */
package com.huawei.support.icslite.business.virtualfolder.dto;

import com.huawei.support.icslite.business.officepreview.dto.PreviewDto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class OfficePreviewDto extends PreviewDto {
    /**
     * 虚拟文件ID
     */
    private String docId;

    /**
     * 虚拟文件topicID
     */
    private String topicId;

    /**
     * 关联文件相对路径
     */
    private String fileRelativePath;
}
