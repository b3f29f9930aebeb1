/*
 * Decides per call whether a controller may answer: checkAccess compares the configured product
 * key with the GranulationTag values on the intercepted object's class, returning only on a match
 * and otherwise throwing IllegalAccessException.
 */
package com.huawei.support.icslite.aop;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.config.common.constant.CustomizeConfigKeyConstants;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;

import java.util.Arrays;

import org.aspectj.lang.JoinPoint;

/**
 * 实现按产品定向发布的aop切面类
 *
 */
public class ControllerAspect {

    /**
     * 检查拦截的请求类是否可以响应该请求，如果不可响应，则抛出IllegalAccessException异常
     *
     * @param joinpoint
     * @throws IllegalAccessException
     */
    public void checkAccess(JoinPoint joinpoint) throws IllegalAccessException {
        // 从配置文件获取产品定向的关键字，并获取定向标签annotation
        String granulationName = StringUtils
                .defaultIfBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName(),
                    CustomizeConfigKeyConstants.GRANULATION_DEFAULT_NAME);
        // GranulationTag is not @Inherited, so only a tag on the target's own class counts.
        GranulationTag granulationTag = joinpoint.getTarget().getClass().getAnnotation(GranulationTag.class);
        if (granulationTag == null) {
            throw new IllegalAccessException("Controller is not accessible!");
        }
        // Arrays.binarySearch below needs these values sorted ascending: for {a, b} and key b it
        // gives 1 and returns; key c gives -3 and throws.
        String[] values = granulationTag.value();

        // 比较标签annotation的key列表是否包含上面获取的产品定向关键字
        int index = Arrays.binarySearch(values, granulationName);

        // 如果key列表包含上面获取的关键字，则执行controller的方法
        if (index >= 0) {
            return;
        }

        // 如果key列表不包含上面获取的关键字，则抛出异常
        throw new IllegalAccessException("Controller is not accessible!");
    }

}
