/*
 * Adapts the generic Validator entry point to JSON checks. inputValidate turns a null argument, or
 * one that is not a PublicData, into an error result. Otherwise it takes the JSON text and the
 * request parameter map out of the PublicData and passes both to the subclass's validate, together
 * with the rules, error key and error message. Subclasses implement only validate and never handle
 * the raw input object.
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
 * Json格式类型的校验器超类，<br>
 * 
 */
public abstract class AbstractJsonValidator implements Validator
{
    private static final Logger LOG = WSFValidatorLog.getLogger();
    
    public AbstractJsonValidator()
    {
        
    }
    
    /**
     * 
     * 接口方法的实现类，<br>
     * 
     * 
     * @param inputValidate
     * @param validateRuleMap
     * @param errorKey
     * @param errorMessage
     * @return
     */
    @Override
    public ValidatorResult inputValidate(Object inputValidate,
            HashMap<String, String> validateRuleMap, String errorKey,
            String errorMessage)
    {
        // A null input never reaches validate. ValidatorUtil.setErrorResult fills a fresh result
        // with the caller's key and message and the PARAM_VALUE_CANNOT_NULL code.
        if (null == inputValidate)
        {
            ValidatorResult result = new ValidatorResult();
            LOG.error("[WSF-ParamValidate] AbstractJsonValidator: Input validate parameter value is null, so the result is false.");
            ValidatorUtil.setErrorResult(result,
                    errorKey,
                    errorMessage,
                    "PARAM_VALUE_CANNOT_NULL");
            return result;
        }
        if (inputValidate instanceof PublicData)
        {
            PublicData pd = (PublicData) inputValidate;
            // The parameter map reaches validate through a parameter typed Object, so an
            // implementation must cast it before using it as a map.
            Map<String, String[]> paramMap = pd.getRequestData();
            return validate(pd.getJsonData(),
                    paramMap,
                    validateRuleMap,
                    errorKey,
                    errorMessage);
        }
        else
        {
            
            // Any input that is not a PublicData gets the PARAM_PATTERN_TYPE_ERROR code instead of
            // being validated.
            ValidatorResult result = new ValidatorResult();
            LOG.error("[WSF-ParamValidate] AbstractJsonValidator: Input validate parameter failed in downcasting.");
            ValidatorUtil.setErrorResult(result,
                    errorKey,
                    errorMessage,
                    "PARAM_PATTERN_TYPE_ERROR");
            return result;
        }
    }
    
    /**
     * 
     * 抽象方法，<br>
     * 
     * 
     * @param jsonData
     * @param requestData
     * @param validateRuleMap
     * @param errorKey
     * @param errorMessage
     * @return
     */
    public abstract ValidatorResult validate(String jsonData,
            Object requestData, HashMap<String, String> validateRuleMap,
            String errorKey, String errorMessage);
}
