/*
 * Serves the document topic viewer as a Spring MVC controller. The main page handler looks up the
 * document profile by ID and answers 404 with the error page if it is unknown. Otherwise it fills
 * the model with profile fields, URLs built from configuration plus encoded query strings, and
 * many localized labels, then renders the viewer template. The resource endpoints either stream a
 * topic's source file or redirect a command search to the single-search page. The JSON endpoints
 * pass their validated parameters to business singletons and wrap each result in a success
 * ServiceResponse. Every handler reads the injected request and response fields and gets its
 * services through getInstance() singletons.
 */
package com.huawei.support.icslite.controller.topic;

import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.business.ics.content.dto.IcsContentDto;
import com.huawei.support.icslite.business.ics.navi.dto.query.IcsRelationQuery;
import com.huawei.support.icslite.business.ics.navi.service.IcsNaviBusiness;
import com.huawei.support.icslite.business.ics.navi.service.impl.IcsNaviBusinessHandler;
import com.huawei.support.icslite.business.ics.topic.dto.IcsPrintSaveTreeDto;
import com.huawei.support.icslite.business.ics.topic.service.impl.IcsTopicBusinessHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.IcsManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;
import com.huawei.support.icslite.business.officepreview.util.PreviewUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.dto.RequestTopicDto;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.util.ControllerUtils;
import com.huawei.wsf.core.HWEncoder;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.hibernate.validator.constraints.Length;
import org.owasp.esapi.errors.EncodingException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * ICS Topic 浏览
 *
 */
@Controller
@Validated
@GranulationTag("ICS Lite")
class IcsTopicViewController {
    /**
     * Shared by both resource endpoints; errors go through CodeCCUtils and are not rethrown, so
     * those handlers always return normally.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsTopicViewController.class);

    /**
     * Used twice: as the configuration key for the base URL and as the model attribute name for
     * the finished URL, so renaming it changes both.
     */
    private static final String INNER_ICS_DOC_PATH_URL = "icsDocPathUrl";

    /**
     * Configuration key only; the model attribute built from it is named "icsFeedbackInfoData",
     * without the V2 suffix.
     */
    private static final String ICS_FEEDBACK_INFO_DATA = "icsFeedbackInfoDataV2";

    /**
     * Like INNER_ICS_DOC_PATH_URL, it is both the configuration key and the model attribute name.
     */
    private static final String VIEW_FEEDBACK = "viewFeedback";

    /**
     * 当前文档是否为精细化共享库
     */
    private static final String IS_SITE_POWER_LIB = "1";

    /**
     * 命令查询的搜索目标名，前后端以该值进行关联
     */
    private static final String CMD_SEARCH_TARGET = "icssearchname";

    /**
     * Although the controller is a singleton, Spring injects a proxy here that resolves to the
     * servlet request of the current thread on each call, so handlers can use this field without
     * taking the request as a parameter.
     */
    @Autowired
    private HttpServletRequest request;

    /**
     * Injected the same way as the request field; handlers use it to set the 404 status, to write
     * streamed file bytes and to send redirects.
     */
    @Autowired
    private HttpServletResponse response;

    /**
     * 添加精细化共享库相关国际化信息
     *
     * @param model Model 数据
     * @param profileDto 文档配置信息Dto
     */
    private static void addSitePowerI18n(Model model, IcsContentDto profileDto) {
        // A blank or missing configured symbol means no document gets the flag, so the feature
        // stays off unless it is configured.
        String sitePowerIcsLibSymbol = ConfigServiceHandler.getInstance().get("site.power.ics.lib.symbol");
        // Prefix match ignoring case. For example, with a symbol of "SP", a product name
        // "sp-Router" matches and "Router-SP" does not.
        if (StringUtils.isNotBlank(sitePowerIcsLibSymbol) && StringUtils.startsWithIgnoreCase(profileDto.getProductName(), sitePowerIcsLibSymbol)) {
            // The attributes are only added on a match, so the template must treat a missing
            // isSitePowerLib as a normal library.
            model.addAttribute("isSitePowerLib", IS_SITE_POWER_LIB);
            model.addAttribute("sitePowerExportDialogFunctionExplain", getSitePowerExportDialogFunctionExplain());
        }
    }

    /**
     * Fills the two %s placeholders of the localized explanation, in order, with the application
     * scene and the language code.
     */
    private static String getSitePowerExportDialogFunctionExplain() {
        // Only the exact value "support" selects "carrier"; any other configured value gives
        // "enterprise".
        String appScene = StringUtils.equals(ConfigServiceHandler.getInstance().get("system.ics.scene"), "support")
                ? "carrier" : "enterprise";
        // Only "en" selects "en_US"; every other language falls back to "zh_CN". For example,
        // scene "support" with lang "fr" formats the text with ("carrier", "zh_CN").
        String lang = StringUtils.equals(ConfigServiceHandler.getInstance().get("system.lang"), "en") ? "en_US" : "zh_CN";
        // Locale.ENGLISH keeps the formatting independent of the server's default locale.
        return String.format(Locale.ENGLISH, I18nResources.INSTANCE.getValueByKey("site.power.export.dialog.function.explain"), appScene, lang);
    }

    /**
     * ICS 文档跳转
     *
     * @param model ModelMap Model 数据
     * @return String template name
     */
    @GetMapping(value = "/ics.do", produces = "text/html;charset=UTF-8")
    public String icsPageView(@Validated(IcsNaviBusiness.class) RequestTopicDto requestTopicDto, Model model) throws EncodingException {
        // 文档ID
        String docId = requestTopicDto.getDocid();

        // This profile drives the rest of the page; an unknown docId returns before any model
        // attribute is set.
        IcsContentDto profileDto = IcsManageServiceHandler.getInstance().getIcs(docId);
        // Sets the status explicitly, so the error template is sent with 404 rather than 200.
        if (profileDto == null) {
            // Goes through the injected response proxy, which works because the view name is
            // returned after this call.
            response.setStatus(HttpStatus.NOT_FOUND.value());
            return "error/errorpage";
        }

        // The context path lets the page build links that still work when the application is not
        // deployed at the root.
        model.addAttribute("contextPath", request.getServletContext().getContextPath());
        model.addAttribute("docName", profileDto.getProductName());
        model.addAttribute("docVersion", profileDto.getProductV());
        // Taken from the stored profile rather than the request, so the page shows the ID as the
        // profile records it.
        model.addAttribute("docId", profileDto.getDocId());
        // Looked up with the request's docId, unlike the attribute above, which uses the profile's
        // own ID.
        model.addAttribute("hasMissingRelationLib", LibManageServiceHandler.getInstance().hasMissingRelationLib(docId));

        // 判断是否为HDX/Helpdoc类型文档
        addIcsAndHdxProfile(model, profileDto);

        // Must follow the profile lookup because it reads the product name from the profile.
        addSitePowerI18n(model, profileDto);

        model.addAttribute("language", profileDto.getLang());
        model.addAttribute("verIfy", profileDto.getVerify());
        model.addAttribute("libVersion", profileDto.getLibV());
        model.addAttribute("libName", profileDto.getLibName());
        model.addAttribute("projectId", profileDto.getProjectid());
        model.addAttribute("issueDate", profileDto.getIssueDate());

        // The configured base URL plus projectId, issueDate and lang. Each value is URL-encoded
        // before it goes into the query string, so reserved characters in a value cannot split it
        // into extra parameters.
        model.addAttribute(INNER_ICS_DOC_PATH_URL, UrlDataServiceHandler.getInstance()
                .getUrlFromConfig(INNER_ICS_DOC_PATH_URL) + String.format(Locale.ENGLISH,
                "?projectId=%s&issueDate=%s&lang=%s", HWEncoder.encodeForURL(profileDto.getProjectid()),
                HWEncoder.encodeForURL(profileDto.getIssueDate()), HWEncoder.encodeForURL(profileDto.getLang())));
        // Fills the bulk of the viewer labels; addPortalI18 below writes "sorry" and "nofound"
        // again from the same keys, so the call order does not change the values.
        addI18n(model);
        // Adds the portal navigation and filter labels used by the page.
        addPortalI18(model);

        // 获取意见反馈所需参数
        model.addAttribute("icsFeedbackInfoData", UrlDataServiceHandler.getInstance()
                .getUrlFromConfig(ICS_FEEDBACK_INFO_DATA) + String
                .format(Locale.ENGLISH, "?projectId=%s&issueDate=%s", HWEncoder.encodeForURL(profileDto.getProjectid()),
                        HWEncoder.encodeForURL(profileDto.getIssueDate())));
        // Only the language goes into this URL; the project and issue date are not passed.
        model.addAttribute(VIEW_FEEDBACK, UrlDataServiceHandler.getInstance()
                .getUrlFromConfig(VIEW_FEEDBACK) + String
                .format(Locale.ENGLISH, "?lang=%s", HWEncoder.encodeForURL(profileDto.getLang())));

        // A null tab list becomes an empty list, so the template can iterate docTab without a null
        // check.
        model.addAttribute("docTab", Optional.ofNullable(IcsDocnavBusinessServiceHandler.getInstance().getDocnavDoList(docId)).orElse(new ArrayList<>()));

        // The meta name is passed as null, and only the count of the returned PIDs reaches the
        // model, as icsPidSizes.
        List<IcsPidDo> icsPidDos = IcsDocnavBusinessServiceHandler.getInstance().getPidByMetaName(profileDto.getDocId(), null);
        // The template receives just this number, not the PID objects themselves.
        model.addAttribute("icsPidSizes", icsPidDos.size());
        model.addAttribute("docVersionTitle", I18nResources.INSTANCE.getValueByKey("ics.home.page.doc.version.title"));
        model.addAttribute("libVersionTitle", I18nResources.INSTANCE.getValueByKey("ics.home.page.lib.version.title"));
        model.addAttribute("issueDateTitle", I18nResources.INSTANCE.getValueByKey("ics.home.page.issuedate.title"));

        // Reached only for a known document; the unknown case left earlier with the error page.
        return "icstopicview";
    }

    /**
     * 判断是否为HDX/Helpdoc类型文档
     *
     * @param model Model 数据
     * @param profileDto 文档配置信息Dto
     */
    private static void addIcsAndHdxProfile(Model model, IcsContentDto profileDto) {
        // Only the exact string "1" marks an HDX document; any other value adds nothing to the
        // model.
        if (StringUtils.equals(profileDto.getHdx(), "1")) {
            // Left unset otherwise, so the template must read a missing hdx as a normal document.
            model.addAttribute("hdx", "1");
        }
    }


    /**
     * Gathers the label groups for the full viewer page; the search groups are also reused on
     * their own by icsSingleSearch.
     */
    private void addI18n(Model model) {
        model.addAttribute("noBrowse", I18nResources.INSTANCE.getValueByKey("topicview.tips.no.browse"));
        model.addAttribute("downloadView", I18nResources.INSTANCE.getValueByKey("topicview.tips.download.view"));
        model.addAttribute("feedbackOnline", I18nResources.INSTANCE.getValueByKey("doc.feedback.online"));
        model.addAttribute("feedbackView", I18nResources.INSTANCE.getValueByKey("doc.feedback.view"));
        model.addAttribute("onlineView", I18nResources.INSTANCE.getValueByKey("doc.online.view.icon"));
        model.addAttribute("onlineViewContext", I18nResources.INSTANCE.getValueByKey("doc.online.view.context"));
        model.addAttribute("moreActions", I18nResources.INSTANCE.getValueByKey("doc.more.actions"));

        // URL templates come from the resource bundle, so link formats can change per language
        // without code changes.
        addUrlI18n(model);
        addPageGuideI18n(model);
        // 公共 verify 页面 I18N
        ControllerUtils.addVerifyI18ToModel(model);
        addSearchI18n(model);
        addPageI18n(model);
        addPageSearchI18(model);
        addNaviFailI18(model);

        // 公共标记工具I18N
        ControllerUtils.addDocNoteI18n(model);

        // 公共打印提示信息
        ControllerUtils.addDocPrintI18n(model);

        // 导出相关国际化
        ControllerUtils.addDocExportI18n(model);

        // 预览相关国际化
        ControllerUtils.addPreviewI18n(model);

        // 导航树工具栏和搜索框加载提示I18N
        ControllerUtils.addNaviSearchI18n(model);
    }

    /**
     * Labels for the prompt shown when the navigation tree fails to load or must be rebuilt.
     */
    private void addNaviFailI18(Model model) {
        model.addAttribute("reEnterReason", I18nResources.INSTANCE.getValueByKey("navi.tips.status.rebuild.reason"));
        // Unlike its neighbours, this text comes from ControllerUtils and not straight from a
        // bundle key.
        model.addAttribute("reEnterSuggest", ControllerUtils.getBrowseSuggest());
        model.addAttribute("reEnterDown", I18nResources.INSTANCE.getValueByKey("navi.tips.status.rebuild.down"));
        model.addAttribute("naviTipsTitle", I18nResources.INSTANCE.getValueByKey("navi.tips.title"));
        model.addAttribute("naviTipsButtonSingleYes", I18nResources.INSTANCE.getValueByKey("navi.tips.button.single.yes"));
        model.addAttribute("naviTipsButtonYes", I18nResources.INSTANCE.getValueByKey("navi.tips.button.yes"));
        model.addAttribute("naviTipsButtonNo", I18nResources.INSTANCE.getValueByKey("navi.tips.button.no"));
        model.addAttribute("naviLoadingTipOne", I18nResources.INSTANCE.getValueByKey("navi.tips.loading.tip.one"));
        model.addAttribute("naviLoadingTipTwo", I18nResources.INSTANCE.getValueByKey("navi.tips.loading.tip.two"));
    }

    /**
     * Labels for paging between topics, the related PID and topic panels, and the navigation tree
     * controls.
     */
    private void addPageI18n(Model model) {
        model.addAttribute("upPagePre", I18nResources.INSTANCE.getValueByKey("topicview.page.prev"));
        model.addAttribute("downPagePre", I18nResources.INSTANCE.getValueByKey("topicview.page.next"));
        model.addAttribute("nonePage", I18nResources.INSTANCE.getValueByKey("topicview.page.none"));
        model.addAttribute("pageNavi", I18nResources.INSTANCE.getValueByKey("topicview.page.navi"));
        model.addAttribute("pidRelated", I18nResources.INSTANCE.getValueByKey("topicview.page.pid.related"));
        model.addAttribute("topicRelated", I18nResources.INSTANCE.getValueByKey("topicview.page.topic.related"));
        model.addAttribute("downloadFile",
                I18nResources.INSTANCE.getValueByKey("topicview.page.download"));
        model.addAttribute("icsTopicAllPid", I18nResources.INSTANCE.getValueByKey("ics.topic.view.all.pid.btn.text"));
        model.addAttribute("pidHistory", I18nResources.INSTANCE.getValueByKey("ics.topic.view.all.pid.btn.history"));
        model.addAttribute("pidNoHistory", I18nResources.INSTANCE.getValueByKey("ics.topic.view.all.pid.btn.no.history"));
        model.addAttribute("recentVisited", I18nResources.INSTANCE.getValueByKey("ics.topic.view.all.pid.recently.visited"));
        // Uses the same keys as addPortalI18, so on the main page both calls write identical
        // values.
        model.addAttribute("sorry", I18nResources.INSTANCE.getValueByKey("portal.error.tips.sorry"));
        model.addAttribute("nofound", I18nResources.INSTANCE.getValueByKey("portal.error.tips.no.found"));
        model.addAttribute("totalrecords", I18nResources.INSTANCE.getValueByKey("portal.page.total"));
        model.addAttribute("collapseAll", I18nResources.INSTANCE.getValueByKey("navi.tree.all.collapse"));
        model.addAttribute("expandAll", I18nResources.INSTANCE.getValueByKey("navi.tree.all.expand"));
        model.addAttribute("extraLongTip", I18nResources.INSTANCE.getValueByKey("topicview.wording.feedback.extra.long.tip"));
        model.addAttribute("linkPreview", I18nResources.INSTANCE.getValueByKey("topicview.tips.link.preview"));
    }

    /**
     * Labels for search inside the page; also called from icsSingleSearch.
     */
    private void addPageSearchI18(Model model) {
        model.addAttribute("moreResult", I18nResources.INSTANCE.getValueByKey("topicview.search.more.result"));
        model.addAttribute("emptyResult", I18nResources.INSTANCE.getValueByKey("topicview.search.tips.no.result"));
        model.addAttribute("searchAdvice", I18nResources.INSTANCE.getValueByKey("topicview.search.tips.advice"));
        model.addAttribute("loadMore", I18nResources.INSTANCE.getValueByKey("topicview.search.more.show"));
        model.addAttribute("loadingComplete", I18nResources.INSTANCE.getValueByKey("topicview.search.tips.load.complete"));
        model.addAttribute("searchPidTips", I18nResources.INSTANCE.getValueByKey("search.keyinput.pid.tips"));
        model.addAttribute("searchAllTips", I18nResources.INSTANCE.getValueByKey("search.keyinput.all.tips"));
        model.addAttribute("searchResultRecordTitle", I18nResources.INSTANCE.getValueByKey("topicview.search.title.result"));
        model.addAttribute("searchResultPageTitle", I18nResources.INSTANCE.getValueByKey("search.browse.title"));
    }

    /**
     * Portal navigation and filter labels, added on the main page after addI18n.
     */
    private void addPortalI18(Model model) {
        model.addAttribute("directory", I18nResources.INSTANCE.getValueByKey("portal.navi.directory"));
        model.addAttribute("all", I18nResources.INSTANCE.getValueByKey("portal.navi.all"));
        model.addAttribute("hidemore", I18nResources.INSTANCE.getValueByKey("portal.page.hide"));
        model.addAttribute("showmore", I18nResources.INSTANCE.getValueByKey("portal.page.show"));
        model.addAttribute("filterhidemore", I18nResources.INSTANCE.getValueByKey("portal.filter.hide"));
        model.addAttribute("filtershowmore", I18nResources.INSTANCE.getValueByKey("portal.filter.show"));
        model.addAttribute("reset", I18nResources.INSTANCE.getValueByKey("portal.filter.reset"));
        model.addAttribute("filtercriteria", I18nResources.INSTANCE.getValueByKey("portal.filter.criteria"));
        model.addAttribute("selectdefault", I18nResources.INSTANCE.getValueByKey("portal.filter.select.default"));
        model.addAttribute("sorry", I18nResources.INSTANCE.getValueByKey("portal.error.tips.sorry"));
        model.addAttribute("nofound", I18nResources.INSTANCE.getValueByKey("portal.error.tips.no.found"));
    }

    /**
     * Search prompts, result paging and filter toggle labels, shared by the main page and
     * icsSingleSearch.
     */
    private void addSearchI18n(Model model) {
        model.addAttribute("indexCreateTips", I18nResources.INSTANCE.getValueByKey("topicview.index.create.tips"));
        model.addAttribute("indexprogress", I18nResources.INSTANCE.getValueByKey("search.index.progress"));
        model.addAttribute("searchpromptdocloads", I18nResources.INSTANCE.getValueByKey("search.prompt.doc.loads"));
        model.addAttribute("searchpromptcpu", I18nResources.INSTANCE.getValueByKey("search.prompt.cpu"));
        model.addAttribute("searchtipsspell", I18nResources.INSTANCE.getValueByKey("search.prompt.spell"));
        model.addAttribute("searchtipskeywords", I18nResources.INSTANCE.getValueByKey("search.prompt.keywords"));
        model.addAttribute("searchmoreone", I18nResources.INSTANCE.getValueByKey("search.prompt.search.more.result.one"));
        model.addAttribute("searchmoretwo", I18nResources.INSTANCE.getValueByKey("search.prompt.search.more.result.two"));
        model.addAttribute("searchmorethree",
                I18nResources.INSTANCE.getValueByKey("search.prompt.search.more.result.three"));
        model.addAttribute("searchmorelast", I18nResources.INSTANCE.getValueByKey("search.prompt.search.more.result.last"));
        model.addAttribute("searchpropose", I18nResources.INSTANCE.getValueByKey("search.propose"));
        model.addAttribute("searchtotalrecord", I18nResources.INSTANCE.getValueByKey("search.total.record"));
        model.addAttribute("searchtotalnotice", I18nResources.INSTANCE.getValueByKey("search.total.notice"));
        model.addAttribute("searchkeyno", I18nResources.INSTANCE.getValueByKey("search.key.no"));
        // Adds the index-update labels through ControllerUtils in the middle of this group; the
        // order does not matter because the keys differ.
        ControllerUtils.addIndexUpdateI18ToModel(model);
        model.addAttribute("prepage", I18nResources.INSTANCE.getValueByKey("search.result.prev"));
        model.addAttribute("nextpage", I18nResources.INSTANCE.getValueByKey("search.result.next"));
        model.addAttribute("homepage", I18nResources.INSTANCE.getValueByKey("search.result.home.page"));
        model.addAttribute("lastpage", I18nResources.INSTANCE.getValueByKey("search.result.end"));
        model.addAttribute("icsFilterLessBtnTitle", I18nResources.INSTANCE.getValueByKey("search.filter.hide"));
        model.addAttribute("icsFilterMoreBtnTitle", I18nResources.INSTANCE.getValueByKey("search.filter.show"));
        // Uses the same bundle key as browsetopicurl in addUrlI18n, exposed under a second
        // attribute name for the search view.
        model.addAttribute("searchToBrowseUrl", I18nResources.INSTANCE.getValueByKey("browse.topic.url.four.param.include.topicid"));
        model.addAttribute("advSearchTitle", I18nResources.INSTANCE.getValueByKey("adv.search.title"));
        model.addAttribute("searchresulturl", I18nResources.INSTANCE.getValueByKey("searchresult.url"));
        model.addAttribute("searchkeyinputtips", I18nResources.INSTANCE.getValueByKey("search.keyinput.tips"));
    }

    /**
     * URL templates used by the page script to build topic, portal and download links.
     */
    private void addUrlI18n(Model model) {
        model.addAttribute("fourparamtopicurl", I18nResources.INSTANCE.getValueByKey("browse.topic.url.four.param.include.path"));
        model.addAttribute("browsetopicurl",
                I18nResources.INSTANCE.getValueByKey("browse.topic.url.four.param.include.topicid"));
        model.addAttribute("twoparamportalurl", I18nResources.INSTANCE.getValueByKey("browse.portal.url.two.param"));
        model.addAttribute("topicdownurl", I18nResources.INSTANCE.getValueByKey("browse.topic.download.url"));
        model.addAttribute("icstopicsourceurl", I18nResources.INSTANCE.getValueByKey("browse.ics.topic.download.source.url"));
    }

    /**
     * Text for the step-by-step page guide: a title and content for each step plus the navigation
     * buttons.
     */
    private void addPageGuideI18n(Model model) {
        model.addAttribute("pidNavTitle", I18nResources.INSTANCE.getValueByKey("page.guide.pid.nav.title"));
        model.addAttribute("pidNavContent", I18nResources.INSTANCE.getValueByKey("page.guide.pid.nav.content"));
        model.addAttribute("menuBtnTitle", I18nResources.INSTANCE.getValueByKey("page.guide.menu.btn.title"));
        model.addAttribute("menuBtnContent", I18nResources.INSTANCE.getValueByKey("page.guide.menu.btn.content"));
        model.addAttribute("allPidSearchTitle", I18nResources.INSTANCE.getValueByKey("page.guide.all.pid.search.title"));
        model.addAttribute("allPidSearchContent",
                I18nResources.INSTANCE.getValueByKey("page.guide.all.pid.search.content"));
        model.addAttribute("switchReadTitle", I18nResources.INSTANCE.getValueByKey("page.guide.switch.read.mode.title"));
        model.addAttribute("switchReadContent",
                I18nResources.INSTANCE.getValueByKey("page.guide.switch.read.mode.content"));
        model.addAttribute("skipGuideBtn", I18nResources.INSTANCE.getValueByKey("page.guide.button.skip"));
        model.addAttribute("lastGuideBtn", I18nResources.INSTANCE.getValueByKey("page.guide.button.last"));
        model.addAttribute("nextGuideBtn", I18nResources.INSTANCE.getValueByKey("page.guide.button.next"));
        model.addAttribute("finishedGuideBtn", I18nResources.INSTANCE.getValueByKey("page.guide.button.finished"));
    }

    /**
     * Topic 源文件内容
     *
     */
    @GetMapping("/ics/pages/{docId}/resources/**")
    @ResponseBody
    public void icsTopicSourceView(@PathVariable @NotBlank @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$") String docId) {
        // The path under resources/ decides both which file is served and whether this is a
        // command search.
        String filePath = ControllerUtils.getFilePath(request);
        // A non-blank keyword means the path carried an icssearchname= segment and the request is
        // a search, not a file fetch.
        String keyword = getCmdQueryName(filePath);
        if (StringUtils.isBlank(keyword)) {
            // try-with-resources closes the source stream and the response stream even when
            // copying throws.
            try (InputStream is = IcsNaviBusinessHandler.getInstance().topicSourceView(docId, filePath);
                    OutputStream os = response.getOutputStream()) {
                // For office files the path is rewritten before it is passed on, but the input
                // stream was already opened with the original path.
                if (PreviewUtils.isOffice(filePath)) {
                    filePath = PreviewUtils.getAsposeDestPath("", docId, filePath);
                }
                // Copies the bytes and uses the given path, which may have been rewritten, for the
                // response.
                ControllerUtils.topicViewStream(request, response, is, os, filePath);
            } catch (IOException e) {
                // The exception is only logged; the response gets no explicit error status.
                CodeCCUtils.INSTANCE.errorLog(LOG, "IOException, when ICS getTopicSourceView.", e);
            }
        } else {
            try {
                // The docId and keyword are URL-encoded so a keyword with spaces or & survives as
                // one parameter for icsSingleSearch.
                response.sendRedirect("/icslite/icssinglesearch.do?docId="
                        + HWEncoder.encodeForURL(docId) + "&keyword=" + HWEncoder.encodeForURL(keyword));
            } catch (IOException | EncodingException e) {
                // EncodingException comes from the encoder and IOException from the redirect; both
                // are only logged.
                CodeCCUtils.INSTANCE.errorLog(LOG, "Hdx command search error.", e);
            }
        }
    }

    /**
     * Returns everything after the first "/icssearchname=" in the path, or an empty string when
     * there is no such segment.
     */
    private static String getCmdQueryName(String filePath) {
        // Null or blank paths give an empty string, which the caller reads as a normal file
        // request.
        if (StringUtils.isBlank(filePath)) {
            return "";
        }
        // The leading slash makes the marker match only as a whole path segment, not at the end of
        // a longer name.
        int index = filePath.indexOf("/" + CMD_SEARCH_TARGET + "=");
        if (index == -1) {
            return "";
        }
        // Skips the marker and its two extra characters, the slash and "=". For
        // "a/b/icssearchname=foo" the index is 3, so the substring starts at 3+13+2=18 and gives
        // "foo". Any later slashes stay in the keyword.
        return filePath.substring(index + CMD_SEARCH_TARGET.length() + 2);
    }

    /**
     * Target of the redirect in icsTopicSourceView; it only supplies labels, and the docId and
     * keyword stay in the query string for the page to read.
     */
    @GetMapping(value = "/icssinglesearch.do", produces = "text/html;charset=UTF-8")
    public String icsSingleSearch(Model model) {
        addPageSearchI18(model);
        addSearchI18n(model);
        return "search/ics/icssinglesearch";
    }

    /**
     * Topic 源文件下载
     *
     */
    @PostMapping("/ics/pages/download/{docId}/resources/**")
    @ResponseBody
    public void icsTopicSourceDownload(@PathVariable @NotBlank @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$") String docId) {
        // Same path extraction as the view endpoint, but with no keyword check and no office path
        // rewrite.
        String filePath = ControllerUtils.getFilePath(request);
        // Uses topicSourceStream rather than topicSourceView, so the business layer can tell a
        // download from inline viewing.
        try (InputStream is = IcsNaviBusinessHandler.getInstance().topicSourceStream(docId, filePath);
                OutputStream os = response.getOutputStream()) {
            ControllerUtils.topicViewStream(request, response, is, os, filePath);
        } catch (IOException e) {
            // Logged only, as in the view endpoint; the response is left as it stands.
            CodeCCUtils.INSTANCE.errorLog(LOG, "IOException, when ICS getTopicSourceStream.", e);
        }
    }

    /**
     * 相关PID、Topic查询
     *
     * @param requestTopicDto 请求参数
     */
    @GetMapping(value = "/ics/page/getrelated", consumes = "application/json", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getRelated(@Validated(IcsNaviBusiness.class) RequestTopicDto requestTopicDto) {
        // The context path goes into the query so the related links can be built for the current
        // deployment.
        String contextPath = request.getServletContext().getContextPath();
        String docId = requestTopicDto.getDocid();
        String topicDocId = requestTopicDto.getTopicdocid();
        String pidId = requestTopicDto.getPidid();
        String topicId = requestTopicDto.getTopicid();
        // The business layer's result is passed through unchanged inside a success envelope;
        // validation failures are rejected by method validation before this point.
        return ServiceResponse
                .getSuccResponse(IcsNaviBusinessHandler.getInstance().getRelatedRecommends(new IcsRelationQuery(contextPath, docId, topicDocId, pidId, topicId)));
    }

    /**
     * 获取HDX Topic的加载进度状态
     *
     * @param topicdocid topic文档id
     * @param filepath topic文件路径
     */
    @GetMapping(value = "ics/page/getconvertstatus", consumes = "application/json", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getLoadStatus(
            @NotBlank @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$") String topicdocid,
            @Length(max = 255) String filepath) {
        // filepath has only a length limit of 255 and may be absent, since @Length accepts null; a
        // docId must be "ICS" followed by 1 to 47 allowed characters, so 4 to 50 in total.
        return ServiceResponse.getSuccResponse(IcsNaviBusinessHandler.getInstance().getConvertStatus(topicdocid, filepath));
    }

    /**
     * 获取所有PID
     *
     * @param docId 文档id
     */
    @GetMapping(value = "ics/page/getallpid", consumes = "application/json", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Map<String, List<IcsDocnavTreeDto>>> getAllPid(@NotBlank @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$") String docId) {
        // Wraps the business result directly; no null check happens here.
        return ServiceResponse.getSuccResponse(IcsTopicBusinessHandler.getInstance().getAllPid(docId));
    }

    /**
     * 获取pid相对PDF打印树形目录数据
     *
     * @param docId 文档id
     * @return 树形数据
     */
    @GetMapping(value = "ics/page/getprintsavetreedata", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<List<IcsPrintSaveTreeDto>> getPrintSaveTreeData(@NotBlank @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$") String docId) {
        // Passes the validated docId straight to the business handler and returns the tree list it
        // gives.
        return ServiceResponse.getSuccResponse(IcsTopicBusinessHandler.getInstance().getPrintSaveTreeData(docId));
    }

    /**
     * 获取用户引导数据
     *
     * @param libType 库类型
     * @return 引导枚举
     */
    @GetMapping(value = "ics/page/getguidestatus", consumes = "application/json", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getGuideStatus(@NotBlank @Pattern(regexp = "^ICS|MIX$") String libType) {
        // Returns the guide status the business layer gives for the library type.
        return ServiceResponse.getSuccResponse(IcsTopicBusinessHandler.getInstance().getGuideStatus(libType));
    }

    /**
     * 判断文档是否挂载了HDX库
     *
     * @param docId 文档id
     * @return 是否挂载HDX库
     */
    @GetMapping(value = "/isloadedicsandhdxlib", consumes = "application/json", produces = "application/json; charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Boolean> isLoadedIcsAndHdxLib(@NotBlank @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$") String docId) {
        // Same profile lookup as icsPageView, but an unknown document is answered as false instead
        // of 404.
        IcsContentDto profileDto = IcsManageServiceHandler.getInstance().getIcs(docId);
        if (profileDto == null) {
            // Still a success response, so callers cannot tell "no such document" from "no HDX
            // library loaded".
            return ServiceResponse.getSuccResponse(Boolean.FALSE);
        }
        // Checks for the "HDX" library type under the document's stored path.
        return ServiceResponse.getSuccResponse(LibManageProcessUtils.isLoaded("HDX", profileDto.getPath()));
    }
}
