/*
 * Exposes two GET endpoints under /search/adv that return the advanced search scope wrapped in a
 * SUCCESS ServiceResponse. Each endpoint delegates straight to the AdvSearchBusinessHandler
 * singleton and adds no logic of its own. The class-level @Validated makes Spring check the
 * constraints on plain method parameters before the single-document method runs.
 */
package com.huawei.support.icslite.controller.search;

import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.business.search.dto.AdvSearchRangeDto;
import com.huawei.support.icslite.business.search.serviceimpl.AdvSearchBusinessHandler;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;

import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 高级搜索controller.
 *
 */
@Controller
@Validated
@RequestMapping("/search/adv")
public class AdvSearchController {
    /**
     * 获取帮助和维护检索范围
     * @return  搜索范围
     */
    @GetMapping(value = "/getrange.do",
            consumes = "application/json",
            produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<AdvSearchRangeDto> getRange() {
        // Requests the overall scope by passing null to getSearchRange, and reports SUCCESS with
        // whatever the handler returns.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(),
                AdvSearchBusinessHandler.getInstance().getSearchRange(null));
    }

    /**
     * 获取单本手册或帮助检索范围
     * @return  搜索范围
     */
    @GetMapping(value = "/getsinglerange.do",
            consumes = "application/json",
            produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<AdvSearchRangeDto> getSingeRange(
            @NotBlank @Pattern(regexp = "^[\\w\\.\\(\\)\\-\\, ]{1,100}$") String docid,
            @NotBlank @Pattern(regexp = "^hdx|ics$") String type) {
        // Runs only after both parameters pass validation: docid must be 1 to 100 word characters,
        // dots, parentheses, hyphens, commas or spaces, and type must be hdx or ics, so type=pdf
        // is rejected before the handler is reached.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(),
                AdvSearchBusinessHandler.getInstance().getSingleSearchRange(docid, type));
    }
}
