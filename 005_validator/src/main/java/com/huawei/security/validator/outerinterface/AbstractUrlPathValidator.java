/*
 * Adapts the generic Validator entry point to checks on values taken from the URL path.
 * inputValidate returns an error result for a null input or one that is not a PublicData.
 * Otherwise it reads the path-variable map from the PublicData's URL path parameter and the
 * request parameter map. It hands both to the subclass's validate with the rules, error key and
 * message, so subclasses work on a Map<String, String> of path values.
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
 * 地址校验器超类，<br>
 * 
 */
public abstract class AbstractUrlPathValidator implements Validator
{
    private static final Logger LOG = WSFValidatorLog.getLogger();
    
    public AbstractUrlPathValidator()
    {
        
    }
    
    /**
     * 
     * 接口方法实现类，<br>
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
        // A null input produces the PARAM_VALUE_CANNOT_NULL error and never calls validate.
        if (null == inputValidate)
        {
            LOG.error("[WSF-ParamValidate] AbstractUrlPathValidator:Input validate parameter value is null, so the result is false.");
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
            Map<String, String[]> paramMap = pd.getRequestData();
            // The PublicData must carry a URL path parameter object at this point, because its
            // path map is read directly. The request parameters follow as an untyped Object.
            return validate(pd.getUrlPathParameter().getUrlPathMap(),
                    paramMap,
                    validateRuleMap,
                    errorKey,
                    errorMessage);
        }
        else
        {
            // Any other input type yields the PARAM_PATTERN_TYPE_ERROR code via ValidatorUtil.
            ValidatorResult result = new ValidatorResult();
            LOG.error("[WSF-ParamValidate] AbstractUrlPathValidator: Input validate parameter failed in downcasting.");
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
     * @param pathMap
     * @param requestData
     * @param validateRuleMap
     * @param errorKey
     * @param errorMessage
     * @return
     */
    public abstract ValidatorResult validate(Map<String, String> pathMap,
            Object requestData, HashMap<String, String> validateRuleMap,
            String errorKey, String errorMessage);
}
