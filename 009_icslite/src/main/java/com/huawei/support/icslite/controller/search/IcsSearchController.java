/*
 * Serves the ICS document search page and its JSON data endpoints under /searchpage, handing all
 * search work to the IcsSearchBusinessHandler singleton. The page request looks up content info
 * for a validated document ID. It then fills the model with product details, localized labels and
 * URL templates through two private helpers and names the result view; a failed lookup yields the
 * error view instead. The result and sort-count endpoints first ask the handler whether a permit
 * is available and answer with status 204 when it is not. The filter endpoint returns its HTML
 * fragment without that check.
 */
package com.huawei.support.icslite.controller.search;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.business.search.dto.IcsSearchContentDto;
import com.huawei.support.icslite.business.search.dto.IcsSearchQuery;
import com.huawei.support.icslite.business.search.dto.SearchSortCommonDto;
import com.huawei.support.icslite.business.search.service.IcsSearchBusiness;
import com.huawei.support.icslite.business.search.serviceimpl.IcsSearchBusinessHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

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

@Controller
@Validated
@RequestMapping(value = "/searchpage")
public class IcsSearchController {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsSearchController.class);

    /**
     * Used only in the busy branches, to make the HTTP status 204 agree with the 204 value placed
     * in the response body.
     */
    @Autowired
    private HttpServletResponse response;

    /**
     * 搜索方法
     *
     * @param docid 文档对象ID
     * @param model 数据缓存域
     * @return 搜索页面
     */
    @GetMapping(value = "", produces = "application/json; charset=UTF-8")
    public String search(@NotBlank @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$") String docid,
                         Model model) {
        // The docid pattern requires "ICS" followed by 1 to 47 word characters, dots, parentheses,
        // hyphens or spaces, so 4 to 50 characters in all; "ICS12" passes, while "ICS" alone or
        // "ICS/1" is rejected.
        IcsSearchContentDto contentInfo = IcsSearchBusinessHandler.getInstance().getContentInfo(docid);
        // A null lookup logs a warning and returns the "errorpage" view, so none of the attributes
        // below are added.
        if (contentInfo == null) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "search fail! icsFileId is empty.");
            return "errorpage";
        }
        // The document ID shown on the page is the one returned with the content info, not the raw
        // request parameter.
        model.addAttribute("crumbshomepage", contentInfo.getProductName());
        model.addAttribute("version", contentInfo.getProductVersion());
        model.addAttribute("docId", contentInfo.getDocId());
        //拼装搜索结果跳转URL
        model.addAttribute("portalbrowseurl", "/portal/get.do");
        //搜索方式标题
        model.addAttribute("advSearchTitle",
                I18nResources.INSTANCE.getValueByKey("adv.search.title"));
        //国际化多语言
        addI18(model);
        //添加搜索路径Url
        addPageUrl(model);
        // Logical view name for the result template, which reads the attributes added here and by
        // addI18 and addPageUrl, so their attribute names must stay in step with the template.
        return "search/ics/searchresult";
    }

    /**
     * 国际化多语言
     *
     * @param model 数据缓存域
     */
    private void addI18(Model model) {
        // Each entry maps a template attribute name to a resource key, and the two don't mirror
        // each other (for example "searchresult" takes "search.browse.title"), so renaming either
        // side silently breaks that label.
        model.addAttribute("searchtotalrecord",
                I18nResources.INSTANCE.getValueByKey("search.total.record"));
        model.addAttribute("searchtotalnotice",
                I18nResources.INSTANCE.getValueByKey("search.total.notice"));
        model.addAttribute("searchkeyno",
                I18nResources.INSTANCE.getValueByKey("search.key.no"));
        model.addAttribute("searchkeyinputtips",
                I18nResources.INSTANCE.getValueByKey("search.keyinput.tips"));
        model.addAttribute("indexwaitpretips",
                I18nResources.INSTANCE.getValueByKey("search.prompt.wait.info.pre"));
        model.addAttribute("indexwaitlasttips",
                I18nResources.INSTANCE.getValueByKey("search.prompt.wait.info.last"));
        model.addAttribute("indexupdatepretips",
                I18nResources.INSTANCE.getValueByKey("search.prompt.update.info.pre"));
        model.addAttribute("indexupdatelasttips",
                I18nResources.INSTANCE.getValueByKey("search.prompt.update.info.last"));
        model.addAttribute("indexCreateTips",
                I18nResources.INSTANCE.getValueByKey("search.index.create.tips"));
        model.addAttribute("indexUpdateTips",
                I18nResources.INSTANCE.getValueByKey("search.index.update.tips"));
        model.addAttribute("indexprogress",
                I18nResources.INSTANCE.getValueByKey("search.index.progress"));
        model.addAttribute("searchpropose",
                I18nResources.INSTANCE.getValueByKey("search.propose"));
        model.addAttribute("searchtipsspell",
                I18nResources.INSTANCE.getValueByKey("search.prompt.spell"));
        model.addAttribute("searchtipskeywords",
                I18nResources.INSTANCE.getValueByKey("search.prompt.keywords"));
        model.addAttribute("searchpromptdocloads",
                I18nResources.INSTANCE.getValueByKey("search.prompt.doc.loads"));
        model.addAttribute("searchpromptcpu",
                I18nResources.INSTANCE.getValueByKey("search.prompt.cpu"));
        model.addAttribute("searchresult",
                I18nResources.INSTANCE.getValueByKey("search.browse.title"));
        // Paging labels: previous, next, first page ("homepage") and last page ("lastpage", from
        // "search.result.end").
        model.addAttribute("prepage",
                I18nResources.INSTANCE.getValueByKey("search.result.prev"));
        model.addAttribute("nextpage",
                I18nResources.INSTANCE.getValueByKey("search.result.next"));
        model.addAttribute("homepage",
                I18nResources.INSTANCE.getValueByKey("search.result.home.page"));
        model.addAttribute("lastpage",
                I18nResources.INSTANCE.getValueByKey("search.result.end"));
        //过滤条件收起/展开按钮标题
        model.addAttribute("icsFilterLessBtnTitle",
                I18nResources.INSTANCE.getValueByKey("search.filter.hide"));
        // The hide and show titles form a pair for the filter toggle button; both must be present
        // for the button to label both states.
        model.addAttribute("icsFilterMoreBtnTitle",
                I18nResources.INSTANCE.getValueByKey("search.filter.show"));
    }

    /**
     * 添加搜索路径Url
     *
     * @param model 数据缓存
     */
    private void addPageUrl(Model model) {
        //搜索结果跳转URL
        model.addAttribute("searchresulturl", I18nResources.INSTANCE
                .getValueByKey("searchresult.url.without.preseparator"));
        //跳转地址
        model.addAttribute("fourparamtopicurl",
                I18nResources.INSTANCE.getValueByKey("browse.topic.url.four.param.include.topicid"));
        // These URL templates come from the resource bundle by key, unlike "portalbrowseurl",
        // which search hard-codes as "/portal/get.do".
        model.addAttribute("portalUrl", I18nResources.INSTANCE.getValueByKey("browse.portal.url.two.param"));
    }


    /**
     * ics文档搜索
     *
     * @param icsSearchQuery 基础定级查询dto
     * @return 搜索结果数据
     */
    @GetMapping(value = "/getsearchresult",
            consumes = "application/json",
            produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Object> getSearchResult(
            @Validated(IcsSearchBusiness.class) IcsSearchQuery icsSearchQuery) {
        // The query is bound from request parameters because it has no @RequestBody, and only
        // constraints in the IcsSearchBusiness group are checked. When no permit is available, the
        // caller gets status 204 and a success wrapper whose payload is the number 204, not search
        // data.
        if (!IcsSearchBusinessHandler.getInstance().availablePermits()) {
            response.setStatus(HttpStatus.NO_CONTENT.value());
            return ServiceResponse.getSuccResponse(HttpStatus.NO_CONTENT.value());
        }
        return ServiceResponse
                .getSuccResponse(IcsSearchBusinessHandler.getInstance().getSearchResult(icsSearchQuery));
    }

    /**
     * 获取ics文档的过滤条件HTML片段
     *
     * @param docid 文档对象ID
     * @return 过滤条件HTML片段
     */
    @GetMapping(value = "/geticsfilterhtml.do",
            consumes = "application/json",
            produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getIcsFilterHtml(@NotBlank @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$") String docid) {
        // The same docid pattern as the page request applies here; the handler's fragment is
        // returned as is inside a success wrapper.
        String html = IcsSearchBusinessHandler.getInstance().getIcsFilterHtmlPieces(docid);
        return ServiceResponse.getSuccResponse(html);
    }

    /**
     * 元数据检索，返回排序统计信息
     *
     * @param icsSearchQuery 基础定级查询dto
     * @return 搜索结果数据
     */
    @PostMapping(value = "/icsmetasearchcount.do",
            consumes = "application/json",
            produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Object> icsMetaSearchCount(
            @RequestBody @Validated(IcsSearchBusiness.class) IcsSearchQuery icsSearchQuery) {
        // Same permit check and 204 answer as getSearchResult, but here the query arrives as a
        // JSON request body.
        if (!IcsSearchBusinessHandler.getInstance().availablePermits()) {
            response.setStatus(HttpStatus.NO_CONTENT.value());
            return ServiceResponse.getSuccResponse(HttpStatus.NO_CONTENT.value());
        }
        List<SearchSortCommonDto> icsSearchSorts = IcsSearchBusinessHandler.getInstance().getIcsSortInfo(icsSearchQuery);
        // The response is built from the explicit SUCCESS message and code, with the list of sort
        // statistics as data.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
                ResultCode.SUCCESS.getReusltCode(), icsSearchSorts);
    }

}
