/*
 * Exposes two JSON endpoints for document offline information. One returns offline details for a
 * list of document ids, and the other triggers an update of the offline cache. Both delegate to
 * the singleton OnlineQueryBusinessHandler.
 */
package com.huawei.support.icslite.controller.onlinelib;

import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.onlinelib.dto.DocOfflineInfoDto;
import com.huawei.support.icslite.business.onlinelib.serviceimpl.OnlineQueryBusinessHandler;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import org.hibernate.validator.constraints.Length;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文档离线查询模块
 */
@RestController
@Validated
@RequestMapping("/onlinelib/offline")
@GranulationTag("ICS Lite")
public class OfflineQueryController {

    /**
     * 查询离线信息接口
     * @param docIds 文档id列表
     * @return docIds对应的离线信息
     */
    @PostMapping(value = "/getinfos",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<List<DocOfflineInfoDto>> getDocOfflineInfos(@RequestBody
    @Validated @NotEmpty List<@Length(min = 3, max = 100) String> docIds) {
        // Class-level @Validated enables these checks: the list must be non-empty and each id must
        // be 3 to 100 characters long, so an id like "AB" is rejected before the handler runs.
        return ServiceResponse.getSuccResponse(
            OnlineQueryBusinessHandler.getInstance().getDocOfflineInfos(docIds));
    }

    /**
     * 更新离线缓存接口
     */
    @PostMapping(value = "/updatecache",
        consumes = {"application/json"},
        produces = "application/json;charset=UTF-8")
    public void updateDocOfflineCache() {
        // The success operation log is written before the update runs, so it is recorded even if
        // the update then throws. The void return leaves the response body empty.
        OperationLogUtils.INSTANCE.successOperationLog("icslite-onlinelib-business-service", "add",
            "Doc offline cache add");
        OnlineQueryBusinessHandler.getInstance().updateDocOfflineCache();
    }
}
