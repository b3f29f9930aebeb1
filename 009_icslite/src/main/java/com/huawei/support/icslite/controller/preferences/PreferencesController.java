/*
 * Serves the preferences page and the JSON endpoints behind it under /sys. The page handler fills
 * one ModelMap in a fixed sequence of helpers, pairing localized texts from I18nResources with
 * current values read from singleton service handlers, then names the view "sys/preferences". Each
 * endpoint checks its input with Bean Validation constraints, which run because the class is
 * @Validated, and passes it to a service handler. It then wraps the outcome in a ServiceResponse.
 * Some texts change with configuration: the domain suffix, the "system.ics.scene" value, the
 * "system.lang" value, and whether a granulation name is set. Turning the network switch on queues
 * a license download on one static background executor.
 */
package com.huawei.support.icslite.controller.preferences;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.dto.AboutDataDto;
import com.huawei.support.icslite.business.common.dto.ModelDataDto;
import com.huawei.support.icslite.business.common.dto.ProxyDto;
import com.huawei.support.icslite.business.common.exception.ProxyException;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.ProxyServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.docexport.serviceimpl.AsposeServiceHandler;
import com.huawei.support.icslite.business.oldapppathmanage.dto.OldAppPathDto;
import com.huawei.support.icslite.business.oldapppathmanage.service.impl.OldAppPathManageServiceHandler;
import com.huawei.support.icslite.business.preferences.dto.CrlInfoDto;
import com.huawei.support.icslite.business.preferences.dto.DocumentSettingResponseDto;
import com.huawei.support.icslite.business.preferences.service.PreferencesService;
import com.huawei.support.icslite.business.preferences.serviceimpl.CrlUpdateServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.FollowProductServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.PreferencesServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.StatementServiceHandler;
import com.huawei.support.icslite.config.common.constant.ConfigValueConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;
import com.huawei.support.icslite.dto.RequestNetworkProxyDto;
import com.huawei.support.icslite.i18n.init.I18nResources;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.groups.Default;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 首选项页面及设置接口控制器
 */
@Controller
@Validated
@RequestMapping(value = "/sys")
@GranulationTag({"ICS Lite", "XLite"})
public class PreferencesController {
    // Static, so every request shares one logger. In this class it is written to from one place
    // only: checkProxy, when a ProxyException is caught. It then logs a fixed message that leaves
    // out the exception itself.
    private static final CommonLogger log = CommonLoggerFactory.getLogger(PreferencesController.class);

    /**
     * 模块服务名
     */
    private static final String MODULE_SERVICE = "icslite-service-preferences";

    /**
     * 初始化拉取asposeLicense线程池
     */
    private static final ThreadPoolExecutor PULL_ASPOSE_LICENSE_EXECUTOR = ThreadPoolFactory.getThreadPool("pullAsposeLicenseExecutor", 1, 300, 1, 16);

    // Spring injects a request-bound proxy into this field. That lets the singleton controller
    // read the current request even though the field is set only once. helpSupportFunction uses it
    // to put the servlet context path into the login help text.
    @Autowired
    private HttpServletRequest request;

    /**
     * 首选项
     *
     * @param id 导航标签ID
     * @param model model
     * @return 返回jsp名字
     */
    @GetMapping(value = "/preferences", produces = "text/html;charset=UTF-8")
    public String preferences(@Pattern(regexp = "^setting|help|upgrade|message|about|privacy$") String id, ModelMap model) {
        // Because the class is @Validated, Spring checks id against the pattern before this body
        // runs. A mismatch throws a ConstraintViolationException, and no model is built. A missing
        // id is null, which @Pattern treats as valid, so the page still renders. settingData goes
        // first and also adds the settings-tab captions through addSettingsI18n.
        settingData(model);
        // Proxy dialog captions only. The saved proxy values are not put in the model; the page
        // gets them from getProxy or getWindowsProxy.
        addNetworkI18m(model);
        addDownloadIe18(model);
        // CRL captions only. The CRL configuration itself is served by getCrlInfo and changed
        // through isAuto.
        addCrlI18(model);
        // Adds live version and date data, then the about-section captions. It relies on
        // PreferencesServiceHandler returning a non-null AboutDataDto.
        aboutData(model);
        // The largest helper. It reads "server.domain.suffix" several times and "system.ics.scene"
        // and "system.lang" for the help texts and links.
        addHelpI18n(model);
        addPrivacyI18n(model);
        // Includes the appName value taken from CustomizeConfigServiceHandler, not from
        // I18nResources.
        addUpgradeI18n(model);
        addMessageI18n(model);
        addPreferenceI18n(model);
        // Adds language, resourcePath and, depending on the granulation name, privacyAgree. These
        // values come from services, not from resource keys.
        addOtherModel(model);
        addBasicI18n(model);
        // The product names it adds depend on the configured scene. The set of attribute keys
        // therefore differs between the carrier and enterprise branches.
        addFollowProductI18n(model);
        // The same view name is returned on every path. The helpers above only add attributes;
        // none of them chooses the view.
        return "sys/preferences";
    }

    /**
     * 基础设置国际化
     *
     * @param model ModelMap对象
     */
    private void addBasicI18n(ModelMap model) {
        // These six attribute names are what the preferences template looks up. Renaming one here
        // without changing the template leaves that label without a value. The same rule holds for
        // every add/help helper in this class.
        model.addAttribute("basicLiteSettingTitle", I18nResources.INSTANCE.getValueByKey("basic.lite.settings.title"));
        model.addAttribute("basicLiteSettingSelected", I18nResources.INSTANCE.getValueByKey("basic.lite.settings.selected"));
        model.addAttribute("basicTipsTitle", I18nResources.INSTANCE.getValueByKey("basic.lite.settings.tips.title"));
        model.addAttribute("basicTipsDescribe", I18nResources.INSTANCE.getValueByKey("basic.lite.settings.tips.describe"));
        // These two captions label the switches that the /autorun and /autologin endpoints read
        // and change.
        model.addAttribute("allowedAutoRun", I18nResources.INSTANCE.getValueByKey("basic.lite.settings.allowed.auto.run"));
        model.addAttribute("allowedAutoLogin", I18nResources.INSTANCE.getValueByKey("basic.lite.settings.allowed.auto.login"));
    }

    /**
     * 添加其它模型到model
     *
     * @param model ModelMap对象
     */
    private void addOtherModel(ModelMap model) {
        // Fetched before the privacy check because both language and resourcePath below come from
        // this one DTO. The handler is called on every render; nothing in this class caches it.
        ModelDataDto modelData = PreferencesServiceHandler.getInstance().getModelData();
        // 隐私保护声明
        if (StringUtils.isBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())) {
            // Added only when no granulation name is configured. When one is set, the model has no
            // privacyAgree key at all, so the view sees it as absent rather than false.
            model.put("privacyAgree", StatementServiceHandler.getInstance().isPrivacyAgree());
        }
        // language goes in with put and resourcePath with addAttribute. ModelMap is a
        // LinkedHashMap, and for non-null string names both calls store the entry the same way.
        model.put("language", modelData.getLanguage());
        model.addAttribute("resourcePath", modelData.getResourcePath());
    }

    /**
     * 网络代理国际化
     *
     * @param model ModelMap对象
     */
    private void addNetworkI18m(ModelMap model) {
        // Captions for the three proxy modes come first: no proxy, the system proxy, and a custom
        // proxy. Then come the captions of the custom proxy's address, port, user name and
        // password fields.
        model.addAttribute("proxySettingTitle", I18nResources.INSTANCE.getValueByKey("common.proxy.theme"));
        model.addAttribute("proxyNoUse", I18nResources.INSTANCE.getValueByKey("common.proxy.no.use.proxy"));
        model.addAttribute("proxyUseWindows", I18nResources.INSTANCE.getValueByKey("common.proxy.use.windows.proxy"));
        model.addAttribute("proxySaveRemind", I18nResources.INSTANCE.getValueByKey("common.proxy.save.remind"));
        model.addAttribute("proxyCustom", I18nResources.INSTANCE.getValueByKey("common.proxy.use.custom.proxy"));
        model.addAttribute("proxyInfoAddress", I18nResources.INSTANCE.getValueByKey("common.proxy.info.address"));
        model.addAttribute("proxyInfoPort", I18nResources.INSTANCE.getValueByKey("common.proxy.info.port"));
        model.addAttribute("proxyInfoUsername", I18nResources.INSTANCE.getValueByKey("common.proxy.info.username"));
        // The password field's caption is read from the key ending in info.identity. To change its
        // wording, edit that key.
        model.addAttribute("proxyInfoPassword", I18nResources.INSTANCE.getValueByKey("common.proxy.info.identity"));

        // The failure dialog has a title, one text per cause (configuration or network) and two
        // buttons. Which cause text is shown is decided on the page, not here.
        model.addAttribute("proxySaveBtnTitle", I18nResources.INSTANCE.getValueByKey("common.proxy.save.btn.title"));
        model.addAttribute("proxyFailTipsTitle", I18nResources.INSTANCE.getValueByKey("common.proxy.save.fail.tips.title"));
        model.addAttribute("proxyFailTipsConfig", I18nResources.INSTANCE.getValueByKey("common.proxy.save.fail.tips.config"));
        model.addAttribute("proxyFailTipsNetwork", I18nResources.INSTANCE.getValueByKey("common.proxy.save.fail.tips.network"));
        model.addAttribute("proxyFailTipsBtnOK", I18nResources.INSTANCE.getValueByKey("common.proxy.save.fail.tips.btn.ok"));
        model.addAttribute("proxyFailTipsBtnCancel", I18nResources.INSTANCE.getValueByKey("common.proxy.save.fail.tips.btn.cancel"));

        // Title and body of the dialog shown after a proxy save succeeds.
        model.addAttribute("proxySuccTipsTitle", I18nResources.INSTANCE.getValueByKey("common.proxy.save.succ.tips.title"));
        model.addAttribute("proxySuccTipsContent", I18nResources.INSTANCE.getValueByKey("common.proxy.save.succ.tips.content"));

        // Text for the port-scope error. This method only supplies the message; it checks no port
        // range.
        model.addAttribute("proxyPortErr", I18nResources.INSTANCE.getValueByKey("common.proxy.port.scope.limit"));
    }

    /**
     * 下载设置国际化
     *
     * @param model ModelMap对象
     */
    private void addDownloadIe18(ModelMap model) {
        // Download-settings captions. Attribute names such as dlNumTilte and dlHinRate must match
        // the template exactly as written.
        model.addAttribute("dlSetTitle", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.settitle"));
        model.addAttribute("dlBaseSetTitle", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.basicsettitle"));
        model.addAttribute("dlTaskNumTitle", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.downtasksumtitle"));
        model.addAttribute("dlNumTilte", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.downnumtitle"));
        model.addAttribute("dlRetryNumTitle", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.downretrynumtitle"));
        model.addAttribute("dlMaxRetryNumTitle", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.downmaxretrynumtitle"));
        // Three captions for the choice of download directory: the common one, the last used one,
        // or a specified one.
        model.addAttribute("dlDir", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.commondirtext"));
        model.addAttribute("lastDlDir", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.lastdirtext"));
        model.addAttribute("specifiedDlDir", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.specifieddirtext"));
        model.addAttribute("dlHinRate", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.hintrate"));
        model.addAttribute("dlPriorityText", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.priotitytext"));
        model.addAttribute("dlRate", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.ctrldlrate"));
        model.addAttribute("dlSelfDefine", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.selfdefinetext"));
        // The directory hint and add-button caption come first, then three validation messages for
        // the directory entry: too long, not correct, and empty.
        model.addAttribute("dlDirTips", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.dir.tips"));
        model.addAttribute("dlAddDirButton", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.dir.button"));
        model.addAttribute("dlDirLenErr", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.dir.length.error"));
        model.addAttribute("dlDirNoCorrect", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.dir.no.correct"));
        model.addAttribute("dlDirNotEmpty", I18nResources.INSTANCE.getValueByKey("common.dl.basicsetframe.dir.notempty"));
        // Title and content of the remaining-file dialog.
        model.addAttribute("dlRemainFileTitle", I18nResources.INSTANCE.getValueByKey("common.dl.remain.file.tile"));
        model.addAttribute("dlRemainFileContent", I18nResources.INSTANCE.getValueByKey("common.dl.remain.file.content"));
        // Two titles for the add-path control, one for the enabled state and one for the disabled
        // state.
        model.addAttribute("dlAddPathTitle", I18nResources.INSTANCE.getValueByKey("common.dl.add.path.title"));
        model.addAttribute("dlAddPathDisableTitle", I18nResources.INSTANCE.getValueByKey("common.dl.add.path.disable.title"));
    }

    /**
     * crl国际化
     *
     * @param model ModelMap对象
     */
    private void addCrlI18(ModelMap model) {
        // Caption, update-date label, and the automatic and manual update options of the CRL
        // section. The manual option also gets a description.
        model.addAttribute("crlTitle", I18nResources.INSTANCE.getValueByKey("common.crl.title"));
        model.addAttribute("crlUpdateDate", I18nResources.INSTANCE.getValueByKey("common.crl.update.date"));
        model.addAttribute("crlAutoUpdateTitle", I18nResources.INSTANCE.getValueByKey("common.crl.auto.update.title"));
        model.addAttribute("crlManualUpdateTitle", I18nResources.INSTANCE.getValueByKey("common.crl.manual.update.title"));
        model.addAttribute("crlManualUpdateDes", I18nResources.INSTANCE.getValueByKey("common.crl.manual.update.describe"));
    }

    /**
     * 设置数据到model
     *
     * @param model ModelMap对象
     */
    private void settingData(ModelMap model) {
        // 设置页面的软件默认库数据
        DocumentSettingResponseDto icsSettingResponseDto = DocumentSettingServiceHandler.getInstance().getDefaultLibPathResponseDto();
        // Default library path data for the settings tab, built by DocumentSettingServiceHandler.
        // The same handler also serves chooseDirectory and chooseFile.
        model.put("icsSettingDto", icsSettingResponseDto);
        // 网络连接开关查询
        String networkStatus = NetworkConnServiceHandler.getInstance().getNetworkSwitchStatus();
        // Stored as the handler's string, unconverted. networkOperate is the endpoint that changes
        // this switch, and it accepts only "0" or "1".
        model.put("networkStatus", networkStatus);
        // 证书校验开关查询
        String certVerifySwitchStatus = NetworkConnServiceHandler.getInstance().getCertVerifySwitchStatus();
        // Read the same way as the network switch. certVerifySwitchOperate is the matching write
        // endpoint.
        model.put("certVerifySwitchStatus", certVerifySwitchStatus);
        // 添加设置页面国际化信息
        addSettingsI18n(model);
    }

    /**
     * 关于页面
     *
     * @param model ModelMap对象
     */
    private void aboutData(ModelMap model) {
        // All four about-page values come from this one DTO, fetched on each render. A null DTO
        // would throw NullPointerException at the first getter, and the whole page would fail.
        AboutDataDto aboutDataDto = PreferencesServiceHandler.getInstance().getAboutData();
        model.put("softVersion", aboutDataDto.getSoftVersion());
        model.put("publishTime", aboutDataDto.getPublishTime());
        model.put("endTime", aboutDataDto.getEndTime());
        // lastCountYear is placed next to publishTime and endTime. The template decides how to
        // combine them.
        model.put("lastCountYear", aboutDataDto.getLastCountYear());

        addAbortI18n(model);
    }

    /**
     * 隐私保护声明国际化
     *
     * @param model ModelMap对象
     */
    private void addPrivacyI18n(ModelMap model) {
        // Privacy statement texts. The second and third tips go through setI18ShowMessage, so they
        // gain a leading space when "system.lang" is "en".
        model.addAttribute("privacyCommonTitle", I18nResources.INSTANCE.getValueByKey("common.privacy.title"));
        model.addAttribute("privacyCommonContentTitle", I18nResources.INSTANCE.getValueByKey("common.privacy.content.title"));
        model.addAttribute("privacyTipTwoDes", setI18ShowMessage(I18nResources.INSTANCE.getValueByKey("common.privacy.tiptwo.des")));
        model.addAttribute("privacyTipThreeDes", setI18ShowMessage(I18nResources.INSTANCE.getValueByKey("common.privacy.tipthree.des")));
        // The agree and disagree buttons and the button description. The agreement state itself is
        // added separately, as privacyAgree in addOtherModel.
        model.addAttribute("privacyCommonAgree", I18nResources.INSTANCE.getValueByKey("common.privacy.agree"));
        model.addAttribute("privacyCommonDisagree", I18nResources.INSTANCE.getValueByKey("common.privacy.disagree"));
        model.addAttribute("privacyButtonDes", I18nResources.INSTANCE.getValueByKey("common.privacy.button.des"));

        // The login-button text, the first tip, and the answer title and description are used
        // as-is, without the English space prefix.
        model.addAttribute("privacyLoginButtonDes", I18nResources.INSTANCE.getValueByKey("common.privacy.login.button"));
        model.addAttribute("privacyTipOneDes", I18nResources.INSTANCE.getValueByKey("common.privacy.tipone.des"));
        model.addAttribute("privacyTipTwoDes", setI18ShowMessage(I18nResources.INSTANCE.getValueByKey("common.privacy.tiptwo.des")));
        model.addAttribute("privacyTipThreeDes", setI18ShowMessage(I18nResources.INSTANCE.getValueByKey("common.privacy.tipthree.des")));
        model.addAttribute("privacyAnswerDes", I18nResources.INSTANCE.getValueByKey("common.privacy.answer.des"));
        model.addAttribute("privacyAnswerTitle", I18nResources.INSTANCE.getValueByKey("common.privacy.answer.tile"));
    }

    /**
     * 关于页面国际化
     *
     * @param model ModelMap模型数据对象
     */
    private void addAbortI18n(ModelMap model) {
        // Captions of the about section; the attributes and keys use the word abort. The current
        // version, publish time and the middle joining text label the values added by aboutData.
        model.addAttribute("abortCommonTitle", I18nResources.INSTANCE.getValueByKey("common.abort.title"));
        model.addAttribute("abortCommonCurrentVersion", I18nResources.INSTANCE.getValueByKey("common.abort.current.version"));
        model.addAttribute("abortCommonPublishTime", I18nResources.INSTANCE.getValueByKey("common.abort.publish.time"));
        model.addAttribute("abortCommonMiddle", I18nResources.INSTANCE.getValueByKey("common.abort.publish.middle"));
        model.addAttribute("commonAbortContentTitle", I18nResources.INSTANCE.getValueByKey("common.abort.content.title"));
        // The only about-section text that goes through setI18ShowMessage, so only it gains the
        // English leading space.
        model.addAttribute("aboutTipTwoDes", setI18ShowMessage(I18nResources.INSTANCE.getValueByKey("common.about.tiptwo.des")));
        // 签名验证对话框
        model.addAttribute("signatureDialogNote", I18nResources.INSTANCE.getValueByKey("common.about.sign.dialog.note"));
        // Title and confirm-button text of the signature dialog. Its note text is added just
        // above.
        model.addAttribute("signatureDialogTitle", I18nResources.INSTANCE.getValueByKey("common.about.sign.dialog.title"));
        model.addAttribute("signatureDialogYesButton", I18nResources.INSTANCE.getValueByKey("common.about.sign.dialog.yes.button"));
    }

    /**
     * 设置国际化展示信息，英文环境下前面加空格
     *
     * @param value 国际化资源
     * @return 展示信息
     */
    private String setI18ShowMessage(String value) {
        // Starts from the unchanged resource text. Only the exact "en" setting changes it.
        String message = value;
        // "system.lang" is read fresh on each call. Example: with "en" configured, "Read more"
        // becomes " Read more". With any other value, such as "zh", the text is returned as it
        // was.
        if (StringUtils.equals(ConfigServiceHandler.getInstance().get("system.lang"), "en")) {
            message = " " + value;
        }
        // Returns a new string in the English case and the argument itself otherwise, so the
        // caller's value is never changed.
        return message;
    }

    /**
     * 消息管理国际化
     *
     * @param model ModelMap对象
     */
    private void addMessageI18n(ModelMap model) {
        // Title, the two pieces of the search-result tip, and the no-result text of the message
        // tab.
        model.addAttribute("messageCommonTitle", I18nResources.INSTANCE.getValueByKey("common.message.title"));
        model.addAttribute("messageCommonSearchResultTipsFirst", I18nResources.INSTANCE.getValueByKey("common.message.tips.first"));
        model.addAttribute("messageCommonSearchResultTipsSecond", I18nResources.INSTANCE.getValueByKey("common.message.tips.second"));
        model.addAttribute("messageCommonNoResult", I18nResources.INSTANCE.getValueByKey("common.message.no.result"));
    }

    /**
     * 帮助页面
     *
     * @param model ModelMap对象
     */
    private void addHelpI18n(ModelMap model) {
        // 帮助页面
        helpHoupI18n(model);
        // 帮助页面-产品支持
        helpSupportI18n(model);
        // Runs after helpSupportI18n and adds the entries for the document-type, usage, upgrade,
        // install, history-library, startup, double-click, favorite and comment features.
        helpSupportFaqI18Part(model);
        // The only help helper that uses the injected request. It also formats three texts with
        // the server domain suffix.
        helpSupportFunction(model);
        helpEvironmentI18n(model);
        // Reads the domain suffix again and passes it to helpSoftFaqI18n. That method builds the
        // two HTML snippets that come from getCombineHtml.
        helpFaqI18n(model);
        // Captions of the comparison table between the Hwics and Hdx document kinds, plus the
        // helpNavi caption.
        helpDiffI18n(model);
        helpSupportDesCribeI18n(model);
        // The search help is split over four helpers. Each one only adds its own attributes, so
        // their order does not change the model.
        helpSearchI18nPartOne(model);
        helpSearchI18nPartTwo(model);
        helpSearchI18nPartThree(model);
        helpSearchI18nPartFour(model);
    }

    /**
     * 帮助产品介绍添加国际化
     *
     * @param model ModelMap对象
     */
    private void helpSupportDesCribeI18n(ModelMap model) {
        // 10、支持高级检索
        model.addAttribute("supporAdvancedSearch",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.advanced.search"));
        // Feature entries 10 to 13 of the help list, each as a title and description pair. The
        // attribute names, such as supporAdvancedSearch, must match the template exactly.
        model.addAttribute("supporAdvancedSearchDescribe",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.advanced.search.describe"));
        // 11、支持页面打印
        model.addAttribute("supportPrintPage",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.print.page"));
        // Title and description pair for the print-page feature.
        model.addAttribute("supportPrintPageDescribe",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.print.page.describe"));
        // 12、支持页面保存
        model.addAttribute("supportSavePage",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.save.page"));
        // Title and description pair for the save-page feature.
        model.addAttribute("supportSavePageDescribe",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.save.page.describe"));
        // 13、支持虚拟文件夹管理功能
        model.addAttribute("supportVirFolder",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.vir.folder"));
        // Title and description pair for the virtual-folder feature.
        model.addAttribute("supportVirFolderDescribe",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.vir.folder.describe"));
    }

    /**
     * 帮助功能添加国际化
     *
     * @param model ModelMap对象
     */
    private void helpSupportFunction(ModelMap model) {
        // 1、支持登录鉴权
        model.addAttribute("supportLoginAuthorize",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.login"));
        // The resource text must hold one %s, which is filled with the context path, for example
        // "" at the root or "/lite" under a sub-path. A fixed locale keeps the formatting
        // independent of the JVM default. Extra arguments are ignored, but a second placeholder
        // with no argument makes String.format throw, and the page would not render.
        model.addAttribute("supportLoginDescribe",
            String.format(Locale.ENGLISH, I18nResources.INSTANCE.getValueByKey("common.help.first.support.login.describ"),
                request.getServletContext().getContextPath()));
        // 2、支持在线资料搜索
        model.addAttribute("supportOnlineSearch",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.onlinesearch"));
        // Falls back to UrlDataConstants.HOST_DOMAIN when the setting is blank. The same value
        // fills both placeholders of each text below.
        String serverDomainSuffix = StringUtils.defaultIfBlank(ConfigServiceHandler.getInstance().get("server.domain.suffix"), UrlDataConstants.HOST_DOMAIN);
        // Two placeholders, both filled with the domain suffix.
        model.addAttribute("supportOnlineSearchDecribe",
            String.format(Locale.ENGLISH, I18nResources.INSTANCE.getValueByKey("common.help.first.support.onlinesearch.describ"),
                serverDomainSuffix, serverDomainSuffix));
        // 3、支持资料自动升级
        model.addAttribute("supportAutoUpgrade",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.document.autoupgrade"));
        // Also formatted with the suffix twice. The resource text must hold no more than two
        // placeholders.
        model.addAttribute("supportAutoUpgradeDescribe",
            String.format(Locale.ENGLISH, I18nResources.INSTANCE.getValueByKey("common.help.first.support.document.autoupgrade.describ"),
                serverDomainSuffix, serverDomainSuffix));
        // 4、支持资料签名验证
        model.addAttribute("supportCmsVerify",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.cmsverify"));
        // Plain text with no formatting, unlike the two feature entries above.
        model.addAttribute("supportCmsVerifyDescribe",
            I18nResources.INSTANCE.getValueByKey("common.help.first.support.cmsverify.describ"));
        // 5、支持联机资料
        model.addAttribute("supportOnline",
            I18nResources.INSTANCE.getValueByKey("common.help.first.online.title"));
        // The online feature is a title followed by three separate lines, each with its own key.
        model.addAttribute("supportOnlineOne",
            I18nResources.INSTANCE.getValueByKey("common.help.first.online.one"));
        model.addAttribute("supportOnlineTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.first.online.two"));
        model.addAttribute("supportOnlineThree",
            I18nResources.INSTANCE.getValueByKey("common.help.first.online.three"));
        // 6、支持数据库管理功能
        model.addAttribute("supportDatabase",
            I18nResources.INSTANCE.getValueByKey("common.help.first.database.title"));
        // Database-management feature entry, a title and description pair.
        model.addAttribute("supportDatabaseDescribe",
            I18nResources.INSTANCE.getValueByKey("common.help.first.database.describe"));
        // 7、支持默认端口号变更
        model.addAttribute("supportDefaultPort",
            I18nResources.INSTANCE.getValueByKey("common.help.first.defaultport.title"));
        // Default-port feature entry, a title and description pair.
        model.addAttribute("supportDefaultPortDescribe",
            I18nResources.INSTANCE.getValueByKey("common.help.first.defaultport.describe"));
    }

    /**
     * 帮助差异说明添加国际化
     *
     * @param model ModelMap对象
     */
    private void helpDiffI18n(ModelMap model) {
        // 标题
        model.addAttribute("diffDocProject",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.project"));
        // Column headers for the two document kinds. The suffix rows below follow the same Hwics
        // and Hdx pairing.
        model.addAttribute("diffDocHwics",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.hwics"));
        model.addAttribute("diffDocHdx",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.hdx"));
        model.addAttribute("diffDocSuffix",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.suffix"));
        model.addAttribute("diffDocSuffixHwics",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.suffix.hwics"));
        model.addAttribute("diffDocSuffixHdx",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.suffix.hdx"));
        // Rows of the comparison for pictures, pages and queries. The second query row covers
        // queries on like items.
        model.addAttribute("diffDocPic",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.pic"));
        model.addAttribute("diffDocPage",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.page"));
        model.addAttribute("diffDocQuery",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.query"));
        model.addAttribute("diffDocQueryCongenerical",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.query.congenerical"));
        // The cell texts used inside the table: supported, unsupported, unsupported-current and an
        // unsupported note.
        model.addAttribute("diffDocSupport",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.support"));
        model.addAttribute("diffDocUnsupport",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.unsupport"));
        model.addAttribute("diffDocUnsupportCurrent",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.unsupport.current"));
        model.addAttribute("diffDocUnsupportDescribe",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.doc.unsupport.discribe"));
        // The help navigation caption is added here, although it is not part of the comparison
        // table.
        model.addAttribute("helpNavi",
            I18nResources.INSTANCE.getValueByKey("common.help.navi"));
    }

    /**
     * 帮助建设性FAQ添加国际化
     *
     * @param model ModelMap对象
     */
    private void helpFaqI18n(ModelMap model) {
        // 标题
        model.addAttribute("liteFaq",
            I18nResources.INSTANCE.getValueByKey("common.help.lite.faq"));
        // 关于软件
        model.addAttribute("secondSoftware",
            I18nResources.INSTANCE.getValueByKey("common.help.second.software"));
        // The same lookup as in helpSupportFunction, made again because this method runs
        // separately. Its result is also passed on to helpSoftFaqI18n.
        String serverDomainSuffix = StringUtils.defaultIfBlank(ConfigServiceHandler.getInstance().get("server.domain.suffix"), UrlDataConstants.HOST_DOMAIN);
        // 资料库
        model.addAttribute("secondLib",
            I18nResources.INSTANCE.getValueByKey("common.help.second.lib"));
        // Two placeholders, both filled with the domain suffix.
        model.addAttribute("libHdxDescribe",
            String.format(Locale.ENGLISH, I18nResources.INSTANCE.getValueByKey("common.help.second.lib.libHdxDescribe"),
                serverDomainSuffix, serverDomainSuffix));
        // Plain text; only the Hdx description above is formatted.
        model.addAttribute("libHwics",
            I18nResources.INSTANCE.getValueByKey("common.help.second.lib.hwics"));
        // 添加资料库
        model.addAttribute("secondAddLib",
            I18nResources.INSTANCE.getValueByKey("common.help.second.addlib"));
        // Entry for adding a library, a title and description pair.
        model.addAttribute("addLibDescribe",
            I18nResources.INSTANCE.getValueByKey("common.help.second.addlib.describe"));
        // 软件差异说明
        model.addAttribute("secondDiff",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff"));
        // Intro of the difference section and its Hwics and Hdx paragraphs.
        model.addAttribute("diffMain",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.main"));
        model.addAttribute("diffMainHwics",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.main.hwics"));
        model.addAttribute("diffMainHdx",
            I18nResources.INSTANCE.getValueByKey("common.help.second.diff.main.hdx"));
        // 增加邮件的反馈
        String mainDocument = I18nResources.INSTANCE.getValueByKey("common.help.second.diff.main.document");
        // This condition is the reverse of the one in helpHoupI18n. Only when a granulation name
        // is set is the text formatted, with the configured "feedback.email.mailto" and
        // "feedback.email" values. When none is set, the raw text is used and any placeholders in
        // it stay literal.
        model.addAttribute("diffMainDocument", StringUtils.isNotBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())
            ? String.format(Locale.ROOT, mainDocument, ConfigServiceHandler.getInstance().get("feedback.email.mailto"), ConfigServiceHandler.getInstance().get("feedback.email")) : mainDocument);

        // Given the suffix already computed here, so the FAQ links use the same domain as the
        // texts above.
        helpSoftFaqI18n(model, serverDomainSuffix);
    }


    /**
     * 帮助软件获取FAQ添加国际化
     *
     * @param model ModelMap对象
     * @param serverDomainSuffix 服务器域名后缀
     */
    private void helpSoftFaqI18n(ModelMap model, String serverDomainSuffix) {
        // Two placeholders, both filled with the suffix passed in by helpFaqI18n.
        model.addAttribute("softwareDescribeOne",
            String.format(Locale.ENGLISH, I18nResources.INSTANCE.getValueByKey("common.help.second.software.describe.one"),
                serverDomainSuffix, serverDomainSuffix));
        // Plain second paragraph of the software FAQ.
        model.addAttribute("softwareDescribeTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.second.software.describe.two"));
        // 卸载软件
        model.addAttribute("softwareUninstall",
            I18nResources.INSTANCE.getValueByKey("common.help.second.software.uninstall"));
        // The uninstall entry has a title, a resource note and an info text. None of them is
        // formatted.
        model.addAttribute("useSoftwareResource",
            I18nResources.INSTANCE.getValueByKey("common.help.use.software.resource"));
        model.addAttribute("softwareUninstallInfo",
            I18nResources.INSTANCE.getValueByKey("common.help.second.software.uninstall.info"));
        // Third software paragraph, plain text.
        model.addAttribute("softwareDescribeThree",
            I18nResources.INSTANCE.getValueByKey("common.help.second.software.describe.three"));
        // true selects the FAQ branch of getCombineHtml. The next line passes false to get the
        // download-guide snippet from the same method.
        model.addAttribute("diffMainMoreFaq",
            getCombineHtml(serverDomainSuffix, true));
        // 下载操作指引
        model.addAttribute("downloadOperateGuide", getCombineHtml(serverDomainSuffix, false));
    }

    /**
     * 组装html
     *
     * @param serverDomainSuffix 服务器域名后缀
     * @param isFaq 是否是Faq
     * @return 页面html
     */
    private String getCombineHtml(String serverDomainSuffix, boolean isFaq) {
        // Read once and used by both branches: to pick the FAQ key, and to pick the URL domain and
        // build the URL key.
        String appScene = ConfigServiceHandler.getInstance().get("system.ics.scene");
        // FAQ branch. The support scene selects the carrier text and every other value, including
        // a missing one, selects the enterprise text. The suffix fills its one placeholder.
        if (isFaq) {
            // 更多FAQ，按运营商或企业场景区分
            return String.format(Locale.ROOT, I18nResources.INSTANCE.getValueByKey(
                StringUtils.equals(appScene, ConfigValueConstants.SYSTEM_ICS_SCENE_SUPPORT)
                    ? "common.help.second.diff.main.more.carrier"
                    : "common.help.second.diff.main.more.enterprise"), serverDomainSuffix);
        }
        // 下载指引
        String domain = StringUtils.equals(appScene, ConfigValueConstants.SYSTEM_ICS_SCENE_SUPPORT)
            ? "DOWNLOAD.NGINX" : UrlDataConstants.SUPPORT_DOMAIN_KEY;
        // The key is built as prefix, scene, then language. Example: scene "S" and lang "en" give
        // "icslite.software.guide.S.en", looked up under "DOWNLOAD.NGINX" when S is the support
        // scene. Any other scene uses SUPPORT_DOMAIN_KEY. A missing setting is joined into the key
        // as the text null.
        String softwareGuideUrl = UrlDataServiceHandler.getInstance().getUrlFromSceneAndKey(domain,
            "icslite.software.guide." + appScene + "." + ConfigServiceHandler.getInstance().get("system.lang"));
        // The looked-up URL fills the one placeholder of the guide text, which is returned as the
        // snippet for downloadOperateGuide.
        return String.format(Locale.ROOT, I18nResources.INSTANCE.getValueByKey("common.help.download.software.guide"), softwareGuideUrl);
    }

    /**
     * 帮助运行环境添加国际化
     *
     * @param model ModelMap对象
     */
    private void helpEvironmentI18n(ModelMap model) {
        // Environment section headers: the title and the two column captions for item and
        // description.
        model.addAttribute("evironment",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env"));
        model.addAttribute("envProject",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.project"));
        model.addAttribute("envDescribe",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.describe"));
        //环境
        model.addAttribute("envOs",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.os"));
        // Operating-system block: the hardware-settings caption, then one entry per supported
        // system version.
        model.addAttribute("envHardwareSettings",
            I18nResources.INSTANCE.getValueByKey("common.help.first.os.env.hardware.settings"));
        model.addAttribute("osSupport",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.os.support"));
        model.addAttribute("supportWinSeven",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.os.support.win7"));
        model.addAttribute("supportWinTen",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.os.support.win10"));
        model.addAttribute("supportWinEleven",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.os.support.win11"));
        model.addAttribute("supportWinServerTwelve",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.os.support.win.server2012"));
        // Hardware block: a configuration caption followed by CPU, memory and disk lines.
        model.addAttribute("supportConfig",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.support.configuration"));
        model.addAttribute("supportCpuInfo",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.support.cpu.info"));
        model.addAttribute("supportMemoryInfo",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.support.memory.info"));
        model.addAttribute("supportHardDiskInfo",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.support.hard.disk.info"));
        //浏览器
        model.addAttribute("envBrowser",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.browser"));
        // Browser block: a support caption, then one line per supported browser.
        model.addAttribute("browserSupport",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.browser.support"));
        model.addAttribute("browserSupportMicrosoft",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.browser.support.microsoft"));
        model.addAttribute("browserSupportFirefox",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.browser.support.firefox"));
        model.addAttribute("browserSupportGoogle",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.browser.support.google"));
        //软件安装
        model.addAttribute("firstInstall",
            I18nResources.INSTANCE.getValueByKey("common.help.first.install"));
        //其他
        model.addAttribute("envOthers",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.others"));
        // Closing "others" entry of the environment section, a title and info pair.
        model.addAttribute("envOthersInfo",
            I18nResources.INSTANCE.getValueByKey("common.help.first.env.others.info"));
    }

    /**
     * 帮助页面的国际化
     *
     * @param model ModelMap对象
     */
    private void helpHoupI18n(ModelMap model) {
        // 软件检索
        model.addAttribute("softSearch", I18nResources.INSTANCE.getValueByKey("find.software.page.navi"));
        // Third separate read of the domain suffix on the same render, with the same HOST_DOMAIN
        // fallback.
        String serverDomainSuffix = StringUtils.defaultIfBlank(ConfigServiceHandler.getInstance().get("server.domain.suffix"), UrlDataConstants.HOST_DOMAIN);
        // Read before the branch so it can be used either formatted or raw.
        String softwareHelp = I18nResources.INSTANCE.getValueByKey("find.software.page.navi.help");
        // When no granulation name is set, the suffix fills both placeholders. When one is set,
        // the raw text is used, so placeholders in it would show literally.
        model.addAttribute("softSearchDescribe", StringUtils.isBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())
            ? String.format(Locale.ENGLISH, softwareHelp, serverDomainSuffix, serverDomainSuffix) : softwareHelp);
        // 我的申请
        model.addAttribute("softApply", I18nResources.INSTANCE.getValueByKey("myapply.page.navi"));
        // Help text for the my-apply page, plain text.
        model.addAttribute("softApplyDescribe",
            I18nResources.INSTANCE.getValueByKey("myapply.page.navi.help"));
        // 软件管理
        model.addAttribute("softManage", I18nResources.INSTANCE.getValueByKey("software.management.navi.title"));
        // Help text for the software-management page, plain text.
        model.addAttribute("softManageDescribe",
            I18nResources.INSTANCE.getValueByKey("software.management.navi.title.help"));
    }

    /**
     * 帮助页面-产品支持的国际化
     *
     * @param model ModelMap对象
     */
    private void helpSupportI18n(ModelMap model) {
        // Title and lead description of the help tab.
        model.addAttribute("helpCommonTitle", I18nResources.INSTANCE.getValueByKey("common.help.title"));
        // Lead description shown under the help title.
        model.addAttribute("liteDescribe", I18nResources.INSTANCE.getValueByKey("common.help.lite.describe"));
        // 产品介绍
        model.addAttribute("introduction", I18nResources.INSTANCE.getValueByKey("common.help.first.Introduction"));
        // Product introduction entries: a description plus online and client variants.
        model.addAttribute("introductionDescribe", I18nResources.INSTANCE.getValueByKey("common.help.first.Introduction.describe"));
        // Online variant of the introduction.
        model.addAttribute("introductionOnline", I18nResources.INSTANCE.getValueByKey("common.help.first.Introduction.online"));
        // Client variant of the introduction.
        model.addAttribute("introductionClient", I18nResources.INSTANCE.getValueByKey("common.help.first.Introduction.client"));
        // 支持能力
        model.addAttribute("support", I18nResources.INSTANCE.getValueByKey("common.help.first.support"));
        // Caption of the capacity list that the feature entries from helpSupportFunction fill.
        model.addAttribute("supportCapacity", I18nResources.INSTANCE.getValueByKey("common.help.first.support.capacity"));
        // 软件资料介绍
        model.addAttribute("supportIntroduction", I18nResources.INSTANCE.getValueByKey("common.help.first.support.Introduction"));
        // 支持的电子文档
        model.addAttribute("supportDocument", I18nResources.INSTANCE.getValueByKey("common.help.first.support.document"));
        // 支持的资料类型
        model.addAttribute("supportType", I18nResources.INSTANCE.getValueByKey("common.help.first.support.type"));
        // Supported-type texts, including deletion hints and the Hwics and Hdx entries.
        model.addAttribute("supportDescribe", I18nResources.INSTANCE.getValueByKey("common.help.first.support.describe"));
        // Caption of the deletion hint.
        model.addAttribute("supportDelete", I18nResources.INSTANCE.getValueByKey("common.help.first.support.delete"));
        // Text explaining deletion by click.
        model.addAttribute("supportClickDelete", I18nResources.INSTANCE.getValueByKey("common.help.first.support.click.delete"));
        // Hwics entry of the supported-type list.
        model.addAttribute("supportHwics", I18nResources.INSTANCE.getValueByKey("common.help.first.support.hwics"));
        // The support note for the Hwics entry.
        model.addAttribute("hwicsSupport", I18nResources.INSTANCE.getValueByKey("common.help.first.support.hwics.support"));
        // Hdx entry of the supported-type list; its search note is added in helpSupportFaqI18Part.
        model.addAttribute("supportHdx", I18nResources.INSTANCE.getValueByKey("common.help.first.support.hdx"));
    }

    /**
     * 搜索简介添加国际化
     *
     * @param model modelMap
     */
    private void helpSearchI18nPartOne(ModelMap model) {
        // 搜索语法
        model.addAttribute("helpSearchGrammar",
            I18nResources.INSTANCE.getValueByKey("common.help.lite.search.grammar"));
        // Search description, its introduction, its summary and a four-part explanation, each
        // under its own key.
        model.addAttribute("helpSearchDescribe",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.describe"));
        model.addAttribute("helpSearchIntroduction",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.describe.introduction"));
        model.addAttribute("helpSearchSummary",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.describe.summary"));
        model.addAttribute("helpSearchExplanation",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.describe.explanation"));
        // The four explanation lines are numbered in both the attribute name and the key; a new
        // line needs both.
        model.addAttribute("helpSearchExplanationOne",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.describe.explanation.one"));
        model.addAttribute("helpSearchExplanationTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.describe.explanation.two"));
        model.addAttribute("helpSearchExplanationThree",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.describe.explanation.three"));
        model.addAttribute("helpSearchExplanationFour",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.describe.explanation.four"));
        // 检索语法规则
        model.addAttribute("helpSearchRules",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules"));
        // Caption of the keyword-type list, followed by one entry per search type.
        model.addAttribute("helpSearchRulesType",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.type"));
        // 检索关键字类型
        model.addAttribute("helpSearchRulesTypePrecise", I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.type.precise"));
        // Boolean entry of the keyword-type list.
        model.addAttribute("helpSearchRulesTypeBoolean", I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.type.boolean"));
        // Wildcard entry of the keyword-type list.
        model.addAttribute("helpSearchRulesTypeWildcard", I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.type.wildcard"));
        // Fuzzy entry of the keyword-type list.
        model.addAttribute("helpSearchRulesTypeFuzzy", I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.type.fuzzy"));
        // The five keyword types here (precise, boolean, wildcard, fuzzy, field) are the same five
        // used by the expression, match, feature and ordering groups in the next helpers.
        model.addAttribute("helpSearchRulesTypeField", I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.type.field"));
        // 检索关键字表达式
        model.addAttribute("helpSearchRulesExpression",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression"));
        // Only the precise expression is added here. The other expressions continue in
        // helpSearchI18nPartTwo.
        model.addAttribute("helpSearchRulesExpressionPrecise",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression.precise"));
    }

    /**
     * 搜索简介添加国际化
     *
     * @param model modelMap
     */
    private void helpSearchI18nPartTwo(ModelMap model) {
        // 布尔检索
        model.addAttribute("helpSearchRulesExpressionBooleanOne",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression.boolean.one"));
        // Boolean expression lines two to six follow line one, which is added just above.
        model.addAttribute("helpSearchRulesExpressionBooleanTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression.boolean.two"));
        // Boolean expression line three.
        model.addAttribute("helpSearchRulesExpressionBooleanThree",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression.boolean.three"));
        // Boolean expression line four.
        model.addAttribute("helpSearchRulesExpressionBooleanFour",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression.boolean.four"));
        // Boolean expression line five.
        model.addAttribute("helpSearchRulesExpressionBooleanFive",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression.boolean.five"));
        // Boolean expression line six, the last boolean entry.
        model.addAttribute("helpSearchRulesExpressionBooleanSix",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression.boolean.six"));
        // 通配符检索
        model.addAttribute("helpSearchRulesExpressionWildcardOne",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression.wildcard.one"));
        // Second wildcard expression line; the fuzzy and field expressions follow with one line
        // each.
        model.addAttribute("helpSearchRulesExpressionWildcardTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression.wildcard.two"));
        // 模糊检索
        model.addAttribute("helpSearchRulesExpressionFuzzy",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression.fuzzy"));
        // 字段检索
        model.addAttribute("helpSearchRulesExpressionField",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.expression.field"));
        // 检索规则
        model.addAttribute("helpSearchRulesMatch",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.match"));
        // Match rules for each keyword type. The boolean type has three lines and the wildcard
        // type two.
        model.addAttribute("helpSearchRulesMatchPrecise",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.match.precise"));
        // First of the three boolean match lines.
        model.addAttribute("helpSearchRulesMatchBooleanOne",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.match.boolean.one"));
        // Second boolean match line.
        model.addAttribute("helpSearchRulesMatchBooleanTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.match.boolean.two"));
        // Third boolean match line.
        model.addAttribute("helpSearchRulesMatchBooleanThree",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.match.boolean.three"));
        // First of the two wildcard match lines.
        model.addAttribute("helpSearchRulesMatchWildcardOne",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.match.wildcard.one"));
        // Second wildcard match line.
        model.addAttribute("helpSearchRulesMatchWildcardTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.match.wildcard.two"));
        // Fuzzy match rule, one line.
        model.addAttribute("helpSearchRulesMatchFuzzy",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.match.fuzzy"));
        // Field match rule, one line; this ends the match group.
        model.addAttribute("helpSearchRulesMatchField",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.match.field"));
    }

    /**
     * 搜索简介添加国际化
     *
     * @param model modelMap
     */
    private void helpSearchI18nPartThree(ModelMap model) {
        // 检索特色
        model.addAttribute("helpSearchRulesEggs",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs"));
        // 精确匹配
        model.addAttribute("helpSearchRulesEggsPreciseOne",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.precise.one"));
        // Second precise line of the search-features group.
        model.addAttribute("helpSearchRulesEggsPreciseTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.precise.two"));
        // 布尔检索
        model.addAttribute("helpSearchRulesEggsBooleanOne",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.boolean.one"));
        // Boolean feature lines two to six follow line one, added just above.
        model.addAttribute("helpSearchRulesEggsBooleanTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.boolean.two"));
        // Boolean feature line three.
        model.addAttribute("helpSearchRulesEggsBooleanThree",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.boolean.three"));
        // Boolean feature line four.
        model.addAttribute("helpSearchRulesEggsBooleanFour",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.boolean.four"));
        // Boolean feature line five.
        model.addAttribute("helpSearchRulesEggsBooleanFive",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.boolean.five"));
        // Boolean feature line six, the last boolean feature.
        model.addAttribute("helpSearchRulesEggsBooleanSix",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.boolean.six"));
        // 通配符检索
        model.addAttribute("helpSearchRulesEggsWildcardOne",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.wildcard.one"));
        // Second wildcard feature line; the fuzzy feature follows with no comment heading of its
        // own.
        model.addAttribute("helpSearchRulesEggsWildcardTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.wildcard.two"));
        // Fuzzy feature, one line.
        model.addAttribute("helpSearchRulesEggsFuzzy",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.fuzzy"));
        // 字段检索
        model.addAttribute("helpSearchRulesEggsField",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.eggs.field"));
        // 电子文档排序
        model.addAttribute("helpSearchRulesDocument",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.document"));
        // 精确匹配
        model.addAttribute("helpSearchRulesDocumentPreciseOne",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.document.precise.one"));
        // Second precise line of the document-ordering group.
        model.addAttribute("helpSearchRulesDocumentPreciseTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.document.precise.two"));
        // 布尔检索
        model.addAttribute("helpSearchRulesDocumentBooleanOne",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.document.boolean.one"));
        // Ordering lines for boolean search stop at two here. The third is added first in
        // helpSearchI18nPartFour, so both helpers must run for the group to be complete.
        model.addAttribute("helpSearchRulesDocumentBooleanTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.document.boolean.two"));
    }

    /**
     * 搜索简介添加国际化
     *
     * @param model modelMap
     */
    private void helpSearchI18nPartFour(ModelMap model) {
        // Continues the boolean ordering group from helpSearchI18nPartThree.
        model.addAttribute("helpSearchRulesDocumentBooleanThree",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.document.boolean.three"));
        // 通配符检索
        model.addAttribute("helpSearchRulesDocumentWildcardOne",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.document.wildcard.one"));
        // Second wildcard ordering line; the fuzzy and field ordering lines follow.
        model.addAttribute("helpSearchRulesDocumentWildcardTwo",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.document.wildcard.two"));
        // 模糊检索
        model.addAttribute("helpSearchRulesDocumentFuzzy",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.document.fuzzy"));
        // 字段检索
        model.addAttribute("helpSearchRulesDocumentField",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.rules.document.field"));

        // 悬浮说明
        model.addAttribute("helpSearchHoverExplainNoun",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.hover.explain.noun"));
        // Hover texts come as caption and content pairs, one pair for the default field and one
        // for the library field.
        model.addAttribute("helpSearchHoverExplainDefaultField",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.hover.explain.default.field"));
        // Content for the default-field hover.
        model.addAttribute("helpSearchHoverExplainDefaultFieldContent",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.hover.explain.default.field.content"));
        // Caption of the library-field hover.
        model.addAttribute("helpSearchHoverExplainLibraryField",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.hover.explain.library.field"));
        // Content for the library-field hover.
        model.addAttribute("helpSearchHoverExplainLibraryFieldContent",
            I18nResources.INSTANCE.getValueByKey("common.help.third.search.hover.explain.library.field.content"));
    }

    /**
     * 帮助支持FAQ添加国际化
     *
     * @param model modelMap
     */
    private void helpSupportFaqI18Part(ModelMap model) {
        // Search note for the Hdx type, which goes with the supported-type entries from
        // helpSupportI18n.
        model.addAttribute("hdxSearch", I18nResources.INSTANCE.getValueByKey("common.help.first.support.hdx.search"));
        // 关于hwics hdx类型
        model.addAttribute("hwicsType", I18nResources.INSTANCE.getValueByKey("common.help.hwics.type"));
        // Captions for the Hwics and Hdx type entries.
        model.addAttribute("hdxType", I18nResources.INSTANCE.getValueByKey("common.help.hdx.type"));
        // 使用说明
        model.addAttribute("usageOne", I18nResources.INSTANCE.getValueByKey("common.help.usage.one"));
        // Usage lines two to four follow line one, and a second instruction section closes the
        // usage block.
        model.addAttribute("usageTwo", I18nResources.INSTANCE.getValueByKey("common.help.usage.two"));
        // Usage line three.
        model.addAttribute("usageThree", I18nResources.INSTANCE.getValueByKey("common.help.usage.three"));
        // Usage line four.
        model.addAttribute("usageFour", I18nResources.INSTANCE.getValueByKey("common.help.usage.four"));
        // Second instruction section, closing the usage block.
        model.addAttribute("instructionSectionTwo", I18nResources.INSTANCE.getValueByKey("common.help.instruction.section.two"));
        // 升级
        model.addAttribute("supportUpgrade", I18nResources.INSTANCE.getValueByKey("common.help.first.support.upgrade"));
        // Each feature below is a caption with an instruction text. The instruction keys all share
        // the support.instruction prefix.
        model.addAttribute("upgradeInstruction", I18nResources.INSTANCE.getValueByKey("common.help.first.support.instruction.upgrading"));
        // 安装
        model.addAttribute("supportInstallForFree", I18nResources.INSTANCE.getValueByKey("common.help.first.support.installing"));
        // Instruction text for installing.
        model.addAttribute("installInstruction", I18nResources.INSTANCE.getValueByKey("common.help.first.support.instruction.installing"));
        // 导入历史库
        model.addAttribute("supportHistoricalLibrary", I18nResources.INSTANCE.getValueByKey("common.help.first.support.historical.library"));
        // Instruction text for importing a historical library.
        model.addAttribute("historicalLibraryInstruction", I18nResources.INSTANCE.getValueByKey("common.help.first.support.instruction.historical.library"));
        // 开机启动
        model.addAttribute("supportStartupPowerOn", I18nResources.INSTANCE.getValueByKey("common.help.first.support.startup.power-on"));
        // The key contains a hyphen (power-on). It is looked up as a plain string, so the resource
        // file must use the same spelling.
        model.addAttribute("startupPowerOnInstruction", I18nResources.INSTANCE.getValueByKey("common.help.first.support.instruction.startup.power-on"));
        // 双击资料
        model.addAttribute("supportDoubleClickLibrary", I18nResources.INSTANCE.getValueByKey("common.help.first.support.double-click.library"));
        // Instruction text for opening a library by double-click; its key also contains a hyphen.
        model.addAttribute("doubleClickLibraryInstruction", I18nResources.INSTANCE.getValueByKey("common.help.first.support.instruction.double-click.library"));
        // 支持资料收藏功能
        model.addAttribute("supportFavorite", I18nResources.INSTANCE.getValueByKey("common.help.first.support.favorite"));
        // Favorite feature entry, a title and description pair.
        model.addAttribute("supportFavoriteDescribe", I18nResources.INSTANCE.getValueByKey("common.help.first.support.favorite.describe"));
        // 支持资料评论功能
        model.addAttribute("supportComment", I18nResources.INSTANCE.getValueByKey("common.help.first.support.comment"));
        // Comment feature entry, a title and description pair.
        model.addAttribute("supportCommentDescribe", I18nResources.INSTANCE.getValueByKey("common.help.first.support.comment.describe"));
    }

    /**
     * upgrade国际化
     *
     * @param model ModelMap对象
     */
    private void addUpgradeI18n(ModelMap model) {
        // 检查更新按钮名字
        model.addAttribute("upgradeCheckButton", I18nResources.INSTANCE.getValueByKey("upgrade.page.check.describe"));
        // 下载按钮
        model.addAttribute("upgradeCheckDownload", I18nResources.INSTANCE.getValueByKey("upgrade.page.check.download"));
        // 检查更新失败
        model.addAttribute("upgradeCheckFailure", I18nResources.INSTANCE.getValueByKey("upgrade.page.check.failure"));
        // 检查已完成
        model.addAttribute("upgradeAppChecked", I18nResources.INSTANCE.getValueByKey("upgrade.page.checked"));
        // 检查更新
        model.addAttribute("upgradeAppChecking", I18nResources.INSTANCE.getValueByKey("upgrade.page.checking"));
        // 检查更新时异常
        model.addAttribute("upgradeAppFailure", I18nResources.INSTANCE.getValueByKey("upgrade.page.failure"));
        //检查更新磁盘空间不足
        model.addAttribute("upgradeCheckUnenough", I18nResources.INSTANCE.getValueByKey("upgrade.page.disk.unenough"));
        // 升级中
        model.addAttribute("upgradeAppUpgrading", I18nResources.INSTANCE.getValueByKey("upgrade.page.upgrading"));
        // 立即升级按钮
        model.addAttribute("upgradeButtonDescribe", I18nResources.INSTANCE.getValueByKey("upgrade.page.upgrade.button"));
        // 重新加载按钮
        model.addAttribute("reloadButtonDescribe", I18nResources.INSTANCE.getValueByKey("upgrade.page.reload.button"));
        // 当前版本
        model.addAttribute("upgradeCurrentVersion", I18nResources.INSTANCE.getValueByKey("upgrade.page.currentversion"));
        // 最新版本
        model.addAttribute("upgradeLatestVersion", I18nResources.INSTANCE.getValueByKey("upgrade.page.latestversion"));
        // 升级包下载状态
        model.addAttribute("upgradeDownloadStatusDescribe", I18nResources.INSTANCE.getValueByKey("upgrade.page.download.status"));
        // 软件升级
        model.addAttribute("upgradePageTitle", I18nResources.INSTANCE.getValueByKey("upgrade.page.title"));
        // 首页的标题软件升级
        model.addAttribute("totalPageTitle", I18nResources.INSTANCE.getValueByKey("upgrade.page.title"));
        // 应用名称
        model.addAttribute("appName", CustomizeConfigServiceHandler.getInstance().getAppName());
        // 是否立即重启以完成升级
        model.addAttribute("upgradeRestartDes", I18nResources.INSTANCE.getValueByKey("upgrade.restart.description"));
        // 立即重启
        model.addAttribute("upgradeRestartYes", I18nResources.INSTANCE.getValueByKey("upgrade.restart.yes"));
        // 暂不重启
        model.addAttribute("upgradeRestartNo", I18nResources.INSTANCE.getValueByKey("upgrade.restart.no"));
    }

    /**
     * 首选项国际化
     *
     * @param model ModelMap对象
     */
    private void addPreferenceI18n(ModelMap model) {
        // Tab captions for setting, help, upgrade, message, about and privacy, the same sections
        // named by the id pattern of preferences, plus an error-page caption.
        model.addAttribute("preferenceCommonTitle", I18nResources.INSTANCE.getValueByKey("common.preference.title"));
        // Caption of the setting tab.
        model.addAttribute("preferenceCommonSetting", I18nResources.INSTANCE.getValueByKey("common.preference.setting"));
        // Caption of the help tab.
        model.addAttribute("preferenceCommonHelp", I18nResources.INSTANCE.getValueByKey("common.preference.help"));
        // Caption of the upgrade tab.
        model.addAttribute("preferenceCommonUpgrade", I18nResources.INSTANCE.getValueByKey("common.preference.upgrade"));
        // Caption of the message tab.
        model.addAttribute("preferenceCommonMessage", I18nResources.INSTANCE.getValueByKey("common.preference.message"));
        // The about tab caption uses the abort spelling in both the attribute and the key.
        model.addAttribute("preferenceCommonAbort", I18nResources.INSTANCE.getValueByKey("common.preference.abort"));
        // Caption of the privacy tab.
        model.addAttribute("preferenceCommonPrivacy", I18nResources.INSTANCE.getValueByKey("common.preference.privacy"));
        // Caption for the error page.
        model.addAttribute("preferenceCommonErrorPage", I18nResources.INSTANCE.getValueByKey("common.preference.error.page"));
        // 服务器域名设置
        model.addAttribute("serverDomainNameTitle", I18nResources.INSTANCE.getValueByKey("common.settings.server.domain.title"));
        // Captions for the server-domain choice, whose values are read by getSelectedServerDomain
        // and saved by saveServerDomainSettingUrl.
        model.addAttribute("serverDomainNameSelected", I18nResources.INSTANCE.getValueByKey("common.settings.server.domain"));
        // Caption of the software-download setting.
        model.addAttribute("softwareDownloadSetting", I18nResources.INSTANCE.getValueByKey("common.settings.software.download.setting"));
        // Caption of the service-scenario choice.
        model.addAttribute("serviceScenarios", I18nResources.INSTANCE.getValueByKey("common.settings.software.download.service.scenarios"));
    }

    /**
     * 设置页面国际化
     *
     * @param model ModelMap对象
     */
    private void addSettingsI18n(ModelMap model) {
        // 设置 -- 首页
        addSettingsHomePageI18n(model);
        // 设置 -- 软件资料库设置
        addSettingsI18nPartOne(model);
        // 设置 -- 网络连接
        addSettingsI18nPartTwo(model);
    }

    /**
     * 设置页面-首页国际化
     *
     * @param model ModelMap模型数据对象
     */
    private void addSettingsHomePageI18n(ModelMap model) {
        // Title and description of the home-page setting. This is the first of the three helpers
        // called from addSettingsI18n.
        model.addAttribute("homePageSetting", I18nResources.INSTANCE.getValueByKey("common.home.page.title"));
        model.addAttribute("homePageDescribe", I18nResources.INSTANCE.getValueByKey("common.home.page.describe"));
    }

    /**
     * 设置页面 -- 软件资料库设置国际化
     *
     * @param model ModelMap对象
     */
    private void addSettingsI18nPartOne(ModelMap model) {
        // Library and virtual-folder management captions, followed by the path-entry controls and
        // their validation messages.
        model.addAttribute("settingsCommonTitle", I18nResources.INSTANCE.getValueByKey("common.settings.title"));
        model.addAttribute("settingsCommonDocumentManagement", I18nResources.INSTANCE.getValueByKey("common.settings.document.management"));
        model.addAttribute("settingsCommonVfManagement", I18nResources.INSTANCE.getValueByKey("common.settings.vf.management"));
        // Caption of the default library path.
        model.addAttribute("settingsCommonDefaultLibPath", I18nResources.INSTANCE.getValueByKey("common.settings.default.libpath"));
        // Caption of the default virtual-folder path.
        model.addAttribute("settingsCommonDefaultVfPath", I18nResources.INSTANCE.getValueByKey("common.settings.default.vf.path"));
        // Caption of other library paths.
        model.addAttribute("settingsCommonOtherLibPath", I18nResources.INSTANCE.getValueByKey("common.settings.other.libpath"));
        // Caption of the library path field.
        model.addAttribute("settingsCommonLibPath", I18nResources.INSTANCE.getValueByKey("common.settings.libpath"));
        // Prompt for entering a library path.
        model.addAttribute("settingsCommonEnterLibPath", I18nResources.INSTANCE.getValueByKey("common.settings.enter.libpath"));
        // Caption of the confirm button.
        model.addAttribute("settingsCommonConfirmButton", I18nResources.INSTANCE.getValueByKey("common.settings.confirm.button"));
        // Messages for the directory-count and path-length limits. The limits themselves are not
        // checked here.
        model.addAttribute("settingsCommonOutOfDirMaxCount", I18nResources.INSTANCE.getValueByKey("common.settings.max.dir"));
        // Caption of the delete button.
        model.addAttribute("settingsCommonDeleteButton", I18nResources.INSTANCE.getValueByKey("common.settings.delete.button"));
        // Caption of the alert button.
        model.addAttribute("settingsCommonAlertButton", I18nResources.INSTANCE.getValueByKey("common.settings.alert.button"));
        // Caption of the cancel button.
        model.addAttribute("settingsCommonCancelButton", I18nResources.INSTANCE.getValueByKey("common.settings.cancel.button"));
        // Message for the path-length limit.
        model.addAttribute("settingsCommonOutOfDirLength", I18nResources.INSTANCE.getValueByKey("common.settings.max.length"));
        // Validation message shown for an incorrect library path.
        model.addAttribute("settingsCommonCorrectLibPath", I18nResources.INSTANCE.getValueByKey("common.settings.correct.libpath"));
        // Messages for an empty path and an existing path.
        model.addAttribute("settingsCommonLibPathNotNull", I18nResources.INSTANCE.getValueByKey("common.settings.libpath.notnull"));
        // Message for a path that already exists.
        model.addAttribute("settingsCommonLibPathExisted", I18nResources.INSTANCE.getValueByKey("common.settings.libpath.existed"));
        // 非本机路径的国际化提示
        model.addAttribute("settingsCommonLibPathNotLocal", I18nResources.INSTANCE.getValueByKey("common.settings.lib.path.wrong.local"));
        // Confirmation question and success message for deleting a library path.
        model.addAttribute("settingsCommonIsDeleteLibPath", I18nResources.INSTANCE.getValueByKey("common.settings.isdelete.libpath"));
        // Success message after a library path is deleted.
        model.addAttribute("settingsCommonDeleteSucceeded", I18nResources.INSTANCE.getValueByKey("common.settings.delete.succeeded"));
    }

    /**
     * 设置页面 -- 网络连接国际化
     *
     * @param model ModelMap对象
     */
    private void addSettingsI18nPartTwo(ModelMap model) {
        // Yes and no buttons, then three success messages: for a general setting, the default
        // library path and the default virtual-folder path.
        model.addAttribute("settingsCommonYesButton", I18nResources.INSTANCE.getValueByKey("common.settings.yes.button"));
        // Caption of the no button.
        model.addAttribute("settingsCommonNoButton", I18nResources.INSTANCE.getValueByKey("common.settings.no.button"));
        // Success message for a general setting.
        model.addAttribute("settingsCommonSettingSucceeded", I18nResources.INSTANCE.getValueByKey("common.settings.setting.succeeded"));
        // Success message for the default library path.
        model.addAttribute("settingsCommonDefaultSettingSucceeded", I18nResources.INSTANCE.getValueByKey("common.settings.default.setting.succeeded"));
        // Success message for the default virtual-folder path.
        model.addAttribute("settingsCommonDefaultVfPathSucceeded", I18nResources.INSTANCE.getValueByKey("common.settings.default.vf.path.succeeded"));
        // 网络设置
        model.addAttribute("settingsNetworkSettings", I18nResources.INSTANCE.getValueByKey("common.settings.network.settings"));
        // 网络连接开关
        model.addAttribute("settingsNetworkConnection", I18nResources.INSTANCE.getValueByKey("common.settings.network.connection"));
        // 网络连接开关描述
        model.addAttribute("settingsNetworkConnectionDes", I18nResources.INSTANCE.getValueByKey("common.settings.network.connection.des"));
        // 证书校验开关
        model.addAttribute("settingsNetworkCertificateVerify", I18nResources.INSTANCE.getValueByKey("common.settings.network.certificate.verify"));
        // 证书校验开关描述
        model.addAttribute("settingsNetworkCertificateVerifyDes", I18nResources.INSTANCE.getValueByKey("common.settings.network.certificate.verify.des"));
        // yesno描述
        model.addAttribute("settingsNetworkYesNoDes", I18nResources.INSTANCE.getValueByKey("common.settings.network.yesno.des"));
        // 网络信息
        model.addAttribute("settingsNetworkInformation", I18nResources.INSTANCE.getValueByKey("common.settings.network.information"));
        // 开机自启
        model.addAttribute("settingsAutoRun", I18nResources.INSTANCE.getValueByKey("common.settings.auto.run"));

        // 添加首页信息
        // 证书颁发机构
        model.addAttribute("certIssue", I18nResources.INSTANCE.getValueByKey("common.home.page.cert.issue"));
        // 证书信息
        model.addAttribute("certificateInformation", I18nResources.INSTANCE.getValueByKey("common.home.page.certificate.information"));
        // 颁发给
        model.addAttribute("issueCert", I18nResources.INSTANCE.getValueByKey("common.home.page.issue.cert"));
    }

    /**
     * 添加我关注的产品国际化
     *
     * @param model ModelMap对象
     */
    private void addFollowProductI18n(ModelMap model) {
        // 产品名称
        String scene = ConfigServiceHandler.getInstance().get("system.ics.scene");
        // Chooses the carrier set of product names for the support scene. Any other scene, or
        // none, takes the enterprise branch.
        if (StringUtils.equalsIgnoreCase(scene, ConfigValueConstants.SYSTEM_ICS_SCENE_SUPPORT)) {
            // The carrier branch adds twelve names. Six of their keys (wireless, cloud core,
            // carrier soft, optical transmission, data-communication solution, carrier services)
            // exist only in this branch.
            model.addAttribute("wirelessName", I18nResources.INSTANCE.getValueByKey("follow.product.wireless"));
            model.addAttribute("cloudCoreName", I18nResources.INSTANCE.getValueByKey("follow.product.cloud.core"));
            model.addAttribute("carrierSoftName", I18nResources.INSTANCE.getValueByKey("follow.product.carrier.soft"));
            model.addAttribute("opticalTransmissionName", I18nResources.INSTANCE.getValueByKey("follow.product.optical.transmission"));
            model.addAttribute("opticalAccessName", I18nResources.INSTANCE.getValueByKey("follow.product.optical.access"));
            model.addAttribute("imasterNetworkName", I18nResources.INSTANCE.getValueByKey("follow.product.imaster.network"));
            model.addAttribute("dataCommunicationName", I18nResources.INSTANCE.getValueByKey("follow.product.data.communication"));
            model.addAttribute("dataCommunicationSolutionName", I18nResources.INSTANCE.getValueByKey("follow.product.data.communication.solution"));
            model.addAttribute("digitalPowerName", I18nResources.INSTANCE.getValueByKey("follow.product.digital.power"));
            model.addAttribute("carrierServicesName", I18nResources.INSTANCE.getValueByKey("follow.product.carrier.services"));
            model.addAttribute("computingName", I18nResources.INSTANCE.getValueByKey("follow.product.computing"));
            model.addAttribute("dataStorageName", I18nResources.INSTANCE.getValueByKey("follow.product.data.storage"));
        } else {
            // 企业场景
            model.addAttribute("opticalAccessName", I18nResources.INSTANCE.getValueByKey("follow.product.optical.access.enterprise"));
            // The enterprise branch adds seven names. Six share attribute keys with the carrier
            // branch but read keys ending in .enterprise, and one enterprise-only key is added.
            // The carrier-only keys are absent from the model here.
            model.addAttribute("imasterNetworkName", I18nResources.INSTANCE.getValueByKey("follow.product.imaster.network.enterprise"));
            model.addAttribute("dataCommunicationName", I18nResources.INSTANCE.getValueByKey("follow.product.data.communication.enterprise"));
            model.addAttribute("digitalPowerName", I18nResources.INSTANCE.getValueByKey("follow.product.digital.power.enterprise"));
            model.addAttribute("dataStorageName", I18nResources.INSTANCE.getValueByKey("follow.product.data.storage.enterprise"));
            model.addAttribute("huaweiCloudName", I18nResources.INSTANCE.getValueByKey("follow.product.huawei.cloud.enterprise"));
            model.addAttribute("computingName", I18nResources.INSTANCE.getValueByKey("follow.product.computing.enterprise"));
        }
        // The title and description are added in both branches.
        model.addAttribute("followProductTitle", I18nResources.INSTANCE.getValueByKey("preference.follow.product.title"));
        model.addAttribute("followProductDesc", I18nResources.INSTANCE.getValueByKey("preference.follow.product.desc"));
    }


    /**
     * 开启关闭网络连接操作接口
     *
     * @param isOpen 开关状态
     * @return 响应信息
     */
    @PostMapping(value = "/networkoperate/isopen", produces = "application/json; charset=UTF-8", consumes = "application/json")
    @ResponseBody
    public ServiceResponse<String> networkOperate(@RequestBody @NotBlank @Pattern(regexp = "^[01]$") String isOpen) {
        // 更新网络连接开关状态
        boolean isUpdateNetworkSwitch = NetworkConnServiceHandler.getInstance().updateNetworkSwitchStatus(isOpen);
        // The license task is queued only if all three hold: the switch update succeeded, the new
        // value is "1", and no granulation name is set. Closing the network, a failed update, or a
        // customized build queues nothing.
        if (isUpdateNetworkSwitch && StringUtils.equals(isOpen, "1")
            && StringUtils.isBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())) {
            // 打开连接网络后尝试重新下载aspose-licence
            runAsyncTask(() -> AsposeServiceHandler.getInstance().initLicenseFile());
        }
        // The response reflects only the switch update. The queued license task runs later on the
        // executor, and its outcome never reaches this response.
        return getStringServiceResponse(isUpdateNetworkSwitch);
    }

    /**
     * 证书校验开启关闭操作接口
     *
     * @param isOpen 开关状态
     * @return 响应信息
     */
    @PostMapping(value = "/certverifyswitchoperate/isopen", produces = "application/json; charset=UTF-8", consumes = "application/json")
    @ResponseBody
    public ServiceResponse<String> certVerifySwitchOperate(@RequestBody @NotBlank @Pattern(regexp = "^(0|1)$") String isOpen) {
        // Only "0" or "1" reaches the handler. Its boolean is mapped by getStringServiceResponse
        // to a success or an ERROR response.
        return getStringServiceResponse(NetworkConnServiceHandler.getInstance().updateCertVerifySwitchStatus(isOpen));
    }

    /**
     * 检查证书是否可用
     *
     * @param webDomainType web域名类型，远端支持类型（support），统一登录类型（uniportal）
     * @return 证书是否可用状态
     */
    @GetMapping(value = "/cert/check.do", produces = "application/json; charset=UTF-8", consumes = "application/json")
    @ResponseBody
    public ServiceResponse<Boolean> checkSslCert(@RequestParam(name = "webdomaintype") @NotBlank @Pattern(regexp = "^((support)|(uniportal))$") String webDomainType) {
        // Always wrapped as success. A false from the handler arrives as data inside a successful
        // response, not as an error.
        return ServiceResponse.getSuccResponse(NetworkConnServiceHandler.getInstance().checkSslCert(webDomainType));
    }

    /**
     * 保存网路配置接口
     *
     * @param dto 代理服务器信息dto
     * @return 保存的信息dto
     */
    @ResponseBody
    @PostMapping(value = "/proxy/save.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<ProxyDto> saveProxy(@RequestBody @Validated(value = Default.class) RequestNetworkProxyDto dto) {
        // Spring's BeanUtils copies properties that have the same name and a compatible type from
        // the request DTO. Properties that exist only on one side are skipped without error.
        ProxyDto proxyDto = new ProxyDto();
        BeanUtils.copyProperties(dto, proxyDto);
        // 保存网路配置
        proxyDto = ProxyServiceHandler.getInstance().saveNetworkConfig(proxyDto);
        // Returns the DTO the handler gave back, not the copy built from the request.
        return ServiceResponse.getSuccResponse(proxyDto);
    }

    /**
     * 测试网络配置是否能正常访问URL
     *
     * @param dto 代理服务器信息dto
     * @return 测试网络代理服务器是否正常
     */
    @ResponseBody
    @PostMapping(value = "/proxy/check.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Boolean> checkProxy(
        @RequestBody @Validated({PreferencesService.class, Default.class}) RequestNetworkProxyDto dto) {
        // Copied the same way as in saveProxy. This endpoint validates with the PreferencesService
        // group as well as Default, so it may apply constraints that saveProxy does not.
        ProxyDto proxyDto = new ProxyDto();
        BeanUtils.copyProperties(dto, proxyDto);
        // 检查网络连接
        try {
            // Only a ProxyException becomes an error response. Any other runtime exception from
            // the handler leaves this method unhandled.
            boolean isSuccess = ProxyServiceHandler.getInstance().checkNetworkProxy(proxyDto);
            // A false result still comes back as a success response carrying false.
            return ServiceResponse.getSuccResponse(isSuccess);
        } catch (ProxyException e) {
            // Logs a fixed message only; the exception's cause and detail are not recorded.
            CodeCCUtils.INSTANCE.errorLog(log,"checkNetworkProxy fail.");
            // An error response carrying false, which the caller can tell apart from a success
            // carrying false.
            return ServiceResponse.getError(false);
        }
    }

    /**
     * 获取网络配置方法
     *
     * @return 代理服务器信息
     */
    @ResponseBody
    @GetMapping(value = "/proxy/get.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<ProxyDto> getProxy() {
        // Passes false to getProxyProperty and wraps whatever it returns as success. Any exception
        // from the handler propagates out of the endpoint.
        return ServiceResponse.getSuccResponse(ProxyServiceHandler.getInstance().getProxyProperty(false));
    }

    /**
     * 获取用户win系统下的代理配置接口
     *
     * @return 代理服务器响应信息
     */
    @ResponseBody
    @GetMapping(value = "/proxy/getwindowsproxy.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<ProxyDto> getWindowsProxy() {
        // An empty ProxyDto is handed to getIeProxy, and the handler's return value, not this
        // instance, is what the response carries.
        ProxyDto proxyDto = new ProxyDto();
        // 获取用户win系统下的代理配置
        return ServiceResponse.getSuccResponse(ProxyServiceHandler.getInstance().getIeProxy(proxyDto));
    }

    /**
     * 保存基础设置的URL配置方法
     *
     * @param httpIpInfo httpIpInfo
     * @return 保存结果
     */
    @ResponseBody
    @PostMapping(value = "/common/saveBasicSettingURL.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Boolean> saveBasicSettingUrl(
        @RequestBody @NotBlank @Pattern(regexp = "^127.0.0.1|localhost$") String httpIpInfo) {
        // 保存基础设置URL
        boolean isSuccess = PreferencesServiceHandler.getInstance().saveBasicSettingUrl(httpIpInfo);
        // A successful save is written to the operation log under the "icslite-common" module,
        // together with the saved value.
        if (isSuccess == true) {
            // The message has a {0} placeholder, filled with httpIpInfo from the argument array.
            OperationLogUtils.INSTANCE.successOperationLog("icslite-common", "UPDATE", "saveBasicSettingURL ,current httpIpInfo is {0}",
                new Object[]{httpIpInfo});
            // A success response carrying true.
            return ServiceResponse.getSuccResponse(true);
        }
        // A failed save returns an error carrying false, and no failure operation log is written.
        return ServiceResponse.getError(false);
    }

    /**
     * 获取基础设置的URL配置方法
     *
     * @return 获取到的IP端口
     */
    @ResponseBody
    @GetMapping(value = "/common/getBasicSettingURL.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> getBasicSettingUrl() {
        // 获取基础设置的URL配置
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance().getBasicSettingUrl());
    }

    /**
     * 保存更新的crl配置
     *
     * @param isAuto 是否自动更新crl 0手动  1自动
     * @return 保存结果
     */
    @ResponseBody
    @PostMapping(value = "/crl/isauto.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Boolean> isAuto(@RequestBody @NotBlank @Pattern(regexp = "^[01]$") String isAuto) {
        // 保存更新的crl配置
        boolean isSuccess = CrlUpdateServiceHandler.getInstance().updateCrlAuto(isAuto);
        // The handler's boolean alone decides the response. A successful update answers true, and
        // a failed one answers an error carrying false.
        if (isSuccess) {
            // A success response carrying true.
            return ServiceResponse.getSuccResponse(true);
        }
        // An error response carrying false.
        return ServiceResponse.getError(false);
    }

    /**
     * 获取反馈邮件地址
     *
     * @return 发送邮件地址
     */
    @GetMapping(value = "/getfeedbackemail", consumes = "application/json",
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<String> getFeedbackEmail() {
        // The value comes from getOrSetDefault with "feedback.email.mailto" as the key and a
        // built-in mailto address as the default. Its result is always wrapped as success.
        return  ServiceResponse.getSuccResponse(
            ConfigServiceHandler.getInstance().getOrSetDefault("feedback.email.mailto",
                "mailto:feedback@vendor.example?"));
    }

    /**
     * crl配置查询
     *
     * @return crl配置
     */
    @ResponseBody
    @GetMapping(value = "/crl/getinfo.do", produces = "application/json; charset=UTF-8")
    public ServiceResponse<CrlInfoDto> getCrlInfo() {
        // The CRL configuration DTO from CrlUpdateServiceHandler, wrapped as success.
        return ServiceResponse.getSuccResponse(CrlUpdateServiceHandler.getInstance().getCrlConfigInfo());
    }

    /**
     * 获取旧的应用路径
     *
     * @return 旧的应用路径列表
     */
    @ResponseBody
    @GetMapping(value = "/getoldapppath.do", consumes = "application/json", produces = "application/JSON;charset=UTF-8")
    public ServiceResponse<List<OldAppPathDto>> getOldAppPath() {
        // Builds the response from the SUCCESS result code's message and code explicitly, with the
        // handler's list as data.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(),
            ResultCode.SUCCESS.getReusltCode(), OldAppPathManageServiceHandler.getInstance().getOldAppPathList());
    }

    /**
     * 选择文件夹后路径操作
     *
     * @return 选择文件夹的路径
     */
    @ResponseBody
    @GetMapping(value = "/choosedirectory", produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> chooseDirectory() {
        // The selected path from the handler is returned with the SUCCESS code and message,
        // whatever string it is.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(),
            DocumentSettingServiceHandler.getInstance().chooseDirectory());
    }

    /**
     * 选择文件路径操作
     *
     * @return 文件路径
     */
    @ResponseBody
    @GetMapping(value = "/choosefile", produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> chooseFile() {
        // Same shape as chooseDirectory, but returns the path from the handler's chooseFile.
        return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode(),
            DocumentSettingServiceHandler.getInstance().chooseFile());
    }

    /**
     * 设置是否开机自启
     *
     * @param isAutoRun 是否开机自启
     * @return 设置结果
     */
    @ResponseBody
    @PostMapping(value = "/autorun", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Boolean> setAutoRun(@RequestBody @NotBlank @Pattern(regexp = "^[01]$") String isAutoRun) {
        // Only "0" or "1" reaches the handler, and its result is wrapped as success even when it
        // reports a failed update.
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance().setIsAutoRun(isAutoRun));
    }

    /**
     * 获取是否开机自启
     *
     * @return 是否开机自启值
     */
    @ResponseBody
    @GetMapping(value = "/isautorun", produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> getIsAutoRun() {
        // Returns the stored auto-run value as a string, the same form that setAutoRun accepts.
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance().getIsAutoRun());
    }

    /**
     * 是否自动登录
     *
     * @return 返回信息
     */
    @ResponseBody
    @GetMapping(value = "/isautologin", produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> getIsAutoLogin() {
        // Reads the auto-login switch status through getAutoLoginSwitchStatus. The matching write
        // endpoint is setAutoLogin.
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance().getAutoLoginSwitchStatus());
    }

    /**
     * 设置自动登录
     *
     * @param isAutoLogin 是否自动登录
     * @return 设置结果
     */
    @ResponseBody
    @PostMapping(value = "/autologin", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Boolean> setAutoLogin(
        @RequestBody @NotBlank @Pattern(regexp = "^[01]$") String isAutoLogin) {
        // As with setAutoRun, the handler's boolean is returned as data inside a success response,
        // not mapped to an error.
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance()
            .hasUpdatedAutoLoginSwitchStatus(isAutoLogin));
    }

    /**
     * 设置开关自动登录提醒值
     *
     * @param isRemind 是否自动登录提醒
     * @return 设置结果
     */
    @ResponseBody
    @PostMapping(value = "/autologinremind", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Boolean> setAutoLoginRemind(@RequestBody @NotBlank @Pattern(regexp = "^[01]$") String isRemind) {
        // Same "0" or "1" contract as the other switches. The handler stores the remind flag and
        // its boolean is wrapped as success.
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance()
            .hasUpdatedAutoLoginRemindStatus(isRemind));
    }

    /**
     * 获取已经选择的服务域名
     *
     * @return 服务域名列表
     */
    @ResponseBody
    @GetMapping(value = "/getselectedserverdomain", produces = "application/json; charset=UTF-8")
    public ServiceResponse<List<Map<String, String>>> getSelectedServerDomain() {
        // The handler returns a list of string maps, one per domain. They are passed through
        // unchanged.
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance().getSelectedServerDomain());
    }

    /**
     * 保存用户所选的服务域名信息
     *
     * @param selectedDomain 已经选择的服务域名
     * @return 保存结果
     */
    @ResponseBody
    @PostMapping(value = "/saveserverdomainsettingurl.do", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<Boolean> saveServerDomainSettingUrl(@RequestBody @NotBlank String selectedDomain) {
        // The body only has to be non-blank. Any format check on the selected domain happens
        // inside saveSelectedServerDomain.
        boolean isSuccess = PreferencesServiceHandler.getInstance().saveSelectedServerDomain(selectedDomain);
        // Unlike saveBasicSettingUrl, this endpoint logs both outcomes, under MODULE_SERVICE
        // rather than "icslite-common".
        if (isSuccess) {
            // The success log records the saved domain through its {0} placeholder.
            OperationLogUtils.INSTANCE.successOperationLog(MODULE_SERVICE, "UPDATE",
                    "Succeeded in modifying the service domain, the current service domain is {0}", new Object[]{selectedDomain});
            // A success response carrying true.
            return ServiceResponse.getSuccResponse(true);
        } else {
            // The failure log holds a fixed message and leaves out the submitted value.
            OperationLogUtils.INSTANCE.failOperationLog(MODULE_SERVICE, "UPDATE",
                    "Failed in modifying the service domain.");
            // An error response carrying false.
            return ServiceResponse.getError(false);
        }
    }

    /**
     * 响应结果转换
     *
     * @param isUpdate 更新状态
     * @return 响应结果
     */
    private ServiceResponse<String> getStringServiceResponse(boolean isUpdate) {
        // Shared by networkOperate and certVerifySwitchOperate. On success the response carries
        // the SUCCESS message and code but no data.
        if (isUpdate) {
            // Carries only the SUCCESS message and code, with no data.
            return ServiceResponse.getServiceResponse(ResultCode.SUCCESS.getRsultMsg(), ResultCode.SUCCESS.getReusltCode());
        }
        // On failure, only the ERROR message is sent.
        return ServiceResponse.getError(ResultCode.ERROR.getRsultMsg());
    }

    /**
     * 前往ie不支持的提醒页面
     *
     * @return ieRemind页面
     */
    @GetMapping(value = "/ieremind.do")
    public String ieNotSupportRemind() {
        // The flag is cleared before the view is returned, so each visit to this page changes what
        // needIeNotSupportRemind reports through the same handler.
        PreferencesServiceHandler.getInstance().setIeRemindToFalse();
        // The view name "ieRemind" sits outside the sys folder that the preferences view uses.
        return "ieRemind";
    }

    /**
     * 查询是否需要前往提醒页面
     *
     * @return 需要为true 不需要false
     */
    @GetMapping(value = "/needieremind", consumes = "application/json",
        produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ServiceResponse<Boolean> needIeNotSupportRemind() {
        // Returns the handler's current remind flag, which ieNotSupportRemind clears.
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance().needIeNotSupportRemind());
    }

    /**
     * 保存“选择我所关注的产品”信息
     *
     * @param followProducts 关注产品集合
     */
    @ResponseBody
    @PostMapping(value = "/savefollowproduct", produces = "application/json; charset=UTF-8")
    public void saveFollowProduct(@RequestBody @NotBlank String followProducts) {
        // The raw, non-blank body string is passed to the handler as-is; parsing it is left to
        // FollowProductServiceHandler.
        FollowProductServiceHandler.getInstance().saveFollowProduct(followProducts);
    }

    /**
     * 获取关注产品信息
     *
     * @param filterFlag 过滤标志
     * @return 关注产品信息
     */
    @ResponseBody
    @GetMapping(value = "/getfollowproduct", consumes = "application/json", produces = "application/json; charset=UTF-8")
    public ServiceResponse<String> getFollowProducts(@Pattern(regexp = "^[01]$") @RequestParam(value = "filterFlag", required = false) String filterFlag) {
        // filterFlag is optional. When it is absent it arrives as null, which @Pattern accepts, so
        // the handler must accept null as well as "0" and "1".
        return ServiceResponse.getSuccResponse(FollowProductServiceHandler.getInstance().getFollowProducts(filterFlag));
    }

    /**
     * 在后台线程池中执行Runnable
     *
     * @param runnable Runnable接口
     */
    private void runAsyncTask(Runnable runnable) {
        // execute hands the task to the static pool and returns at once, so the calling request
        // never waits for it. Every request shares this one pool.
        PULL_ASPOSE_LICENSE_EXECUTOR.execute(runnable);
    }
}
