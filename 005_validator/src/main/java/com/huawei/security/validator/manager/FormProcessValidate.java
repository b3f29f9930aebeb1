/*
 * Validates the parameters of a form or query request against a whitelisted rule set, using
 * inherited helpers for single-value checks. validatorParam reads the request's name-to-values map
 * and walks the named rules for the current parameter set. Plain values go to validateParam, and
 * values marked json or xml are parsed so their child nodes can be checked. Each name that is
 * handled is removed from the map. Wildcard rules then remove the names their regex matches, and
 * when full checking is on, checkRequestParamNum treats any name still left as unconfigured.
 * Results build up in one resultMap, and publicData carries the decode pattern and the current
 * JSON or XML text between the helpers.
 */
package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.bean.XMLParamNumberCheckBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.InternalMessage;
import com.huawei.security.validator.util.JsonParseFactory;
import com.huawei.security.validator.util.JsonParseInterface;
import com.huawei.security.validator.util.JsonUtil;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.OrgJsonProcess;
import com.huawei.security.validator.util.PathUtil;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.util.ValidatorUtil;
import com.huawei.security.validator.util.XMLProcessUtil;
import com.huawei.security.validator.web.HttpParameter;
import com.huawei.security.validator.web.XmlParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.slf4j.Logger;

public class FormProcessValidate extends AbstractProcessValidate {
    /**
     * Read from FileCache when the object is built; here it only decides whether duplicate JSON
     * keys are rejected.
     */
    private final CommonConfigsBean commonConfigBean = FileCache.getInstance()
            .getCommonConfigsBean();

    /**
     * Initial capacity of the per-request result map.
     */
    private static final int RESULT_MAP_SIZE = 4;

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * When this is null, validatorParam returns without checking anything.
     */
    private ValidateRuleBean validateObject = null;

    /**
     * State shared between the helpers: the decode pattern set in validatorParam, and the JSON or
     * XML text currently being checked.
     */
    private PublicData publicData = null;

    public FormProcessValidate(ValidateRuleBean validateRuleBean,
            PublicData publicData) {
        this.validateObject = validateRuleBean;
        this.publicData = publicData;
    }

    @Override
    public void validatorParam(Parameter paramObject)
            throws ParamValueValidateFailException, ParseRequestDataException,
            ValidateException {
        if (validateObject == null) {
            LOG.info("[WSF-ParamValidate] Don't need validate parameter.");
            return;
        }

        // Only HttpParameter input is supported; any other type ends in a ValidateException.
        if (paramObject instanceof HttpParameter) {
            // All parameters of request
            final Map<String, List<String>> requestParamValueMap = ((HttpParameter) paramObject)
                    .getAllParamList();
            final Map<String, ValidatorResult> resultMap = new HashMap<>(
                    RESULT_MAP_SIZE);
            /* Traverse all parameters based on the whitelist configuration */
            try {
                List<BasicParamConfigBean> formNoteList = validateObject
                        .getParamList(publicData.getRequestParamSetName());
                // Set before the loop because processFormNode reads the decode pattern back from
                // publicData.
                publicData.setDecodePattern(paramObject.getPattern());
                // A null list means there are no named rules; the wildcard and count checks below
                // still run.
                if (formNoteList != null) {
                    for (BasicParamConfigBean basicParamConfigBean : formNoteList) {
                        processFormNode(requestParamValueMap, resultMap,
                                basicParamConfigBean);
                    }
                }
            } catch (ValidateException ex) {
                // The results gathered so far are passed to the inherited
                // validateExceptionProcess. The wildcard and count checks run afterwards only if
                // that call returns normally.
                validateExceptionProcess(resultMap, ex);
            }
            
            // Action for wildcard
            List<BasicParamConfigBean> noteList = validateObject.getWildCardParamList(publicData.getRequestParamSetName());
            // Wildcard rules run after the named rules, so a name already handled and removed by
            // processFormNode is not matched again.
            if (!EmptyUtils.isEmpty(noteList)) {
                LOG.info("[WSF-ParamValidate] Need to validate wildcard parameter.");
                validateWildcardParameter(requestParamValueMap, resultMap, paramObject.getPattern(), noteList);
            }
           
            // Validate parameters count
            if (isAllParamCheck(validateObject,
                    configsBean.isFormAllParamCheck())) {
                checkRequestParamNum(requestParamValueMap.keySet());
            }
        } else {
            throw new ValidateException(
                    "The parameter type is not as expected.");
        }
    }

    /**
     * Each rule's name is a regex matched against whole request parameter names with matches().
     * For example, "item\\d+" matches "item1" and "item22" but not "xitem1". Each matched entry is
     * validated and then removed through the iterator, so the map can shrink safely during the
     * loop.
     */
    private void validateWildcardParameter(Map<String, List<String>> requestParamValueMap,
        Map<String, ValidatorResult> resultMap, String pattern, List<BasicParamConfigBean> noteList)
            throws ValidateException, ParamValueValidateFailException {
        for (BasicParamConfigBean wildcardParam : noteList) {
            ParameterConfigBean parameterObject = null;
            if (wildcardParam instanceof ParameterConfigBean) {
                parameterObject = (ParameterConfigBean) wildcardParam;
                String wildcardParamName = parameterObject.getName();
                boolean isRequired = parameterObject.isRequired();
                ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(),
                    parameterObject.getErrorMessage());
                // This overload gets the wildcard pattern itself and the whole request map rather
                // than one value list; when it returns false the rule is skipped.
                if (!isNeedCheck(isRequired,
                        wildcardParamName, requestParamValueMap, error, resultMap)) {
                    continue;
                }

                boolean isMatching = false;
                Pattern paramNamePattern = Pattern.compile(wildcardParamName);
                // Deal with empty parameters and don't exist in the request parameters
                Iterator<Map.Entry<String, List<String>>> iterator = requestParamValueMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<String>> requestParamEntry = iterator.next();
                    String requestParamName = requestParamEntry.getKey();
                    List<String> requestParams = requestParamEntry.getValue();
                    if (!paramNamePattern.matcher(requestParamName).matches()) {
                        continue;
                    }
                    isMatching = true;

                    // Any decode setting other than "true" (in any case), including null, means
                    // the values are not decoded.
                    boolean decoding = Boolean.parseBoolean(parameterObject.getDecode());
                    List<String> valueList = decodeParamValue(requestParams, decoding, pattern);
                    boolean isRequiredEmptyValue = EmptyUtils.isEmpty(valueList) && isRequired;
                    boolean isOptionalEmptyValue = EmptyUtils.isEmpty(valueList) && !isRequired;

                    // The handler gets the actual request name. There is no continue, so if the
                    // handler returns normally the empty value still goes on to validateParam.
                    if (isRequiredEmptyValue) {
                        emptyRequiredHandler(requestParamName, error, resultMap);
                    }
                    // An empty optional value is recorded under the rule name and removed from the
                    // map without being validated.
                    if (isOptionalEmptyValue) {
                        emptyNotRequiredHandler(resultMap, wildcardParamName);
                        iterator.remove();
                        continue;
                    }

                    validateParam(requestParamName, parameterObject, valueList, publicData, resultMap);
                    // Removing the entry keeps checkRequestParamNum from reporting it as
                    // unconfigured.
                    iterator.remove();
                }
                // This only acts when no request name matched the pattern, reporting the rule as
                // missing (required) or empty (optional).
                paramNotMatchedHandler(resultMap, wildcardParamName, isRequired, error, isMatching);
            } else {
                LOG.error("[WSF-ParamValidate] WildCardParamList contains object which is not ParameterConfigBean.");
                continue;
            }
        }
    }

    /**
     * Handles a wildcard rule that matched nothing: a required rule goes to emptyRequiredHandler
     * and an optional rule to emptyNotRequiredHandler.
     */
    private void paramNotMatchedHandler(Map<String, ValidatorResult> resultMap,
            String wildcardParamName, boolean isRequired, ErrorMessage error, boolean isMatching)
            throws ParamValueValidateFailException {
        if (!isMatching) {
            if (isRequired) {
                emptyRequiredHandler(wildcardParamName, error, resultMap);
            } else {
                emptyNotRequiredHandler(resultMap, wildcardParamName);
            }
        }
    }

    /**
     * Rules that are not ParameterConfigBean are ignored, and their names stay in the map. An
     * empty data pattern means plain validation, "json" or "xml" (in any case) means the value is
     * parsed, and any other pattern raises a pattern error. Each branch that returns normally ends
     * by removing the name.
     */
    private void processFormNode(Map<String, List<String>> paramValueMap,
            Map<String, ValidatorResult> resultMap,
            BasicParamConfigBean basicParamConfigBean)
            throws ParamValueValidateFailException, ValidateException,
            ParseRequestDataException {
        if (basicParamConfigBean instanceof ParameterConfigBean) {
            final ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
            String paramName = parameterObject.getName();
            String paramPattern = parameterObject.getDataPattern();
            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(),
                parameterObject.getErrorMessage());
            // When no check is needed, for example an optional parameter that is absent, the name
            // is removed so the count check ignores it.
            if (!isNeedCheck(parameterObject
                    .isRequired(), paramName, paramValueMap.get(paramName),
                    error, resultMap)) {
                paramValueMap.remove(paramName);
                return;
            }
            // Decoded with the pattern that validatorParam stored in publicData.
            List<String> paramValueDecode = decodeParamValue(
                    paramValueMap.get(paramName),
                    Boolean.parseBoolean(parameterObject.getDecode()),
                    publicData.getDecodePattern());
            if (EmptyUtils.isEmpty(paramPattern)) {
                LOG.info("[WSF-ParamValidate] Data pattern is form or get.");
                validateParam(paramName, parameterObject, paramValueDecode,
                        publicData, resultMap);

            } else if ("json".equalsIgnoreCase(paramPattern)) {
                LOG.info("[WSF-ParamValidate] Form data pattern is json.");
                // The array-size limit is checked against the number of submitted values for this
                // name before any of them is parsed.
                checkMaxArraySize(resultMap, paramValueDecode.size(),
                        basicParamConfigBean, paramName);
                processJsonData(parameterObject, paramValueDecode, resultMap,
                        paramValueMap);

            } else if ("xml".equalsIgnoreCase(paramPattern)) {
                LOG.info("[WSF-ParamValidate] Form data pattern is xml.");
                checkMaxArraySize(resultMap, paramValueDecode.size(),
                        basicParamConfigBean, paramName);
                processXmlData(parameterObject, paramValueDecode, resultMap,
                        paramValueMap);
            } else {
                // Process for the type of DataPattern that is not supported for verification
                paramValuePatternError(parameterObject, paramPattern,
                        resultMap);
            }
            paramValueMap.remove(paramName);
        }
    }

    /**
     * For each submitted value: optional blank values are skipped, duplicate keys are checked if
     * configured, and the JSON is parsed. A non-empty document is walked from the root path "" to
     * collect the values each child rule needs. The consistency marker is then checked, the child
     * rules are applied, and the parameter count is verified.
     */
    private void processJsonData(ParameterConfigBean parameterObject,
            List<String> paramValueDecode, Map<String, ValidatorResult> resultMap,
            Map<String, List<String>> paramValueMap)
            throws ParamValueValidateFailException, ValidateException,
            ParseRequestDataException {
        String paramName = parameterObject.getName();
        ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(),
            parameterObject.getErrorMessage());
        List<BasicParamConfigBean> jsonParamList = parameterObject
                .getChildParamList();
        // A json parameter with no child rules is reported through emptyListHandler.
        if (EmptyUtils.isEmpty(jsonParamList)) {
            emptyListHandler(resultMap, paramName, error);
        }
        for (String paramValue : paramValueDecode) {
            if (!isRequire(parameterObject.isRequired(), paramValue)) {
                paramValueMap.remove(paramName);
                continue;
            }
            if (paramValue == null) {
                emptyRequiredHandler(paramName, error, resultMap);
            }

            publicData.setJsonData(paramValue);

            // Process data
            HashMap<String, List<String>> jsonInfoMap = new HashMap<>(16);
            JsonParseInterface jsonParser = JsonParseFactory.getJsonParser();
            // Duplicate keys are checked on the raw text before parsing, unless the common config
            // allows them.
            if (!commonConfigBean.isAllowDuplicateKey()) {
                OrgJsonProcess.checkJsonDuplicateKey(paramValue);
            }
            Object json = jsonParser.getJsonObject(paramValue);

            if (!jsonParser.isEmptyJson(json)) {
                List<String> needCheckParamList = new ArrayList<>();
                List<String> noNeedCheckParamList = new ArrayList<>();
                JsonUtil.handleCheckParamList(jsonParamList,
                        needCheckParamList, noNeedCheckParamList);
                JsonUtil.initCheckParamList(needCheckParamList,
                        noNeedCheckParamList, jsonInfoMap);
                jsonParser.traverseJsonData(json, jsonInfoMap, "");
                // A first entry of "1" under the "checkResult#@#" marker means the consistency
                // check failed. cleanCheckParamList runs on both paths, so the helper entries are
                // cleared whether the check throws or not.
                if (jsonInfoMap.get("checkResult#@#").get(0).equals("1")) {
                    JsonUtil.cleanCheckParamList(jsonInfoMap);
                    throw new ValidateException(
                            "JSON data consistency check failed.");
                }
                JsonUtil.cleanCheckParamList(jsonInfoMap);
            }
            // Verify child node
            processJsonNodeList(jsonParamList, resultMap, jsonInfoMap,
                    publicData);

            // The parameter count is checked once for every submitted JSON value, not once per
            // request.
            checkJsonParamNum(jsonInfoMap, validateObject);
        }
    }

    /**
     * Builds a failed result with code NOT_CONFIG_PARAMETER_VALIDATOR and a message looked up
     * through InternalMessage from the configured one, then stores it under the parameter name.
     * Note that it changes the passed ErrorMessage in place before handing the map to
     * ValidateFailErrorUtil.
     */
    private void emptyListHandler(Map<String, ValidatorResult> resultMap,
            String paramName, ErrorMessage error)
            throws ParamValueValidateFailException {
        LOG.error(
            "[WSF-ParamValidate] The child parameter's list is empty, paramName: {}",
            LogUtils.cleanLog(paramName));
        ValidatorResult result = new ValidatorResult(false);
        error.setErrorMessage(InternalMessage.getMessage(error.getErrorMessage()));
        error.setErrorCode("NOT_CONFIG_PARAMETER_VALIDATOR");
        result.addErrorMessageParams(error);
        resultMap.put(paramName, result);
        ValidateFailErrorUtil.throwParamValueValidateFailException(resultMap);
    }

    /**
     * For each submitted value: optional blank values are skipped, then the value is checked for
     * entities, using the flag from LogUtils. It is then parsed with dom4j and the child rules are
     * applied, either by the XPath-map route with a count check or by looking up each child in a
     * W3C DOM.
     */
    private void processXmlData(ParameterConfigBean parameterObject,
            List<String> paramValueDecode, Map<String, ValidatorResult> resultMap,
            Map<String, List<String>> paramValueMap)
            throws ParamValueValidateFailException, ValidateException,
            ParseRequestDataException {
        String paramName = parameterObject.getName();
        ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(),
            parameterObject.getErrorMessage());
        List<BasicParamConfigBean> xmlParamList = parameterObject
                .getChildParamList();
        if (EmptyUtils.isEmpty(xmlParamList)) {
            emptyListHandler(resultMap, paramName, error);
        }
        for (String paramValue : paramValueDecode) {
            if (!isRequire(parameterObject.isRequired(), paramValue)) {
                paramValueMap.remove(paramName);
                continue;
            }
            if (paramValue == null) {
                emptyRequiredHandler(paramName, error, resultMap);
            }

            publicData.setXmlData(paramValue);

            // Detect entity
            validateXmlEntity(parameterObject.getXmlEntityParamList(),
                    publicData, LogUtils.isContainXmlEntity(paramValue),
                    resultMap);

            // Get Document
            Document doc = XMLProcessUtil.getXMLDocument(paramValue);
            XmlParameter xmlParameter = new XmlParameter();
            xmlParameter.setDoc(doc);

            // XML data verification
            if (isAllParamCheck(validateObject,
                    configsBean.isXmlAllParamCheck())) {
                Map<String, XMLParamNumberCheckBean> xmlNodeMap = XMLProcessUtil
                        .getAllXPath(doc);
                xmlParamValidator(xmlParamList, xmlNodeMap, xmlParameter,
                        resultMap, publicData);
                checkXmlParamNumber(validateObject, xmlNodeMap, xmlParameter,
                        xmlParamList);
            } else {
                // An empty Optional from PathUtil.parse becomes a null document for the child
                // lookup.
                validatorParam(resultMap, xmlParamList, PathUtil.parse(doc)
                        .orElse(null), PathUtil.getNameSpaces(doc));
            }
        }
    }
    
    /**
     * For each child rule, the values are looked up by the rule's name or path using the
     * document's namespace map. isNeedCheck decides whether they are validated.
     */
    private void validatorParam(Map<String, ValidatorResult> resultMap, List<BasicParamConfigBean> xmlParamList,
            org.w3c.dom.Document doc, Map<String, String> map) throws ParamValueValidateFailException,
            ValidateException, ParseRequestDataException {
        for (BasicParamConfigBean childParam : xmlParamList) {
            boolean childIsRequired = childParam.isRequired();
            String xmlParamName = childParam.getName();
            ErrorMessage childError = new ErrorMessage(childParam.getErrorKey(), childParam.getErrorMessage());
            List<String> validateValueList = XMLProcessUtil.getXMLParamValue(doc, map, xmlParamName);

            if (!isNeedCheck(childIsRequired,
                    xmlParamName, validateValueList, childError, resultMap)) {
                continue;
            }
            validateParam(xmlParamName, childParam, validateValueList, publicData, resultMap);
        }
    }
    
    /**
     * Records a PARAM_PATTERN_TYPE_ERROR result under the parameter name and throws with the whole
     * result map. Because of the throw, processFormNode never reaches its removal step for this
     * name.
     */
    private void paramValuePatternError(ParameterConfigBean parameterObject, String paramPattern,
            Map<String, ValidatorResult> resultMap)
            throws ParamValueValidateFailException {
        final ErrorMessage error = new ErrorMessage();
        error.setErrorKey(parameterObject.getErrorKey());
        error.setErrorMessage(parameterObject.getErrorMessage());
        error.setErrorCode("PARAM_PATTERN_TYPE_ERROR");
        ValidatorResult resultParam = ValidatorUtil.getValidateResult(error);
        String paramName = parameterObject.getName();
        resultMap.put(paramName, resultParam);
        LOG.error("[WSF-ParamValidate] Data pattern is {}, validate is not support.",
            LogUtils.cleanLog(paramPattern));
        LOG.error("[WSF-ParamValidate] ParamName:{}, validate result: false.",
            LogUtils.cleanLog(paramName));
        ParamValueValidateFailException ex = new ParamValueValidateFailException();
        ex.setResultMap(resultMap);
        throw ex;
    }

    /**
     * The first remaining name that is not in the configured exclude set fails the request. For
     * example, with {"debug", "token"} left and {"token"} excluded, "debug" is reported.
     */
    private void checkRequestParamNum(Set<String> paramNameSet)
            throws ParamValueValidateFailException {
        LOG.info("[WSF-ParamValidate] Form need validate parameter number.");
        Set<String> excludeRequestSet = configsBean.getExcludeParam();

        for (String paramName : paramNameSet) {

            if (!excludeRequestSet.contains(paramName)) {
                LOG.error(
                    "[WSF-ParamValidate] Whitelist is not contain the parameter name, not config parameter name is {}.",
                    LogUtils.cleanLog(paramName));
                ValidateFailErrorUtil
                        .throwParamConfigValidateFailException(paramName);
            }
        }
    }
}
