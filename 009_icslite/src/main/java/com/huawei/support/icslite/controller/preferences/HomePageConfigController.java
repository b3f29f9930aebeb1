/*
 * Builds, once at class load, a two-level table of the columns a user may choose as home page. The
 * columns are grouped as fixed columns and followed-product columns, and each maps a column id to
 * an HTML-encoded localized title. The followed-product titles depend on whether the
 * system.ics.scene setting is support, and a customized access setup can narrow and reorder the
 * groups through its home switch list. The endpoints return this table, report the first-visit
 * flag and the current default, and save a new default only when it is a column id in one of the
 * remaining groups.
 */
package com.huawei.support.icslite.controller.preferences;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.preferences.serviceimpl.PreferencesServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.wsf.core.HWEncoder;

import jakarta.validation.constraints.NotBlank;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 首页配置控制器
 *
 */
@RestController
@Validated
@RequestMapping("/sys")
@GranulationTag({"ICS Lite", "XLite"})
public class HomePageConfigController {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(HomePageConfigController.class);

    // Not final because the static block may replace it with a filtered copy. Insertion-ordered
    // maps are used throughout, so clients get the columns in the order they were added.
    private static Map<String, Map<String, String>> homePageSelectMap;

    private static final String FIXED_HOME_PAGE_COLUMNS = "fixedHomePageColumns";

    private static final String FOLLOW_PRODUCT_COLUMNS = "followProductColumns";

    static {
        homePageSelectMap = new LinkedHashMap<>();
        // The keys are the ids that saveHomePage accepts, and the values are display titles
        // already escaped for HTML.
        Map<String, String> fixedHomePageColumns = new LinkedHashMap<>();
        // 找软件(特殊)
        fixedHomePageColumns.put("findsoftware", getEncodeValue("find.software.page.navi"));
        // 我的申请
        fixedHomePageColumns.put("myapply", getEncodeValue("myapply.page.navi"));
        // 软件管理
        fixedHomePageColumns.put("softwareManagement", getEncodeValue("software.management.navi.title"));
        // 自定义目录
        fixedHomePageColumns.put("customdir", getEncodeValue("custom.directory.left.navi.title"));
        // 文档管理
        fixedHomePageColumns.put("docmanager", getEncodeValue("home.navi.product"));

        //虚拟文件夹
        fixedHomePageColumns.put("vf", getEncodeValue("vir.folder.left.navi.title"));

        //综合搜索
        fixedHomePageColumns.put("onlinesearch", getEncodeValue("home.online.page.tab"));

        //下载管理
        fixedHomePageColumns.put("download", getEncodeValue("download.navi.parent.manage"));

        //库升级
        fixedHomePageColumns.put("upgrade", getEncodeValue("home.upgrade.library.upgrade"));

        homePageSelectMap.put(FIXED_HOME_PAGE_COLUMNS, fixedHomePageColumns);
        Map<String, String> followProductColumns =new LinkedHashMap<>();
        followProductColumns.put("wireless", getEncodeValue("follow.product.wireless.info.center"));
        followProductColumns
                .put("cloud_core", getEncodeValue("follow.product.cloud.core.info.center"));
        followProductColumns
                .put("carrier_soft", getEncodeValue("follow.product.carrier.soft.info.center"));
        followProductColumns
                .put("optical_transmission", getEncodeValue("follow.product.optical.transmission.info.center"));
        followProductColumns
                .put("data_communication_solution", getEncodeValue("follow.product.data.communication.solution.info.center"));
        followProductColumns.put("carrier_services", getEncodeValue("follow.product.carrier.services"));
        // The scene check ignores case, and any other value, including an unset one, picks the
        // enterprise titles. Both branches add the same six ids, but the else branch adds one more
        // and puts computing last.
        if (StringUtils.equalsIgnoreCase(ConfigServiceHandler.getInstance().get("system.ics.scene"), "support")) {
            followProductColumns.put("optical_access", getEncodeValue("follow.product.optical.access.info.center"));
            followProductColumns
                    .put("imaster_network", getEncodeValue("follow.product.imaster.network.info.center"));
            followProductColumns
                    .put("data_communication", getEncodeValue("follow.product.data.communication.info.center"));
            followProductColumns
                    .put("digital_power", getEncodeValue("follow.product.digital.power.info.center"));
            followProductColumns
                    .put("computing", getEncodeValue("follow.product.computing.info.center"));
            followProductColumns
                    .put("data_storage", getEncodeValue("follow.product.data.storage.info.center"));
        } else {
            followProductColumns.put("optical_access",
                    getEncodeValue("follow.product.optical.access.enterprise.info.center"));
            followProductColumns
                    .put("imaster_network", getEncodeValue("follow.product.imaster.network.enterprise.info.center"));
            followProductColumns
                    .put("data_communication", getEncodeValue("follow.product.data.communication.enterprise.info.center"));
            followProductColumns
                    .put("digital_power", getEncodeValue("follow.product.digital.power.enterprise.info.center"));
            followProductColumns
                    .put("data_storage", getEncodeValue("follow.product.data.storage.enterprise.info.center"));
            followProductColumns
                    .put("huawei_cloud", getEncodeValue("follow.product.huawei.cloud.enterprise.info.center"));
            followProductColumns
                    .put("computing", getEncodeValue("follow.product.computing.enterprise.info.center"));
        }
        // Added after the fixed group, so the followed-product group comes second in the returned
        // JSON unless the switch list reorders it.
        homePageSelectMap.put(FOLLOW_PRODUCT_COLUMNS, followProductColumns);

        // 根据不同接入方，默认选择栏目
        if (StringUtils.isNotBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName())) {
            // The switch list names groups in the wanted order. Groups it leaves out are dropped,
            // and a repeated name keeps its first entry. For example, a list holding only
            // followProductColumns leaves that group alone, and fixed ids such as vf are then
            // refused by saveHomePage.
            List<String> homeSwitchList = CustomizeConfigServiceHandler.getInstance().getHomeSwitchList();
            homePageSelectMap = homeSwitchList.stream().collect(Collectors.toMap(Function.identity(),
                    homePageSelectMap::get, (u, v) -> u, LinkedHashMap::new));
        }
    }

    // Titles are resolved and escaped while the class initializes, so later changes to the message
    // resources do not reach this table.
    private static String getEncodeValue(String key){
         return HWEncoder.encodeForHTML(I18nResources.INSTANCE.getValueByKey(key));
    }

    /**
     * 是否是第一次查看首页
     *
     * @return Boolean
     */
    @GetMapping(value = "/homepage/isfirsthomepage.do", consumes = {
            MediaType.APPLICATION_JSON_VALUE}, produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<Boolean> isFirstHomePage() {
        // The answer comes straight from the preferences handler, wrapped as success.
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance().isFirstHomePage());
    }

    /**
     * 查询默认首页配置的值
     *
     * @return String
     */
    @GetMapping(value = "/homepage/getdefaulthomepage.do", consumes = {
            MediaType.APPLICATION_JSON_VALUE}, produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<String> getDefaultHomePage() {
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance().getDefaultHomePage());
    }

    /**
     * 获取默认首页配置
     *
     * @return 可选首页栏目
     */
    @GetMapping(value = "/homepage/gethomepagesettings.do", consumes = {
            MediaType.APPLICATION_JSON_VALUE}, produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<Map<String, Map<String, String>>> getHomePageSettings() {

        // Returns the shared static map itself, built once and the same for every caller.
        return ServiceResponse.getSuccResponse(homePageSelectMap);
    }

    /**
     * 保存默认首页
     *
     * @param homePageSelect 选择的首页栏目
     * @return Boolean
     */
    @PostMapping(value = "/homepage/savehomepage.do", consumes = {
            MediaType.APPLICATION_JSON_VALUE}, produces = {"application/json; charset=UTF-8"})
    public ServiceResponse<Boolean> saveHomePage(
            @RequestBody @NotBlank String homePageSelect) {
        // A missing group counts as empty, which matters after the switch-list filtering. The id
        // must match a key exactly, so vf passes while VF fails.
        if (!homePageSelectMap.getOrDefault(FIXED_HOME_PAGE_COLUMNS, Collections.emptyMap())
                .containsKey(homePageSelect)
                && !homePageSelectMap.getOrDefault(FOLLOW_PRODUCT_COLUMNS, Collections.emptyMap())
                .containsKey(homePageSelect)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Input home page select not match, please check input {0}",
                    homePageSelect);
            // The error response has no payload, and nothing is saved.
            return ServiceResponse.getError();
        }
        // Reached only for an id found in one of the groups.
        return ServiceResponse.getSuccResponse(PreferencesServiceHandler.getInstance().saveHomePage(homePageSelect));

    }

}
