// Stand-in for the web-server configuration service's Spring context holder: beans come from the context
// registered with setApplicationContext; without one, or without such a bean, getBean gives null.
package com.huawei.support.basicconfigservice.helper;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

public final class SysconfigSpringContextHelper {
    private static volatile ApplicationContext context;

    private SysconfigSpringContextHelper() {
    }

    public static void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        ApplicationContext current = context;
        if (current == null) {
            return null;
        }
        try {
            return current.getBean(clazz);
        } catch (BeansException e) {
            return null;
        }
    }
}
