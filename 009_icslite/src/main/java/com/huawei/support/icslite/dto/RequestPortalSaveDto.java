/*
 * Carries a docId, the list of nodes to save and an export file name. The docId check runs in the
 * default group. The list must be non-empty and the file name non-blank only when validating with
 * the ExportService group.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.docexport.service.ExportService;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RequestPortalSaveDto {
    
    /**
     * 待保存节点的文档DOCID
     */
    @NotBlank(message = "docId cannot be blank")
    @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$")
    private String docId;
    
    /**
     * 待保存的节点ID List
     */
    @NotEmpty(groups = ExportService.class, message = "pidDtoList cannot be empty")
    private List<RequestPidSaveDto> pidDtoList;
    
    /**
     * 导出文件名
     */
    @NotBlank(groups = ExportService.class, message = "saveFileName cannot be blank")
    private String saveFileName;
}
