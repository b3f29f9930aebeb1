/*
 * Registers RefreshSsoTimeFilter only when SsoContext and AuthHandler are on the classpath and
 * ics.filters.keepalive.enable is "true"; its name, order and URL pattern come from
 * RefreshSsoTimeProperties.
 */
package com.huawei.support.icscbb.security.config;

import com.huawei.his.idaas.sso.SsoContext;
import com.huawei.his.idaas.sso.authentication.AuthHandler;
import com.huawei.support.icscbb.security.filter.RefreshSsoTimeFilter;
import com.huawei.support.icscbb.security.filter.properties.RefreshSsoTimeProperties;

import java.util.Collections;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * RefreshSsoTimeFilter配置
 * RefreshSsoTimeFilter configuration
 */
@ConditionalOnClass({SsoContext.class, AuthHandler.class})
@ConditionalOnProperty(prefix = "ics.filters.keepalive", name = "enable", havingValue = "true")
@Configuration
public class RefreshSsoTimeFilterConfig {
    // Spring supplies the properties bean as this method's argument.
    @Bean
    public FilterRegistrationBean<RefreshSsoTimeFilter> getRefreshSsoTimeFilter(
        RefreshSsoTimeProperties refreshSsoTimeProperties) {
        FilterRegistrationBean<RefreshSsoTimeFilter> filterRegistrationBean = new FilterRegistrationBean<>();
        // Created with new, so the filter is not a Spring bean and receives no injection.
        filterRegistrationBean.setFilter(new RefreshSsoTimeFilter());
        filterRegistrationBean.setName(refreshSsoTimeProperties.getName());
        // Lower order values place this filter earlier in the chain.
        filterRegistrationBean.setOrder(refreshSsoTimeProperties.getOrder());
        // Exactly one URL pattern is mapped, replacing the container's default mapping.
        filterRegistrationBean.setUrlPatterns(Collections.singleton(refreshSsoTimeProperties.getUrlPattern()));
        return filterRegistrationBean;
    }
}
