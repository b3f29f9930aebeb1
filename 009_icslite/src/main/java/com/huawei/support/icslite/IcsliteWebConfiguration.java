/*
 * Registers the servlet filters through one ServletContextInitializer, each under its simple class
 * name and mapped to every path, in the order listed. It also adds one MVC interceptor and exports
 * two annotated websocket endpoints. Each filter's init parameter, a comma-separated list of path
 * patterns, narrows the requests that filter acts on; the mapping does not.
 */
package com.huawei.support.icslite;

import com.huawei.support.icscbb.util.cbb.util.interceptor.SecurityInterceptorUtils;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;
import com.huawei.support.icslite.filter.AsposeNetworkSwitchFilter;
import com.huawei.support.icslite.filter.CertVerifySwitchFilter;
import com.huawei.support.icslite.filter.CspFilter;
import com.huawei.support.icslite.filter.CsrfFilter;
import com.huawei.support.icslite.filter.LoginKeepaliveFilter;
import com.huawei.support.icslite.filter.LongTimeOfflineFilter;
import com.huawei.support.icslite.filter.LowVersionFilter;
import com.huawei.support.icslite.filter.NetworkSwitchFilter;
import com.huawei.support.icslite.filter.PrivacyFilter;
import com.huawei.support.icslite.listener.DlWebSocketHandler;
import com.huawei.support.icslite.listener.WebSocketMessageHandler;

import jakarta.servlet.Filter;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;

import java.util.Map;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * The web wiring: the servlet filters with their init parameters (a filter named in config
 * "exclude.filters" is left out), the model-encoding interceptor, the websocket endpoints and the
 * granulation aspect (spring/icslite-aop.xml).
 */
@Configuration
@ImportResource("classpath:spring/icslite-aop.xml")
public class IcsliteWebConfiguration implements WebMvcConfigurer {
    /**
     * The one mapping every filter gets; per-filter scope comes only from the pattern lists below.
     */
    private static final String ALL = "/*";

    /**
     * Calls that reach the support website, its download and sign-in services.
     */
    private static final String NETWORK_URLS = "/icslite/onlinelib/get*,/icslite/favorites/refreshautoupgrade,"
        + "/icslite/download/addtasks,/icslite/download/starttask,/icslite/download/restarttask,"
        + "/icslite/download/directDownload,/icslite/offlinedownload/batchaddsupportdownloadurltasks,"
        + "/icslite/softwaresearch/*,/icslite/applysearch/*,/icslite/certificate/*,/icslite/api/oauth2/*,"
        + "/icslite/sys/upgrade/*,/icslite/upgradelib/getupgradedocs,/icslite/upgradelib/updateupgradedocscache,"
        + "/icslite/sys/message/*,/icslite/ad/*,/icslite/sys/houp/*,/icslite/sys/proxy/check.do";

    /**
     * Office and document conversion: export, print and the preview of attachments.
     */
    private static final String CONVERT_URLS = "/icslite/export/*save,/icslite/print/*print*,"
        + "/icslite/vf/cache/create.do,/icslite/export/aspose/pulllicense";

    /**
     * Sign-in calls and the statement pages that must pass before the user has agreed or signed in.
     */
    private static final String SIGN_IN_URLS = "/icslite/api/oauth2/*,/icslite/sys/privacy/*,/icslite/sys/isautologin,"
        + "/icslite/sys/autologin*";

    /**
     * Spring Boot calls this initializer when the embedded container starts. Each register call
     * adds one filter unless the configuration excludes it.
     */
    @Bean
    public ServletContextInitializer icsliteFilters() {
        return servletContext -> {
            register(servletContext, new CspFilter(), Map.of());
            register(servletContext, new CsrfFilter(), Map.of());
            register(servletContext, new LowVersionFilter(), Map.of());
            register(servletContext, new LongTimeOfflineFilter(), Map.of());
            // LoginKeepaliveFilter reads the sign-in list as white_list and PrivacyFilter reads it
            // as exclusionUrl, so changing SIGN_IN_URLS changes both.
            register(servletContext, new LoginKeepaliveFilter(), Map.of("white_list", SIGN_IN_URLS));
            register(servletContext, new PrivacyFilter(), Map.of("exclusionUrl", SIGN_IN_URLS));
            register(servletContext, new NetworkSwitchFilter(), Map.of("processed_url_list", NETWORK_URLS));
            register(servletContext, new AsposeNetworkSwitchFilter(), Map.of("processed_url_list", CONVERT_URLS));
            register(servletContext, new CertVerifySwitchFilter(), Map.of("processed_url_list", NETWORK_URLS));
        };
    }

    private static void register(ServletContext servletContext, Filter filter,
        Map<String, String> initParameters) {
        // The simple class name is both the key checked against the exclude list and the
        // registration name, so renaming a filter class changes how it is excluded.
        String name = filter.getClass().getSimpleName();
        if (CustomizeConfigServiceHandler.getInstance().checkExcludeFilter(name)) {
            return;
        }
        // The registration bean is used here only as a helper: onStartup adds the filter to the
        // given context directly, and the bean itself is not a Spring bean.
        FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>(filter);
        registration.setName(name);
        registration.addUrlPatterns(ALL);
        registration.setInitParameters(initParameters);
        try {
            registration.onStartup(servletContext);
        } catch (ServletException e) {
            // Rethrown unchecked so register declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are added, so the interceptor applies to every handler.
        registry.addInterceptor(new SecurityInterceptorUtils());
    }

    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        ServerEndpointExporter exporter = new ServerEndpointExporter();
        // Only the two classes named here are registered through this call.
        exporter.setAnnotatedEndpointClasses(WebSocketMessageHandler.class, DlWebSocketHandler.class);
        return exporter;
    }
}
