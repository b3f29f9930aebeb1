/*
 * Shared machinery for concrete request validators: subclasses implement validatorParam and call
 * these helpers to check URL, form, JSON and XML parameter values against rules held in the cached
 * common configuration. A value passes through presence checks (isNeedCheck, isRequire) and an
 * optional array-size limit. It then reaches validators, which runs each configured or referenced
 * common validator through doValidate until one fails. Every outcome is written into a
 * caller-supplied resultMap keyed by parameter name, and a failure is stored there before the map
 * is handed to ValidateFailErrorUtil. The JSON-key and XML-node whitelist checks consume the maps
 * they are given, removing configured entries and reporting whatever remains.
 */
package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorBean;
import com.huawei.security.validator.bean.ValidatorEnum;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.AbstractJsonValidator;
import com.huawei.security.validator.outerinterface.AbstractRequestValidator;
import com.huawei.security.validator.outerinterface.AbstractUrlPathValidator;
import com.huawei.security.validator.outerinterface.AbstractXMLValidator;
import com.huawei.security.validator.outerinterface.Validator;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.InternalMessage;
import com.huawei.security.validator.util.JsonUtil;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PathUtil;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.util.ValidatorUtil;
import com.huawei.security.validator.util.XMLProcessUtil;
import com.huawei.security.validator.validators.ValidatorFactory;
import com.huawei.security.validator.web.XmlParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 消息校验处理抽象类
 *
 */
public abstract class AbstractProcessValidate {

    /**
     * 未指定参数编码时的默认编码
     */
    public static final String DEFAULT_CHARSET = "ISO-8859-1";

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Common configuration fetched from the FileCache singleton when an instance is created; the
     * empty-value, array-size, all-parameter, XML-entity and whitelist branches below all read it.
     */
    protected CommonConfigsBean configsBean = FileCache.getInstance().getCommonConfigsBean();

    /**
     * 参数校验
     *
     * @param parameter 公共信息
     * @throws ParamValueValidateFailException 参数校验不通过异常
     * @throws ParseRequestDataException       解析request数据异常类
     * @throws ValidateException               校验异常
     */
    public abstract void validatorParam(Parameter parameter)
            throws ParamValueValidateFailException, ParseRequestDataException, ValidateException;

    /**
     * 处理url参数和body中的x-www-form-urlencoded消息参数编码
     *
     * @param paramValue url消息参数或body中的x-www-form-urlencoded消息参数值集合
     * @param decode     url消息参数或x-www-form-urlencoded消息参数是否经过urlDecode
     * @param encode     url消息参数.或x-www-form-urlencoded消息参数编码
     * @return 处理后的参数值
     * @throws ValidateException 校验异常
     */
    protected List<String> decodeParamValue(List<String> paramValue, boolean decode, String encode)
            throws ValidateException {
        // A null list yields a new empty list rather than null, so callers can iterate it or take
        // its size without a check.
        if (paramValue == null) {
            return new ArrayList<>(0);
        }

        // Values are rewritten in place in the caller's list, and that same list is returned.
        try {
            // Still percent-encoded values are URL-decoded as UTF-8 first, again in place.
            if (decode) {
                setParamValue(paramValue);
            }

            // UTF-8 input needs no re-decoding, so the list is returned after the optional URL
            // decoding.
            if ("UTF-8".equalsIgnoreCase(encode)) {
                return paramValue;
            }

            // Other encodings are repaired by turning each string back into bytes with the
            // declared charset (ISO-8859-1 if none) and reading those bytes as UTF-8. For example,
            // UTF-8 bytes C3 A9 read as ISO-8859-1 appear as two characters, and this round trip
            // turns them back into the single character é.
            String charsets = encode == null ? DEFAULT_CHARSET : encode;
            for (int i = 0; i < paramValue.size(); i++) {
                // Entries that fail hasText are left as they are.
                if (EmptyUtils.hasText(paramValue.get(i))) {
                    paramValue.set(i,
                        new String(paramValue.get(i).getBytes(charsets), StandardCharsets.UTF_8));
                }
            }
            return paramValue;
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is cleaned before logging, and the failure is rethrown as
            // ValidateException with the original exception as cause.
            LOG.error("[WSF-ParamValidate] Could not decode params with encoding {}.", LogUtils.cleanLog(encode));
            throw new ValidateException("Could not decode params with encoding " + LogUtils.cleanLog(encode), e);
        }
    }

    /**
     * Replaces each entry that passes hasText with its URLDecoder result using UTF-8; URLDecoder
     * also turns plus signs into spaces.
     */
    private void setParamValue(List<String> paramValue) throws UnsupportedEncodingException {
        for (int i = 0; i < paramValue.size(); i++) {
            if (EmptyUtils.hasText(paramValue.get(i))) {
                paramValue.set(i, URLDecoder.decode(paramValue.get(i), "UTF-8"));
            }
        }
    }

    /**
     * 参数required判断param是否需要校验并校验
     *
     * @param isRequire  required属性
     * @param paramValue 参数值
     * @return 返回是否通过校验
     */
    protected boolean isRequire(boolean isRequire, String paramValue) {
        // Required parameters are always validated, even when the value is null or empty; the
        // validators then decide.
        if (isRequire) {
            return true;
        }

        // A non-required null value is skipped.
        if (paramValue == null) {
            LOG.info("[WSF-ParamValidate] The paramValue is null.");
            return false;
        }

        // A non-required empty string is skipped only when the allowEmptyValue switch is on; with
        // it off, an empty value falls through and is validated like any other.
        if (configsBean.isAllowEmptyValue() && paramValue.length() == 0) {
            LOG.info("[WSF-ParamValidate] The require is false and paramValue is empty.");
            return false;
        }

        return true;
    }

    /**
     * 参数为空且required为false，直接返回结果
     *
     * @param resultMap 校验结果
     * @param paramName 参数名
     */
    protected void emptyNotRequiredHandler(Map<String, ValidatorResult> resultMap, String paramName) {
        // Records a passing result for an optional parameter that has no value, so resultMap still
        // holds an entry for it.
        LOG.info("[WSF-ParamValidate] The required is false and parameter is null.");
        LOG.info("[WSF-ParamValidate] ParamName: {}, validate result: true.", LogUtils.cleanLog(paramName));
        resultMap.put(paramName, new ValidatorResult(true));
    }

    /**
     * 参数为空且required为true，直接返回结果
     *
     * @param paramName 参数名
     * @param error     错误信息
     * @param resultMap 校验结果
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     */
    protected void emptyRequiredHandler(String paramName, ErrorMessage error, Map<String, ValidatorResult> resultMap)
            throws ParamValueValidateFailException {
        LOG.error("[WSF-ParamValidate] The required is true and parameter is null.");
        LOG.error("[WSF-ParamValidate] ParamName: {}, validate result: false.", LogUtils.cleanLog(paramName));

        // The rule's error message is treated as a key and resolved through InternalMessage, and
        // the code is fixed to PARAM_VALUE_CANNOT_NULL. The passed ErrorMessage object itself is
        // modified before the whole map goes to the exception helper.
        ValidatorResult result = new ValidatorResult(false);
        error.setErrorMessage(InternalMessage.getMessage(error.getErrorMessage()));
        error.setErrorCode("PARAM_VALUE_CANNOT_NULL");
        result.addErrorMessageParams(error);
        resultMap.put(paramName, result);
        ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
    }

    /**
     * 含有Map参数值是否需要校验
     *
     * @param isRequire     required属性
     * @param paramName     参数名
     * @param paramValueMap 参数值的Map
     * @param error         错误信息
     * @param resultMap     校验结果
     * @return isNeedCheck 是否需要校验
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     */
    protected boolean isNeedCheck(boolean isRequire, String paramName, Map<String, List<String>> paramValueMap,
                                  ErrorMessage error, Map<String, ValidatorResult> resultMap)
            throws ParamValueValidateFailException {
        // For a null or empty map, an optional parameter is recorded as passed and false tells the
        // caller to skip it, while a required one goes to emptyRequiredHandler. A non-empty map
        // returns true.
        if (EmptyUtils.isEmpty(paramValueMap)) {
            if (!isRequire) {
                emptyNotRequiredHandler(resultMap, paramName);
                return false;
            }
            emptyRequiredHandler(paramName, error, resultMap);
        }
        return true;
    }

    /**
     * 含有参数值列表的参数是否需要校验
     *
     * @param isRequire      required属性
     * @param paramName      参数名
     * @param paramValueList 参数值列表
     * @param error          错误信息
     * @param resultMap      校验结果
     * @return isNeedCheck 是否需要校验
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     */
    protected boolean isNeedCheck(boolean isRequire, String paramName, Collection<String> paramValueList,
                                  ErrorMessage error, Map<String, ValidatorResult> resultMap)
            throws ParamValueValidateFailException {
        // Same decision as the map overload, applied to a value collection.
        if (EmptyUtils.isEmpty(paramValueList)) {
            if (!isRequire) {
                emptyNotRequiredHandler(resultMap, paramName);
                return false;
            }
            emptyRequiredHandler(paramName, error, resultMap);
        }
        return true;
    }

    /**
     * 组件参数列表在配置文件中的校验规则
     *
     * @param bean        层级参数配置
     * @param paramValue  当前待校验参数值
     * @param publicData  公共信息
     * @return ValidatorResult 返回校验器校验结果的状态和信息
     * @throws ValidateException validate异常类
     */
    protected ValidatorResult validators(BasicParamConfigBean bean,
        String paramValue, PublicData publicData) throws ValidateException {
        // Starts as a pass so an empty validator list yields success; the check at the top of the
        // loop stops at the first failing result.
        ValidatorResult result = new ValidatorResult(true);
        // One ErrorMessage is shared by all validators of this parameter. When the rule gives no
        // message, each validator's own errorMessage attribute is written into it just before that
        // validator runs, so a failure carries the message of the validator that failed.
        ErrorMessage error = new ErrorMessage(bean.getErrorKey(), bean.getErrorMessage());
        boolean isEmptyMessage = !EmptyUtils.hasLength(error.getErrorMessage());
        for (ValidatorBean validator : bean.getValidatorList()) {
            if (!result.isValidateResule()) {
                break;
            }

            //判断校验器是否为系统组件提供公共的校验器配置
            String refInfo = validator.getValidatorAttributeValue().get("ref");
            // A validator with no ref attribute is run directly; one with a ref names a list in
            // the common validators map, and that list is run instead.
            if (EmptyUtils.isEmpty(refInfo)) {
                if (isEmptyMessage) {
                    error.setErrorMessage(
                        validator.getValidatorAttributeValue().get("errorMessage"));
                }
                result = doValidate(validator, paramValue, error, publicData);
                continue;
            }

            // 校验器是公共校验器配置, 共通校验器配置
            LOG.debug("[WSF-ParamValidate] The validator is reference common config.");
            Map<String, List<ValidatorBean>> validatorMap = configsBean.getCommonValidatorsMap();
            // A ref that is absent from the common map, or maps to an empty list, fails the
            // parameter with REFER_COMMON_VALIDATOR_FAIL and ends the loop.
            if (EmptyUtils.isEmpty(validatorMap) || EmptyUtils.isEmpty(validatorMap.get(refInfo))) {
                LOG.error(
                    "[WSF-ParamValidate] The validator reference of common, but common config is not config.");
                result = ValidatorUtil.getValidateResult(error, "REFER_COMMON_VALIDATOR_FAIL");
                break;
            }

            // 获取共通校验器配置列表
            List<ValidatorBean> validatorList = validatorMap.get(refInfo);
            // Referenced validators run in list order and the first failure ends this inner loop;
            // the check at the top of the outer loop then ends that one too.
            for (ValidatorBean validatorObject : validatorList) {
                if (isEmptyMessage) {
                    error.setErrorMessage(
                        validatorObject.getValidatorAttributeValue().get("errorMessage"));
                }
                result = doValidate(validatorObject, paramValue, error, publicData);
                if (!result.isValidateResule()) {
                    break;
                }
            }
        }
        // Returns the last result produced: the first failure, or the result of the final
        // validator when all passed.
        return result;
    }

    /**
     * 未配置校验器时的异常处理
     *
     * @param resultMap 校验结果
     * @param paramName 参数名
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     */
    protected void handleNotConfigValidator(Map<String, ValidatorResult> resultMap, String paramName)
            throws ParamValueValidateFailException {
        // Reached when a parameter rule has no validators; the key, message and code all use the
        // same constant, and the map is passed on so the failure is reported.
        LOG.error("[WSF-ParamValidate] The parameter is not config validators.");
        ErrorMessage error = new ErrorMessage();
        error.setErrorKey("NOT_CONFIG_PARAMETER_VALIDATOR");
        error.setErrorMessage("NOT_CONFIG_PARAMETER_VALIDATOR");
        error.setErrorCode("NOT_CONFIG_PARAMETER_VALIDATOR");
        resultMap.put(paramName, ValidatorUtil.getValidateResult(error));

        LOG.error("[WSF-ParamValidate] ParamName:{}, validate result: false.", LogUtils.cleanLog(paramName));
        ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
    }

    /**
     * check配置的数组最大值
     *
     * @param resultMap        校验结果
     * @param paramListSize    参数值列表的长度
     * @param parameterObject  参数配置信息
     * @param paramName        参数名
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     */
    protected void checkMaxArraySize(Map<String, ValidatorResult> resultMap, int paramListSize,
        BasicParamConfigBean parameterObject, String paramName) throws ParamValueValidateFailException {
        // Only enforced when the global limitArraySize switch is on. For example, with
        // maxArraySize 5, six values fail with ARRAY_LARGER_THAN_MAX_SIZE while five pass.
        if (configsBean.isLimitArraySize() && paramListSize > parameterObject.getMaxArraySize()) {
            ErrorMessage error = new ErrorMessage();
            error.setErrorKey(parameterObject.getErrorKey());
            error.setErrorMessage(parameterObject.getErrorMessage());
            error.setErrorCode("ARRAY_LARGER_THAN_MAX_SIZE");
            ValidatorResult resultParam = ValidatorUtil.getValidateResult(error);
            resultMap.put(paramName, resultParam);
            LOG.error("[WSF-ParamValidate] The size of the value list is larger than the set config.");
            LOG.error("[WSF-ParamValidate] ParamName: {}, validate result: false.", LogUtils.cleanLog(paramName));
            ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
        }
    }

    /**
     * 校验json参数的数量
     *
     * @param jsonInfoMap jsonMap
     * @param validateObject url的校验规则
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     */
    protected void checkJsonParamNum(Map<String, List<String>> jsonInfoMap, ValidateRuleBean validateObject)
        throws ParamValueValidateFailException {
        // 判断是否开启校验json的全部参数功能，当前url规则没有配置则使用全局配置，当前url规则有配置则使用当前的url配置
        if (!isAllParamCheck(validateObject, configsBean.isJsonAllParamCheck())) {
            // The rule-level allParameterCheck setting wins over the global jsonAllParamCheck; see
            // isAllParamCheck.
            return;
        }

        LOG.info("[WSF-ParamValidate] Need validate json parameter number.");
        // 校验数量
        if (jsonInfoMap.isEmpty()) {
            // An empty request map has no keys left to reject.
            return;
        }

        // Whitelist for this URL; when the URL has none, the public JSON whitelist is used
        // instead.
        Set<String> jsonUrlSet = configsBean.getJsonParam(validateObject.getUrl());
        if (EmptyUtils.isEmpty(jsonUrlSet)) {
            // 获取公共的json标识的校验规则
            jsonUrlSet = configsBean.getPublicJsonParam();
        }

        // Each whitelisted key removes matching entries from jsonInfoMap. A leading bracket marks
        // an array key, and every bracket is stripped before matching, so "[items]" becomes
        // "items".
        for (String jsonKey : jsonUrlSet) {
            if (jsonKey.startsWith("[")) {
                jsonKey = jsonKey.replace("[", "");
                jsonKey = jsonKey.replace("]", "");
            }
            JsonUtil.removeContainKey(jsonInfoMap, jsonKey);
        }

        // 删除星号"*"
        JsonUtil.removeStarContainKey(jsonInfoMap, jsonUrlSet);

        // Whatever remains was sent but not configured; each leftover key is logged and passed to
        // throwParamConfigValidateFailException.
        if (!jsonInfoMap.isEmpty()) {
            // 有没有配置的参数，则抛出异常
            LOG.error("[WSF-ParamValidate] Config parameter is incomplete, validate fail.");
            for (String jsonName : jsonInfoMap.keySet()) {
                LOG.error("[WSF-ParamValidate] Not config jsonKey is {}.", LogUtils.cleanLog(jsonName));
                ValidateFailErrorUtil.throwParamConfigValidateFailException(jsonName);
            }
        }
    }

    /**
     * 校验xml参数
     *
     * @param noteList    xml参数校验规则列表
     * @param xmlNodeMap  xml校验节点的map
     * @param xmlParameter xml参数
     * @param resultMap   校验结果
     * @param publicData  公共信息
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     * @throws ValidateException               校验异常类
     * @throws ParseRequestDataException       解析xml参数异常
     */
    protected void xmlParamValidator(List<BasicParamConfigBean> noteList,
        Map<String, XMLParamNumberCheckBean> xmlNodeMap, XmlParameter xmlParameter, Map<String,
        ValidatorResult> resultMap, PublicData publicData)
        throws ParamValueValidateFailException, ValidateException, ParseRequestDataException {
        // The raw document is parsed once per call, and a parse that yields nothing leaves doc
        // null. The namespace map is read from the same raw document for XPath evaluation.
        Document doc = PathUtil.parse(xmlParameter.getDocument()).orElse(null);
        Map<String, String> nameSpaces = PathUtil.getNameSpaces(xmlParameter.getDocument());

        for (BasicParamConfigBean parameterObject : noteList) {
            boolean isRequire = parameterObject.isRequired();
            String paramName = parameterObject.getName();
            LOG.info("[WSF-ParamValidate] Parameter Name: {} begin validate.", paramName);
            List<ValidatorBean> validatorsList = parameterObject.getValidatorList();
            // A rule without validators is reported through handleNotConfigValidator before any
            // value lookup.
            if (EmptyUtils.isEmpty(validatorsList)) {
                handleNotConfigValidator(resultMap, paramName);
            }

            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());
            // Maps each concrete XPath matched by this rule's name to its values, and marks
            // matched nodes for the later node-count check.
            Map<String, List<String>> validateXpathInfoMap = getValidateXpathInfoMap(xmlNodeMap, doc, paramName,
                nameSpaces);

            // 当为isRequire=false, 且获取不到xpath, 认为不需要校验，直接返回true
            if (!isNeedCheck(isRequire, paramName, validateXpathInfoMap, error, resultMap)) {
                continue;
            }
            // 处理配置路径
            ValidatorResult result = getValidatorResult(resultMap, publicData, parameterObject, validateXpathInfoMap);
            // Failures leave through checkResult, so reaching here means every checked value
            // passed and the result is stored under the rule name.
            resultMap.put(paramName, result);
            LOG.info("[WSF-ParamValidate] ParamName: {}, validate result: true.", LogUtils.cleanLog(paramName));
        }
    }

    private ValidatorResult getValidatorResult(Map<String, ValidatorResult> resultMap, PublicData publicData,
        BasicParamConfigBean parameterObject, Map<String, List<String>> validateXpathInfoMap)
        throws ParamValueValidateFailException, ValidateException {
        // Starts from the no-argument ValidatorResult; if isRequire skips every value, that object
        // is returned unchanged.
        ValidatorResult result = new ValidatorResult();
        boolean isRequire = parameterObject.isRequired();
        String paramName = parameterObject.getName();
        for (Map.Entry<String, List<String>> entry : validateXpathInfoMap.entrySet()) {
            List<String> validateValueList = entry.getValue();
            // The array limit applies per matched XPath, not to the total across all matches.
            checkMaxArraySize(resultMap, validateValueList.size(), parameterObject, paramName);
            for (String paramValue : validateValueList) {
                if (!isRequire(isRequire, paramValue)) {
                    continue;
                }

                result = validators(parameterObject, paramValue, publicData);
                // On failure, checkResult stores the result and hands the map on; on success the
                // loop continues, so only the last value's result survives.
                checkResult(resultMap, paramName, result, paramValue);
            }
            LOG.info("[WSF-ParamValidate] Parameter xpath: {}, validate result: true.", entry.getKey());
        }
        return result;
    }

    private void checkResult(Map<String, ValidatorResult> resultMap, String paramName,
        ValidatorResult result, String paramValue) throws ParamValueValidateFailException {
        // Fills in the offending value when the validator did not set one, so the reported result
        // shows which value failed.
        if (!result.isValidateResule()) {
            if (result.getParamValue() == null) {
                result.setParamValue(paramValue);
            }
            resultMap.put(paramName, result);
            LOG.error("[WSF-ParamValidate] ParamName: {}, validate result: false.", LogUtils.cleanLog(paramName));
            ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
        }
    }

    /**
     * 校验参数（包含json/url/urlPath）
     *
     * @param paramName         参数名
     * @param parameterObject   层级参数配置
     * @param paramValueList    参数值列表
     * @param publicData        公共信息
     * @param resultMap         校验结果
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     * @throws ValidateException               校验异常类
     */
    protected void validateParam(
        String paramName, BasicParamConfigBean parameterObject, List<String> paramValueList,
        PublicData publicData, Map<String, ValidatorResult> resultMap)
        throws ParamValueValidateFailException, ValidateException {
        LOG.info("[WSF-ParamValidate] Parameter Name: {} begin validate.", paramName);
        List<ValidatorBean> validatorsList = parameterObject.getValidatorList();
        // Shared path for JSON, URL and URL-path parameters: check that validators are configured,
        // enforce the array limit, then validate each value in turn.
        if (EmptyUtils.isEmpty(validatorsList)) {
            handleNotConfigValidator(resultMap, paramName);
        }

        checkMaxArraySize(resultMap, paramValueList.size(), parameterObject, paramName);

        // Stays a pass when the list is empty or every value is skipped as optional and empty.
        ValidatorResult result = new ValidatorResult(true);

        for (String paramValue : paramValueList) {
            if (!isRequire(parameterObject.isRequired(),  paramValue)) {
                continue;
            }

            result = validators(parameterObject, paramValue, publicData);
            // The first failing value is recorded with its value and reported; later values are
            // not checked.
            if (!result.isValidateResule()) {
                if (result.getParamValue() == null) {
                    result.setParamValue(paramValue);
                }
                resultMap.put(paramName, result);
                LOG.error("[WSF-ParamValidate] ParamName:{}, validate result: false.",
                    LogUtils.cleanLog(paramName));
                ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
            }
        }

        // Stores the last value's result, which is a pass at this point.
        resultMap.put(paramName, result);
        LOG.info("[WSF-ParamValidate] ParamName: {}, validate result: true.", LogUtils.cleanLog(paramName));
    }

    /**
     * 对xml字符串头中是否含有entity进行校验
     *
     * @param entityList 校验类型配置
     * @param publicData 公共信息
     * @param isContainXmlEntity 是否含有xmlEntity
     * @param resultMap 对xml字符串头中是否含有entity进行校验的结果
     * @throws ValidateException 校验异常类
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     */
    protected void validateXmlEntity(List<BasicParamConfigBean> entityList, PublicData publicData,
        boolean isContainXmlEntity, Map<String, ValidatorResult> resultMap)
        throws ValidateException, ParamValueValidateFailException {
        // Entity checks run only when the request declared an entity and the global xmlEntity
        // setting is permit; any other setting skips this method.
        String permitSign = "permit";
        if (isContainXmlEntity && permitSign.equals(configsBean.getXmlEntity())) {
            LOG.info("[WSF-ParamValidate] Xml entity config is : {}, so need validate xml entity.", permitSign);
            // Permitting entities without any configured entity checks is itself a failure.
            if (EmptyUtils.isEmpty(entityList)) {
                LOG.error("[WSF-ParamValidate] Xml entity validate not config.");
                ErrorMessage error = new ErrorMessage();
                error.setErrorKey("DOCTYPE-ENTITY-VALIDATE");
                error.setErrorMessage("Xml entity validate not config.");
                error.setErrorCode("DOCTYPE_ENTITY_VALIDATE_ERROR");
                ValidatorResult result = ValidatorUtil.getValidateResult(error);
                resultMap.put("DOCTYPE-ENTITY-VALIDATE", result);
                ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
            }

            // There is no single parameter value for the DOCTYPE, so an empty string is passed.
            // User-defined JSON, request, XML and URL-path validators receive publicData instead
            // (see checkParam). Each result overwrites the same map key, and the first failure is
            // reported.
            for (BasicParamConfigBean bean : entityList) {
                ValidatorResult result = validators(bean, "", publicData);
                resultMap.put("DOCTYPE-ENTITY-VALIDATE", result);
                if (!result.isValidateResule()) {
                    ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
                }
            }
        }
    }

    /**
     *  检查URL或请求体是否进行全体参数校验，当前url的规则没有配置allParameterCheck
     *  属性，则采用共通配置
     *
     * @param bean 当前url的规则
     * @param globalParamCheck 共通配置 true校验  false 不校验
     * @return 是否进行全体校验
     */
    protected boolean isAllParamCheck(ValidateRuleBean bean, boolean globalParamCheck) {
        // Case-insensitive: "false" or "true" on the rule decides, while null or any other text
        // falls back to globalParamCheck.
        if ("false".equalsIgnoreCase(bean.getAllParameterCheck())) {
            return false;
        }

        if ("true".equalsIgnoreCase(bean.getAllParameterCheck())) {
            return true;
        }

        return globalParamCheck;
    }

    /**
     * 校验JSON类型参数
     *
     * @param jsonNoteList  json校验规则列表
     * @param resultMap     校验结果
     * @param jsonAllInfoMap json 数据的map
     * @param publicData    公共信息
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     * @throws ValidateException               校验异常类
     */
    protected void processJsonNodeList(List<BasicParamConfigBean> jsonNoteList, Map<String,
        ValidatorResult> resultMap, Map<String, List<String>> jsonAllInfoMap,
        PublicData publicData) throws ParamValueValidateFailException, ValidateException {
        // No JSON rules means nothing to validate, and jsonAllInfoMap stays untouched.
        if (jsonNoteList == null) {
            return;
        }

        for (BasicParamConfigBean parameterObject : jsonNoteList) {
            boolean isRequire = parameterObject.isRequired();
            String paramName = parameterObject.getName();
            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());

            // Bracketed names such as "[items]" are looked up as "items", matching how
            // checkJsonParamNum strips whitelist keys.
            if (paramName.startsWith("[")) {
                paramName = paramName.replace("[", "");
                paramName = paramName.replace("]", "");
            }

            // Expands the rule name into the concrete JSON keys it matches, each with its list of
            // values.
            Map<String, List<String>> jsonNodeMap = JsonUtil.getJsonValueList(jsonAllInfoMap, paramName);
            // 当为isRequire=false, 参数值为null,不需要校验，则返回true
            if (!isNeedCheck(isRequire, paramName, jsonNodeMap, error, resultMap)) {
                // Removes handled keys from the shared jsonAllInfoMap, so only keys no rule has
                // consumed remain in it.
                jsonAllInfoMap.remove(paramName);
                continue;
            }

            for (Map.Entry<String, List<String>> entry : jsonNodeMap.entrySet()) {
                String newParamName = entry.getKey();
                List<String> jsonValueList = entry.getValue();
                // The concrete key is removed before its values are checked, whether or not it is
                // then validated.
                jsonAllInfoMap.remove(newParamName);
                // Each matched key gets its own presence check and its own resultMap entry under
                // the concrete key name.
                if (!isNeedCheck(isRequire, newParamName, jsonValueList, error, resultMap)) {
                    continue;
                }

                validateParam(newParamName, parameterObject, jsonValueList, publicData, resultMap);
            }
        }
    }

    /**
     * 校验器抛错 异常处理
     *
     * @param resultMap 校验结果
     * @param ex 校验器抛错
     * @return 不正常返回，始终抛出参数校验不通过异常
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     */
    protected boolean validateExceptionProcess(Map<String, ValidatorResult> resultMap, ValidateException ex)
        throws ParamValueValidateFailException {
        // Turns a validator setup error into a parameter failure under
        // PARAMETER_VALIDATOR_SET_ERROR, carrying the exception message. The method always throws,
        // so its boolean return is never produced.
        ValidatorResult result = new ValidatorResult();
        String errorMessage = "PARAMETER_VALIDATOR_SET_ERROR";
        ErrorMessage error = new ErrorMessage(errorMessage, ex.getMessage());
        ValidatorUtil.setErrorResult(result, error, errorMessage);
        ParamValueValidateFailException validateFailException = new ParamValueValidateFailException();
        resultMap.put(errorMessage, result);
        validateFailException.setResultMap(resultMap);
        throw validateFailException;
    }

    private Map<String, List<String>> getValidateXpathInfoMap(Map<String, XMLParamNumberCheckBean> xmlNodeMap,
        Document doc, String paramName, Map<String, String> nameSpaces) throws ParseRequestDataException {
        Map<String, List<String>> validateXpathInfoMap = null;
        // A rule name that equals an XPath already collected from the request is used directly.
        XMLParamNumberCheckBean xmlParamBean = xmlNodeMap.get(paramName);

        if (xmlParamBean != null) {
            List<String> paramValueList = xmlParamBean.getValueList();
            validateXpathInfoMap = new HashMap<>(16);
            validateXpathInfoMap.put(paramName, paramValueList);
            // Sets this node's configured count to its request count, so checkXmlParamNumber finds
            // no surplus for it.
            xmlParamBean.setConfigParamValueNumbers(xmlParamBean.getRequestValueNumbers());
        } else {
            // Otherwise the name is evaluated as a pattern against the parsed document;
            // pattenXpathMap is passed in and then read by processNodeMap to mark the matched
            // nodes.
            Map<Node, String> pattenXpathMap = new HashMap<>(16);
            validateXpathInfoMap = XMLProcessUtil.getXMLParamInfo(doc, nameSpaces, paramName, pattenXpathMap);
            processNodeMap(validateXpathInfoMap, xmlNodeMap, paramName, pattenXpathMap);
        }
        return validateXpathInfoMap;
    }

    /**
     * 校验Xml的参数个数
     *
     * @param validateObject 校验规则
     * @param xmlNodeMap xml校验节点的map
     * @param xmlParameter xml参数
     * @param noteList xml参数校验规则列表
     * @throws ParamValueValidateFailException 参数校验不通过异常类
     * @throws ParseRequestDataException 解析xml参数异常类
     */
    protected void checkXmlParamNumber(ValidateRuleBean validateObject,
        Map<String, XMLParamNumberCheckBean> xmlNodeMap, XmlParameter xmlParameter,
        List<BasicParamConfigBean> noteList) throws ParamValueValidateFailException, ParseRequestDataException {
        LOG.info("[WSF-ParamValidate] Check exist not validate xml node.");
        // Uses the URL's XML whitelist, or the public one when the URL has none.
        Set<String> xpathUrlSet = configsBean.getXmlParamSet(validateObject.getUrl());
        if (EmptyUtils.isEmpty(xpathUrlSet)) {
            // 获取公共的xml参数校验规则
            xpathUrlSet = configsBean.getPublicXmlParam();
        }

        Document doc = PathUtil.parse(xmlParameter.getDocument()).orElse(null);
        Map<String, String> nameSpaces = PathUtil.getNameSpaces(xmlParameter.getDocument());

        // A whitelisted XPath that is not a literal request key is resolved as a pattern. Either
        // way the literal key is then removed, so it is not counted below.
        for (String xpath : xpathUrlSet) {
            if (!xmlNodeMap.containsKey(xpath)) {
                checkXpath(xpath, xmlNodeMap, doc, noteList, nameSpaces);
            }
            xmlNodeMap.remove(xpath);
        }

        // A remaining node fails when the request carries more values than configuration accounted
        // for; for example, three request values against two configured fail the request.
        for (Map.Entry<String, XMLParamNumberCheckBean> xmlNodeEntry : xmlNodeMap.entrySet()) {
            XMLParamNumberCheckBean bean = xmlNodeEntry.getValue();
            if (bean.getRequestValueNumbers() > bean.getConfigParamValueNumbers()) {
                LOG.error(
                    "[WSF-ParamValidate] Config parameter validate fail. xpath is : {}, "
                        + "config parameter numbers is : {}, request parameter numbers is : {}.",
                    LogUtils.cleanLog(xmlNodeEntry.getKey()),
                    bean.getConfigParamValueNumbers(),
                    bean.getRequestValueNumbers());
                ValidateFailErrorUtil.throwParamConfigValidateFailException(xmlNodeEntry.getKey());
            }
        }
    }

    private void checkXpath(String xpath, Map<String, XMLParamNumberCheckBean> xmlNodeMap, Document doc,
        List<BasicParamConfigBean> noteList, Map<String, String> nameSpaces) throws ParseRequestDataException {
        // Names already covered by a validation rule were handled in xmlParamValidator and are
        // skipped.
        for (BasicParamConfigBean whiteXpath : noteList) {
            if (xpath.equals(whiteXpath.getName())) {
                return;
            }
        }

        Map<Node, String> pattenXpathMap = new HashMap<>(16);
        // Resolves the whitelist pattern to the concrete XPaths it matches in the document.
        Map<String, List<String>> whiteXpathMap = XMLProcessUtil.getXMLParamInfo(doc, nameSpaces,
            xpath, pattenXpathMap);

        for (String whitePath : whiteXpathMap.keySet()) {
            XMLParamNumberCheckBean bean = xmlNodeMap.get(whitePath);
            // Matched paths the request did not produce have no bean and are ignored.
            if (bean == null) {
                continue;
            }

            checkXPathMap(pattenXpathMap, whitePath, bean);
        }
    }

    /**
     * Records each element or attribute node whose full XPath equals whitePath in the bean's
     * pattern map. The map is keyed by Node with empty values, so a node seen twice is recorded
     * once. Other node types, such as text, are logged as errors and ignored.
     */
    private void checkXPathMap(Map<Node, String> pattenXpathMap, String whitePath, XMLParamNumberCheckBean bean) {
        for (Node element : pattenXpathMap.keySet()) {
            if (element.getNodeType() == Node.ELEMENT_NODE) {
                if (PathUtil.getFullXPath(element).equals(whitePath)) {
                    bean.getConfigPatternXpathObjectMap().put(element, "");
                    continue;
                }
                LOG.debug("[WSF-ParamValidate] The node's xpath is not equal the current element.");
                continue;
            }

            if (element.getNodeType() == Node.ATTRIBUTE_NODE) {
                if (PathUtil.getFullXPath(element).equals(whitePath)) {
                    bean.getConfigPatternXpathObjectMap().put(element, "");
                    continue;
                }
                LOG.debug(
                    "[WSF-ParamValidate] The node's xpath is not equal the current attribute.");
                continue;
            }
            LOG.error("[WSF-ParamValidate] Type is error.");
        }
    }

    /**
     * Marks matched nodes for each concrete XPath. At the first XPath with no request bean it logs
     * and returns, leaving any later XPaths unmarked.
     */
    private void processNodeMap(Map<String, List<String>> validateXpathInfoMap,
        Map<String, XMLParamNumberCheckBean> xmlNodeMap, String paramName, Map<Node, String> pattenXpathMap) {
        for (String xPath : validateXpathInfoMap.keySet()) {
            XMLParamNumberCheckBean bean = xmlNodeMap.get(xPath);
            if (bean == null) {
                LOG.error(
                    "[WSF-ParamValidate] ParamName:{}, the xml node validate is not supported.",
                    LogUtils.cleanLog(paramName));
                return;
            }
            checkXmlNodeNumber(pattenXpathMap, xPath, bean);
        }
    }

    /**
     * Same matching as checkXPathMap, except that other node types are logged at debug level.
     */
    private void checkXmlNodeNumber(Map<Node, String> pattenXpathMap, String xPath,
        XMLParamNumberCheckBean bean) {
        for (Node element : pattenXpathMap.keySet()) {
            if (element.getNodeType() == Node.ELEMENT_NODE) {
                if (PathUtil.getFullXPath(element).equals(xPath)) {
                    bean.getConfigPatternXpathObjectMap().put(element, "");
                    continue;
                }
                LOG.debug("[WSF-ParamValidate] The node's xpath is not equal the current element.");
                continue;
            }

            if (element.getNodeType() == Node.ATTRIBUTE_NODE) {
                if (PathUtil.getFullXPath(element).equals(xPath)) {
                    bean.getConfigPatternXpathObjectMap().put(element, "");
                    continue;
                }
                LOG.debug("[WSF-ParamValidate] The node's xpath is not equal the current attribute.");
                continue;
            }
            LOG.debug("[WSF-ParamValidate] The node's xpath is not equal.");
        }
    }

    private ValidatorResult doValidate(
        ValidatorBean validator, String paramValue, ErrorMessage error, PublicData publicData) {
        // The name attribute chooses the validator, and the full attribute map is passed through
        // to it.
        HashMap<String, String> validatorAttribute = validator.getValidatorAttributeValue();
        String validatorName = validatorAttribute.get("name");
        // User-defined validators load the class named by checkClass; a null result or a
        // ValidateException becomes a failure whose code is the validator name.
        if (ValidatorEnum.USER_DEFINED_VALIDATOR.name().equals(validatorName)) {
            String checkClass = validatorAttribute.get("checkClass");
            try {
                ValidatorResult validatorResult = checkParam(
                        checkClass, paramValue, validatorAttribute, error, publicData);
                if (validatorResult != null) {
                    return validatorResult;
                }
                LOG.error(
                    "[WSF-ParamValidate] The validated result from the {} validator class is null.",
                    LogUtils.cleanLog(checkClass));
                return ValidatorUtil.getValidateResult(error, validatorName);
            } catch (ValidateException e) {
                LOG.error(
                    "[WSF-ParamValidate] {} validator class load fail, {}",
                    LogUtils.cleanLog(checkClass),
                    e.getMessage());
                return ValidatorUtil.getValidateResult(error, validatorName);
            }
        }

        // Built-in names map to a class name through ValidatorEnum; an empty class name fails with
        // CANNOT_FIND_VALIDATOR_NAME.
        String validatorClassName = ValidatorEnum.getEnumFromString(validatorName).getClassName();
        if (EmptyUtils.isEmpty(validatorClassName)) {
            LOG.error(
                "[WSF-ParamValidate] Validator name config error, config validator name is {}.",
                LogUtils.cleanLog(validatorName));
            return ValidatorUtil.getValidateResult(error, "CANNOT_FIND_VALIDATOR_NAME");
        }

        try {
            // The factory supplies the instance, which receives the value, all attributes and the
            // shared error key and message.
            Validator validatorInst = ValidatorFactory.getValidator(validatorClassName);
            ValidatorResult validatorResult = validatorInst.inputValidate(
                    paramValue, validatorAttribute, error.getErrorKey(), error.getErrorMessage());
            // A null result is treated as a failure, as is any ValidateException from loading or
            // running the validator.
            if (validatorResult != null) {
                return validatorResult;
            }
            LOG.error(
                "[WSF-ParamValidate] The validated result from the {} validator class is null.",
                validatorClassName);
            return ValidatorUtil.getValidateResult(error, validatorName);
        } catch (ValidateException e) {
            LOG.error("[WSF-ParamValidate] {} validator class load fail, {}", validatorClassName, e.getMessage());
            return ValidatorUtil.getValidateResult(error, validatorName);
        }
    }

    private ValidatorResult checkParam(String checkClass, String paramValue,
        HashMap<String, String> validateRuleMap, ErrorMessage error, PublicData publicData)
        throws ValidateException {
        // A checkClass that fails hasText raises ValidateException, which doValidate turns into a
        // failure.
        if (!EmptyUtils.hasText(checkClass)) {
            throw new ValidateException("The name of defined validator for validating is empty.");
        }
        Validator definedValidator = ValidatorFactory.getValidator(checkClass);
        // Validators of the JSON, request, XML or URL-path kinds get the whole PublicData instead
        // of a single value; all others get the value string.
        if (definedValidator instanceof AbstractJsonValidator
            || definedValidator instanceof AbstractRequestValidator
            || definedValidator instanceof AbstractXMLValidator
            || definedValidator instanceof AbstractUrlPathValidator) {
            return definedValidator.inputValidate(
                    publicData, validateRuleMap, error.getErrorKey(), error.getErrorMessage());
        } else {
            return definedValidator.inputValidate(
                    paramValue, validateRuleMap, error.getErrorKey(), error.getErrorMessage());
        }
    }
}
