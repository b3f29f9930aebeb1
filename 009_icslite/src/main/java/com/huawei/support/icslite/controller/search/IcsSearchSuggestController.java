/*
 * Exposes ICS search suggestion endpoints under search/suggest/ics, delegating to the
 * IcsSearchSuggestBusinessHander singleton. One call returns suggestion words for a query key, and
 * the other asks the handler to cache suggestions for a document.
 */
package com.huawei.support.icslite.controller.search;

import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.business.search.service.IcsSearchSuggestBusiness;
import com.huawei.support.icslite.business.search.serviceimpl.IcsSearchSuggestBusinessHander;
import com.huawei.support.icslite.dto.RequestIcsSearchSuggestDto;
import com.huawei.support.icslite.dto.RequestSearchSuggestDto;

import java.util.List;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "search/suggest/ics")
public class IcsSearchSuggestController {

    /**
     * The DTO is bound from request parameters and validated only against the
     * IcsSearchSuggestBusiness group.
     */
    @GetMapping(value = {"/getsuggest.do"},
            consumes = "application/json",
            produces = "application/json; charset=UTF-8")
    public ServiceResponse<List<String>> getResult(
            @Validated(IcsSearchSuggestBusiness.class) RequestIcsSearchSuggestDto searchSuggestDto) {
        // The arguments go in the order docid, redocid, querykey, pid; the cache call below uses a
        // different order.
        List<String> searchRsult = IcsSearchSuggestBusinessHander.getInstance().getSearchSuggestWords(searchSuggestDto.getDocid(),
                searchSuggestDto.getRedocid(), searchSuggestDto.getQuerykey(), searchSuggestDto.getPid());
        return ServiceResponse.getSuccResponse(searchRsult);
    }

    /**
     * 缓存搜索联想词
     *
     * @param searchSuggestDto 联想词请求参数
     * @return ServiceResponse
     */
    @PostMapping(value = {"/cachesuggest.do"}, consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> cacheSuggest(
            @RequestBody @Validated(IcsSearchSuggestBusiness.class) RequestSearchSuggestDto searchSuggestDto) {
        // The argument order here is docid, pid, redocid.
        IcsSearchSuggestBusinessHander.getInstance().getCacheSuggest(searchSuggestDto.getDocid(),
                searchSuggestDto.getPid(), searchSuggestDto.getRedocid());
        // Success is reported whenever the handler call returns without throwing, and the response
        // carries no data.
        return ServiceResponse.getSuccess();
    }
}
