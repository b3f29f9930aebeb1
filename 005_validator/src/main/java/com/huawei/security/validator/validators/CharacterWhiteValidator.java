/*
 * Accepts a value that matches at least one allow pattern read from a properties file; the file
 * path comes from the rule map's "path" entry. inputValidate checks the input and configuration,
 * loads every String property value through loadProperties, then tries the patterns one by one.
 * loadProperties can also mark the same result failed when the file cannot be read. A pattern
 * syntax error yields a separate result from ValidatorUtil.getResult.
 */
package com.huawei.security.validator.validators;

import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.RegExpExecutor;
import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.util.ValidatorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;

/**
 * @description 基于properties文件中正则规则的字符白名单校验器
 *
 */
public class CharacterWhiteValidator implements Validator {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * inputValidate 输入的入参
     * errorKey用来记录错误的key值
     * errorMessage用来记录错误的message
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate, HashMap<String, String> validateRuleMap, String errorKey, String errorMessage) {
        ValidatorResult result = new ValidatorResult(true);
        String errorCode = ValidatorEnum.CHARACTER_WHITE_VALIDATOR.name();
        if (inputValidate == null) {
            LOG.error("[WSF-ParamValidate] Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        if (validateRuleMap == null || validateRuleMap.get("path") == null) {
            LOG.error("[WSF-ParamValidate] CharacterWhiteValidator:attribute path config error, so the result is false.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
            return result;
        }
        String propertiesFilePath = validateRuleMap.get("path");

        // The file is read again on every call; nothing is kept between validations.
        List<String> validatorRule = loadProperties(propertiesFilePath, result, errorKey, errorMessage);
        // Starting at true means an empty pattern list, for example after a read failure, leaves
        // validateResult true. In that case the only failure mark comes from loadProperties.
        boolean validateResult = true;
        try {
            for (String validatorRegExp : validatorRule) {
                validateResult = RegExpExecutor.validate(validatorRegExp, true, inputValidate, false);
                // The loop stops at the first matching pattern. If patterns A and B are loaded and
                // only B matches, A sets false and B then sets true and ends the loop, so the
                // final value is true only when some pattern matched.
                if (validateResult) {
                    break;
                }
            }
        } catch (PatternSyntaxException ex) {
            LOG.error("[WSF-ParamValidate] The regexp for CharacterWhiteValidator is wrong. wrong message: {}.",
                    LogUtils.cleanLog(ex.getMessage()));
            return ValidatorUtil.getResult(errorKey, errorMessage, errorCode, false);
        }
        if (!validateResult) {
            LOG.error("[WSF-ParamValidate] CHARACTER_WHITE_VALIDATOR validate fail.");
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage, errorCode);
        }
        return result;
    }

    private List<String> loadProperties(String filePath, ValidatorResult result, String errorKey, String errorMessage) {
        LOG.debug("[WSF-ParamValidate] Config path is {}.", LogUtils.cleanLog(filePath));

        // try-with-resources closes the stream even when Properties.load throws.
        try (InputStream in = Resources.getResourceAsStream(filePath)) {
            Properties properties = new Properties();
            properties.load(in);
            // 分配与properties大小相当的空间，提升性能
            List<String> validatorRule = new ArrayList<>(properties.size());
            Collection<Object> values = properties.values();
            for (Object value : values) {
                // Only String values are kept. values() follows the Properties table order rather
                // than line order in the file, which changes only which pattern is tried first.
                if (value instanceof String) {
                    validatorRule.add((String) value);
                }
            }
            return validatorRule;
        } catch (IOException e) {
            LOG.error("[WSF-ParamValidate] Cannot Load properties file for character white validator: IOException.");
            // Marks the caller's result failed, so an unreadable file fails validation even though
            // the returned empty list leaves validateResult true.
            ValidatorUtil.setErrorResult(result, errorKey, errorMessage,
                    ValidatorEnum.CHARACTER_WHITE_VALIDATOR.name());
            return new ArrayList<>(0);
        }
    }
}
