/*
 * Serves library-upgrade data. It lists upgradable documents with display-ready version strings
 * and refreshes the upgrade cache on a background pool. It also manages earlier-version libraries
 * and their reminder switch through the earlier-lib handler. A static flag lets only one cache
 * refresh run at a time across all requests: the first caller clears it, and the background task
 * or a rejected submission sets it again. The controller also subscribes to the shared event bus
 * and forwards library-upgrade progress messages to websocket clients as JSON.
 */
package com.huawei.support.icslite.controller.upgradelib;

import com.alibaba.fastjson2.JSON;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeDocInfoDto;
import com.huawei.support.icslite.business.upgradelib.entity.message.UpgradeLibProcessingMessage;
import com.huawei.support.icslite.business.upgradelib.entity.vo.EarlierDocInfoVo;
import com.huawei.support.icslite.business.upgradelib.service.impl.EarlierLibBusinessHandler;
import com.huawei.support.icslite.business.upgradelib.service.impl.UpgradeLibBusinessHandler;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;
import com.huawei.support.icslite.common.utils.LibMsgShowUtils;
import com.huawei.support.icslite.listener.WebSocketMessageHandler;
import com.huawei.wsf.core.HWEncoder;

import jakarta.annotation.PostConstruct;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;

import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * ClassName: UpgradeLibController 功能说明：资料升级、缓存资料相关控制
 */
@RestController
@RequestMapping("/upgradelib")
@Validated
@GranulationTag("ICS Lite")
public class UpgradeLibController {
    // 日志处理对象
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(UpgradeLibController.class);

    // 线程控制标志
    private static final AtomicBoolean IS_THREAD_ENABLE = new AtomicBoolean(Boolean.TRUE.booleanValue());

    @PostConstruct
    public void init() {
        // 注册事件处理监听器
        AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();
        // The bus is the shared async one, so subscriber calls run on its executor, not on the
        // thread that posts.
        eventBus.register(this);
    }

    /**
     * 获取可升级的资料信息
     * 
     * @param docId
     *            ID filter
     * @return ServiceResponse<List<List<UpgradeDocInfoDto>>> 可升级的资料信息
     */
    @GetMapping(path = "/getupgradedocs", produces = "application/json; charset=UTF-8", consumes = "application/json")
    public ServiceResponse<List<List<UpgradeDocInfoDto>>> getUpgradeDocs(
        @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$") @RequestParam(value = "docid", required = false) String docId) {
        // docid is optional; when present, it must be "ICS" followed by 1 to 47 characters from
        // word characters, dot, parentheses, hyphen or space, or "HDX" followed by 1 to 97 of
        // those plus comma, so a bare "ICS" is rejected. The result is one inner list per product.
        List<List<UpgradeDocInfoDto>> upgradeDocs = UpgradeLibBusinessHandler.getInstance().getUpgradeDocs(docId);
        // 本地版本号与在线版本号格式处理
        int docSize = upgradeDocs.size();
        for (int prodIndex = 0; prodIndex < docSize; prodIndex++) {
            List<UpgradeDocInfoDto> libInfoDtos = upgradeDocs.get(prodIndex);
            int libSize = libInfoDtos.size();
            // Within a product list, the entry at index 0 is treated as the local copy and every
            // later entry as an online version.
            for (int libIndex = 0; libIndex < libSize; libIndex++) {
                UpgradeDocInfoDto upgradeDocInfoDto = libInfoDtos.get(libIndex);
                String issueDate = upgradeDocInfoDto.getIssueDate();
                if (StringUtils.isNotBlank(issueDate)) {
                    // Keeps only the text before the first space after trimming; for example "1.0
                    // extra" becomes "1.0". A blank or null issue date is passed on as it is.
                    issueDate = issueDate.trim().split(" ")[0];
                }
                String libVersion = upgradeDocInfoDto.getLibVersion();
                // A blank library version becomes an empty string before formatting, unlike the
                // issue date, which can stay null.
                if (StringUtils.isBlank(libVersion)) {
                    libVersion = "";
                }
                // 获取本地版本号
                if (libIndex == 0) {
                    // The formatted version is HTML-encoded before it is stored, because it is
                    // shown in a page; only the local version field is set for this entry.
                    upgradeDocInfoDto.setLocalVersion(HWEncoder.encodeForHTML(LibMsgShowUtils
                        .getPageVersionInformation(upgradeDocInfoDto.getProductVersion(), libVersion, issueDate)));
                }
                // 获取在线版本号
                if (libIndex > 0) {
                    // Every entry after the first gets an HTML-encoded online version instead of a
                    // local one.
                    upgradeDocInfoDto.setOnlineVersion(HWEncoder.encodeForHTML(LibMsgShowUtils
                        .getPageVersionInformation(upgradeDocInfoDto.getProductVersion(), libVersion, issueDate)));
                }
            }
        }
        return ServiceResponse.getSuccResponse(upgradeDocs);
    }

    /**
     * 更新缓存资料
     *
     * @return ServiceResponse<Boolean> 是否正在更新
     */
    @GetMapping(path = "/updateupgradedocscache", produces = "application/json; charset=UTF-8",
        consumes = "application/json")
    public ServiceResponse<Boolean> updateUpgradeDocsCache() {
        // 获取线程使用状态,若线程正在使用,返回true
        if (!IS_THREAD_ENABLE.compareAndSet(true, false)) {
            // compareAndSet failing means a refresh is already running; true is returned just as
            // when a refresh starts, so true reads as "refresh in progress".
            return ServiceResponse.getSuccResponse(true);
        }
        // Past this point the flag is false, so every path must either start the task that resets
        // it or reset it here.
        try {
            // 重新创建缓存该资料升级信息的新线程
            ThreadPoolExecutor threadPoolExecutor = ThreadPoolFactory.getThreadPool("upgradeLib",
                4, 600, 4,
                10);
            // The task sets the flag back only after updateUpgradeDocsCache returns, which lets
            // the next call start a new refresh.
            threadPoolExecutor.execute(() -> {
                UpgradeLibBusinessHandler.getInstance().updateUpgradeDocsCache("all",
                    "all", true);
                IS_THREAD_ENABLE.set(true);
            });
            // Returns as soon as the task is queued, without waiting for the cache update.
            return ServiceResponse.getSuccResponse(true);
        } catch (RejectedExecutionException e) {
            // A rejected task never runs, so the flag is reset here; otherwise every later call
            // would find it false and report a refresh that is not happening.
            IS_THREAD_ENABLE.set(true);
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "updateUpgradeDocsCache threadPoolExecutor.execute fail", e);
            // Rejection is the one case that gives an error response, carrying false.
            return ServiceResponse.getError(false);
        }
    }

    /**
     * 缓存资料是否与上次检查缓存的资料更新一致
     *
     * @return ServiceResponse<Boolean> true：不一致;false：一致
     */
    @GetMapping(path = "/isdifferentwithprecache", produces = "application/json; charset=UTF-8",
        consumes = "application/json")
    public ServiceResponse<Boolean> isDifferentWithPreCache() {
        // true means the cached upgrade data differs from the last check, false means it is the
        // same.
        return ServiceResponse.getSuccResponse(UpgradeLibBusinessHandler.getInstance().isDifferentWithPreCache());
    }

    /**
     * 去除所有资料降级标志
     *
     * @return ServiceResponse<Boolean> 始终为true
     */
    @GetMapping(path = "/lowerdocscancelupgrademark", produces = "application/json;charset=utf-8",
        consumes = "application/json")
    public ServiceResponse<Boolean> lowerDocsCancelUpgradeMark() {
        // Clears the downgrade marks on all documents; the response is true whatever the handler
        // does.
        UpgradeLibBusinessHandler.getInstance().lowerDocsCancelUpgradeMark();
        return ServiceResponse.getSuccResponse(true);
    }

    /**
     * 存在早期资料或CBB
     *
     * @return ServiceResponse<Boolean> true:存在;false:不存在
     */
    @GetMapping(path = "/earlier/lib/exist", produces = "application/json;charset=utf-8",
        consumes = "application/json")
    public ServiceResponse<Boolean> exist() {
        // true means an earlier-version library or CBB is installed.
        return ServiceResponse.getSuccResponse(EarlierLibBusinessHandler.getInstance().existEarlierVersionLib());
    }

    /**
     * 根据文档id移除早期资料
     *
     * @param docIds 文档ID
     * @return ServiceResponse<List<String>> 移除结果
     */
    @PostMapping(path = "/earlier/lib/remove", produces = "application/json;charset=utf-8",
        consumes = "application/json")
    public ServiceResponse<List<String>> removeList(@RequestBody @Validated @NotEmpty List<String> docIds) {
        // The body must be a non-empty list of doc ids; the handler's list of strings is returned
        // as the removal result.
        return ServiceResponse.getSuccResponse(EarlierLibBusinessHandler.getInstance().removeDocList(docIds));
    }

    /**
     * 获取所有早期资料列表
     *
     * @return ServiceResponse<Map<String, List<EarlierDocInfoVo>>> 返回早期资料列表
     */
    @GetMapping(path = "/earlier/lib/list", produces = "application/json;charset=utf-8",
        consumes = "application/json")
    public ServiceResponse<Map<String, List<EarlierDocInfoVo>>> earlierLibList() {
        // Earlier libraries come back grouped in a map of lists, as the handler builds it.
        return ServiceResponse.getSuccResponse(EarlierLibBusinessHandler.getInstance().earlierLibList());
    }

    /**
     * 早期资料提醒开关状态
     *
     * @return ServiceResponse<String> 0:关闭;1:打开
     */
    @GetMapping(path = "/earlier/reminder/status", produces = "application/json;charset=utf-8",
        consumes = "application/json")
    public ServiceResponse<String> reminderStatus() {
        // The reminder switch is returned as the handler's string value.
        return ServiceResponse.getSuccResponse(EarlierLibBusinessHandler.getInstance().reminderStatus());
    }

    /**
     * 更改早期资料提醒开关状态
     *
     * @param reminderStatus 提醒状态,0或1
     * @return ServiceResponse<Boolean> 更改结果
     */
    @PostMapping(path = "/earlier/reminder/change", produces = "application/json;charset=utf-8",
        consumes = "application/json")
    public ServiceResponse<Boolean> reminderChange(
        @RequestBody @NotBlank @Pattern(regexp = "[0|1]") String reminderStatus) {
        // The raw body must be non-blank and a single character matching the pattern before the
        // handler changes the switch.
        return ServiceResponse.getSuccResponse(
            EarlierLibBusinessHandler.getInstance().reminderChange(reminderStatus));
    }

    /**
     * 资料潜在升级进度展示
     *
     * @param message 升级进度消息
     */
    @Subscribe
    public void sendCompareProcessing(UpgradeLibProcessingMessage message) {
        // Logs the progress value carried by the message before it is pushed.
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "UpgradeController send message is successful! Processing {0}",
            new Object[]{message.getProcessing()});
        // The message is turned into JSON and placed as a string inside a websocket DTO of type
        // "lib_upgrade", which is then serialized again, so clients get the progress message as
        // nested JSON text.
        WebSocketMessageHandler.sendMessage(JSON.toJSONString(new WebsocketMessageDto(
            "lib_upgrade", JSON.toJSONString(message))));

    }
}
