/*
 * Carries the virtual-folder navigation request and declares Bean Validation constraints that fire
 * only for the group named in each annotation, so which checks run depends on the group the caller
 * validates against; Lombok @Data supplies the accessors, equals, hashCode and toString.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.virtualfolder.service.VirtualFolderNaviBusiness;
import com.huawei.support.icslite.business.virtualfolder.service.VirtualFolderOfficeCacheBusiness;
import com.huawei.support.icslite.virtualfolder.service.VirtualFolderService;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class RequestVfNaviDto {
    /**
     * Checked in all three groups: the value must be non-blank and exactly 15 characters long.
     */
    @Length(min = 15, max = 15, groups = { VirtualFolderNaviBusiness.class, VirtualFolderOfficeCacheBusiness.class,
        VirtualFolderService.class })
    @NotBlank(message = "docId is blank.",
        groups = { VirtualFolderNaviBusiness.class, VirtualFolderOfficeCacheBusiness.class, VirtualFolderService.class })
    private String docId;

    @Pattern(regexp = "^[0-9a-z]{0,64}$", groups = { VirtualFolderNaviBusiness.class,
        VirtualFolderOfficeCacheBusiness.class })
    @NotBlank(message = "topicId is blank.",
        groups = { VirtualFolderNaviBusiness.class, VirtualFolderOfficeCacheBusiness.class })
    private String topicId;

    @NotNull(groups = VirtualFolderNaviBusiness.class)
    @Min(value = 0, groups = VirtualFolderNaviBusiness.class)
    @Max(value = 1, groups = VirtualFolderNaviBusiness.class)
    private int isCache;

    @NotNull(groups = VirtualFolderNaviBusiness.class)
    @Min(value = 0, groups = VirtualFolderNaviBusiness.class)
    @Max(value = 1, groups = VirtualFolderNaviBusiness.class)
    private int isReminder;

    @NotBlank(message = "fileRelativePath is blank.",groups = VirtualFolderOfficeCacheBusiness.class)
    @Length(min = 1, max = 255, groups = VirtualFolderOfficeCacheBusiness.class, message = "fileRelativePath length is not standard.")
    private String fileRelativePath;
}
