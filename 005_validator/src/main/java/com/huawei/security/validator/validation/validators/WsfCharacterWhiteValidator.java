package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.validation.annotation.WsfCharWhite;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;

/**
 * Description: character whitelist validator <br>
 *
 */
public class WsfCharacterWhiteValidator implements ConstraintValidator<WsfCharWhite, Object> {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private boolean required = true;

    private String path;

    /**
     * Set when the rule file cannot be read and cleared before each read, so it reflects only the
     * most recent read.
     */
    private boolean isReadFailed;

    @Override
    public void initialize(WsfCharWhite wsfCharWhite) {
        path = wsfCharWhite.path();
        required = wsfCharWhite.required();
        isReadFailed = false;
    }

    @Override
    public boolean isValid(Object inputValue, ConstraintValidatorContext constraintValidatorContext) {
        // if property is optional and input value is null return true. please set @nullable in input parameter
        if (inputValue == null && !required) {
            return true;
        }

        // if input value is null or configuration file path is empty
        if (inputValue == null || EmptyUtils.isEmpty(path)) {
            return false;
        }

        boolean validateResult = true;
        // The rule file is read again on every call.
        isReadFailed = false;
        List<String> validatorRules = loadProperties(path);
        if (isReadFailed) {
            return false;
        }
        try {
            // The value passes as soon as any rule matches. Rules are tried in Properties value
            // order, which need not follow their order in the file.
            for (final String validateRule : validatorRules) {
                validateResult = RegExpExecutor.validate(validateRule, true, inputValue, false);
                if (validateResult) {
                    return true;
                }
            }
            // With no rules at all, for example an empty file, validateResult is still true and
            // the value passes. Otherwise no rule matched and the result is false.
            return validateResult;
        } catch (final PatternSyntaxException ex) {
            LOG.error("[WSF-ParamValidate] The regexp for WsfCharacterWhiteValidator is wrong. wrong message: {}.",
                LogUtils.cleanLog(ex.getMessage()));
            return false;
        }
    }

    /**
     * load config file <br>
     *
     * @param path: Path to the config file
     * @return validator rule from the config file
     */
    private List<String> loadProperties(String path) {
        List<String> validatorRule;
        LOG.debug("[WSF-Validation] Config path is {}.", LogUtils.cleanLog(path));
        try (InputStream input = Resources.getResourceAsStream(path)) {
            Properties properties = new Properties();
            properties.load(input);
            validatorRule = new ArrayList<>(properties.size());
            // Keys are ignored; only String values are used as patterns.
            for (final Object value : properties.values()) {
                if (value instanceof String) {
                    validatorRule.add((String) value);
                }
            }
            return validatorRule;
        } catch (final IOException io) {
            LOG.error("[WSF-Validation] Cannot Load properties file for character white validator: IOException.");
            isReadFailed = true;
            return new ArrayList<>(0);
        }
    }
}
