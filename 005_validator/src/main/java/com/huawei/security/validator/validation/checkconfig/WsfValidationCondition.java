/*
 * Spring Condition that enables the annotated configuration only when wsf.validation.switch in
 * wsf-validation.properties is true, ignoring case; a missing key counts as true.
 */
package com.huawei.security.validator.validation.checkconfig;

import com.huawei.security.validator.util.Resources;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 校验配置status处理类
 **/
public class WsfValidationCondition implements Condition {
    private static final Logger LOGGER = LoggerFactory.getLogger(WsfValidationCondition.class);

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        String checkSwitch;
        try {
            checkSwitch = Resources.getPropertyByKey("wsf-validation.properties",
                "wsf.validation.switch", "true");
        } catch (IOException ex) {
            // An unreadable file disables the check rather than failing startup.
            checkSwitch = "false";
            LOGGER.warn("[WSF_Validation] Failed to read the configuration file : {},{} uses the default value : {}.",
                    "wsf-validation.properties",
                    "wsf.validation.switch", "false");
        }
        // Any value other than true, such as yes or 1, disables the check.
        if (!"true".equalsIgnoreCase(checkSwitch)) {
            LOGGER.warn("[WSF_Validation] The value of wsf.validation.switch is false. Skip the configuration check.");
            return false;
        }
        return true;
    }
}
