/*
 * Serves the web layer of a document search feature with three search paths: a global search
 * across documents of a given type, an HDX search, and an ICS search. It also offers keyword
 * suggestions, search history and two HTML search pages. Each JSON endpoint takes validated input,
 * calls the matching singleton handler obtained through getInstance(), and wraps the result in a
 * ServiceResponse. The three result endpoints first ask their handler for availablePermits(); when
 * none are free they set status 204 on the injected response and return at once without searching.
 * The page methods fill the Spring Model with localized labels from I18nResources and return a
 * view name; the type "vf" turns off filtering in the global and HDX paths.
 */
package com.huawei.support.icslite.controller.search;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.search.dto.AdvSearchRangeDto;
import com.huawei.support.icslite.business.search.dto.HdxSearchQuery;
import com.huawei.support.icslite.business.search.dto.HdxSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.IcsSearchContentDto;
import com.huawei.support.icslite.business.search.dto.IcsSearchQuery;
import com.huawei.support.icslite.business.search.dto.SearchFilterQuery;
import com.huawei.support.icslite.business.search.dto.SearchHistoryDto;
import com.huawei.support.icslite.business.search.dto.SearchQuery;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.dto.SearchTopicDto;
import com.huawei.support.icslite.business.search.helper.IndexHelper;
import com.huawei.support.icslite.business.search.service.GlobalSearchBusiness;
import com.huawei.support.icslite.business.search.service.HdxSearchBusiness;
import com.huawei.support.icslite.business.search.service.HdxSearchSuggestBusiness;
import com.huawei.support.icslite.business.search.service.IcsSearchBusiness;
import com.huawei.support.icslite.business.search.service.IcsSearchSuggestBusiness;
import com.huawei.support.icslite.business.search.serviceimpl.AdvSearchBusinessHandler;
import com.huawei.support.icslite.business.search.serviceimpl.GlobalSearchBusinessHandler;
import com.huawei.support.icslite.business.search.serviceimpl.HdxSearchBusinessHandler;
import com.huawei.support.icslite.business.search.serviceimpl.HdxSearchSuggestBusinessHandler;
import com.huawei.support.icslite.business.search.serviceimpl.IcsSearchBusinessHandler;
import com.huawei.support.icslite.business.search.serviceimpl.IcsSearchSuggestBusinessHandler;
import com.huawei.support.icslite.dto.RequestHdxSearchSuggestDto;
import com.huawei.support.icslite.dto.RequestIcsSearchSuggestDto;
import com.huawei.support.icslite.dto.RequestSearchSuggestDto;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.util.ControllerUtils;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import org.hibernate.validator.constraints.Length;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 搜索页面
 */
@Controller
@Validated
@RequestMapping("")
@GranulationTag("ICS Lite")
public class SearchController {
    /**
     * Written to only by the ICS search page method, which logs a warning when no content is found
     * for the requested document id.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SearchController.class);

    /**
     * Used only by the three result endpoints (global, HDX, ICS) to set HTTP 204 on the outgoing
     * response when their handler has no free permit.
     */
    @Autowired
    private HttpServletResponse response;

    /**
     * 高级搜索范围获取
     *
     * @param type 文档类型
     * @return serviceResponse
     */
    @GetMapping(value = "/search/adv/getrange.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<AdvSearchRangeDto> getRange(@RequestParam(required = false) @Length(max = 20) String type) {
        // The type parameter is optional, so the handler may receive null. The class-level
        // @Validated makes the @Length(max = 20) check run before this line, so longer values are
        // rejected before reaching the handler.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(),
                AdvSearchBusinessHandler.getInstance().getSearchRange(type));
    }

    /**
     * 详情页面高级搜索的文档范围获取
     *
     * @param docid String
     * @param type  ics or hdx
     * @return serviceResponse
     */
    @GetMapping(value = "/search/adv/getsinglerange.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<AdvSearchRangeDto> getSingeRange(@NotBlank @Pattern(regexp = "^[\\w\\.\\(\\)\\-\\, ]{1,100}$") String docid,
                                                            @NotBlank @Pattern(regexp = "^hdx|ics$") String type) {
        // Both parameters have no @RequestParam, so Spring binds them by name from the query
        // string. @NotBlank turns a missing value into a validation failure. docid may hold 1 to
        // 100 word characters, dots, parentheses, hyphens, commas or spaces.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(),
                AdvSearchBusinessHandler.getInstance().getSingleSearchRange(docid, type));
    }

    /**
     * 获取搜索结果
     *
     * @param searchQuery keyWord, innerquery, range
     * @return SearchResultDto<SearchTopicDto>: 查询结果
     */
    @PostMapping(value = "/globalsearch/getresult.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Object> getResult(@RequestBody @Validated(GlobalSearchBusiness.class) SearchQuery searchQuery) {
        // Checked before any search work, so a busy handler costs only this call. The caller gets
        // status 204 both as the HTTP status and as the payload of the success wrapper.
        if (!GlobalSearchBusinessHandler.getInstance().availablePermits()) {
            response.setStatus(HttpStatus.NO_CONTENT.value());
            return ServiceResponse.getSuccResponse(HttpStatus.NO_CONTENT.value());
        }
        // vf文档不使用过滤条件
        if (StringUtils.equals("vf", searchQuery.getType())) {
            // This changes the request DTO itself, so the handler below sees an empty filter. For
            // example, type "vf" with filter "size" is searched with filter "". The filter-HTML
            // endpoints return "" for the same type.
            searchQuery.setFilter("");
        }
        // The document ids come from IndexHelper for the query's type, so the search is limited to
        // documents of that type. The same lookup is used by the filter, small-type and visibility
        // endpoints below, so all four work over the same document set.
        SearchResultDto<SearchTopicDto> searchResults = GlobalSearchBusinessHandler.getInstance()
                .getSearchResult(searchQuery, IndexHelper.getInstance().getDocIdsByType(searchQuery.getType()));
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(), searchResults);
    }

    /**
     * 获取搜索结果的过滤器DOM
     *
     * @param searchQuery keyWord, innerquery, range
     * @return String: 过滤器DOM
     */
    @PostMapping(value = "/globalsearch/getfilterhtml.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getGlobalFilterHtml(@RequestBody @Validated(GlobalSearchBusiness.class) SearchFilterQuery searchQuery) {
        // Matches the filter clearing in getResult: for "vf" no filter is applied, so an empty
        // fragment is returned without calling the handler.
        if (StringUtils.equals("vf", searchQuery.getType())) {
            return ServiceResponse.getSuccResponse("");
        }
        return ServiceResponse.getSuccResponse(GlobalSearchBusinessHandler.getInstance()
                .getFilterHtml(searchQuery, IndexHelper.getInstance().getDocIdsByType(searchQuery.getType())));
    }

    /**
     * 获取搜索结果的小类分类列表
     *
     * @param searchQuery keyWord, innerquery, range
     * @return String: 小类分类列表
     */
    @PostMapping(value = "/globalsearch/getsmalltypelist.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getSmallTypeList(@RequestBody @Validated(GlobalSearchBusiness.class) SearchFilterQuery searchQuery) {
        // Unlike the filter-HTML endpoint, there is no "vf" shortcut here, so the handler is
        // always called with the type's document ids.
        return ServiceResponse.getSuccResponse(
                GlobalSearchBusinessHandler.getInstance().getSmallTypeList(searchQuery, IndexHelper.getInstance().getDocIdsByType(searchQuery.getType())));
    }

    /**
     * 获取当前条件下是否可见
     *
     * @param searchQuery keyWord, innerquery, range
     * @return boolean: 是否可见
     */
    @PostMapping(value = "/globalsearch/isvisible.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Boolean> isVisible(@RequestBody @Validated(GlobalSearchBusiness.class) SearchFilterQuery searchQuery) {
        // The handler's boolean is returned as the payload. It is computed from the same query and
        // type-based document ids as the other global endpoints.
        return ServiceResponse.getSuccResponse(
                GlobalSearchBusinessHandler.getInstance().isVisible(searchQuery, IndexHelper.getInstance().getDocIdsByType(searchQuery.getType())));
    }

    /**
     * 添加搜索历史记录
     * @param searchHistoryDto 空间名和词
     */
    @PostMapping(value = "/globalsearch/addhissearch", consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody()
    public void addHisSearch(@RequestBody @Validated(GlobalSearchBusiness.class) SearchHistoryDto searchHistoryDto) {
        // The key names the history space and the value is the word to record. The method returns
        // void, so a successful call sends back an empty body.
        GlobalSearchBusinessHandler.getInstance().addHisSearch(searchHistoryDto.getHisSearchKey(), searchHistoryDto.getHisSearchValue());
    }

    /**
     * 删除搜索历史记录
     * @param searchHistoryDto 空间和需要删除的词
     */
    @PostMapping(value = "/globalsearch/delhissearch", consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody()
    public void delHisSearch(@RequestBody @Validated(GlobalSearchBusiness.class) SearchHistoryDto searchHistoryDto) {
        // Uses the same key/value pair as addHisSearch to find the word to remove from the given
        // history space.
        GlobalSearchBusinessHandler.getInstance().delHisSearch(searchHistoryDto.getHisSearchKey(), searchHistoryDto.getHisSearchValue());
    }

    /**
     * 获取搜索历史记录列表
     * @param hisSearchKey 历史记录空间名
     * @return 搜索历史列表
     */
    @GetMapping(value = "/globalsearch/gethissearch", consumes = MediaType.APPLICATION_JSON_VALUE, produces = "application/json; charset=UTF-8")
    @ResponseBody()
    public ServiceResponse<List<String>> getHisSearch(@NotBlank @Pattern(regexp = "^online.query.history|search.history$") String hisSearchKey) {
        // The pattern lists the two history space names this endpoint accepts, so it can serve the
        // same keys that addHisSearch and delHisSearch write to.
        return ServiceResponse.getSuccResponse(GlobalSearchBusinessHandler.getInstance().getHisSearch(hisSearchKey));
    }

    /**
     * hdx搜索页面
     *
     * @param model 构造域
     * @return view
     */
    @GetMapping(value = "/hdx/search", produces = "application/json; charset=UTF-8")
    public String search(Model model) {
        // Renders the HDX search page. Each attribute name is the variable the template reads, so
        // renaming one here also needs the same change in the view. The values are localized
        // strings looked up by key.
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
        model.addAttribute("freetopicurl", I18nResources.INSTANCE.getValueByKey("browse.hdx.topic.free.url"));
        model.addAttribute("searchpropose", I18nResources.INSTANCE.getValueByKey("search.propose"));
        model.addAttribute("filterMoreBtnTitle", I18nResources.INSTANCE.getValueByKey("search.filter.show"));
        model.addAttribute("filterLessBtnTitle", I18nResources.INSTANCE.getValueByKey("search.filter.hide"));
        model.addAttribute("indexCreateTips", I18nResources.INSTANCE.getValueByKey("search.index.create.tips"));
        model.addAttribute("indexprogress", I18nResources.INSTANCE.getValueByKey("search.index.progress"));
        model.addAttribute("searchpromptdocloads", I18nResources.INSTANCE.getValueByKey("search.prompt.doc.loads"));
        model.addAttribute("searchpromptcpu", I18nResources.INSTANCE.getValueByKey("search.prompt.cpu"));
        // The index-update labels are added by a shared helper instead of one by one.
        ControllerUtils.addIndexUpdateI18ToModel(model);
        // 大页搜索结果二级导航上的提示语
        model.addAttribute("searchnoresultinbigpage", I18nResources.INSTANCE.getValueByKey("search.hdx.second.navi.big.page.no.result.hint"));
        // This and the previous attribute give the hint text for the secondary navigation of
        // large-page results, one for no results and one for results found.
        model.addAttribute("searchresultsinbigpage", I18nResources.INSTANCE.getValueByKey("search.hdx.second.navi.big.page.results.hint"));
        model.addAttribute("filterDimension", I18nResources.INSTANCE.getValueByKey("search.hdx.filter.dimension"));
        model.addAttribute("chapterDimension", I18nResources.INSTANCE.getValueByKey("search.hdx.chapter.dimension"));
        model.addAttribute("docDimension", I18nResources.INSTANCE.getValueByKey("search.hdx.doc.dimension"));
        // The returned string is a view name, not a JSON body, because this method has no
        // @ResponseBody.
        return "search/hdx/hdxsearch";
    }

    /**
     * 获取hdx检索结果过滤树列表
     *
     * @param searchFilterQuery 检索条件
     * @return 过滤树列表页面片段
     */
    @PostMapping(value = "/hdx/search/getfilterhtml.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody()
    public ServiceResponse<String> getHdxFilterHtml(@RequestBody @Validated(HdxSearchBusiness.class) SearchFilterQuery searchFilterQuery) {
        // Same "vf" rule as the global filter endpoint: no filter tree for that type, and the HDX
        // handler is not called.
        if (StringUtils.equals("vf", searchFilterQuery.getType())) {
            return ServiceResponse.getSuccResponse("");
        }
        // The handler builds the HTML fragment from the whole filter query, so no type-based
        // document id list is passed here, unlike the global path.
        String html = HdxSearchBusinessHandler.getInstance().getFilterHtmlPieces(searchFilterQuery);
        return ServiceResponse.getSuccResponse(html);
    }

    /**
     * 获取hdx根据文档级别的查询结果
     *
     * @param hdxSearchQuery 检索内容
     * @return 检索结果
     */
    @PostMapping(value = "/hdx/search/getresult.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody()
    public ServiceResponse<Object> hdxSearch(@RequestBody @Validated(HdxSearchBusiness.class) HdxSearchQuery hdxSearchQuery) {
        // Same permit gate as the global search. With no permit, the response is 204 and
        // getHdxSearchResult is never called.
        if (!HdxSearchBusinessHandler.getInstance().availablePermits()) {
            response.setStatus(HttpStatus.NO_CONTENT.value());
            return ServiceResponse.getSuccResponse(HttpStatus.NO_CONTENT.value());
        }
        // The handler receives the validated HdxSearchQuery as is. Filtering and paging, if any,
        // are the handler's job.
        SearchResultDto<HdxSearchTopicDto> searchResults = HdxSearchBusinessHandler.getInstance().getHdxSearchResult(hdxSearchQuery);
        return ServiceResponse
                .getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(), searchResults);
    }

    /**
     * 判断是否为大页
     *
     * @param docId 文档id
     * @return 是否为大页
     */
    @GetMapping(value = "/hdx/search/islargepage.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody()
    public ServiceResponse<Boolean> isLargePage(@Pattern(regexp = "^(HDX[\\w\\.\\(\\)\\-, ]{1,97})$") @RequestParam(value = "docid", required = false) String docId) {
        // docid is optional and Bean Validation treats a null value as matching @Pattern, so
        // isLargePage can receive null. A value that is present must start with "HDX" followed by
        // 1 to 97 allowed characters, so it is 4 to 100 characters long.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(),
                HdxSearchBusinessHandler.getInstance().isLargePage(docId));
    }

    /**
     * 获取关键字建议
     *
     * @param searchSuggestDto 文档id、关键字
     * @return 建议词
     */
    @GetMapping(value = "search/suggest/hdx/getsuggest.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<List<String>> getResult(@Validated(HdxSearchSuggestBusiness.class) RequestHdxSearchSuggestDto searchSuggestDto) {
        // There is no @RequestBody, so on this GET the DTO fields are bound from query parameters.
        // This getResult overload differs from the global one by its mapping and parameter type.
        // Only the document id and the query key are used.
        List<String> searchRsult = HdxSearchSuggestBusinessHandler.getInstance().getSearchSuggestWords(
                searchSuggestDto.getDocid(), searchSuggestDto.getQuerykey());
        return ServiceResponse.getSuccResponse(searchRsult);
    }

    /**
     * 根据文档id缓存索引建议
     *
     * @param searchSuggestDto 文档id
     * @return 成功响应
     */
    @PostMapping(value = "search/suggest/hdx/cachesuggest.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody()
    public ServiceResponse<String> cacheSuggest(@RequestBody @Validated(HdxSearchSuggestBusiness.class) RequestHdxSearchSuggestDto searchSuggestDto) {
        // The handler's return value is not used. The endpoint reports success whenever the call
        // ends without an exception, which lets clients warm the suggestion cache before asking
        // for suggestions.
        HdxSearchSuggestBusinessHandler.getInstance().getCacheSuggest(searchSuggestDto.getDocid());
        return ServiceResponse.getSuccess();
    }

    /**
     * 搜索方法
     *
     * @param docid 文档对象ID
     * @param model 数据缓存域
     * @return 搜索页面
     */
    @GetMapping(value = "/searchpage", produces = "application/json; charset=UTF-8")
    public String search(@NotBlank @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$") String docid,
                         Model model) {
        // docid must be "ICS" followed by 1 to 47 allowed characters, so it is 4 to 50 characters
        // long. The content info found here supplies the breadcrumb product name, version and
        // document id for the page.
        IcsSearchContentDto contentInfo = IcsSearchBusinessHandler.getInstance().getContentInfo(docid);
        // A document with no content info gets the generic error view instead of a half-filled
        // search page. A warning is logged at the same time.
        if (contentInfo == null) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "search fail! icsFileId is empty.");
            return "errorpage";
        }
        // The product name is shown as the breadcrumb home label, and the version and document id
        // go with it so the page can scope its searches to this document.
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
        // The view is rendered only after addI18 and addPageUrl have added their attributes,
        // because the template reads those labels and URLs.
        return "search/ics/searchresult";
    }

    /**
     * 国际化多语言
     *
     * @param model 数据缓存域
     */
    private void addI18(Model model) {
        // Holds the labels for the ICS results page. Many keys are the same as on the HDX page,
        // but the index wait and update messages and the "searchresult" title are only set here.
        // Attribute names must match the variables the template reads.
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
        // The ICS page uses prefixed names for the expand/collapse titles, so they stay apart from
        // the HDX page's filterMoreBtnTitle and filterLessBtnTitle.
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
        // The three URLs come from localized resources instead of being fixed in code, so they can
        // differ by locale like the labels.
        model.addAttribute("portalUrl", I18nResources.INSTANCE.getValueByKey("browse.portal.url.two.param"));
    }

    /**
     * 通过传递IcsSearchQuery实体类来进行ics搜索结果检索
     *
     * @param icsSearchQuery IcsSearchQuery实体类
     * @return 搜索结果
     */
    @ResponseBody
    @GetMapping(value = "/searchpage/getsearchresult", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Object> getSearchResult(@Validated(IcsSearchBusiness.class) IcsSearchQuery icsSearchQuery) {
        // Same permit gate as the global and HDX result endpoints. On this GET the query object is
        // bound from request parameters, not from a body.
        if (!IcsSearchBusinessHandler.getInstance().availablePermits()) {
            response.setStatus(HttpStatus.NO_CONTENT.value());
            return ServiceResponse.getSuccResponse(HttpStatus.NO_CONTENT.value());
        }
        // The handler's result is wrapped with getSuccResponse, unlike the other result endpoints,
        // which set the SUCCESS code and message explicitly.
        return ServiceResponse.getSuccResponse(IcsSearchBusinessHandler.getInstance().getSearchResult(icsSearchQuery));
    }

    /**
     * 获取ics搜索结果过滤树列表
     *
     * @param icsSearchQuery 检索条件
     * @return 过滤树列表页面片段
     */
    @PostMapping(value = "/searchpage/geticsfilterhtml.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getFilterHtml(@RequestBody @Validated(IcsSearchBusiness.class) SearchFilterQuery icsSearchQuery) {
        // Unlike the global and HDX filter endpoints, there is no "vf" shortcut here. Every
        // validated query goes to the ICS handler.
        String html = IcsSearchBusinessHandler.getInstance().getFilterHtmlPieces(icsSearchQuery);
        return ServiceResponse.getSuccResponse(html);
    }

    /**
     * 获取关键字建议
     *
     * @param searchSuggestDto 文档id、关联文档id、关键字、part id
     * @return 建议词
     */
    @GetMapping(value = "/search/suggest/ics/getsuggest.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<List<String>> getResult(@Validated(IcsSearchSuggestBusiness.class) RequestIcsSearchSuggestDto searchSuggestDto) {
        // The ICS suggester takes four arguments in this order: document id, related document id,
        // query key and part id. It uses more context than the HDX suggester, which needs only the
        // document id and the key.
        List<String> searchRsult = IcsSearchSuggestBusinessHandler.getInstance().getSearchSuggestWords(
                searchSuggestDto.getDocid(), searchSuggestDto.getRedocid(), searchSuggestDto.getQuerykey(),
                searchSuggestDto.getPid());
        return ServiceResponse.getSuccResponse(searchRsult);
    }

    /**
     * 根据文档id和part id初始化索引建议缓存
     *
     * @param searchSuggestDto 文档id、part id、关联文档id
     * @return 成功响应
     */
    @PostMapping(value = "/search/suggest/ics/cachesuggest.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody()
    public ServiceResponse<String> cacheSuggest(@RequestBody @Validated(IcsSearchSuggestBusiness.class) RequestSearchSuggestDto searchSuggestDto) {
        // The argument order here (document id, part id, related document id) is not the one used
        // by getSearchSuggestWords above, so calls to the two handler methods cannot be swapped
        // without reordering. The request type here is RequestSearchSuggestDto, not the
        // ICS-specific DTO used by the suggestion GET.
        IcsSearchSuggestBusinessHandler.getInstance().initCacheSuggest(searchSuggestDto.getDocid(),
                searchSuggestDto.getPid(), searchSuggestDto.getRedocid());
        // Success is returned as soon as initCacheSuggest comes back without throwing. Nothing it
        // produces is passed to the client.
        return ServiceResponse.getSuccess();
    }
}
