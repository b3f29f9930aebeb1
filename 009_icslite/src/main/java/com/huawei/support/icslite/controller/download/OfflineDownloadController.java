/*
 * Exposes the offline download task endpoints under /offlinedownload and hands each one to the
 * OfflineDownloadSingleServiceHandler singleton, which keeps the task state between calls.
 * Requests can list the tasks waiting to download, read the task count (optionally refreshing it
 * first), delete tasks by id, and apply a batch selection in which chosen entries are added and
 * unchosen ones removed. Each endpoint takes and returns JSON wrapped in ServiceResponse, and
 * because the class is marked @Validated, Spring checks the parameter constraints before any
 * handler call.
 */
package com.huawei.support.icslite.controller.download;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.offlinedownload.dto.OfflineDownloadUrlDto;
import com.huawei.support.icslite.business.offlinedownload.service.impl.OfflineDownloadSingleServiceHandler;
import com.huawei.support.icslite.dto.RequestSupportDownloadDto;
import com.huawei.support.icslite.util.ValidList;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.validator.constraints.Length;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 离线下载Controller.
 */
@RestController
@RequestMapping("/offlinedownload")
@Validated
@GranulationTag("ICS Lite")
public class OfflineDownloadController {
    /**
     * Used only to record a failed deletion during the batch add.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(OfflineDownloadController.class);

    /**
     * 获取待下载的离线下载任务.
     *
     * @return 待下载的离线下载任务列表
     */
    @GetMapping(value = "/getsupportdownloadurltasks", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<List<OfflineDownloadUrlDto>> getSupportDownloadTasks() {
        // The handler returns its result as a map: the task list sits under "data", and the mere
        // presence of a "code" key, whatever its value, marks a failure.
        Map<String, List<OfflineDownloadUrlDto>> willDownloadUrls =
            OfflineDownloadSingleServiceHandler.getInstance().getWillDownloadUrls();
        // Read before the check so that the error response still carries whatever list came back
        // under "data", which may be null.
        List<OfflineDownloadUrlDto> offlineDownloadUrlDtoList = willDownloadUrls.get("data");
        if (willDownloadUrls.containsKey("code")) {
            return ServiceResponse.getError(offlineDownloadUrlDtoList);
        }
        return ServiceResponse.getSuccResponse(offlineDownloadUrlDtoList);
    }

    /**
     * 支持ics下载更新后将任务数量 更新至模型.
     *
     * @param originBusiness 更新保存之前接口的编码
     * @return response时返回总的支持ics下载的数量
     */
    @GetMapping(value = "/getsupportdownloadtasksnum", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<Integer> getSupportDownloadTasksNum(@RequestParam(value = "originBusiness", required =
        false) String originBusiness) {
        // Only the exact value "download" triggers a refresh of the stored count, passing "login"
        // to the handler; any other or missing value returns the current count unchanged.
        if (StringUtils.isNotBlank(originBusiness) && StringUtils.equals(originBusiness, "download")) {
            OfflineDownloadSingleServiceHandler.getInstance()
                .updateSupportDownloadTasksNum("login");
        }
        return ServiceResponse
            .getSuccResponse(OfflineDownloadSingleServiceHandler.getInstance().getSupportDownloadTasksNumDto());
    }

    /**
     * 删除离线下载任务.
     *
     * @param taskIds 要删除的离线下载任务id
     * @return String 是否删除成功
     */
    @PostMapping(value = "/deletedownloadtasks", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> deleteDownloadTasks(
        @RequestBody @Validated @NotEmpty List<@Length(min = 36, max = 36) String> taskIds) {
        // Spring has already rejected an empty body or any id that is not exactly 36 characters
        // long; the handler's status string is returned as a success payload whatever it says.
        return ServiceResponse
            .getSuccResponse(OfflineDownloadSingleServiceHandler.getInstance().deleteDownloadTasks(taskIds));
    }

    /**
     * add support download tasks.
     *
     * @param ruestSupportDownloadDtos ruestSupportDownloadDtos
     * @return ServiceResponse
     */
    @PostMapping(value = "/batchaddsupportdownloadurltasks", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<Map<String, Integer>> addSupportDownloadTasks(
        @RequestBody @Valid ValidList<RequestSupportDownloadDto> ruestSupportDownloadDtos) {
        // Each entry is routed by its selection flag: selected entries become tasks to add, and
        // unselected ones contribute only their task id for deletion. For example, three entries
        // with two selected yield two tasks to add and one id to delete.
        List<String> willDeleteTaskIds = new ArrayList<>();
        List<DownloadSingleTaskDto> downloadSingleTaskDtos = new ArrayList<>();
        ruestSupportDownloadDtos.forEach(ruestSupportDownloadDto -> {
            if (ruestSupportDownloadDto.isHasSelected()) {
                downloadSingleTaskDtos.add(ruestSupportDownloadDto.getDownloadSingleTaskDto());
            } else {
                willDeleteTaskIds.add(ruestSupportDownloadDto.getTaskId());
            }
        });
        // Deletion runs first, even when the id list is empty, so unselected tasks are removed
        // before the new set is added.
        String resultCode = OfflineDownloadSingleServiceHandler.getInstance().deleteDownloadTasks(willDeleteTaskIds);
        // A result of "1" is treated as a failed deletion, but it is only logged; the add still
        // runs and its counts are returned as a success.
        if (StringUtils.equals(resultCode, "1")) {
            CodeCCUtils.INSTANCE.errorLog(LOG,
                "when addSupportDownLoadTasks offlineDownloadSingleService.deleteDownloadTasks fail");
        }
        return ServiceResponse.getSuccResponse(
            OfflineDownloadSingleServiceHandler.getInstance().addSupportDownloadTasks(downloadSingleTaskDtos));
    }
}
