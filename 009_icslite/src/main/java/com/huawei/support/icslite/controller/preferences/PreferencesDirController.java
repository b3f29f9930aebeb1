/*
 * Handles the /sys endpoints that confirm, change, query and delete default storage paths for
 * document libraries and for virtual folders. Submitted path strings are first turned into
 * canonical form, then checked, and then passed to singleton handlers
 * (DocumentSettingServiceHandler, VirtualFolderBusinessHandler, ConfigServiceHandler), which hold
 * the stored settings. Most rejections come back inside a successful response as a map with an
 * "errorCode" entry rather than as an error status. The two change endpoints share preCheckPath,
 * which runs its checks in a fixed order and returns an empty map when the new path may be
 * applied.
 */
package com.huawei.support.icslite.controller.preferences;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.oldapppathmanage.service.impl.OldAppPathManageServiceHandler;
import com.huawei.support.icslite.business.preferences.constant.PreferenceConstants;
import com.huawei.support.icslite.business.preferences.dto.DocumentSettingResponseDto;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.dto.RequestPathDto;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.constraints.NotBlank;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.hibernate.validator.constraints.Length;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 默认路径选择相关接口
 */
@RestController
@Validated
@RequestMapping("/sys")
@GranulationTag("ICS Lite")
public class PreferencesDirController {

    /**
     * Written to only when confirmDefaultPath cannot canonicalize the submitted path.
     */
    private static final CommonLogger log = CommonLoggerFactory.getLogger(PreferencesDirController.class);

    /**
     * Module name given to the security and operation logs so that entries from these endpoints
     * are grouped together.
     */
    private static final String MODULE  = "icslite-service-preferences";

    /**
     * Used only by deletePath, to build the illegal-parameter reply.
     */
    @Autowired
    private HttpServletResponse response;

    /**
     * Confirm a library path as a default setting path.
     *
     * @param libpath path string
     * @return the id and canonical path of the confirmed setting, or an error code.
     */
    @PostMapping(value = "/confirmdefaultpath", consumes = "application/json", produces = "application/json")
    public ServiceResponse<Map<String, Object>> confirmDefaultPath(@RequestBody @NotBlank @Length(max = 150) String libpath) {
        // By the time this runs, validation has ensured the body is a non-blank path string of at
        // most 150 characters.
        File file = FileUtils.getFile(libpath);
        String canonicalPath;
        try {
            // getCanonicalPath resolves "." and ".." segments and links, so "D:/lib/../docs"
            // becomes "D:\docs" on Windows; it can throw IOException, which is turned into a
            // generic error response.
            canonicalPath = file.getCanonicalPath();
            // A difference between the submitted and the canonical form is only recorded in the
            // security log; the canonical path is used from here on either way.
            if( !StringUtils.equals(canonicalPath, libpath)) {
                SecurityLogUtils.INSTANCE.securityLog(MODULE, "Libpath transform to canonicalPath");
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Invalid libPath.");
            return ServiceResponse.getError();
        }
        // A non-blank code from validatePath means the path is rejected: the code goes back under
        // "errorCode" in a success response, and nothing is stored.
        String validateCode = DocumentSettingServiceHandler.getInstance().validatePath(canonicalPath);
        if(StringUtils.isNotBlank(validateCode)){
            return ServiceResponse.getSuccResponse(Collections.singletonMap("errorCode", DocumentSettingServiceHandler.getInstance().validatePath(canonicalPath)));
        }
        Map<String, Object> resultMap = new HashMap<>();
        // confirmSettingPath stores the canonical path and returns its id; the response echoes
        // both, so the client sees the normalized path that was actually saved.
        String libPathId = DocumentSettingServiceHandler.getInstance().confirmSettingPath(canonicalPath);
        resultMap.put("id", libPathId);
        resultMap.put("libPath", canonicalPath);
        return ServiceResponse.getSuccResponse(resultMap);
    }

    /**
     * Modify the current version of the default settings
     */
    @PostMapping(value = "/v1/defaultpath/change", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Map<String, String>> defaultPathChange(@RequestBody @NotBlank @Length(max = 150) String libPath) {
        // Here canonicalization is left to the handler; if it yields a blank string, preCheckPath
        // reports SETTINGS_ERROR.
        String canonicalPath = DocumentSettingServiceHandler.getInstance().verifyCanonicalPath(libPath);
        // The current default library path is the baseline, so resubmitting the path already in
        // use yields SETTINGS_NO_CHANGE instead of a write.
        Map<String, String> errorMap = preCheckPath(canonicalPath,
                DocumentSettingServiceHandler.getInstance().getDefaultLibPath());
        if(MapUtils.isNotEmpty(errorMap)) {
            return ServiceResponse.getSuccResponse(errorMap);
        }
        // Whatever map settingDefaultLibPath returns is passed back to the client unchanged.
        Map<String, String> oldLibPathMap = DocumentSettingServiceHandler.
                getInstance().settingDefaultLibPath(canonicalPath);
        return ServiceResponse.getSuccResponse(oldLibPathMap);
    }

    /**
     * 更改虚拟文件夹默认保存路径
     *
     * @param vfPath 新的保存路径
     * @return json格式的response
     */
    @PostMapping(value = "/v1/defaultpath/vf/change", consumes = "application/json",
            produces = "application/json; charset=UTF-8")
    public ServiceResponse<Map<String, String>> defaultVfPathChange(
            @RequestBody @NotBlank @Length(max = 150) String vfPath) {
        // The operation log is written before any check, so it records the attempt even when the
        // path is later rejected.
        OperationLogUtils.INSTANCE.successOperationLog(MODULE, "update", "Change vf default path!");
        String canonicalPath = DocumentSettingServiceHandler.getInstance().verifyCanonicalPath(vfPath);
        // The current virtual-folder save path comes from the config key "vf.file.savepath", the
        // same key that defaultVfPathQuery reads.
        Map<String, String> errorMap = preCheckPath(canonicalPath,
                ConfigServiceHandler.getInstance().get("vf.file.savepath"));
        if(MapUtils.isNotEmpty(errorMap)) {
            return ServiceResponse.getSuccResponse(errorMap);
        }
        else if(!VirtualFolderBusinessHandler.getInstance().changeDefaultPath(canonicalPath)) {
            return ServiceResponse.getSuccResponse(
                    Collections.singletonMap("errorCode", PreferenceConstants.SETTINGS_ERROR));
        }
        return ServiceResponse.getSuccResponse(Collections.singletonMap("path", canonicalPath));
    }

    /**
     * Checks run in the order blank, not on an existing disk, unchanged, and the first failing one
     * decides the result, so isExistDisk never sees a blank path; for example, an existing path
     * equal to originPath gives SETTINGS_NO_CHANGE, while an empty map means the change may go
     * ahead.
     */
    private Map<String, String> preCheckPath(String canonicalPath, String originPath) {
        if(StringUtils.isBlank(canonicalPath)) {
            return Collections.singletonMap("errorCode", PreferenceConstants.SETTINGS_ERROR);
        }
        if(!IcsCommonServiceHandler.getInstance().isExistDisk(canonicalPath)) {
            return Collections.singletonMap("errorCode", PreferenceConstants.SETTINGS_NOT_LOCAL_PATH);
        }
        if(StringUtils.equals(canonicalPath, originPath)) {
            return Collections.singletonMap("errorCode", PreferenceConstants.SETTINGS_NO_CHANGE);
        }
        return Collections.emptyMap();
    }

    /**
     * QueryDefaultPath
     *
     * @return default library path
     */
    @GetMapping(value = "/v1/defaultpath/query",
            produces = "application/json; charset=UTF-8")
    public ServiceResponse<DocumentSettingResponseDto> defaultPathQuery() {
        // The handler's DTO for the current default library path is returned as is.
        DocumentSettingResponseDto icsSettingDto = DocumentSettingServiceHandler.getInstance().getDefaultLibPathResponseDto();
        return ServiceResponse.getSuccResponse(icsSettingDto);
    }

    /**
     * 获取虚拟文件夹默认保存路径
     *
     * @return 虚拟文件夹默认保存路径
     */
    @GetMapping(value = "/v1/defaultpath/vf/query", produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> defaultVfPathQuery() {
        // Returns the raw config value, which is also the baseline that defaultVfPathChange
        // compares new paths against.
        return ServiceResponse.getSuccResponse(ConfigServiceHandler.getInstance().get("vf.file.savepath"));
    }

    /**
     * Confirm a batch of paths as default setting paths.
     *
     * @param paths paths and tips
     * @return success response
     */
    @PostMapping(value = "/batchconfirmdefaultpath", consumes = "application/json", produces = "application/json")
    public ServiceResponse<String> batchConfirmDefaultPath(@RequestBody @Validated RequestPathDto paths) {
        // The tips are stored and the first-loading flag is cleared before the empty-list check,
        // so a request without paths still records them.
        DocumentSettingServiceHandler.getInstance().oldAppLibraryTips(paths.getTips());
        OldAppPathManageServiceHandler.getInstance().setFirstLoading(false);
        if (CollectionUtils.isEmpty(paths.getPaths())) {
            return ServiceResponse.getSuccess();
        }
        // The handler turns the submitted list into the canonical paths to keep; each one is then
        // saved through confirmSettingPath, and the ids that call returns are discarded, so the
        // caller learns only that the request succeeded.
        List<String> confirmPaths = DocumentSettingServiceHandler.getInstance().confirmDefaultPath(paths.getPaths());
        confirmPaths.forEach(canonicalPath -> DocumentSettingServiceHandler.getInstance().confirmSettingPath(canonicalPath));
        return ServiceResponse.getSuccess();
    }

    /**
     * Deleted default setting.
     *
     * @param id of default setting path.
     * @return Whether default setting deleted.
     */
    @PostMapping(value = "/deletepath", consumes = "application/json", produces = "application/json")
    public ServiceResponse<String> deletePath(@RequestBody @NotBlank @Length(min = 36, max = 36) String id) {
        // The id must be exactly 36 characters long; a failed delete produces an illegal-parameter
        // response built on the injected servlet response.
        boolean isDeleteSuccessful = DocumentSettingServiceHandler.getInstance().deleteSetting(id);
        if (!isDeleteSuccessful) {
            return ServiceResponse.getIllegalParameter(response);
        }
        return ServiceResponse.getSuccess();
    }

}
