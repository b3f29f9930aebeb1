/*
 * Serves the root page. It fills the view model with a fixed set of category keys and the list of
 * followed products, starts JavaFX on the first visit, and hands off to the "home" view. A static
 * flag shared across all requests guards the JavaFX start, so it runs once per class load no
 * matter which thread arrives first.
 */
package com.huawei.support.icslite.controller.libmanage;

import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.authorization.strategy.JfxLoginPageStrategyHandler;
import com.huawei.support.icslite.business.preferences.constant.PreferenceConstants;
import com.huawei.support.icslite.business.preferences.serviceimpl.FollowProductServiceHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping({"/"})
@GranulationTag({"ICS Lite", "XLite"})
public class WelcomeController {

    // 标志是否已经初始化javafx
    private static final AtomicBoolean IS_JAVAFX_INITIALIZED = new AtomicBoolean(Boolean.FALSE);

    // 应用入口
    @GetMapping(value = "/", produces = {"text/html;charset=UTF-8"})
    public String home(Model model) {
        // 左侧相同目录  顺序不可变更
        model.addAttribute("wireless", "wireless");
        // Each key maps to a value equal to itself. The Model keeps insertion order, which the
        // ordering note above relies on.
        model.addAttribute("cloud_core", "cloud_core");
        model.addAttribute("carrier_soft", "carrier_soft");
        model.addAttribute("optical_transmission", "optical_transmission");
        model.addAttribute("optical_access", "optical_access");
        model.addAttribute("imaster_network", "imaster_network");
        model.addAttribute("data_communication", "data_communication");
        model.addAttribute("data_communication_solution", "data_communication_solution");
        model.addAttribute("digital_power", "digital_power");
        model.addAttribute("carrier_services", "carrier_services");
        model.addAttribute("computing", "computing");
        model.addAttribute("data_storage", "data_storage");
        model.addAttribute("huawei_cloud", "huawei_cloud");
        // 获取关注信息
        model.addAttribute("view_product_list", FollowProductServiceHandler.getInstance().getFollowProducts(
            PreferenceConstants.FOLLOW_PRODUCTS_FILTER_FLAG_YES));
        // 第一次访问后初始化JavaFX
        if (IS_JAVAFX_INITIALIZED.compareAndSet(Boolean.FALSE, Boolean.TRUE)) {
            // compareAndSet lets exactly one request flip the flag from false to true and run the
            // init, while concurrent or later requests see true and skip it. The flag is set
            // before init runs, so if init throws, it is not attempted again.
            JfxLoginPageStrategyHandler.getInstance().javaFxInit();
        }
        // 转入首页
        return "home";
    }
}
