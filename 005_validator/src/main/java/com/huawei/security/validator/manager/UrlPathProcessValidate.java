package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ParameterConfigBean;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.web.UrlPathParameter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * URL path parameter verification class. It is inherited from {@link AbstractProcessValidate}.
 */
public class UrlPathProcessValidate extends AbstractProcessValidate {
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
     * @param obj        Verification rule bean.
     * @param publicData Public information in the validation.
     */
    public UrlPathProcessValidate(ValidateRuleBean obj, PublicData publicData) {
        this.validateObject = obj;
        this.publicData = publicData;
    }

    /**
     * The verification request parameter is URLPath.
     *
     * @param paramObject A parameter object.
     * @throws ParamValueValidateFailException A verification exception occurred.
     * @throws ValidateException               An exception occurred during verification.
     */
    @Override
    public void validatorParam(Parameter paramObject) throws ParamValueValidateFailException, ValidateException {
        LOG.debug("[WSF-ParamValidate] Begin validate url path parameter.");
        // With no rule object the request passes without the parameter-count check.
        if (validateObject == null) {
            LOG.info("[WSF-ParamValidate] Don't need validate parameter.");
            return;
        }

        UrlPathParameter urlPathParameter = null;
        if (paramObject instanceof UrlPathParameter) {
            urlPathParameter = (UrlPathParameter) paramObject;
        } else {
            // Any other Parameter subtype is rejected, not skipped.
            throw new ValidateException("The parameter type is not as expected.");
        }
        // Obtain URLPath configuration.
        List<BasicParamConfigBean> noteList = validateObject
                .getUrlPathParamList(publicData.getRequestParamSetName());
        // The request parameter name and value are obtained.
        Map<String, String> urlParamValueMap = new HashMap<String, String>(urlPathParameter.getUrlPathMap());
        // Store the verification result.
        HashMap<String, ValidatorResult> resultMap = new HashMap<String, ValidatorResult>(RESULT_MAP_SIZE);
        // Only ParameterConfigBean entries are checked. Their names are taken off
        // urlParamValueMap, and the keys that remain are the unconfigured ones passed to the count
        // check.
        for (BasicParamConfigBean basicParamConfigBean : noteList) {
            if (basicParamConfigBean instanceof ParameterConfigBean) {
                ParameterConfigBean parameterObject = (ParameterConfigBean) basicParamConfigBean;
                String paramName = parameterObject.getName();
                boolean urlPathValueNeedDecode = parameterObject.isUrlParamDecode();
                String charaSet = parameterObject.getCharSet();
                // Strip the first and last characters enclosing the name.
                paramName = paramName.substring(1, paramName.length() - 1);
                // The lookup uses the stripped name, so "{id}" reads key "id". Removing it from
                // this local copy leaves the UrlPathParameter's own map untouched. A name shorter
                // than two characters makes substring throw.
                String urlPathValue = urlParamValueMap.remove(paramName);
                // This list only ever holds one value per path parameter.
                List<String> valueList = new ArrayList<String>(10);
                urlPathValue = decodeUrlPathValue(urlPathValueNeedDecode, charaSet, urlPathValue);
                valueList.add(urlPathValue);
                validateParam(paramName, parameterObject, valueList, publicData, resultMap);
            }
        }

        // Check the number of URL parameters.
        checkUrlPathParamNum(urlParamValueMap.keySet());
    }

    /**
     * Decode the input URL parameter based on the configuration information and character set.
     *
     * @param urlPathValueNeedDecode Whether to decode the URL path value.
     * @param charaSet               Character set type.
     * @param urlPathValue           URL path parameter.
     * @return Decoded URL path parameters.
     * @throws ValidateException Exception occurred during verification.
     */
    private String decodeUrlPathValue(boolean urlPathValueNeedDecode, String charaSet, String urlPathValue)
            throws ValidateException {
        String urlTempValue;
        try {
            // The value is Base64 encoded and needs to be decoded.
            urlTempValue = urlPathValueNeedDecode
                    ? new String(Base64.getDecoder().decode(urlPathValue), charaSet) : urlPathValue;
        } catch (UnsupportedEncodingException ex) {
            // An unknown charset name in the configuration becomes a ValidateException.
            LOG.error("[WSF-ParamValidate] The url param charset is invalid, please check you config.");
            throw new ValidateException();
        } catch (IllegalArgumentException ex) {
            // A value that is not valid Base64 also becomes a ValidateException.
            LOG.error("[WSF-ParamValidate] The url param value is not valid Base64.");
            throw new ValidateException();
        }
        return urlTempValue;
    }

    /**
     * Check the number of URL parameters.
     *
     * @param paramNameSet The parameter name set of the request.
     * @throws ParamValueValidateFailException A verification exception occurred.
     */
    private void checkUrlPathParamNum(Set<String> paramNameSet) throws ParamValueValidateFailException {
        // With the full-parameter check off, leftover path parameters are allowed.
        if (!isAllParamCheck(validateObject, configsBean.isUrlPathAllParamCheck())) {
            return;
        }

        LOG.info("[WSF-ParamValidate] Need validate url path parameter number.");

        // Unlike query strings, there is one global whitelist here and no per-URL exclusion set.
        Set<String> excludeUrlPathSet = configsBean.getExcludeUrlPathParam();
        // Every request parameter left unverified must be in the whitelist, otherwise the verification fails.
        for (String paramName : paramNameSet) {
            // The first unlisted name in HashMap key order fails the request, and only that name
            // is reported.
            if (!excludeUrlPathSet.contains(paramName)) {
                LOG.error("[WSF-ParamValidate] Whitelist is not contain the parameter name, not config parameter "
                        + "name is {}.", LogUtils.cleanLog(paramName));
                ParamValueValidateFailException ex = new ParamValueValidateFailException();
                ex.setResultMap(ValidateFailErrorUtil.creatValidateParamConfigError(paramName));
                throw ex;
            }
        }
    }
}
