package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.web.QueryStringParameter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * QueryString parameter validator class. It is inherited from {@link AbstractProcessValidate}.
 */
public class QueryStringProcessValidate extends AbstractProcessValidate {
    /**
     * Initial capacity of the per-call result map; the map grows if more results are stored.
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
    public QueryStringProcessValidate(ValidateRuleBean obj, PublicData publicData) {
        super();
        this.validateObject = obj;
        this.publicData = publicData;
    }

    /**
     * The verification request parameter is QueryString.
     *
     * @param paramObject A parameter object.
     * @throws ParamValueValidateFailException A verification exception occurred.
     * @throws ValidateException               An exception occurred during verification.
     */
    @Override
    public void validatorParam(Parameter paramObject)
            throws ParamValueValidateFailException, ValidateException {
        LOG.debug("[WSF-ParamValidate] Begin validate querystring parameter.");
        // With no rule object the method returns before the parameter-count check, so unconfigured
        // names are accepted.
        if (validateObject == null) {
            return;
        }
        // Store the verification result.
        HashMap<String, ValidatorResult> resultMap = new HashMap<>(RESULT_MAP_SIZE);
        // Obtain the verification rule configuration objects of the query string parameters.
        List<BasicParamConfigBean> noteList = null;
        try {
            // If validateExceptionProcess returns, noteList stays null. Per-parameter checks are
            // then skipped, but the count check below still runs on every request name.
            noteList = validateObject.getQueryStringParamList(publicData.getRequestParamSetName());
        } catch (ValidateException ex) {
            validateExceptionProcess(resultMap, ex);
        }
        QueryStringParameter queryStringParameter = null;
        if (paramObject instanceof QueryStringParameter) {
            queryStringParameter = (QueryStringParameter) paramObject;
        } else {
            // Any other Parameter subtype is rejected, not skipped.
            throw new ValidateException("The parameter type is not as expected.");
        }
        // Obtain all request parameters.
        Map<String, List<String>> queryStringParamValueMap = queryStringParameter.getAllParamList();
        // Names of the request parameters; verified parameters are removed from this set.
        Set<String> paramNameSet = new HashSet<String>(queryStringParamValueMap.keySet());
        if (noteList != null) {
            for (BasicParamConfigBean basicParamConfigBean : noteList) {
                removeParam(paramObject, resultMap, queryStringParamValueMap, paramNameSet, basicParamConfigBean);
            }
        }
        // Check the number of query string parameters.
        checkRequestParamNum(paramNameSet, validateObject.getUrl());
    }

    private void removeParam(Parameter paramObject, HashMap<String, ValidatorResult> resultMap,
            Map<String, List<String>> queryStringParamValueMap, Set<String> paramNameSet,
            BasicParamConfigBean basicParamConfigBean) throws ParamValueValidateFailException, ValidateException {
        // Entries of other types are ignored and their names stay in paramNameSet, so the count
        // check can still fail on them.
        if (basicParamConfigBean instanceof ParameterConfigBean) {
            ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
            String paramName = parameterObject.getName();
            ErrorMessage error = new ErrorMessage(parameterObject.getErrorKey(), parameterObject.getErrorMessage());

            // The value list is null when the request lacks the name. A name that needs no check
            // still counts as handled.
            if (!isNeedCheck(parameterObject.isRequired(), paramName, queryStringParamValueMap.get(paramName),
                    error, resultMap)) {
                paramNameSet.remove(paramName);
                return;
            }

            // Boolean.parseBoolean enables decoding only for "true" in any case; null or any other
            // text leaves values undecoded.
            List<String> paramValueDecode = decodeParamValue(queryStringParamValueMap.get(paramName),
                    Boolean.parseBoolean(parameterObject.getDecode()), paramObject.getPattern());
            validateParam(paramName, parameterObject, paramValueDecode, publicData, resultMap);
            paramNameSet.remove(paramName);
        }
    }

    /**
     * Check the number of requested parameters.
     * The black-and-white list and QueryString parameter configuration are used to verify the verification result.
     *
     * @param paramNameSet Request parameter name.
     * @param url          Request uri.
     * @throws ParamValueValidateFailException A request parameter is not configured.
     */
    protected void checkRequestParamNum(Set<String> paramNameSet, String url)
            throws ParamValueValidateFailException {
        // Global check
        if (!isAllParamCheck(validateObject, configsBean.isQueryStringAllParamCheck())) {
            return;
        }

        LOG.info("[WSF-ParamValidate] QueryString need validate parameter number.");
        if (paramNameSet.isEmpty()) {
            return;
        }

        // Obtain common parameters and exclude (reserve) parameters.
        Set<String> queryStringSet = configsBean.getExcludeQueryStingParamMap().get(url);
        if (EmptyUtils.isEmpty(queryStringSet)) {
            queryStringSet = configsBean.getPublicQueryStringParam();
        }
        // Deletes the common parameter and the parameter that is not required to be checked, and then checks
        // whether the parameter name to be checked exists.
        paramNameSet.removeAll(queryStringSet);
        if (!paramNameSet.isEmpty()) {
            LOG.error("[WSF-ParamValidate] Config parameter is incomplete, validate fail.");
            Iterator iterator = paramNameSet.iterator();
            // Only the first leftover name in HashSet order is reported, and that order is not
            // defined.
            if (iterator.hasNext()) {
                String paramName = (String) iterator.next();
                LOG.error("[WSF-ParamValidate] Not config name is {}.", LogUtils.cleanLog(paramName));
                ParamValueValidateFailException ex = new ParamValueValidateFailException();
                ex.setResultMap(ValidateFailErrorUtil.creatValidateParamConfigError(paramName));
                throw ex;
            }
        }
    }
}
