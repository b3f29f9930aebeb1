/*
 * Backs the hdx search page: one GET renders the page view with its localized labels, and three
 * JSON endpoints serve the filter menu HTML, full search results and category counts. All data
 * calls go through the HdxSearchBusinessHandler singleton. The two POST searches share one guard:
 * when the handler reports no available permit they return HTTP 204 at once instead of searching.
 * Constraints on plain parameters apply because the class carries @Validated, while request bodies
 * are checked only against the HdxSearchBusiness group.
 */
package com.huawei.support.icslite.controller.search;

import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.business.search.dto.HdxSearchQuery;
import com.huawei.support.icslite.business.search.dto.HdxSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.dto.SearchSortCommonDto;
import com.huawei.support.icslite.business.search.service.HdxSearchBusiness;
import com.huawei.support.icslite.business.search.serviceimpl.HdxSearchBusinessHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.util.ControllerUtils;

import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * hdx搜索.
 */
@Controller
@Validated
@RequestMapping("/hdx/search")
public class HdxSearchController {
    /**
     * Shared injected response, used only to set the 204 status when a search is refused.
     */
    @Autowired
    private HttpServletResponse response;

    /**
     * hdx搜索页面跳转.
     *
     * @param model 页面渲染对象
     * @return 跳转url
     */
    @GetMapping(value = "",
            produces = "application/json; charset=UTF-8")
    public String search(Model model) {
        // Each attribute maps a name read by the page template to text looked up by key in
        // I18nResources; adding a label means adding both a key here and its use in the view.
        model.addAttribute("prepage", I18nResources.INSTANCE.getValueByKey("search.result.prev"));
        model.addAttribute("nextpage", I18nResources.INSTANCE.getValueByKey("search.result.next"));
        model.addAttribute("homepage", I18nResources.INSTANCE.getValueByKey("search.result.home.page"));
        model.addAttribute("lastpage", I18nResources.INSTANCE.getValueByKey("search.result.end"));
        model.addAttribute("searchfiltertitle", I18nResources.INSTANCE.getValueByKey("search.filter.title"));
        model.addAttribute("searchkeyinputtips", I18nResources.INSTANCE.getValueByKey("search.keyinput.tips"));
        model.addAttribute("searchtotalrecord", I18nResources.INSTANCE.getValueByKey("search.total.record"));
        model.addAttribute("searchtotalnotice", I18nResources.INSTANCE.getValueByKey("search.total.notice"));
        model.addAttribute("searchkeyno", I18nResources.INSTANCE.getValueByKey("search.key.no"));
        model.addAttribute("searchtipsspell", I18nResources.INSTANCE.getValueByKey("search.prompt.spell"));
        model.addAttribute("searchtipskeywords", I18nResources.INSTANCE.getValueByKey("search.prompt.keywords"));
        model.addAttribute("searchpropose", I18nResources.INSTANCE.getValueByKey("search.propose"));
        model.addAttribute("filterMoreBtnTitle", I18nResources.INSTANCE.getValueByKey("search.filter.show"));
        model.addAttribute("filterLessBtnTitle", I18nResources.INSTANCE.getValueByKey("search.filter.hide"));
        model.addAttribute("indexCreateTips", I18nResources.INSTANCE.getValueByKey("search.index.create.tips"));
        model.addAttribute("indexprogress", I18nResources.INSTANCE.getValueByKey("search.index.progress"));
        model.addAttribute("searchpromptdocloads", I18nResources.INSTANCE.getValueByKey("search.prompt.doc.loads"));
        model.addAttribute("searchpromptcpu", I18nResources.INSTANCE.getValueByKey("search.prompt.cpu"));
        // Adds the index-update labels supplied by ControllerUtils, then returns the view name
        // search/hdx/hdxsearch rather than a JSON body, since this method has no @ResponseBody.
        ControllerUtils.addIndexUpdateI18ToModel(model);
        return "search/hdx/hdxsearch";
    }

    /**
     * 获取过滤器的html代码.
     *
     * @param docid 帮助或者维护的id
     * @return 高级过滤菜单的html代码片段
     */

    @GetMapping(value = "/getfilterhtml.do",
            consumes = "application/json",
            produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getFilterHtml(
            @NotBlank @Pattern(regexp = "^HDX[\\w\\.\\(\\)\\-\\, ]{1,97}$") String docid) {
        // The docid has already passed its pattern: it must start with HDX followed by 1 to 97
        // allowed characters, so at most 100 in all; for example HDX12 passes and ICS12 is
        // rejected. The handler's HTML fragment is returned as the success data.
        String html = HdxSearchBusinessHandler.getInstance().getFilterHtmlPieces(docid);
        return ServiceResponse.getSuccResponse(html);
    }

    /**
     * hdx搜索（搜索全部结果）.
     *
     * @param hdxSearchQuery hdx 搜索对象
     * @return 按查询条件搜索的所有结果，包括搜索过程中指定的筛选tab标签下的搜索结果及该查询在m文档中的分类排序结果
     */
    @PostMapping(value = "/getresult.do",
            consumes = "application/json",
            produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Object> hdxSearch(
            @RequestBody @Validated(HdxSearchBusiness.class) HdxSearchQuery hdxSearchQuery) {
        // Refuses the search with HTTP 204, set both as the response status and in the body, when
        // the handler has no permit free; no search runs in that case.
        if (!HdxSearchBusinessHandler.getInstance().availablePermits()) {
            response.setStatus(HttpStatus.NO_CONTENT.value());
            return ServiceResponse.getSuccResponse(HttpStatus.NO_CONTENT.value());
        }
        // Full search: the handler builds the results for the validated query, which are wrapped
        // with the SUCCESS code and message.
        SearchResultDto<HdxSearchTopicDto> searchResults
                = HdxSearchBusinessHandler.getInstance().getHdxSearchResult(hdxSearchQuery);
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(), searchResults);
    }

    /**
     * hdx搜索（仅分类计数搜索）.
     *
     * @param hdxSearchQuery hdx 搜索对象
     * @return 按查询条件在m文档中进行分类排序的结果
     */
    @PostMapping(value = "/hdxmetasearchcount.do",
            consumes = "application/json",
            produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Object> hdxMetaSearchCount(
            @RequestBody @Validated(HdxSearchBusiness.class) HdxSearchQuery hdxSearchQuery) {
        // Same permit guard as hdxSearch, so counting is refused under the same conditions.
        if (!HdxSearchBusinessHandler.getInstance().availablePermits()) {
            response.setStatus(HttpStatus.NO_CONTENT.value());
            return ServiceResponse.getSuccResponse(HttpStatus.NO_CONTENT.value());
        }
        // Only the category sort information is computed here, not the topic results.
        List<SearchSortCommonDto> hdxSearchSorts
                = HdxSearchBusinessHandler.getInstance().getSortInfo(hdxSearchQuery);
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(), hdxSearchSorts);
    }
}
