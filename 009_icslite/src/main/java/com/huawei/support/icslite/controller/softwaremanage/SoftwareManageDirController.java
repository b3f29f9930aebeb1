/*
 * REST endpoints under /softwaremanage that register local directories for software management,
 * list them and delete them. Every request is handed to the SoftwareManageDirBusinessHandler
 * singleton. addDir first checks that the path names an existing directory and is not already
 * registered, and only then passes it on. Adding and deleting each write an operation log entry
 * under the module key held in MODULE_ICSLITE_SOFT_MANAGE_DIR before any other work.
 */
package com.huawei.support.icslite.controller.softwaremanage;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.softwaremanage.dto.DeleteDirDto;
import com.huawei.support.icslite.business.softwaremanage.dto.SoftwareManageDirDto;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareManageDirBusinessHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import jakarta.validation.constraints.Pattern;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.hibernate.validator.constraints.Length;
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
public class SoftwareManageDirController {
    // Module key shared by every operation log entry this controller writes.
    private static final String MODULE_ICSLITE_SOFT_MANAGE_DIR = "softManageDir";

    /**
     * add file or dir
     *
     * @param path dir path
     * @return dir info or error
     */
    @PostMapping(value = "/adddir", consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_JSON_VALUE)
    public ServiceResponse<SoftwareManageDirDto> addDir(@RequestBody @Length(max = 150,
        message = "The path length is not standard.")
    @Pattern(
        regexp = "^[A-Za-z]:\\\\([^|><?*\":\\/]*)?$|^/([^|><?*\":\\\\]*)?$") final String path) {
        // The log entry is written before the directory and duplicate checks, so it is recorded
        // for requests that are rejected below as well.
        OperationLogUtils.INSTANCE.successOperationLog(MODULE_ICSLITE_SOFT_MANAGE_DIR, "add", "User has add dir");
        // By this point the path has passed the length limit of 150 and the drive-letter pattern,
        // for example "D:\packages", or is an absolute path of this machine, such as "/srv/packages".
        File directory = FileUtils.getFile(path);
        // isDirectory is false both when nothing exists at the path and when the path names a
        // regular file, so both cases get the same "dir.invalid" message.
        if (!directory.isDirectory()) {
            return ServiceResponse.getError(I18nResources.INSTANCE.getValueByKey("software.management.dir.invalid"));
        }

        // A present Optional means this path is already registered, so registering the same path a
        // second time returns the "dir.exist" error instead of adding it.
        if (SoftwareManageDirBusinessHandler.getInstance().getDirByPath(path).isPresent()) {
            return ServiceResponse.getError(I18nResources.INSTANCE.getValueByKey("software.management.dir.exist"));
        }

        // The path is passed as both arguments of addDirAndFile, and the DTO it returns becomes
        // the success payload.
        return ServiceResponse.getSuccResponse(SoftwareManageDirBusinessHandler.getInstance().addDirAndFile(path, path));
    }

    /**
     * get dir list
     *
     * @return dir list
     */
    @GetMapping(value = "/getdirs", consumes = APPLICATION_JSON_VALUE,
            produces = {MediaType.APPLICATION_JSON_VALUE + "; charset=UTF-8"})
    public ServiceResponse<List<SoftwareManageDirDto>> getDirs() {
        // Takes no input and returns the handler's directory list unchanged as the payload.
        return ServiceResponse.getSuccResponse(SoftwareManageDirBusinessHandler.getInstance().getDirs());
    }

    /**
     * del dirs
     *
     * @param deleteDirDto delete info
     * @return ids of delete
     */
    @PostMapping(value = "/deletedirs", consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_JSON_VALUE)
    public ServiceResponse<List<Integer>> deleteDirs(@RequestBody @Validated DeleteDirDto deleteDirDto) {
        // Logged before deletion, so the entry exists whatever the handler then does.
        OperationLogUtils.INSTANCE.successOperationLog(MODULE_ICSLITE_SOFT_MANAGE_DIR,
            "delete", "User delete dirs");
        // The ids and type come from a DTO checked by @Validated, and the handler's list of
        // deleted ids is returned as is.
        return ServiceResponse.getSuccResponse(
            SoftwareManageDirBusinessHandler.getInstance().deleteDirs(deleteDirDto.getDirIds(), deleteDirDto.getType()));
    }
}
