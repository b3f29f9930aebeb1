/*
 * Adapts the generic Validator entry point to XML checks. A null input, or one that is not a
 * PublicData, becomes an error result. Otherwise the XML text and the request parameter map are
 * taken from the PublicData and passed, with the rules, error key and message, to the subclass's
 * abstract validate.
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
 * XML格式的检验器超类，<br>
 * 
 */
public abstract class AbstractXMLValidator implements Validator 
{
	private static final Logger LOG = WSFValidatorLog.getLogger();
	
	public AbstractXMLValidator() 
	{

	}
	
	/**
	 * 
	 * 接口方法实现，<br> 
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
			HashMap<String, String> validateRuleMap,String errorKey,String errorMessage) 
	{
		// A null input is answered with the PARAM_VALUE_CANNOT_NULL error without calling
		// validate.
		if(null == inputValidate)
		{
		    LOG.error("[WSF-ParamValidate] AbstractXMLValidator:Input validate parameter value is null, so the result is false.");
			ValidatorResult result = new ValidatorResult();
			ValidatorUtil.setErrorResult(result, errorKey, errorMessage, "PARAM_VALUE_CANNOT_NULL");
			return result;
		}
		if (inputValidate instanceof PublicData)
		{
			PublicData pd = (PublicData)inputValidate;
			// The parameter map is handed on as Object, so an implementation must cast it to use
			// it as a map.
			Map<String, String[]> paramMap = pd.getRequestData();
			return validate(pd.getXmlData(),
					paramMap, validateRuleMap,errorKey,errorMessage);
		} 
		else 
		{
			// Inputs of any other type get the PARAM_PATTERN_TYPE_ERROR code.
			ValidatorResult result = new ValidatorResult();
			LOG.error("[WSF-ParamValidate] AbstractXMLValidator: Input validate parameter failed in downcasting.");
			ValidatorUtil.setErrorResult(result, errorKey, errorMessage, "PARAM_PATTERN_TYPE_ERROR");
            return result;
		}
		
	}
	
	/**
	 * 
	 * 抽象方法，<br> 
	 * 
	 *
	 * @param xmlData
	 * @param requestData
	 * @param validateRuleMap
	 * @param errorKey
	 * @param errorMessage
	 * @return
	 */
	public abstract ValidatorResult validate(String xmlData,
			Object requestData, HashMap<String, String> validateRuleMap,
			String errorKey,String errorMessage);


}
