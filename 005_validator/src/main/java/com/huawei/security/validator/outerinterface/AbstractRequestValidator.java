/*
 * Adapts the generic Validator entry point to checks on plain request parameters. A null input, or
 * one that is not a PublicData, yields an error result built by ValidatorUtil. A valid input has
 * its parameter map extracted and passed to the subclass's abstract validate together with the
 * rules, error key and message. Subclasses receive an already typed Map<String, String[]>, not the
 * wrapper object.
 */
package com.huawei.security.validator.outerinterface;

import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidatorUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 
 * 请求参数校验器的超类，<br>
 * 
 */
public abstract class AbstractRequestValidator implements Validator
{
    private static final Logger LOG = WSFValidatorLog.getLogger();
    
    public AbstractRequestValidator()
    {
    
    }
    
    /**
     * 
     * 接口方法的实现类，<br>
     * 
     * @param inputValidate 请求参数
     * @param validateRuleMap 校验规则
     * @param errorKey 异常key
     * @param errorMessage 异常消息
     * @return
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate,
            HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage)
    {
        // A null input skips validate entirely and produces the PARAM_VALUE_CANNOT_NULL error with
        // the supplied key and message.
        if (null == inputValidate)
        {
            LOG.error("[WSF-ParamValidate] AbstractRequestValidator:Input validate parameter value is null, so the result is false.");
            ValidatorResult result = new ValidatorResult();
            ValidatorUtil.setErrorResult(result,
                    errorKey,
                    errorMessage,
                    "PARAM_VALUE_CANNOT_NULL");
            return result;
        }
        if (inputValidate instanceof PublicData)
        {
            PublicData pd = (PublicData) inputValidate;
            // Only the typed parameter map is forwarded here. The JSON, XML and URL path variants
            // instead pass a body or path map first and the parameters as Object.
            return validate(pd.getRequestData(),
                    validateRuleMap,
                    errorKey,
                    errorMessage);
        }
        else
        {
            // A wrong input type gets the PARAM_PATTERN_TYPE_ERROR code rather than an exception.
            ValidatorResult result = new ValidatorResult();
            LOG.error("[WSF-ParamValidate] AbstractRequestValidator: Input validate parameter failed in downcasting.");
            ValidatorUtil.setErrorResult(result,
                    errorKey,
                    errorMessage,
                    "PARAM_PATTERN_TYPE_ERROR");
            return result;
        }
    }
    
    /**
     * 
     * 校验参数的抽象方法，<br>
     * 
     * @param paramMap 请求参数集合
     * @param validateRuleMap 校验规则集合
     * @param errorKey 异常处理的key
     * @param errorMessage 异常消息
     * @return
     */
    public abstract ValidatorResult validate(Map<String, String[]> paramMap,
            HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage);
}
