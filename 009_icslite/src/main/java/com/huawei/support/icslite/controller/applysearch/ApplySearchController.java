/*
 * Exposes application-form queries under /applysearch. Each request is validated before the
 * singleton business handler runs, and the handler result is wrapped in a success response.
 * Constraint failures stop the request before any handler call.
 */
package com.huawei.support.icslite.controller.applysearch;

import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.applysearch.dto.ApplyFileDto;
import com.huawei.support.icslite.business.applysearch.service.impl.ApplySearchBusinessHandler;
import com.huawei.support.icslite.business.applysearch.vo.QueryApplyFileVo;
import com.huawei.support.icslite.business.applysearch.vo.QueryApplyVo;

import jakarta.validation.constraints.Pattern;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 申请单查询对外控制器.
 *
 */
@RestController
@Validated
@RequestMapping("/applysearch")
@GranulationTag({"ICS Lite"})
public class ApplySearchController {
    /**
     * 获取申请单列表.
     *
     * @param domain 域ID,1代表电信账号域，2代表政企账号域
     * @return 申请单列表
     */
    @GetMapping(value = "/list",consumes = "application/json", produces = "application/json;charset=UTF-8")
    public ServiceResponse<QueryApplyVo> getApplyList(@Pattern( regexp = "^[12]$") String domain) {
        // @Pattern admits exactly "1" or "2". A null domain passes, because Bean Validation treats
        // null as valid for @Pattern. Because of the consumes attribute, callers must send
        // Content-Type application/json even on this GET.
        return ServiceResponse.getSuccResponse(ApplySearchBusinessHandler.getInstance().getApplyList(domain));
    }

    /**
     * 获取授权文件列表.
     *
     * @param applyFileDto 获取授权文件列表DTO
     * @return 授权文件列表
     */
    @PostMapping(value = "/file", consumes = "application/json", produces = "application/json;charset=UTF-8")
    public ServiceResponse<QueryApplyFileVo> getApplyFile(@Validated @RequestBody ApplyFileDto applyFileDto) {
        // The body's own constraints have already been checked by @Validated. Any handler result,
        // including null, still goes out as a success response.
        return ServiceResponse.getSuccResponse(ApplySearchBusinessHandler.getInstance().getApplyFile(applyFileDto));
    }
}
