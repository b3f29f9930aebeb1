/*
 * Serves HDX document topic pages and their resource files through Spring MVC. hdxPageView loads
 * the document profile from HdxTopicBusinessHandler and returns the error page with 404 when the
 * profile has no docId. Otherwise it fills the model with profile fields, configured URLs, i18n
 * strings from the addTopicI18n helper chain, and a reading-partner map fetched over the network.
 * The resource endpoints stream files through ControllerUtils.topicViewStream, or redirect to the
 * single-search page when the path carries a cmdqueryname segment. Every handler shares the
 * injected request and response fields.
 */
package com.huawei.support.icslite.controller.topic;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.hdx.navi.service.HdxNaviBusiness;
import com.huawei.support.icslite.business.hdx.topic.service.HdxTopicBusiness;
import com.huawei.support.icslite.business.hdx.topic.service.impl.HdxTopicBusinessHandler;
import com.huawei.support.icslite.business.officepreview.util.PreviewUtils;
import com.huawei.support.icslite.dto.RequestHdxTopicDto;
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
import java.text.MessageFormat;
import java.util.HashMap;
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

@Controller
@Validated
@GranulationTag("ICS Lite")
class HdxTopicViewController {
    /**
     * Errors are written through CodeCCUtils.errorLog with this logger rather than by calling it
     * directly.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxTopicViewController.class);

    /**
     * Each of these key constants is used both as the configuration lookup key and, except
     * HDX_FEEDBACK_INFO_DATA, as the model attribute name.
     */
    private static final String INNER_HDX_DOC_PATH_URL = "hdxDocPathUrl";

    private static final String HDX_READING_PARTNER_URL = "hdxReadingPartnerUrl";

    private static final String HDX_READING_PARTNER_FOR_MAP_URL = "hdxReadingPartnerForMapUrl";

    private static final String HDX_FEEDBACK_INFO_DATA = "hdxFeedbackInfoDataV2";

    private static final String VIEW_FEEDBACK = "viewFeedback";

    /**
     * Marker segment in a resource path; getCmdQueryName relies on its length to find where the
     * query text starts.
     */
    private static final String CMD_SEARCH_TARGET = "cmdqueryname";

    /**
     * Spring injects a proxy that resolves to the current request, so this singleton controller
     * can keep it in a field; the same holds for the response below.
     */
    @Autowired
    private HttpServletRequest request;

    @Autowired
    private HttpServletResponse response;

    @GetMapping(value = "/hdx.do", produces = "text/html;charset=UTF-8")
    public String hdxPageView(@Validated({HdxTopicBusiness.class, HdxNaviBusiness.class})
        RequestHdxTopicDto requestHdxTopicDto, Model model) throws EncodingException {
        // The DTO has already passed the HdxTopicBusiness and HdxNaviBusiness validation groups by
        // the time this runs.
        String docId = requestHdxTopicDto.getDocid();
        HdxContentDo hdxProfileDto = HdxTopicBusinessHandler.getInstance().getHdx(docId);
        // A blank docId on the loaded profile means the document is unknown, so the page is not
        // built and the status becomes 404.
        if (StringUtils.isBlank(hdxProfileDto.getDocId())) {
            response.setStatus(HttpStatus.NOT_FOUND.value());
            return "error/errorpage";
        }
        model.addAttribute("contextPath", request.getServletContext().getContextPath());
        model.addAttribute("docId", hdxProfileDto.getDocId());
        // The "hdx" flag is set only for ids that begin with "ICS"; for other ids the attribute is
        // absent from the model.
        if (StringUtils.startsWith(docId, "ICS")) {
            model.addAttribute("hdx", "1");
        }
        model.addAttribute("productVersion", hdxProfileDto.getProductV());
        model.addAttribute("libName", hdxProfileDto.getLibName());
        model.addAttribute("verIfy", hdxProfileDto.getVerify());
        model.addAttribute("lang", hdxProfileDto.getLang());
        model.addAttribute("productName", hdxProfileDto.getProductName());
        // The free topic URL is derived from the requested docId together with the optional TOC
        // doc id and topic URL sent with the request.
        model.addAttribute("freeTopicUrl", HdxTopicBusinessHandler.getInstance().getFreeTopicUrl(docId,
            requestHdxTopicDto.getTocdocid(), requestHdxTopicDto.getTopicurl()));
        model.addAttribute("libid", hdxProfileDto.getLibId());
        model.addAttribute("libverison", hdxProfileDto.getLibV());
        model.addAttribute("issueDate", hdxProfileDto.getIssueDate());
        // The configured base URL gets an encoded query string; for libId L1, libV V2 and lang en
        // it becomes "<base>?libId=L1&libVer=V2&lang=en".
        model.addAttribute(INNER_HDX_DOC_PATH_URL, UrlDataServiceHandler.getInstance()
            .getUrlFromConfig(INNER_HDX_DOC_PATH_URL) + String
            .format(Locale.ENGLISH, "?libId=%s&libVer=%s&lang=%s",
                HWEncoder.encodeForURL(hdxProfileDto.getLibId()),
                HWEncoder.encodeForURL(hdxProfileDto.getLibV()),
                HWEncoder.encodeForURL(hdxProfileDto.getLang())));
        // The configuration key ends in V2, but the page reads the value under the shorter
        // attribute name.
        model.addAttribute("hdxFeedbackInfoData", UrlDataServiceHandler.getInstance()
            .getUrlFromConfig(HDX_FEEDBACK_INFO_DATA));
        model.addAttribute(VIEW_FEEDBACK, UrlDataServiceHandler.getInstance().getUrlFromConfig(VIEW_FEEDBACK)
            + String.format(Locale.ENGLISH, "?lang=%s", HWEncoder.encodeForURL(hdxProfileDto.getLang())));
        addTopicI18n(model);
        model.addAttribute(HDX_READING_PARTNER_URL, UrlDataServiceHandler.getInstance().getUrlFromConfig(
            HDX_READING_PARTNER_URL));
        model.addAttribute(HDX_READING_PARTNER_FOR_MAP_URL, UrlDataServiceHandler.getInstance().getUrlFromConfig(
            HDX_READING_PARTNER_FOR_MAP_URL));

        // Retrieve the hdxReadingPartnerForMap data where it's a Map<String, String>
        Map<String, String> hdxReadingPartnerForMap = getHdxReadingPartnerForMap(hdxProfileDto);
        model.addAttribute("hdxReadingPartnerInfo", hdxReadingPartnerForMap);
        return "hdxtopicview";
    }

    /**
     * Queries the reading-partner service for the document's library id, version and language, and
     * returns an empty map when there is no response, when the result code equals
     * ResultCode.ERROR, or when the data is not a Map. The values are joined into the query string
     * without the encoding used for the page URLs.
     */
    private Map<String, String> getHdxReadingPartnerForMap(HdxContentDo hdxProfileDto) {
        Map<String, String> hdxReadingPartnerInfo = new HashMap<>();
        Optional<ServiceResponse<Object>> objectServiceResponse = NetworkServiceHandler.getInstance().sendRequest(
            UrlDataServiceHandler.getInstance().getUrlFromConfig(HDX_READING_PARTNER_FOR_MAP_URL)
                + "?libId=" + hdxProfileDto.getLibId() + "&libVer=" + hdxProfileDto.getLibV()
                + "&lang=" + hdxProfileDto.getLang(), null, false);
        if (!objectServiceResponse.isPresent()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Failed to getHdxReadingPartnerForMap.");
            return hdxReadingPartnerInfo;
        }
        // Only the ERROR code counts as failure here; any other code goes on to read the data.
        if (objectServiceResponse.get().getCode() == ResultCode.ERROR.getReusltCode()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Failed to getHdxReadingPartnerForMap errorCode : {0}",
                new Object[]{objectServiceResponse.get().getCode()});
            return hdxReadingPartnerInfo;
        }
        Object data = objectServiceResponse.get().getData();
        // The instanceof test checks only that the data is a Map, and the cast is unchecked, so
        // keys and values pass through as the response delivered them.
        if (data instanceof Map) {
            hdxReadingPartnerInfo = (Map<String, String>) data;
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Data is not of type Map<String, String>.");
        }
        return hdxReadingPartnerInfo;
    }

    @GetMapping(value = "/hdxsinglesearch.do", produces = "text/html;charset=UTF-8")
    public String hdxSingleSearch(Model model) {
        // Renders the standalone search page that hdxTopicSourceView redirects to; "topicurl"
        // comes from the same key that addUrlI18n uses.
        model.addAttribute("searchresult", I18nResources.INSTANCE.getValueByKey("search.browse.title"));
        model.addAttribute("topicurl", I18nResources.INSTANCE.getValueByKey("browse.hdx.topic.location.url"));
        return "search/hdx/hdxsinglesearch";
    }

    /**
     * Gathers every localized label the topic view needs, both the ones set here and those from
     * the local helpers and the ControllerUtils helpers, so the template finds them all in one
     * model.
     */
    private void addTopicI18n(Model model) {
        model.addAttribute("downloadView", I18nResources.INSTANCE.getValueByKey("topicview.tips.download.view"));
        model.addAttribute("downloadFile", I18nResources.INSTANCE.getValueByKey("topicview.page.download"));
        model.addAttribute("reEnterReason", I18nResources.INSTANCE.getValueByKey("navi.tips.status.rebuild.reason"));
        model.addAttribute("reEnterSuggest", ControllerUtils.getBrowseSuggest());
        model.addAttribute("reEnterDown", I18nResources.INSTANCE.getValueByKey("navi.tips.status.rebuild.down"));
        model.addAttribute("onlineView", I18nResources.INSTANCE.getValueByKey("doc.online.view.icon"));
        model.addAttribute("onlineViewContext", I18nResources.INSTANCE.getValueByKey("doc.online.view.context"));
        model.addAttribute("feedbackOnline", I18nResources.INSTANCE.getValueByKey("doc.feedback.online"));
        model.addAttribute("feedbackView", I18nResources.INSTANCE.getValueByKey("doc.feedback.view"));
        model.addAttribute("advSearchTitle", I18nResources.INSTANCE.getValueByKey("adv.search.title"));
        model.addAttribute("hdxFirstLevelTopicNaviTitle",
            I18nResources.INSTANCE.getValueByKey("hdx.first.level.topic.navi.title"));
        model.addAttribute("searchtotalnotice", I18nResources.INSTANCE.getValueByKey("search.total.notice"));
        model.addAttribute("moreActions", I18nResources.INSTANCE.getValueByKey("doc.more.actions"));
        addPageI18n(model);
        addNaviFailI18n(model);
        addUrlI18n(model);
        ControllerUtils.addDocNoteI18n(model);
        ControllerUtils.addPreviewI18n(model);
        ControllerUtils.addDocPrintI18n(model);
        ControllerUtils.addDocExportI18n(model);
        ControllerUtils.addVerifyI18ToModel(model);
        ControllerUtils.addNaviSearchI18n(model);
    }

    private void addUrlI18n(Model model) {
        model.addAttribute("hdxtopicurltwo", I18nResources.INSTANCE.getValueByKey("browse.hdx.topic.url.two.param"));
        model.addAttribute("hdxtopicurlthree",
                I18nResources.INSTANCE.getValueByKey("browse.hdx.topic.url.three.param"));
        model.addAttribute("topicurl", I18nResources.INSTANCE.getValueByKey("browse.hdx.topic.location.url"));
        model.addAttribute("freetopicurl", I18nResources.INSTANCE.getValueByKey("browse.hdx.topic.free.url"));
        // The homepage pattern is passed through MessageFormat with the context path as argument
        // {0}; for a pattern "{0}/home" and context "/icslite" the result is "/icslite/home".
        model.addAttribute("homepageurl", MessageFormat.format(I18nResources.INSTANCE
            .getValueByKey("ics.head.page.homepage.url"), request.getServletContext().getContextPath()));
        model.addAttribute("hdxtopicsourceurl",
                I18nResources.INSTANCE.getValueByKey("browse.hdx.topic.download.source.url"));
    }

    private void addNaviFailI18n(Model model) {
        model.addAttribute("searchTips", I18nResources.INSTANCE.getValueByKey("search.keyinput.tips"));
        model.addAttribute("noBrowse", I18nResources.INSTANCE.getValueByKey("topicview.tips.no.browse"));
        model.addAttribute("naviTipsTitle", I18nResources.INSTANCE.getValueByKey("navi.tips.title"));
        model.addAttribute("naviTipsButtonSingleYes",
                I18nResources.INSTANCE.getValueByKey("navi.tips.button.single.yes"));
        model.addAttribute("naviTipsButtonYes", I18nResources.INSTANCE.getValueByKey("navi.tips.button.yes"));
        model.addAttribute("naviTipsButtonNo", I18nResources.INSTANCE.getValueByKey("navi.tips.button.no"));
    }

    private void addPageI18n(Model model) {
        model.addAttribute("upPagePre", I18nResources.INSTANCE.getValueByKey("topicview.page.prev"));
        model.addAttribute("downPagePre", I18nResources.INSTANCE.getValueByKey("topicview.page.next"));
        model.addAttribute("nonePage", I18nResources.INSTANCE.getValueByKey("topicview.page.none"));
        model.addAttribute("collapseAll", I18nResources.INSTANCE.getValueByKey("navi.tree.all.collapse"));
        model.addAttribute("expandAll", I18nResources.INSTANCE.getValueByKey("navi.tree.all.expand"));
        model.addAttribute("extraLongTip",
                I18nResources.INSTANCE.getValueByKey("topicview.wording.feedback.extra.long.tip"));
    }

    /**
     * Hdx topic resource file get
     *
     * @param docId      doc id
     * @param topicDocId topic doc id
     **/
    @GetMapping("hdx/pages/{docId}/{topicDocId}/resources/**")
    @ResponseBody
    public void hdxTopicSourceView(
        @PathVariable @NotBlank @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$")
        String docId,
        @PathVariable @NotBlank @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$")
        String topicDocId) {
        String filePath = ControllerUtils.getFilePath(request);
        String cmdQueryName = getCmdQueryName(filePath);
        // A path without a cmdqueryname segment is treated as a plain resource and streamed back;
        // otherwise the request becomes a search redirect.
        if (StringUtils.isBlank(cmdQueryName)) {
            // The resource stream and the response output stream are both closed by
            // try-with-resources when streaming ends or fails.
            try (InputStream is = HdxTopicBusinessHandler.getInstance().getTopicSourceView(docId, topicDocId, filePath);
                 OutputStream os = response.getOutputStream()) {
                // For Office files the stream has already been opened from the original path; only
                // the path handed to topicViewStream is switched to the converted destination
                // path.
                if (PreviewUtils.isOffice(filePath)) {
                    filePath = PreviewUtils.getAsposeDestPath("", topicDocId, filePath);
                }
                ControllerUtils.topicViewStream(request, response, is, os, filePath);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Exception, when HDX getTopicSourceView.", e);
            }
            return;
        }
        try {
            // The redirect path starts with a fixed "/icslite" prefix rather than the servlet
            // context path, and docId and keyword are URL-encoded before they are appended.
            response.sendRedirect(
                    "/icslite/hdxsinglesearch.do?docId=" + HWEncoder.encodeForURL(docId) + "&keyword="
                    + HWEncoder.encodeForURL(cmdQueryName));
        } catch (IOException | EncodingException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Hdx command search error.", e);
        }
    }

    /**
     * Returns everything after the first "/cmdqueryname=" in the path, or "" when the path is
     * blank or lacks the marker. For "css/a/cmdqueryname=ping/x" the index points at the slash,
     * and skipping 12 + 2 characters (the name plus the slash and "=") gives "ping/x", so any
     * later slashes are kept.
     */
    private static String getCmdQueryName(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return "";
        }
        int index = filePath.indexOf("/" + CMD_SEARCH_TARGET + "=");
        if (index == -1) {
            return "";
        }
        return filePath.substring(index + CMD_SEARCH_TARGET.length() + 2);
    }

    /**
     * Hdx topic resource file download
     *
     * @param docId      doc id
     * @param topicDocId topic doc id
     **/
    @PostMapping("hdx/pages/download/{docId}/{topicDocId}/resources/**")
    @ResponseBody
    public void hdxTopicSourceDownload(
        @PathVariable @NotBlank @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$")
        String docId,
        @PathVariable @NotBlank @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$")
        String topicDocId) {
        // The download variant streams through getTopicSourceStream and, unlike the view endpoint,
        // neither checks for a search segment nor switches Office file paths.
        String filePath = ControllerUtils.getFilePath(request);
        try (InputStream is = HdxTopicBusinessHandler.getInstance().getTopicSourceStream(docId, topicDocId, filePath);
             OutputStream os = response.getOutputStream()) {
            ControllerUtils.topicViewStream(request, response, is, os, filePath);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "IOException, when HDX getTopicSourceStream.", e);
        }
    }

    /**
     * Hdx get Home Page Path
     *
     * @param requestHdxTopicDto request hdx dto
     * @return result path
     **/
    @GetMapping(value = "hdx/page/gethomepagepath", consumes = "application/json",
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getHomePagePath(
        @Validated(HdxTopicBusiness.class) RequestHdxTopicDto requestHdxTopicDto) {
        // Only the DTO's HdxTopicBusiness validation group applies here, unlike the page view,
        // which also checks HdxNaviBusiness.
        HdxContentDo hdxProfileDto = HdxTopicBusinessHandler.getInstance()
                .getHdx(requestHdxTopicDto.getDocid());
        String homepagePath = hdxProfileDto.getHomepage();
        // A blank homepage on the profile gives the generic error response instead of an empty
        // success.
        if (StringUtils.isBlank(homepagePath)) {
            return ServiceResponse.getError();
        }
        return ServiceResponse.getSuccResponse(homepagePath);
    }

    /**
     * Hdx topic convert status check
     *
     * @param topicdocid doc id
     * @param filepath   file path
     * @return check result
     **/
    @GetMapping(value = "hdx/page/getconvertstatus", consumes = "application/json",
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getLoadStatus(
        @NotBlank @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$") String topicdocid,
        @Length(max = 300) String filepath) {
        // The convert status string is always wrapped as a success; this endpoint never returns an
        // error response, and any failure state has to be read from the returned value.
        return ServiceResponse
            .getSuccResponse(HdxTopicBusinessHandler.getInstance().getConvertStatus(topicdocid, filepath));
    }
}
