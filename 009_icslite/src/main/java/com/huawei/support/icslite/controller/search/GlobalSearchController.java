/*
 * Serves POST /globalsearch/getresult.do, which runs a global search for a JSON query body. The
 * controller first asks GlobalSearchBusinessHandler whether a permit is available; if not, it
 * answers with HTTP 204 and no search is run. Otherwise it resolves document ids for the query's
 * type through IndexHelper and hands both to the handler, whose result is returned as a SUCCESS
 * ServiceResponse.
 */
package com.huawei.support.icslite.controller.search;

import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.business.search.dto.SearchQuery;
import com.huawei.support.icslite.business.search.helper.IndexHelper;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.dto.SearchTopicDto;
import com.huawei.support.icslite.business.search.service.GlobalSearchBusiness;
import com.huawei.support.icslite.business.search.serviceimpl.GlobalSearchBusinessHandler;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 全局搜索.
 */
@Controller
@Validated
@RequestMapping("/globalsearch")
public class GlobalSearchController {
    /**
     * Injected response, used only to set the HTTP status when a search is refused.
     */
    @Autowired
    private HttpServletResponse response;

    /**
     * 全局搜索.
     *
     * @param searchQuery 搜索对象
     * @return 按查询条件搜索的所有结果
     */
    @PostMapping(value = "/getresult.do",
            consumes = "application/json",
            produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Object> getResult(
            @RequestBody @Validated(GlobalSearchBusiness.class) SearchQuery searchQuery) {
        // Checked before any index lookup so a refused request does no search work; the 204 is
        // placed both on the HTTP status and inside the response body.
        if (!GlobalSearchBusinessHandler.getInstance().availablePermits()) {
            response.setStatus(HttpStatus.NO_CONTENT.value());
            return ServiceResponse.getSuccResponse(HttpStatus.NO_CONTENT.value());
        }

        // Only constraints in the GlobalSearchBusiness group have been checked on the body; the
        // ids come from the query's type, so the handler receives the query together with that
        // type's document ids.
        SearchResultDto<SearchTopicDto> searchResults = GlobalSearchBusinessHandler.getInstance()
            .getSearchResult(searchQuery, IndexHelper.getInstance().getDocIdsByType(searchQuery.getType()));
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(), searchResults);
    }
}
