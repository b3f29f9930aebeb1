package com.huawei.support.icslite.controller.download;

import static com.huawei.support.icscbb.util.response.ResultCode.SUCCESS;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.process.ProcessorChain;
import com.huawei.support.icslite.business.download.service.impl.DownloadFileServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.dataquery.DownloadQueryFacade;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadExcelDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadPageDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadQueryDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadResponseDto;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadManageServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.service.impl.DownloadOperationServiceHandler;
import com.huawei.support.icslite.business.offlinedownload.service.impl.OfflineDownloadSingleServiceHandler;
import com.huawei.support.icslite.business.softwaremanage.dto.SoftTypeDto;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareTypeBusinessHandler;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.download.constant.DownloadManageConstants;
import com.huawei.support.icslite.dto.ExcelExportParamDto;
import com.huawei.support.icslite.dto.RequestDownloadDeleteDto;
import com.huawei.support.icslite.dto.RequestDownloadExcelDto;
import com.huawei.support.icslite.dto.RequestDownloadOperateDto;
import com.huawei.support.icslite.dto.RequestTaskDto;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.util.ExcelUtils;
import com.huawei.support.icslite.util.ValidList;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;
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
 * 下载列表接口类
 *
 */
@RestController
@Validated
@RequestMapping("/download")
@GranulationTag({"ICS Lite", "XLite"})
public class DownloadManageController {
    /**
     * 日志
     */
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadManageController.class);

    private static final String APPLICATION_JSON = "application/json";

    /**
     * Windows 盘符路径格式, or an absolute path of this machine
     */
    private static final String DOWNLOAD_PATH_MODE = "^[A-Za-z]:\\\\([^|><?*\":\\/]*)?$|^/([^|><?*\":\\\\]*)?$";

    private static final List<String> I18N_LIST = Arrays.asList(
        StringUtils.split(I18nResources.INSTANCE.getValueByKey("download.export.head"), ","));

    @Autowired
    private HttpServletResponse response;

    /**
     * 获取所有的列表
     *
     * @param category 类别
     * @param pageNo 页码
     * @param pageSize 页面大小
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 返回下载任务分页列表
     */
    @GetMapping(value = "/getalltasklist", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Map<String, Object>> getTaskList(
        @Pattern(regexp = "^[123]$") String category,
        @Min(1) @Max(10000) int pageNo,
        @Pattern(regexp = "^10|50|100$") String pageSize,
        @Pattern(regexp = "^\\d{0,13}$") String startTime,
        @Pattern(regexp = "^\\d{0,13}$") String endTime) {
        DownloadQueryDto downloadQueryDto = new DownloadQueryDto();
        downloadQueryDto.setCategory(category).setPageNo(pageNo).setPageSize(Integer.parseInt(pageSize)).setStartTime(
            startTime).setEndTime(endTime);
        DownloadPageDto downloadPageDto =
            DownloadManageServiceHandler.getInstance().getDownloadListByCategory(downloadQueryDto);
        Map<String, Object> resultMap = new HashMap<>();
        setAuthorized(category, resultMap);
        resultMap.put(DownloadConstants.IS_USE, DownloadManageServiceHandler.getInstance().isUse());
        resultMap.put(DownloadConstants.SUPPORT_DOWNLOAD_TASKS_NUM,
            OfflineDownloadSingleServiceHandler.getInstance().getSupportDownloadTasksNum());
        resultMap.put(DownloadConstants.QUERY_LIST, downloadPageDto.getList());
        resultMap.put(DownloadConstants.REAL_PAGE_NO, downloadPageDto.getRealPageNo());
        resultMap.put(DownloadConstants.TOTAL_COUNT, downloadPageDto.getTotalCount());
        resultMap.put(DownloadConstants.PAGE_COUNT, downloadPageDto.getPageCount());
        resultMap.put(DownloadConstants.USER_INFO, downloadPageDto.getUserPermissionInfo());
        resultMap.put(DownloadConstants.CERTIFICATE_ISSUING, downloadPageDto.getList().stream()
            .anyMatch(downloadResponseDto -> StringUtils.equals(downloadResponseDto.getErrorCode(),
            DownloadCode.ISSUING_CERTIFICATE.getDownloadCode())));
        if (StringUtils.equals(category, DownloadManageConstants.DOWNLOAD_CATEGORY_DOWNLOADING)) {
            resultMap.put(DownloadConstants.VERIFY_REPORT, downloadPageDto.getList().stream()
                .anyMatch(downloadResponseDto -> StringUtils.equals(downloadResponseDto.getLoadingStatus(),
                    DownloadManageConstants.DOWNLOAD_VERIFY_FAILED)));
            resultMap.put(DownloadConstants.IS_POP_TIPS,
                DownloadManageServiceHandler.getInstance().isPopDownloadRateModal());
        }
        return ServiceResponse.getServiceResponse(SUCCESS.getRsultMsg(), SUCCESS.getReusltCode(), resultMap);
    }

    private void setAuthorized(String category, Map<String, Object> resultMap) {
        if (StringUtils.equals(category, DownloadManageConstants.DOWNLOAD_CATEGORY_DOWNLOADING)) {
            boolean isAuthorized = UniportalAuthorizationBusinessHandler.getInstance().isLogin();
            DownloadManageServiceHandler.getInstance().updateLoginState(isAuthorized);
            resultMap.put(DownloadConstants.IS_AUTHORIZED, isAuthorized);
        }
    }

    private DownloadSingleTaskDto getTaskDto(RequestTaskDto requestTaskDto) {
        DownloadSingleTaskDto taskDto = new DownloadSingleTaskDto();
        taskDto.setTaskId(requestTaskDto.getTaskId());
        taskDto.setDownloadUrl(requestTaskDto.getDownloadUrl());
        taskDto.setDownloadDir(requestTaskDto.getDownloadDir());
        taskDto.setOriginalDownloadDir(requestTaskDto.getOriginalDownloadDir());
        taskDto.setBrowseUrl(requestTaskDto.getBrowseUrl());
        taskDto.setTaskType(requestTaskDto.getTaskType());
        taskDto.setRelativePath(requestTaskDto.getRelativePath());
        taskDto.setOldDocId(requestTaskDto.getOldDocId());
        return taskDto;
    }

    /**
     * 暂停任务
     *
     * @param requestDownloadOperateDto 请求参数
     * @return 是否成功信息
     */
    @PostMapping(value = "/pausetask", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<String> pauseTask(@RequestBody @Validated RequestDownloadOperateDto requestDownloadOperateDto) {
        List<String> taskIds = getTaskIdsByCategory(requestDownloadOperateDto);
        if (CollectionUtils.isEmpty(taskIds)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Pause task, but task list is null.");
            return ServiceResponse.getSuccResponse(DownloadCode.ERROR_PARAM_ILLEGAL.getDownloadCode());
        }
        return ServiceResponse.getSuccResponse(DownloadOperationServiceHandler.getInstance().pauseTask(taskIds));
    }

    /**
     * 开始任务
     *
     * @param requestDownloadOperateDto 请求参数
     * @return 是否成功信息
     */
    @PostMapping(value = "/starttask", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<String> startTask(@RequestBody @Validated RequestDownloadOperateDto requestDownloadOperateDto) {
        List<String> taskIds = getTaskIdsByCategory(requestDownloadOperateDto);
        if (CollectionUtils.isEmpty(taskIds)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Start task, but task list is null.");
            return ServiceResponse.getSuccResponse(DownloadCode.ERROR_PARAM_ILLEGAL.getDownloadCode());
        }
        return ServiceResponse.getSuccResponse(DownloadOperationServiceHandler.getInstance().startTask(taskIds));
    }

    private List<String> getTaskIdsByCategory(RequestDownloadOperateDto requestDownloadOperateDto) {
        if (!StringUtils.equals(requestDownloadOperateDto.getType(), DownloadManageConstants.OPERATE_ALL_TYPE)) {
            return requestDownloadOperateDto.getTaskIds();
        }
        return DownloadQueryFacade.getInstance()
            .getAllList(requestDownloadOperateDto.getCategory(), requestDownloadOperateDto.getStartTime(),
                requestDownloadOperateDto.getEndTime()).stream().map(DownloadSingleTaskDto::getTaskId).collect(
                Collectors.toList());
    }

    /**
     * 删除任务
     *
     * @param requestDownloadOperateDto 请求参数
     * @return 是否成功信息
     */
    @PostMapping(value = "/deletetask", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<String> deleteDataTask(@RequestBody @Validated RequestDownloadOperateDto requestDownloadOperateDto) {
        List<String> taskIds = getTaskIdsByCategory(requestDownloadOperateDto);
        if (CollectionUtils.isEmpty(taskIds)) {
            CodeCCUtils.INSTANCE.errorLog(log, "deleteTask task, but task list is null.");
            return ServiceResponse.getSuccResponse(DownloadCode.ERROR_PARAM_ILLEGAL.getDownloadCode());
        }
        return ServiceResponse.getSuccResponse(DownloadOperationServiceHandler.getInstance().deleteTask(taskIds));
    }

    /**
     * 删除任务
     *
     * @param taskIds 任务id
     * @return 是否成功信息
     */
    @PostMapping(value = "/deletetaskbytrashbox", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<String> deleteBaskByTrashBox(@RequestBody @Validated @NotEmpty
        List<@Length(min = 36, max = 36) String> taskIds) {
        if (CollectionUtils.isEmpty(taskIds)) {
            CodeCCUtils.INSTANCE.errorLog(log, "deleteBaskByTrashBox task, but task list is null.");
            return ServiceResponse.getSuccResponse(DownloadCode.ERROR_PARAM_ILLEGAL.getDownloadCode());
        }
        return ServiceResponse.getSuccResponse(DownloadOperationServiceHandler.getInstance().deleteTaskByTrashBox(taskIds));
    }

    /**
     * 打开文件目录
     *
     * @param taskId 任务ID
     * @param openDir 打开目录 0 default 1 single
     * @return 是否打开
     */
    @GetMapping(value = "/opendir", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Boolean> openDir(@Validated @NotBlank @Length(min = 36, max = 36) String taskId,
                                         @NotBlank @Pattern(regexp = "^[01]$") String openDir) {
        return ServiceResponse.getServiceResponse(SUCCESS.getRsultMsg(), SUCCESS.getReusltCode(),
            DownloadManageServiceHandler.getInstance().openDir(taskId, openDir));
    }

    /**
     * 删除任务
     *
     * @param taskIds 任务id
     * @return 是否成功信息
     */
    @PostMapping(value = "/deletedownloadfile", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<String> deleteDownloadFile(@RequestBody @Validated @NotEmpty
                                                                  List<@Length(min = 36, max = 36) String> taskIds) {
        if (CollectionUtils.isEmpty(taskIds)) {
            CodeCCUtils.INSTANCE.errorLog(log, "deleteDownloadFile task, but task list is null.");
            return ServiceResponse.getSuccResponse(DownloadCode.ERROR_PARAM_ILLEGAL.getDownloadCode());
        }
        return ServiceResponse.getSuccResponse(DownloadOperationServiceHandler.getInstance().deleteAllDownloadFile(taskIds));
    }

    /**
     * 恢复任务
     *
     * @param requestDownloadOperateDto 请求参数
     * @return 是否成功信息
     */
    @PostMapping(value = "/restoretask", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Boolean> restoreTask(@RequestBody @Validated RequestDownloadOperateDto requestDownloadOperateDto) {
        List<String> taskIds = getTaskIdsByCategory(requestDownloadOperateDto);
        if (CollectionUtils.isEmpty(taskIds)) {
            CodeCCUtils.INSTANCE.errorLog(log, "RestoreTask task, but task list is null.");
            return ServiceResponse.getSuccResponse(true);
        }
        return ServiceResponse.getSuccResponse(DownloadOperationServiceHandler.getInstance().restoreTask(taskIds));
    }

    /**
     * 重新开始下载
     *
     * @param requestDownloadOperateDto 请求参数
     * @return 是否成功信息
     */
    @PostMapping(value = "/restarttask", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Boolean> restartTask(@RequestBody RequestDownloadOperateDto requestDownloadOperateDto) {
        List<DownloadSingleTaskDto> taskDtos;
        if (StringUtils.equals(requestDownloadOperateDto.getType(), DownloadManageConstants.OPERATE_ALL_TYPE)) {
            taskDtos = DownloadQueryFacade.getInstance().getAllList(requestDownloadOperateDto.getCategory(),
                    requestDownloadOperateDto.getStartTime(), requestDownloadOperateDto.getEndTime());
        } else {
            taskDtos = getTaskDtos(requestDownloadOperateDto.getRequestTaskDtos());
        }
        if (CollectionUtils.isEmpty(taskDtos)) {
            CodeCCUtils.INSTANCE.errorLog(log, "RestartTask, but task list is null.");
            return ServiceResponse.getSuccResponse(
                StringUtils.equals(requestDownloadOperateDto.getType(), DownloadManageConstants.OPERATE_ALL_TYPE)
                || CollectionUtils.isEmpty(requestDownloadOperateDto.getRequestTaskDtos()));
        }

        return ServiceResponse.getServiceResponse(SUCCESS.getRsultMsg(), SUCCESS.getReusltCode(),
            DownloadOperationServiceHandler.getInstance().restartTask(taskDtos));
    }

    /**
     * 接口添加任务列表
     *
     * @param requestTaskDtos 任务列表信息
     * @return 是否成功
     */
    @PostMapping(value = "/addtasks", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Boolean> addTasks(@RequestBody @Validated
                                                 ValidList<RequestTaskDto> requestTaskDtos) {
        List<DownloadSingleTaskDto> taskDtos = getTaskDtos(requestTaskDtos);
        boolean isSuccess = CollectionUtils.isEmpty(requestTaskDtos);
        if (CollectionUtils.isNotEmpty(taskDtos)) {
            isSuccess = DownloadOperationServiceHandler.getInstance().addTasks(taskDtos);
        }
        return ServiceResponse.getServiceResponse(SUCCESS.getRsultMsg(), SUCCESS.getReusltCode(), isSuccess);
    }

    /**
     * 直接下载
     *
     * @param taskId 任务id
     * @return 是否成功
     */
    @PostMapping(value = "/directDownload", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Boolean> directDownload(@RequestBody @NotBlank @Length(max = 36) String taskId) {
        DownloadSingleTaskDto downloadSingleTaskDto = DownloadSingleServiceHandler.getInstance().queryTask(taskId);
        FileUtils.deleteQuietly(FileUtils.getFile(downloadSingleTaskDto.getDownloadFilePath()));
        DownloadSingleServiceHandler.getInstance().directDownload(downloadSingleTaskDto.getDownloadUrl(),
            downloadSingleTaskDto.getDownloadFilePath());
        String processorTypeByUrl = ProcessorChain.getInstance().getProcessorTypeByUrl(downloadSingleTaskDto);
        if (StringUtils.equalsAnyIgnoreCase(processorTypeByUrl,
            DownloadConstants.DOWNLOAD_SOURCE_HOUP, DownloadConstants.DOWNLOAD_SOURCE_SW)) {
            DownloadFileServiceHandler.getInstance().syncVerifyFile(downloadSingleTaskDto);
        } else {
            downloadSingleTaskDto.setCurrentStatus(DownloadManageConstants.DOWNLOAD_STATUS_COMPLETE);
            downloadSingleTaskDto.setCategory(DownloadManageConstants.DOWNLOAD_CATEGORY_COMPLETED);
            DownloadSingleServiceHandler.getInstance().updateSingleTaskStatus(downloadSingleTaskDto);
        }
        return ServiceResponse.getSuccResponse(true);
    }

    private List<DownloadSingleTaskDto> getTaskDtos(List<RequestTaskDto> requestTaskDtos) {
        List<DownloadSingleTaskDto> taskDtos = new ArrayList<>();
        for(RequestTaskDto requestTaskDto: requestTaskDtos) {
            requestTaskDto.setTaskId(StringUtils.defaultIfBlank(requestTaskDto.getTaskId(),
                UUID.randomUUID().toString()));
            DownloadSingleTaskDto taskDto = getTaskDto(requestTaskDto);
            if (!DownloadManageServiceHandler.getInstance().checkTaskDto(taskDto)) {
                return Collections.emptyList();
            }
            String baseDownloadDir = taskDto.getDownloadDir();
            setOfferingDownloadDir(taskDto, requestTaskDto.getOriginalDownloadDir(), requestTaskDto.getTypeKey());
            if (!isWithinDir(baseDownloadDir, taskDto.getDownloadDir())) {
                CodeCCUtils.INSTANCE.errorLog(log, "Download dir is out of the base download dir.");
                return Collections.emptyList();
            }
            taskDtos.add(taskDto);
            addSoftManagerType(requestTaskDto);
        }
        return taskDtos;
    }

    private void addSoftManagerType(RequestTaskDto requestTaskDto) {
        if (StringUtils.equals(requestTaskDto.getTaskType(), DownloadManageConstants.DOWNLOAD_TASK_SOFT)
            && !StringUtils.isBlank(requestTaskDto.getTypeKey())) {
            SoftTypeDto softTypeDto = new SoftTypeDto()
                    .setTaskId(requestTaskDto.getTaskId())
                    .setTypeKey(requestTaskDto.getTypeKey())
                    .setTypeValue(requestTaskDto.getTypeValue());
            SoftwareTypeBusinessHandler.getInstance().addSoftType(softTypeDto);
        }
    }

    private boolean isWithinDir(String baseDir, String targetDir) {
        if (StringUtils.equals(baseDir, targetDir)) {
            return true;
        }
        try {
            Path basePath = Paths.get(String.valueOf(baseDir)).toAbsolutePath().normalize();
            Path targetPath = Paths.get(String.valueOf(targetDir)).toAbsolutePath().normalize();
            return targetPath.startsWith(basePath);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    private void setOfferingDownloadDir(DownloadSingleTaskDto taskDto, String offeringDir, String typeKey) {
        if (StringUtils.isBlank(offeringDir)) {
            return;
        }
        String newOfferingDir = DownloadSingleUtils.getRealPath(offeringDir);
        if (StringUtils.isNotBlank(typeKey) && !StringUtils.equals(typeKey, "soft")) {
            newOfferingDir = newOfferingDir + File.separator + typeKey + "DOC";
        }
        taskDto.setOriginalDownloadDir(newOfferingDir);
        newOfferingDir = StringUtils.prependIfMissing(newOfferingDir, File.separator);
        taskDto.setDownloadDir(taskDto.getDownloadDir() + newOfferingDir);
    }

    /**
     * 查询任务
     *
     * @param taskId 任务id
     * @return 任务详情
     */
    @GetMapping(value = "/queryTask", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<DownloadResponseDto> queryTask(@Validated @NotBlank @Length(min = 36, max = 36)
                                                                 String taskId) {
        return ServiceResponse.getServiceResponse(SUCCESS.getRsultMsg(), SUCCESS.getReusltCode(),
            DownloadManageServiceHandler.getInstance().queryTask(taskId));
    }

    /**
     * 验证重复的任务
     *
     * @param taskDownloadUrlList 检查的任务列表
     * @return 重复的任务信息
     */
    @PostMapping(value = "/validatedrepeatedtask", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Map<String, Set<String>>> validatedRepeatedTask(@RequestBody @Validated @NotEmpty
        List<String> taskDownloadUrlList) {
        Map<String, Set<String>> taskMap =
            DownloadManageServiceHandler.getInstance().validatedRepeatedTask(taskDownloadUrlList);
        return ServiceResponse.getServiceResponse(SUCCESS.getRsultMsg(), SUCCESS.getReusltCode(), taskMap);
    }

    /**
     * 验证下载路径的合法性
     *
     * @param downloadDir 需要检查的下载路径
     * @return true：合法，反之false
     */
    @GetMapping(value = "/validateddownloadpath", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Boolean> validatedDownloadPath(@Validated @NotBlank @Length(max = 150)
                                                          @Pattern(regexp = DOWNLOAD_PATH_MODE) String downloadDir) {
        return ServiceResponse.getServiceResponse(SUCCESS.getRsultMsg(), SUCCESS.getReusltCode(),
            DownloadManageServiceHandler.getInstance().validatedDownloadPathDir(downloadDir));
    }

    /**
     * 验证下载路径的磁盘是否存在
     *
     * @param downloadDir 需要检查的下载路径
     * @return true：存在，反之false
     */
    @GetMapping(value = "/validatediskexists", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Boolean> validateDiskExists(@Validated @NotBlank @Length(max = 150)
                                                           @Pattern(regexp = DOWNLOAD_PATH_MODE) String downloadDir) {
        return ServiceResponse.getServiceResponse(SUCCESS.getRsultMsg(), SUCCESS.getReusltCode(),
            DownloadManageServiceHandler.getInstance().validateDiskExists(downloadDir));
    }

    /**
     * 验证该路径是否存在
     *
     * @param filePath 需要检查的文件路径
     * @return true：存在，反之false
     */
    @GetMapping(value = "/validatepathexists", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Boolean> validatePathExists(@Validated @NotBlank @Length(max = 260)
                                                           @Pattern(regexp = DOWNLOAD_PATH_MODE) String filePath) {
        return ServiceResponse.getSuccResponse(FileUtils.getFile(filePath).exists());
    }

    /**
     * 清空下载队列
     *
     * @param requestDownloadDeleteDto 请求参数
     * @return 操作结果信息
     */
    @PostMapping(value = "/clearalltasks", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<String> clearAllTasks(@RequestBody @Validated
                                                     RequestDownloadDeleteDto requestDownloadDeleteDto) {
        String category = requestDownloadDeleteDto.getCategory();
        boolean isDelFile = Boolean.parseBoolean(requestDownloadDeleteDto.getIsDelFile());
        RequestDownloadOperateDto requestDownloadOperateDto = new RequestDownloadOperateDto();
        requestDownloadOperateDto.setCategory(category);
        requestDownloadOperateDto.setType(DownloadManageConstants.OPERATE_ALL_TYPE);
        requestDownloadOperateDto.setStartTime(requestDownloadDeleteDto.getStartTime());
        requestDownloadOperateDto.setEndTime(requestDownloadDeleteDto.getEndTime());
        if (StringUtils.equals(category, DownloadManageConstants.DOWNLOAD_CATEGORY_DOWNLOADING) && isDelFile) {
            return ServiceResponse.getSuccResponse(
                    DownloadOperationServiceHandler.getInstance().directDeleteTask(
                            getTaskIdsByCategory(requestDownloadOperateDto)));
        } else if (!isDelFile && StringUtils.equalsAny(category, DownloadManageConstants.DOWNLOAD_CATEGORY_DOWNLOADING,
            DownloadManageConstants.DOWNLOAD_CATEGORY_COMPLETED)) {
            return ServiceResponse.getSuccResponse(
                    DownloadOperationServiceHandler.getInstance().deleteTask(
                            getTaskIdsByCategory(requestDownloadOperateDto)));
        } else {
            return ServiceResponse.getSuccResponse(
                    DownloadOperationServiceHandler.getInstance().clearTasksByCategory(isDelFile, category,
                        requestDownloadOperateDto.getStartTime(), requestDownloadOperateDto.getEndTime()));
        }
    }

    /**
     * 同时删除任务和文件
     *
     * @param taskIds 任务id
     * @return 是否成功信息
     */
    @PostMapping(value = "/directdeletetask", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<String> directDeleteTask(@RequestBody @Validated @NotEmpty
                                                                  List<@Length(min = 36, max = 36) String> taskIds) {
        if (CollectionUtils.isEmpty(taskIds)) {
            CodeCCUtils.INSTANCE.errorLog(log, "deleteTask task, but task list is null.");
            return ServiceResponse.getSuccResponse(DownloadCode.ERROR_PARAM_ILLEGAL.getDownloadCode());
        }
        return ServiceResponse.getSuccResponse(DownloadOperationServiceHandler.getInstance().directDeleteTask(taskIds));
    }

    /**
     * 导出现有任务列表
     *
     * @param requestDownloadExcelDto 请求参数
     */
    @PostMapping(value = "/export", produces = APPLICATION_JSON + ";charset=UTF-8")
    public void export(@RequestBody RequestDownloadExcelDto requestDownloadExcelDto) {
        List<DownloadExcelDto> dataList = DownloadManageServiceHandler.getInstance().getExportList(
                requestDownloadExcelDto.getCategory(), requestDownloadExcelDto.getStartTime(),
                requestDownloadExcelDto.getEndTime());
        ExcelExportParamDto<DownloadExcelDto> excelExportParamDto = new ExcelExportParamDto<>();
        excelExportParamDto.setClazz(DownloadExcelDto.class).setDataList(dataList).setFileName(
                "ICSLite_Download_Tasks_" + System.currentTimeMillis()).setResponse(response).setHeadList(I18N_LIST);
        ExcelUtils.export(excelExportParamDto);
    }

    /**
     * 上报单个任务
     *
     * @param taskId 任务id
     * @return 是否成功，成功已经上报
     */
    @PostMapping(value = "/report/single/task", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Boolean> reportTask(@RequestBody @NotBlank @Length(max = 36) String taskId) {
        DownloadResponseDto downloadResponseDto = DownloadManageServiceHandler.getInstance().queryTask(taskId);
        if (DownloadSingleUtils.isMatchTypeDownloadUrl(downloadResponseDto.getDownloadUrl(),
            UrlDataServiceHandler.getInstance().getDomainByScene(UrlDataConstants.HOUP_DOMAIN_KEY))) {
            return ServiceResponse.getSuccResponse(true);
        } else {
            return ServiceResponse.getSuccResponse(
                    DownloadOperationServiceHandler.getInstance().reportAllTask(Collections.singletonList(taskId)));
        }
    }

    /**
     * 上报全部验签失败任务
     *
     * @return 是否成功，成功已经上报
     */
    @PostMapping(value = "/report/all/task", consumes = APPLICATION_JSON, produces = APPLICATION_JSON)
    public ServiceResponse<Boolean> reportAllTask() {
        List<String> taskIds = DownloadQueryFacade.getInstance()
                .getAllList(DownloadManageConstants.DOWNLOAD_CATEGORY_DOWNLOADING, null, null).stream()
                .filter(downloadSingleTaskDto -> StringUtils.equals(downloadSingleTaskDto.getLoadingStatus(),
                        DownloadManageConstants.DOWNLOAD_VERIFY_FAILED))
                .filter(downloadSingleTaskDto -> !DownloadSingleUtils.isMatchTypeDownloadUrl(
                        downloadSingleTaskDto.getDownloadUrl(),
                        UrlDataServiceHandler.getInstance().getDomainByScene(UrlDataConstants.HOUP_DOMAIN_KEY)))
                .map(DownloadSingleTaskDto::getTaskId)
                .collect(Collectors.toList());
        return ServiceResponse.getSuccResponse(DownloadOperationServiceHandler.getInstance().reportAllTask(taskIds));
    }
}
