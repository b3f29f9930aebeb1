/*
 * Stores the Spring ApplicationContext in a static field when Spring calls setApplicationContext
 * on the icsSpringContextUtil bean, so static code can look up beans by name or type. The lookups
 * only work after that callback; before it, the field is null.
 */
package com.huawei.support.icscbb.hwics.common.navi.util;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component(value = "icsSpringContextUtil")
public class SpringContextUtil implements ApplicationContextAware {
    private static ApplicationContext applicationContext; // Spring应用上下文环境

    /**
     * 实现ApplicationContextAware接口的回调方法，设置上下文环境
     *
     * @param applicationcontext
     */
    public void setApplicationContext(ApplicationContext applicationcontext) {
        SpringContextUtil.setContext(applicationcontext);
    }

    private static void setContext(ApplicationContext applicationcontext) {
        applicationContext = applicationcontext;
    }

    /**
     * 根据类型获取对应的多个bean
     *
     * @param <T>
     * @param baseType
     * @return
     */
    public static <T> Map<String, T> getBeansOfType(Class<T> baseType) {
        return applicationContext.getBeansOfType(baseType);

    }

    /**
     * 获取对象
     *
     * @param name
     * @return Object 一个以所给名字注册的bean的实例
     */
    public static <T> T getBean(String name) {

        try {
            if (applicationContext.containsBean(name)) {
                return (T) applicationContext.getBean(name);
            } else {
                return null;
            }
        } catch (BeansException e) {
            return null;
        }
    }


}
