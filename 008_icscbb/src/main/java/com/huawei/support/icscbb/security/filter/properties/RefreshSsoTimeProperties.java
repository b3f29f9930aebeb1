/*
 * Spring Boot properties bound from the "ics.filters.keepalive" prefix, holding a filter name, a
 * URL pattern and an order. The bean exists only when "ics.filters.keepalive.enable" is "true".
 */
package com.huawei.support.icscbb.security.filter.properties;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@ConditionalOnProperty(prefix = "ics.filters.keepalive", name = "enable", havingValue = "true")
@Configuration
@ConfigurationProperties(prefix = "ics.filters.keepalive")
@Setter
@Getter
public class RefreshSsoTimeProperties {
    /**
     * Defaults to false, but because the bean is created only when the property is "true", a bound
     * instance holds true.
     */
    private boolean enable = false;

    /**
     * Filter名称
     */
    private String name = "refreshSsoTimeFilter";

    /**
     * Filter匹配路由
     */
    private String urlPattern = "/*";

    /**
     * 执行顺序 (数字越小，越先执行)
     */
    private int order = 1;
}
