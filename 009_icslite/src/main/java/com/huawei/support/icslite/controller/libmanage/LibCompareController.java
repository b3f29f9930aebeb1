/*
 * Serves the library comparison screens for a source document ID and a target document ID. The
 * JSON endpoints return navigation, status, PID and attachment-difference data, and the GET
 * endpoints fill a ModelMap with localized labels and library details and return a view name. Most
 * JSON handlers first check that both IDs carry the same HDX or ICS prefix, log the click, copy
 * request fields into a parameter object and pass it to the LibCompareBusinessHandler singleton,
 * wrapping the result in a success ServiceResponse. The view handlers share private helpers that
 * read each side's library from an HDX or ICS content pool keyed by document ID.
 */
package com.huawei.support.icslite.controller.libmanage;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.hdx.navi.service.HdxNaviBusiness;
import com.huawei.support.icslite.business.hdx.topic.service.HdxTopicBusiness;
import com.huawei.support.icslite.business.ics.navi.service.IcsNaviBusiness;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareStatusConstants;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareIcsParamDto;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareParamDto;
import com.huawei.support.icslite.business.libcompare.service.LibCompareBusiness;
import com.huawei.support.icslite.business.libcompare.service.impl.LibCompareBusinessHandler;
import com.huawei.support.icslite.dto.RequestAttachmentDiffDto;
import com.huawei.support.icslite.dto.RequestLibCompareDto;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 库对比
 */
@Controller
@Validated
@RequestMapping("/libcompare")
@GranulationTag("ICS Lite")
public class LibCompareController {
    /**
     * Language code that both compared libraries must report, ignoring case, before the page
     * receives libLang set to en.
     */
    private static final String LIB_LANG_EN = "en";

    /**
     * 获取首层目录
     *
     * @param requestLibCompareDto 请求实体
     * @return 响应实体
     */
    @ResponseBody
    @PostMapping(value = "/getfirstlevelnavi.do", consumes = "application/json",
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<Map<String, String>> getFirstLevelNavi(@RequestBody @Validated(HdxNaviBusiness.class)
    RequestLibCompareDto requestLibCompareDto) {
        // Mixed prefixes, such as docId HDX1 with targetDocId ICS2, stop the request here. Spring
        // has already applied the HdxNaviBusiness validation group to the DTO before this runs.
        if (!checkDocType(requestLibCompareDto)) {
            // A type mismatch still comes back as a success response, whose map holds only a
            // status key. Callers must read the body, not the response kind, to detect the
            // rejection.
            return ServiceResponse.getSuccResponse(Collections.singletonMap("status",
                LibCompareStatusConstants.DOC_ID_TYPE_IS_NOT_SAME_ERROR));
        }

        // Logged only after the prefix check passes, so rejected requests leave no operation log
        // entry.
        OperationLogUtils.INSTANCE.successOperationLog("icslite-compare", "STARTUP",
                "Click get first level navi");
        // Only the two document IDs reach the handler; the position, PID and topic fields of the
        // request play no part in this endpoint.
        return ServiceResponse
            .getSuccResponse(LibCompareBusinessHandler.getInstance().getFirstLevelNavi(
                    requestLibCompareDto.getDocId(), requestLibCompareDto.getTargetDocId()));
    }

    /**
     * 获取附件差异表
     *
     * @param requestAttachmentDiffDto 请求实体
     * @return 响应实体
     */
    @ResponseBody
    @PostMapping(value = "/getAttachmentDiffMap.do",
            consumes = "application/json",
            produces = "application/json;charset=UTF-8")
    public ServiceResponse<Map<String, Object>> getAttachmentDiffMap(@RequestBody
        @Validated(LibCompareBusiness.class) RequestAttachmentDiffDto requestAttachmentDiffDto) {
        // Attachment diffs accept only ICS pairs: both IDs must start with ICS, ignoring case. An
        // HDX pair, which checkDocType would let through, is therefore rejected here.
        if (!StringUtils.startsWithIgnoreCase(requestAttachmentDiffDto.getDocId(), "ICS")
            || !StringUtils.startsWithIgnoreCase(requestAttachmentDiffDto.getTargetDocId(),
            "ICS")) {
            // Uses the same mismatch status as the other endpoints, wrapped in a success response,
            // so the client handles every prefix rejection one way.
            return ServiceResponse
                .getSuccResponse(Collections.singletonMap("status",
                    LibCompareStatusConstants.DOC_ID_TYPE_IS_NOT_SAME_ERROR));
        }

        OperationLogUtils.INSTANCE.successOperationLog("icslite-compare", "STARTUP",
                "Click get attachment diff map");
        // The parameter object is built by hand. Resource type is fixed to ICS rather than copied
        // from the request, since the guard above has already required both sides to be ICS.
        LibCompareParamDto libCompareParamDto = new LibCompareParamDto();
        libCompareParamDto.setResType("ICS");
        libCompareParamDto.setDocId(requestAttachmentDiffDto.getDocId());
        libCompareParamDto.setPosition(requestAttachmentDiffDto.getPosition());
        libCompareParamDto.setTargetDocId(requestAttachmentDiffDto.getTargetDocId());
        libCompareParamDto.setTargetPosition(requestAttachmentDiffDto.getTargetPosition());
        // Node positions go to the handler as separate arguments, not inside the parameter object,
        // so they must be passed in source, target order.
        return ServiceResponse
                .getSuccResponse(LibCompareBusinessHandler.getInstance().getAttachmentDiffMap(
                        libCompareParamDto, requestAttachmentDiffDto.getNodePosition(),
                        requestAttachmentDiffDto.getTargetNodePosition()));
    }

    /**
     * 获取对比目录
     *
     * @param requestLibCompareDto 请求实体
     * @return 响应实体
     */
    @ResponseBody
    @PostMapping(value = "/getTwoNavi.do", consumes = "application/json",
                produces = "application/json;charset=UTF-8")
    public ServiceResponse<Map<String, String>> getTwoNavi(@RequestBody @Validated(HdxNaviBusiness.class)
    RequestLibCompareDto requestLibCompareDto) {
        // Same prefix guard as getFirstLevelNavi: HDX with HDX or ICS with ICS, otherwise a
        // status-only success map.
        if (!checkDocType(requestLibCompareDto)) {
            return ServiceResponse.getSuccResponse(Collections.singletonMap("status",
                LibCompareStatusConstants.DOC_ID_TYPE_IS_NOT_SAME_ERROR));
        }
        // Shares its log message with getNavi, so log entries alone do not tell the two endpoints
        // apart.
        OperationLogUtils.INSTANCE.successOperationLog("icslite-compare",
                "STARTUP", "Click get navi");
        // The branch follows the declared resType, not the ID prefixes checked above. For example,
        // two ICS-prefixed IDs sent with resType hdx take the getTwoNavi path below.
        if (StringUtils.equalsIgnoreCase(requestLibCompareDto.getResType(), "ICS")) {
            // Copies both IDs, both positions and both PIDs. Unlike getNavi, targetPid is set here
            // and topicPosition is not.
            LibCompareIcsParamDto libCompareParamDto = new LibCompareIcsParamDto();
            libCompareParamDto.setDocId(requestLibCompareDto.getDocId());
            libCompareParamDto.setPosition(requestLibCompareDto.getPosition());
            libCompareParamDto.setTargetDocId(requestLibCompareDto.getTargetDocId());
            libCompareParamDto.setTargetPosition(requestLibCompareDto.getTargetPosition());
            libCompareParamDto.setPid(requestLibCompareDto.getPid());
            libCompareParamDto.setTargetPid(requestLibCompareDto.getTargetPid());
            libCompareParamDto.setResType(requestLibCompareDto.getResType());
            return ServiceResponse.getSuccResponse(
                    LibCompareBusinessHandler.getInstance().getComparePidMappers(libCompareParamDto));
        }
        // The non-ICS path hands over only the two library IDs and ignores positions and PIDs.
        return ServiceResponse.getSuccResponse(LibCompareBusinessHandler.getInstance()
            .getTwoNavi(requestLibCompareDto.getDocId(), requestLibCompareDto.getTargetDocId()));
    }

    /**
     * 获取节点目录
     *
     * @param requestLibCompareDto 请求实体
     * @return 响应实体
     */
    @ResponseBody
    @PostMapping(value = "/getNavi.do",
        consumes = "application/json",
        produces = "application/json;charset=UTF-8")
    public ServiceResponse<Map<String, String>> getNavi(
        @RequestBody @Validated(LibCompareBusiness.class) RequestLibCompareDto requestLibCompareDto) {
        // Unlike getTwoNavi, this endpoint does no prefix check. Any IDs that pass the
        // LibCompareBusiness validation group reach the handler.
        OperationLogUtils.INSTANCE.successOperationLog("icslite-compare",
                "STARTUP", "Click get navi");
        if (StringUtils.equalsIgnoreCase(requestLibCompareDto.getResType(), "ICS")) {
            // The ICS node lookup carries topicPosition and the source pid but no targetPid, the
            // reverse of getTwoNavi's field set.
            LibCompareIcsParamDto libCompareParamDto = new LibCompareIcsParamDto();
            libCompareParamDto.setDocId(requestLibCompareDto.getDocId());
            libCompareParamDto.setPosition(requestLibCompareDto.getPosition());
            libCompareParamDto.setTargetDocId(requestLibCompareDto.getTargetDocId());
            libCompareParamDto.setTargetPosition(requestLibCompareDto.getTargetPosition());
            libCompareParamDto.setTopicPosition(requestLibCompareDto.getTopicPosition());
            libCompareParamDto.setPid(requestLibCompareDto.getPid());
            libCompareParamDto.setResType(requestLibCompareDto.getResType());
            return ServiceResponse.getSuccResponse(
                    LibCompareBusinessHandler.getInstance().getIcsNavi(libCompareParamDto));
        }

        // The non-ICS path names the node by currentDocId and position and passes the two library
        // IDs as context, in this argument order.
        return ServiceResponse.getSuccResponse(LibCompareBusinessHandler.getInstance()
                .getNavi(requestLibCompareDto.getCurrentDocId(),
                requestLibCompareDto.getPosition(),
                requestLibCompareDto.getDocId(),
                requestLibCompareDto.getTargetDocId()));
    }

    /**
     * 获取对比库状态
     *
     * @param requestLibCompareDto 请求实体
     * @return 响应实体
     */
    @ResponseBody
    @PostMapping(value = "/geticscomparestatus.do", produces = "application/json;charset=UTF-8")
    public ServiceResponse<Map<String, Object>> getIcsCompareStatus(@RequestBody @Validated(HdxNaviBusiness.class)
    RequestLibCompareDto requestLibCompareDto) {
        // Has no prefix check and no operation log. The two IDs go straight to the handler, and
        // its map is returned unchanged.
        return ServiceResponse.getSuccResponse(LibCompareBusinessHandler.getInstance()
            .getIcsCompareStatus(requestLibCompareDto.getDocId(), requestLibCompareDto.getTargetDocId()));
    }

    /**
     * 获取ICS库的PID集合
     *
     * @param requestLibCompareDto 请求实体类
     * @return 响应实体
     */
    @ResponseBody
    @PostMapping(value = "/geticspids.do", produces = "application/json;charset=UTF-8")
    public ServiceResponse<Map<String, Object>> getIcsPids(
            @RequestBody @Validated(HdxNaviBusiness.class) RequestLibCompareDto requestLibCompareDto) {
        // Like getIcsCompareStatus, does no prefix check or logging and forwards only the two
        // document IDs.
        return ServiceResponse.getSuccResponse(LibCompareBusinessHandler.getInstance().getIcsPids(
                requestLibCompareDto.getDocId(), requestLibCompareDto.getTargetDocId()));
    }

    /**
     * 差异对比目录
     *
     * @param requestLibCompareDto 请求实体
     * @param model 页面渲染模型
     * @return 页面
     */
    @GetMapping(value = "/getDiffNavi.do", produces = "application/json;charset=UTF-8")
    public String getDiffNavi(@Validated(HdxNaviBusiness.class) RequestLibCompareDto requestLibCompareDto,
        ModelMap model) {
        // Library names, issue dates and versions, plus pageTitle and an optional libLang, come
        // from the HDX content pool. The labels below are resolved by key through I18nResources.
        addModelInfo(requestLibCompareDto, model);
        // Each attribute name here is what the compare/compareNavi view reads, so renaming a key
        // on one side alone leaves that label empty on the page.
        model.addAttribute("toolTitleShowHelp", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.help"));
        model.addAttribute("toolTitleShowHelpTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.help.tips"));
        model.addAttribute("hdxNaviCompareOk", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.ok"));
        model.addAttribute("toolTitleShowDiff", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.diff"));
        model.addAttribute("toolTitleShowAll", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.all"));
        model.addAttribute("toolTitleShowDiffTips", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.diff.tips"));
        model.addAttribute("toolTitleShowAllTips", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.all.tips"));
        model.addAttribute("compareContentFormatTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.file.format.tip"));
        model.addAttribute("compareProcessingTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.processing.tip"));
        model.addAttribute("compareProcessingTipWait", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.processing.wait"));
        model.addAttribute("compareErrorTipTitle", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.error.tip.title"));
        model.addAttribute("compareErrorApology", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.error.apology"));
        model.addAttribute("compareErrorTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.error.tip"));
        model.addAttribute("compareErrorFileNotExistTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.file.not.exist.tip"));
        model.addAttribute("compareErrorFileTypeDiffTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.file.type.diff.tip"));
        // The loading tip uses a key outside the hdx.compare namespace; the ICS navi page exposes
        // the same text under compareProcessingOneTip.
        model.addAttribute("naviCreatingTip", I18nResources.INSTANCE.getValueByKey
            ("navi.tips.loading.tip.one"));
        // Returns a view name, not a JSON body, because the method has no ResponseBody. The
        // produces value only takes part in request matching.
        return "compare/compareNavi";
    }

    /**
     * 获取差异对比文件内容页面（跳转HDX库页面内容）
     *
     * @param requestLibCompareDto 请求实体
     * @param model 页面渲染模型
     * @return 页面
     */
    @GetMapping(value = "/getDiffContentPage.do", produces = "application/json;charset=UTF-8")
    public String getDiffContentPage(@Validated(HdxTopicBusiness.class) RequestLibCompareDto requestLibCompareDto,
        ModelMap model) {
        // Header details come from the HDX pool; only the topic URLs below set this page apart
        // from the navi page.
        addModelInfo(requestLibCompareDto, model);
        model.addAttribute("compareProcessingTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.processing.tip"));
        model.addAttribute("compareProcessingTipWait", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.processing.wait"));
        // The processing and difference tips are the only labels on this page; the navi toolbar
        // labels are not added.
        model.addAttribute("aElementDifference",
                I18nResources.INSTANCE.getValueByKey("hdx.compare.navi.processing.href.difference.tip"));
        // leftTopicUrl is added only when topicUrl is non-blank, so the view must cope with this
        // attribute being absent.
        if (StringUtils.isNotBlank(requestLibCompareDto.getTopicUrl())) {
            // The HDX pages path takes three segments: library docId, topicDocId, then topicUrl.
            // For example, A, B and c.html give /icslite/hdx/pages/A/B/c.html?taskType=compare.
            // Locale.ENGLISH keeps the formatting independent of the server locale.
            model.addAttribute("leftTopicUrl",
                String.format(Locale.ENGLISH, "/icslite/hdx/pages/%s/%s/%s?taskType=compare",
                    requestLibCompareDto.getDocId(),
                    requestLibCompareDto.getTopicDocId(), requestLibCompareDto.getTopicUrl()));
        }
        // The right pane mirrors the left but uses targetDocId, targetTopicDocId and
        // targetTopicUrl, and is likewise skipped when the URL is blank.
        if (StringUtils.isNotBlank(requestLibCompareDto.getTargetTopicUrl())) {
            model.addAttribute("rightTopicUrl",
                String.format(Locale.ENGLISH, "/icslite/hdx/pages/%s/%s/%s?taskType=compare",
                    requestLibCompareDto.getTargetDocId(),
                    requestLibCompareDto.getTargetTopicDocId(), requestLibCompareDto.getTargetTopicUrl()));
        }
        // Same view as the ICS content page; only the model attributes differ between the two.
        return "compare/compareContent";
    }

    /**
     * 获取差异对比文件内容页面（跳转ICS库页面内容）
     *
     * @param requestLibCompareDto 请求实体
     * @param model 页面渲染模型
     * @return 页面
     */
    @GetMapping(value = "/getIcsDiffContentPage.do", produces = "application/json;charset=UTF-8")
    public String getIcsDiffContentPage(@Validated(IcsNaviBusiness.class) RequestLibCompareDto requestLibCompareDto,
                                        ModelMap model) {
        // The header comes from the ICS content pool instead of HDX, because the view is shared
        // but the library kinds differ.
        addIcsModelInfo(requestLibCompareDto, model);
        model.addAttribute("compareProcessingTip", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.processing.tip"));
        model.addAttribute("compareProcessingTipWait", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.processing.wait"));
        model.addAttribute("aElementDifference",
                I18nResources.INSTANCE.getValueByKey("hdx.compare.navi.processing.href.difference.tip"));
        // The node-without-link and attachment-difference tips are added only on the ICS content
        // page; the HDX variant lacks them.
        model.addAttribute("nodeNotHrefTip",
                I18nResources.INSTANCE.getValueByKey("ics.compare.navi.node.not.href.tip"));
        model.addAttribute("attachmentDifference",
                I18nResources.INSTANCE.getValueByKey("hdx.compare.navi.processing.attachment.difference.tip"));
        // leftTopicUrl is added only for a non-blank topicUrl, as on the HDX page.
        if (StringUtils.isNotBlank(requestLibCompareDto.getTopicUrl())) {
            // The ICS pages path has two segments, docId then topicUrl, with no topic document ID.
            // For example, A and c.html give /icslite/ics/pages/A/c.html?taskType=compare.
            model.addAttribute("leftTopicUrl",
                    String.format(Locale.ENGLISH, "/icslite/ics/pages/%s/%s?taskType=compare",
                            requestLibCompareDto.getDocId(),
                            requestLibCompareDto.getTopicUrl()));
        }
        // Target side of the same ICS URL shape, built from targetDocId and targetTopicUrl.
        if (StringUtils.isNotBlank(requestLibCompareDto.getTargetTopicUrl())) {
            model.addAttribute("rightTopicUrl",
                    String.format(Locale.ENGLISH, "/icslite/ics/pages/%s/%s?taskType=compare",
                            requestLibCompareDto.getTargetDocId(),
                            requestLibCompareDto.getTargetTopicUrl()));
        }

        // Returns the compare/compareContent view used by the HDX variant, with ICS-specific tips
        // and URLs in the model.
        return "compare/compareContent";
    }

    /**
     * 差异对比目录
     *
     * @param requestLibCompareDto 请求实体
     * @param model 页面渲染模型
     * @return 页面
     */
    @GetMapping(value = "/getIcsDiffNavi.do", produces = "application/json;charset=UTF-8")
    public String getDiffNaviIcs(@Validated(IcsNaviBusiness.class) RequestLibCompareDto requestLibCompareDto,
        ModelMap model) {
        // The library header comes from the ICS pool by docId and targetDocId; the no-argument
        // overload called further down adds the shared tree labels.
        addIcsModelInfo(requestLibCompareDto, model);
        model.addAttribute("toolTitleShowHelp", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.help"));
        model.addAttribute("toolTitleShowHelpTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.help.tips"));
        // The manual-selection and comparison labels are offered only on this ICS page, so the HDX
        // navi view has no such keys.
        model.addAttribute("toolTitleShowManualTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.manual.tips"));
        model.addAttribute("hdxNaviCompareOk", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.ok"));
        model.addAttribute("toolTitleShowDiff", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.diff"));
        model.addAttribute("toolTitleShowComparison", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.comparison"));
        model.addAttribute("fullNavigationComparison", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.full.navigation"));
        model.addAttribute("toolTitleShowAll", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.all"));
        model.addAttribute("toolTitleShowDiffTips", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.diff.tips"));
        model.addAttribute("toolTitleShowDiffTips", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.diff.tips"));
        model.addAttribute("toolTitleShowComparisonTips", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.comparison.tips"));
        model.addAttribute("toolTitleShowAllTips", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.tool.compare.all.tips"));
        model.addAttribute("compareContentFormatTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.file.format.tip"));
        model.addAttribute("compareProcessingTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.processing.tip"));
        // The same loading text that the HDX navi page stores as naviCreatingTip appears here as
        // compareProcessingOneTip, so the two views read different keys for it.
        model.addAttribute("compareProcessingOneTip", I18nResources.INSTANCE.getValueByKey
            ("navi.tips.loading.tip.one"));
        model.addAttribute("compareProcessingTipWait", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.processing.wait"));
        model.addAttribute("compareErrorTipTitle", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.error.tip.title"));
        model.addAttribute("compareErrorApology", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.error.apology"));
        model.addAttribute("compareErrorTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.error.tip"));
        model.addAttribute("compareErrorFileNotExistTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.file.not.exist.tip"));
        model.addAttribute("compareErrorFileTypeDiffTip", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.file.type.diff.tip"));
        // Both overloads are needed: the one with the DTO fills the library header, and this one
        // adds the tree-menu and file-difference labels the ICS navi views read.
        addIcsModelInfo(model);
        model.addAttribute("nodeIsLoading", I18nResources.INSTANCE.getValueByKey
            ("hdx.compare.navi.node.is.loading"));
        // Returns the automatic ICS navi view; the manual variant below returns its own view.
        return "compare/icsCompareNavi";
    }

    /**
     * 差异对比目录手动选择
     *
     * @param requestLibCompareDto 请求实体
     * @param model 页面渲染模型
     * @return 页面
     */
    @GetMapping(value = "/getIcsDiffNaviManual.do", produces = "application/json;charset=UTF-8")
    public String getDiffNaviIcsManual(@Validated(IcsNaviBusiness.class) RequestLibCompareDto requestLibCompareDto,
                                 ModelMap model) {
        // Starts with the same ICS library header as the automatic navi page.
        addIcsModelInfo(requestLibCompareDto, model);
        model.addAttribute("toolTitleShowHelp", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.tool.compare.help"));
        model.addAttribute("toolTitleShowHelpTip", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.tool.compare.help.tips"));
        model.addAttribute("hdxNaviCompareOk", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.tool.compare.ok"));
        // This single-navigation label belongs to the manual page, while the automatic page adds
        // fullNavigationComparison instead.
        model.addAttribute("singleNavigationComparison", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.tool.compare.single.navigation"));
        model.addAttribute("toolTitleShowDiff", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.tool.compare.diff"));
        model.addAttribute("toolTitleShowAll", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.tool.compare.all"));
        model.addAttribute("toolTitleShowDiffTips", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.tool.compare.diff.tips"));
        model.addAttribute("toolTitleShowAllTips", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.tool.compare.all.tips"));
        model.addAttribute("compareContentFormatTip", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.file.format.tip"));
        model.addAttribute("compareProcessingTip", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.processing.tip"));
        model.addAttribute("compareProcessingTipWait", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.processing.wait"));
        model.addAttribute("compareErrorTipTitle", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.error.tip.title"));
        model.addAttribute("compareErrorApology", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.error.apology"));
        model.addAttribute("compareErrorTip", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.error.tip"));
        model.addAttribute("compareErrorFileNotExistTip", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.file.not.exist.tip"));
        model.addAttribute("compareErrorFileTypeDiffTip", I18nResources.INSTANCE.getValueByKey
                ("hdx.compare.navi.file.type.diff.tip"));
        // Labels for the manual selection flow: starting a comparison, choosing manually or by
        // best match, an empty result and a prompt for other keywords.
        model.addAttribute("startCompareNaviManual", I18nResources.INSTANCE.getValueByKey
                ("ics.head.page.compare.navi.start"));
        model.addAttribute("startCompareNaviManualTip", I18nResources.INSTANCE.getValueByKey
                ("ics.head.page.compare.navi.start.tip"));
        model.addAttribute("selectNaviManual", I18nResources.INSTANCE.getValueByKey
                ("ics.head.page.compare.navi.select.manual"));
        model.addAttribute("selectBestMatch", I18nResources.INSTANCE.getValueByKey
                ("ics.head.page.compare.navi.select.best.match"));
        model.addAttribute("noManualData", I18nResources.INSTANCE.getValueByKey
                ("ics.head.page.compare.navi.no.manual.data"));
        model.addAttribute("selectTwoManual", I18nResources.INSTANCE.getValueByKey
                ("ics.head.page.compare.navi.select.two.manual"));
        model.addAttribute("selectOtherKeywords", I18nResources.INSTANCE.getValueByKey
                ("ics.head.page.compare.navi.select.other.keywords"));
        // Adds the same shared ICS tree labels as the automatic page, so both views read identical
        // keys for the node menu and file hints.
        addIcsModelInfo(model);
        // Returns the manual-selection view.
        return "compare/icsCompareNaviManual";
    }

    /**
     * Adds the ICS tree labels shared by the automatic and manual navi pages. It reads no request
     * data, so every call adds the same fixed set of keys.
     */
    private void addIcsModelInfo(ModelMap model) {
        model.addAttribute("clickContentDiff", I18nResources.INSTANCE.getValueByKey(
                "hdx.compare.navi.file.click.content.diff"));
        model.addAttribute("fileOtherNotExist", I18nResources.INSTANCE.getValueByKey(
                "hdx.compare.navi.file.other.not.exist"));
        model.addAttribute("filePositionDifference",
                I18nResources.INSTANCE.getValueByKey("hdx.compare.navi.file.position.difference"));
        model.addAttribute("filePositionDifferenceTips",
                I18nResources.INSTANCE.getValueByKey("hdx.compare.navi.file.position.difference.tips"));
        model.addAttribute("fileNotComparison",
                I18nResources.INSTANCE.getValueByKey("hdx.compare.navi.file.not.comparison"));
        model.addAttribute("fileNotComparisonTips",
                I18nResources.INSTANCE.getValueByKey("hdx.compare.navi.file.not.comparison.tips"));
        model.addAttribute("nodeMenuCopyTitle", I18nResources.INSTANCE.getValueByKey(
                "ics.compare.navi.node.menu.copy.title"));
        model.addAttribute("nodeMenuExpandAll", I18nResources.INSTANCE.getValueByKey(
                "ics.compare.navi.node.menu.expand.all"));
        model.addAttribute("nodeMenuCollapseAll", I18nResources.INSTANCE.getValueByKey(
                "ics.compare.navi.node.menu.collapse.all"));
        model.addAttribute("nodeExpandAllLoad", I18nResources.INSTANCE.getValueByKey(
                "ics.compare.navi.node.expand.all.load"));
        model.addAttribute("nodeExpandStop", I18nResources.INSTANCE.getValueByKey(
                "ics.compare.navi.node.expand.stop"));
        // The orphaned-node label and its tip are added on both ICS navi pages, since both views
        // receive this shared set.
        model.addAttribute("orphanedNode", I18nResources.INSTANCE.getValueByKey(
                "ics.compare.navi.orphaned.node"));
        model.addAttribute("orphanedNodeTip", I18nResources.INSTANCE.getValueByKey(
                "ics.compare.navi.orphaned.node.tip"));
    }

    /**
     * Looks up both libraries in the ICS content pool by docId and targetDocId. A side missing
     * from the pool gets no left or right attributes, and the view shows that side without header
     * details. libLang is set only when both entries exist and both report en, ignoring case: en
     * and EN give en, while en and zh give nothing. pageTitle is always added.
     */
    private void addIcsModelInfo(RequestLibCompareDto requestLibCompareDto, ModelMap model) {
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance()
            .get(requestLibCompareDto.getDocId());
        // The null check keeps a missing library from stopping the page; its header attributes are
        // simply left out.
        if (Objects.nonNull(icsContentDo)) {
            model.addAttribute("leftLibName", icsContentDo.getLibName());
            model.addAttribute("leftIssueDate", icsContentDo.getIssueDate());
            model.addAttribute("leftLibVer", icsContentDo.getLibV());
        }
        IcsContentDo targetIcsContentDo =
            IcsContentPoolServiceHandler.getInstance().get(requestLibCompareDto.getTargetDocId());
        if (Objects.nonNull(targetIcsContentDo)) {
            model.addAttribute("rightLibName", targetIcsContentDo.getLibName());
            model.addAttribute("rightIssueDate", targetIcsContentDo.getIssueDate());
            model.addAttribute("rightLibVer", targetIcsContentDo.getLibV());
        }

        // Both entries must exist before their languages are compared, so a missing side leaves
        // libLang unset.
        if (Objects.nonNull(icsContentDo) && Objects.nonNull(targetIcsContentDo)) {
            if (StringUtils.equalsIgnoreCase(icsContentDo.getLang(), LIB_LANG_EN)
                && StringUtils.equalsIgnoreCase(targetIcsContentDo.getLang(), LIB_LANG_EN)) {
                model.addAttribute("libLang", LIB_LANG_EN);
            }
        }
        // The title key is the same one the HDX helper uses, so both library kinds show the same
        // page title.
        model.addAttribute("pageTitle", I18nResources.INSTANCE
            .getValueByKey("home.table.button.hdx.compare"));
    }

    /**
     * HDX mirror of the ICS header helper. It reads both sides from the HDX content pool, adds
     * left and right name, issue date and version when present, sets libLang to en only if both
     * report English ignoring case, and always sets pageTitle.
     */
    private void addModelInfo(RequestLibCompareDto requestLibCompareDto, ModelMap model) {
        HdxContentDo hdxContentDo =
            HdxContentPoolServiceHandler.getInstance().get(requestLibCompareDto.getDocId());
        if (Objects.nonNull(hdxContentDo)) {
            model.addAttribute("leftLibName", hdxContentDo.getLibName());
            model.addAttribute("leftIssueDate", hdxContentDo.getIssueDate());
            model.addAttribute("leftLibVer", hdxContentDo.getLibV());
        }
        HdxContentDo targetHdxContentDo =
            HdxContentPoolServiceHandler.getInstance().get(requestLibCompareDto.getTargetDocId());
        if (Objects.nonNull(targetHdxContentDo)) {
            model.addAttribute("rightLibName", targetHdxContentDo.getLibName());
            model.addAttribute("rightIssueDate", targetHdxContentDo.getIssueDate());
            model.addAttribute("rightLibVer", targetHdxContentDo.getLibV());
        }

        // As in the ICS helper, a missing side or any language other than en on either side leaves
        // libLang unset.
        if (Objects.nonNull(hdxContentDo) && Objects.nonNull(targetHdxContentDo)) {
            if (StringUtils.equalsIgnoreCase(hdxContentDo.getLang(), LIB_LANG_EN)
                    && StringUtils.equalsIgnoreCase(targetHdxContentDo.getLang(), LIB_LANG_EN)) {
                model.addAttribute("libLang", LIB_LANG_EN);
            }
        }
        model.addAttribute("pageTitle", I18nResources.INSTANCE
            .getValueByKey("home.table.button.hdx.compare"));
    }

    /**
     * Returns true only when both IDs start with HDX or both start with ICS, ignoring case. For
     * example, hdx1 with HDX2 gives true, and ICS1 with HDX2 gives false.
     */
    private boolean checkDocType(RequestLibCompareDto requestLibCompareDto) {
        if (StringUtils.startsWithIgnoreCase(requestLibCompareDto.getDocId(), "HDX")
            && StringUtils.startsWithIgnoreCase(requestLibCompareDto.getTargetDocId(),
            "HDX")) {
            return true;
        }

        // Reached after the HDX test fails; a pair whose IDs share neither prefix falls through to
        // false.
        if (StringUtils.startsWithIgnoreCase(requestLibCompareDto.getDocId(), "ICS")
            && StringUtils.startsWithIgnoreCase(requestLibCompareDto.getTargetDocId(), "ICS")) {
            return true;
        }
        // Covers mixed prefixes and IDs with some other prefix; callers turn this into the
        // DOC_ID_TYPE_IS_NOT_SAME_ERROR status.
        return false;
    }
}
