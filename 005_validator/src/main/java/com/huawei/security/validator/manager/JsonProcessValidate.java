package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.JsonUtil;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.web.JsonParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Json payload data validator class. It is inherited from {@link AbstractProcessValidate}.
 */
public class JsonProcessValidate extends AbstractProcessValidate {
    /**
     * Initial capacity of the per-call result map; a HashMap grows past it, so this only sizes the
     * first allocation.
     */
    private static final int RESULT_MAP_SIZE = 4;
    private static final Logger LOG = WSFValidatorLog.getLogger();
    private ValidateRuleBean validateObject;
    private PublicData publicData;

    /**
     * Construction method.
     *
     * @param obj        Validation rule configuration objects.
     * @param publicData Public data for instant.
     */
    public JsonProcessValidate(ValidateRuleBean obj, PublicData publicData) {
        super();
        this.validateObject = obj;
        this.publicData = publicData;
    }

    /**
     * Validate JSON data parameters.
     *
     * @param paramObject A parameter object.
     * @throws ParamValueValidateFailException A verification exception occurred.
     * @throws ParseRequestDataException       An exception occurred during request parsing.
     * @throws ValidateException               An exception occurred during verification.
     */
    @Override
    public void validatorParam(Parameter paramObject)
            throws ParamValueValidateFailException, ParseRequestDataException, ValidateException {
        // If verification rules are empty, verification will not be performed.
        if (validateObject == null) {
            // With no rule object nothing is checked for this request, including the
            // parameter-count check further down.
            LOG.info("[WSF-ParamValidate] Don't need validate json parameter.");
            return;
        }
        // Store the verification result.
        Map<String, ValidatorResult> resultMap = new HashMap<String, ValidatorResult>(RESULT_MAP_SIZE);
        // Obtain the verification rule configuration object of the JSON payload data.
        List<BasicParamConfigBean> jsonNoteList = null;
        // If validateExceptionProcess returns instead of throwing, jsonNoteList stays null and is
        // still passed to processJsonNodeList below.
        try {
            jsonNoteList = validateObject.getParamList(publicData.getRequestParamSetName());
        } catch (ValidateException ex) {
            validateExceptionProcess(resultMap, ex);
        }
        // With no rules both lists stay empty when handed to getAllParamInfo.
        List<String> needCheckParamList = new ArrayList<>();
        List<String> noNeedCheckParamList = new ArrayList<>();
        if (jsonNoteList != null) {
            JsonUtil.handleCheckParamList(jsonNoteList, needCheckParamList, noNeedCheckParamList);
        }
        Map<String, List<String>> jsonAllInfoMap = null;
        // Verify JSON and obtain all request parameters.
        if (paramObject instanceof JsonParameter) {
            // This map is shared by the steps below. The wildcard pass removes every name it
            // matches, so checkJsonParamNum, which runs last, only sees names no wildcard rule
            // covered. Reordering these calls changes what the count check receives.
            jsonAllInfoMap = ((JsonParameter) paramObject).getAllParamInfo(needCheckParamList, noNeedCheckParamList);
            processJsonNodeList(jsonNoteList, resultMap, jsonAllInfoMap, publicData);

            // Obtain the wildcard parameter.
            List<BasicParamConfigBean> noteList = validateObject.getWildCardParamList(publicData.getRequestParamSetName());
            if (!EmptyUtils.isEmpty(noteList)) {
                LOG.info("[WSF-ParamValidate] Need to validate wildcard parameter.");
                validateWildcardParameter(jsonAllInfoMap, resultMap, noteList);
            }

            // Check the number of JSON parameters.
            checkJsonParamNum(jsonAllInfoMap, validateObject);
        } else {
            // Any other Parameter subtype is rejected, not skipped.
            throw new ValidateException("The parameter type is not as expected.");
        }
    }

    /**
     * Verify parameters with wildcards.
     *
     * @param requestParamValueMap All request parameters, keyed by parameter name.
     * @param resultMap            Temporary verification result cache.
     * @param noteList             The parameter configuration list with the wildcard.
     * @throws ValidateException               An unknown exception occurred during verification.
     * @throws ParamValueValidateFailException A verification exception occurred.
     */
    private void validateWildcardParameter(Map<String, List<String>> requestParamValueMap,
            Map<String, ValidatorResult> resultMap, List<BasicParamConfigBean> noteList)
            throws ValidateException, ParamValueValidateFailException {
        // Traverse and verify the parameters with wildcards.
        for (BasicParamConfigBean wildcardParam : noteList) {
            ParameterConfigBean parameterObject = null;
            parameterObject = getParameterObject(wildcardParam);
            // Entries that are not ParameterConfigBean come back as null and are skipped;
            // getOptionalParameterConfig logs them.
            if (parameterObject == null) {
                continue;
            }
            String wildcardParamName = parameterObject.getName();
            boolean isRequire = parameterObject.isRequired();
            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());

            // Check the verification request parameters.
            if (!isNeedCheck(isRequire, wildcardParamName, requestParamValueMap, error, resultMap)) {
                continue;
            }
            // Whether to match the parameter with the wildcard.
            boolean isMatches = false;
            // The configured name is a regular expression that must match the whole request name.
            // For example, "user\\..*" matches "user.id" but not "x.user.id". An invalid
            // expression throws PatternSyntaxException here.
            Pattern paramNamePattern = Pattern.compile(wildcardParamName);
            // Request parameters and wildcard matching mapping.
            Iterator<Map.Entry<String, List<String>>> iterator = requestParamValueMap.entrySet().iterator();
            // One rule can match several request names, and each match is validated on its own.
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> requestParamEntry = iterator.next();
                String requestParamName = requestParamEntry.getKey();
                List<String> requestParams = requestParamEntry.getValue();
                if (!paramNamePattern.matcher(requestParamName).matches()) {
                    continue;
                }

                // Each matched entry is removed through the iterator once handled. A later
                // wildcard rule therefore cannot match it again, and the first rule in list order
                // that matches a name is the one that validates it.
                isMatches = true;
                // The two flags never hold together. A required empty value goes to
                // emptyRequiredHandler and then, unless that call throws, through validateParam in
                // the else branch.
                boolean isRequiredEmptyValue = EmptyUtils.isEmpty(requestParams) && isRequire;
                boolean isOptionalEmptyValue = EmptyUtils.isEmpty(requestParams) && !isRequire;
                if (isRequiredEmptyValue) {
                    // Required null handling
                    emptyRequiredHandler(requestParamName, error, resultMap);
                }

                if (isOptionalEmptyValue) {
                    // Null handling of optional parameters
                    emptyNotRequiredHandler(resultMap, wildcardParamName);
                } else {
                    validateParam(requestParamName, parameterObject, requestParams, publicData, resultMap);
                }

                // Removed the verified parameters from the matching rules.
                iterator.remove();
            }
            // A rule that matched no request name counts as a missing parameter: the required
            // handler runs if it is required, the optional handler otherwise.
            paramNotMatchedHandler(resultMap, wildcardParamName, isRequire, error, isMatches);
        }
    }

    private void paramNotMatchedHandler(Map<String, ValidatorResult> resultMap, String wildcardParamName,
            boolean isRequire, ErrorMessage error, boolean isMatches) throws ParamValueValidateFailException {
        // The parameter verification rule is not matched.
        if (!isMatches) {
            // Required null handling
            if (isRequire) {
                emptyRequiredHandler(wildcardParamName, error, resultMap);
            } else {
                // Optional null handling
                emptyNotRequiredHandler(resultMap, wildcardParamName);
            }
        }
    }

    private ParameterConfigBean getParameterObject(BasicParamConfigBean wildcardParam) {
        return getOptionalParameterConfig(wildcardParam).orElse(null);
    }

    private Optional<ParameterConfigBean> getOptionalParameterConfig(BasicParamConfigBean wildcardParam) {
        if (!(wildcardParam instanceof ParameterConfigBean)) {
            LOG.error("[WSF-ParamValidate] WildCardParamList contains object which is not ParameterConfigBean.");
            return Optional.empty();
        }
        ParameterConfigBean parameterObject = (ParameterConfigBean) wildcardParam;
        // wildcardParam passed the instanceof check, so it is not null and this Optional is always
        // present.
        return Optional.ofNullable(parameterObject);
    }
}
