/*
 * Looks up beans by name in the web application context currently registered with Spring's
 * ContextLoader, and returns null when no context is current.
 */
package com.huawei.support.icscbb.util.bean;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

public class JavaBeanUtils {
    private JavaBeanUtils() {

    }

    /**
     * Returns the bean only when it is a String, and null for a bean of any other type. An
     * undefined name makes Spring's getBean throw rather than return null.
     */
    public static String getJavaBeanValue(String key) {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        String strValue = null;
        if (wac == null) {
            return strValue;
        }

        Object objValue = wac.getBean(key);
        if (objValue instanceof String) {
            strValue = (String) objValue;
        }
        return strValue;
    }

    public static Object getJavaBean(String beanId) {
        WebApplicationContext wac = ContextLoader.getCurrentWebApplicationContext();
        if (wac == null) {
            return null;
        }
        return wac.getBean(beanId);
    }
}
