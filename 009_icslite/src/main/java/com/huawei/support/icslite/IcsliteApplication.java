package com.huawei.support.icslite;

import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.icsspringvalidate.exception.handler.lite.GlobalExceptionHandler;
import com.huawei.support.icscbb.security.controller.ICSErrorPageController;
import com.huawei.support.icslite.business.resources.init.ResourceInit;
import com.huawei.support.icslite.config.init.ConfigInitHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.controller.search.AdvSearchController;
import com.huawei.support.icslite.controller.search.GlobalSearchController;
import com.huawei.support.icslite.controller.search.HdxSearchSuggestController;
import com.huawei.support.icslite.controller.search.IcsSearchSuggestController;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration;
import org.springframework.boot.context.TypeExcludeFilter;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;

/**
 * Starts the program: Spring Boot with its embedded web server on the configured address and port, context
 * path /icslite (application.properties), scanning com.huawei.support.icslite; the resources (config, i18n,
 * database, schedules) start first in its refresh, since singletons read them when their classes load.
 * Errors keep the status the program sends (CsrfFilter's 477) instead of Spring Boot's error page.
 * The search controllers without a granulation tag, which the aspect refuses and whose paths
 * SearchController serves, stay out of the scan. The desktop program's exception handler and error pages of
 * 008 lie outside the scan and are imported.
 */
@SpringBootConfiguration
@EnableAutoConfiguration(exclude = {DataSourceAutoConfiguration.class, SecurityAutoConfiguration.class,
    UserDetailsServiceAutoConfiguration.class, ErrorMvcAutoConfiguration.class})
@ComponentScan(excludeFilters = {
    @ComponentScan.Filter(type = FilterType.CUSTOM, classes = TypeExcludeFilter.class),
    @ComponentScan.Filter(type = FilterType.CUSTOM, classes = AutoConfigurationExcludeFilter.class),
    @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = {AdvSearchController.class,
        GlobalSearchController.class, HdxSearchSuggestController.class, IcsSearchSuggestController.class})})
@Import({SpringContextUtil.class, GlobalExceptionHandler.class, ICSErrorPageController.class})
public class IcsliteApplication {
    public static void main(String[] args) {
        // the address and port come from the settings (the resources' start reads them again)
        ConfigInitHandler.getInstance().init();
        Map<String, Object> properties = new HashMap<>();
        properties.put("server.port", ConfigServiceHandler.getInstance().get("system.http.port"));
        properties.put("server.address", ConfigServiceHandler.getInstance().get("system.open.httpIpInfo"));
        SpringApplication application = new SpringApplication(IcsliteApplication.class);
        application.setDefaultProperties(properties);
        // a desktop program: its tips and upgrader are windows
        application.setHeadless(false);
        // The resources start once the context can hand out beans by name (their asynchronous part and the
        // schedules look some up through SpringContextUtil) and before any bean or the web server is made.
        application.addInitializers(context -> context.addBeanFactoryPostProcessor(beanFactory -> {
            new SpringContextUtil().setApplicationContext(context);
            ResourceInit.INSTANCE.init();
        }));
        application.run(args);
    }
}
