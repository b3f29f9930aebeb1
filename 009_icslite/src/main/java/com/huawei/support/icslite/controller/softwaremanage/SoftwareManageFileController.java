/*
 * REST endpoints for the files inside registered directories: list a directory's files, delete
 * files, start verification, rescan a directory and open a file's folder. Listing checks the
 * directory through SoftwareManageDirBusinessHandler and then reads the files through
 * SoftwareManageFileBusinessHandler. The existence check uses the DTO's dirPath, while the listing
 * uses its dirId, so the two fields are expected to name the same directory. Refresh checks the
 * file system directly instead of the registered list. Delete, verify and open write an operation
 * log entry before the handler call.
 */
package com.huawei.support.icslite.controller.softwaremanage;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.softwaremanage.dto.DeleteFileDto;
import com.huawei.support.icslite.business.softwaremanage.dto.DirPathDto;
import com.huawei.support.icslite.business.softwaremanage.enums.VerifyStatusEnum;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareManageDirBusinessHandler;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareManageFileBusinessHandler;
import com.huawei.support.icslite.business.softwaremanage.vo.SoftwareManageFileVo;
import com.huawei.support.icslite.i18n.init.I18nResources;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**   
 * @Description:  Software management
 */
@RestController
@Validated
@GranulationTag({"ICS Lite", "XLite"})
@RequestMapping("/softwaremanage")
public class SoftwareManageFileController {
    // Module key for every operation log entry in this controller.
    private static final String MODULE_ICSLITE_SOFT_MANAGE = "softManage";

    /**
     * get files by dir id
     *
     * @param dirPathDto dir path info
     * @return files
     */
    @PostMapping(value = "/getfilesbydirid", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<Map<String, Object>> getFilesByDirId(
            @RequestBody @Validated DirPathDto dirPathDto) {
        // A directory removed from the registered list since the page loaded gets the
        // "dir.deleted" error instead of an empty or stale file list.
        if (!SoftwareManageDirBusinessHandler.getInstance().getDirByPath(dirPathDto.getDirPath()).isPresent()) {
            return ServiceResponse.getError(I18nResources.INSTANCE.getValueByKey("software.management.dir.deleted"));
        }

        List<SoftwareManageFileVo> filesByDirId = SoftwareManageFileBusinessHandler.getInstance().getFilesByDirId(
                dirPathDto.getDirId());
        Map<String, Object> resultMap = new HashMap<>();
        // The "isVerifing" flag is true when at least one file's status counts as verifying under
        // VerifyStatusEnum; for three files where only one is verifying it is true, and for an
        // empty directory it is false.
        resultMap.put("isVerifing", filesByDirId.stream()
                .anyMatch(softwareManageFileVo -> VerifyStatusEnum.isVerifying(softwareManageFileVo.getStatus())));
        // The full file list goes under "list" next to the flag, so the caller gets both in a
        // single map.
        resultMap.put("list", filesByDirId);
        return ServiceResponse.getSuccResponse(resultMap);
    }

    /**
     * del files by ids
     *
     * @param deleteFileDto del info
     * @return true or false
     */
    @PostMapping(value = "/delfilesbyids", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<Boolean> delFilesByIds(@RequestBody @Validated DeleteFileDto deleteFileDto) {
        OperationLogUtils.INSTANCE.successOperationLog(MODULE_ICSLITE_SOFT_MANAGE, "DELETE",
            "User has delete file by id");
        // Ids and type come from the validated DTO, and the handler's boolean is returned as the
        // payload.
        return ServiceResponse.getSuccResponse(
            SoftwareManageFileBusinessHandler.getInstance().delFilesByIds(deleteFileDto.getFileIds(), deleteFileDto.getType()));
    }

    /**
     * verify
     *
     * @param fileIds file ids
     * @return true or false
     */
    @PostMapping(value = "/verify", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<Boolean> verify(@RequestBody @Validated @NotEmpty final List<@Min(1) @Max(2147483647) Integer> fileIds) {
        // The body must be a non-empty JSON array of ids between 1 and Integer.MAX_VALUE; the
        // class-level @Validated makes Spring apply these element constraints before this line
        // runs.
        OperationLogUtils.INSTANCE.successOperationLog(MODULE_ICSLITE_SOFT_MANAGE, "UPDATE",
            "User has open verify soft");
        return ServiceResponse.getSuccResponse(SoftwareManageFileBusinessHandler.getInstance().verify(fileIds));
    }

    /**
     * refresh file by dir id
     *
     * @param dirPathDto dir info
     * @return true or false
     */
    @PostMapping(value = "/refresh", consumes = APPLICATION_JSON_VALUE,
        produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<Boolean> refresh(@RequestBody @Validated DirPathDto dirPathDto) {
        // The check is made against the file system, not the registered list, so a directory that
        // is still registered but has been removed from disk gets "dir.not.exist".
        File directory = FileUtils.getFile(dirPathDto.getDirPath());
        if (!directory.isDirectory()) {
            return ServiceResponse.getError(I18nResources.INSTANCE.getValueByKey("software.management.dir.not.exist"));
        }

        // The whole DTO, path and id together, goes to the handler.
        return ServiceResponse.getSuccResponse(SoftwareManageFileBusinessHandler.getInstance().refreshFileByDirId(dirPathDto));
    }

    /**
     * open file dir
     *
     * @param fileId file id
     * @return true or false
     */
    @GetMapping(value = "/openfiledir", consumes = APPLICATION_JSON_VALUE,
        produces = {MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"})
    public ServiceResponse<Boolean> openFileDir(
            @Min(1)
            @Max(2147483647)
            final Integer fileId) {
        // fileId is bound from a query parameter of the same name; when it is absent it arrives as
        // null, because @Min and @Max accept null.
        OperationLogUtils.INSTANCE.successOperationLog(MODULE_ICSLITE_SOFT_MANAGE, "OPENED",
            "User has open file by id");
        return ServiceResponse.getSuccResponse(SoftwareManageFileBusinessHandler.getInstance().openFileDir(fileId));
    }
}
