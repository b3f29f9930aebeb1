package com.huawei.security.validator.manager;

import com.huawei.security.validator.bean.BasicParamConfigBean;
import com.huawei.security.validator.bean.HeaderParam;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.ValidatorBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.LogUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.slf4j.Logger;
import org.springframework.util.AntPathMatcher;

/**
 * Request header parameter validator class. It is inherited from {@link AbstractProcessValidate}.
 */
public class RequestHeaderProcessValidate extends AbstractProcessValidate {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * This matcher belongs to the instance, and every call to the list overload sets its trim
     * option again.
     */
    private final AntPathMatcher matcher = new AntPathMatcher();

    /**
     * Request header parameter validation.
     *
     * @param paramObject A parameter object.
     */
    @Override
    public void validatorParam(Parameter paramObject) {
        // Do nothing, not managed here
    }

    /**
     * Request header parameter validation.
     *
     * @param headerParamList Parameters required for header verification.
     * @param request         The current request.
     * @throws ParamValueValidateFailException A verification exception occurred.
     * @throws ValidateException               An exception occurred during verification.
     */
    public void validatorParam(List<HeaderParam> headerParamList, HttpServletRequest request)
            throws ParamValueValidateFailException, ValidateException {
        // Request path made of the servlet path and the path info.
        String requestUri = getNormalizeRequestURI(request);
        LOG.debug("[WSF-HeaderValidate] Begin to validate request-header, request url: {}.",
                LogUtils.cleanLog(requestUri));
        // in case tokens such as space need to be part of value pattern
        matcher.setTrimTokens(false);

        // Iterative verification
        for (HeaderParam rule : headerParamList) {
            // Parameter name
            String headerName = rule.getName();
            // The URL requested in the validation rule
            String urlPattern = rule.getUrlPattern();
            // prohibit to have
            boolean forbidden = rule.isForbidden();
            // Obtain the header content.
            String headerValue = request.getHeader(headerName);
            // Match the request path. If the request path does not match the configuration path, do not check it.
            if (!matcher.match(urlPattern, requestUri)) {
                LOG.debug("[WSF-HeaderValidate] Don't need to validate request-header: {}.",
                        LogUtils.cleanLog(headerName));
                continue;
            }

            // Forbidden validation
            if (forbidden && EmptyUtils.hasText(headerValue)) {
                // A forbidden header fails only when EmptyUtils.hasText accepts its value. An
                // absent forbidden header passes.
                LOG.error("[WSF-HeaderValidate] Request-header validate failed, reason is header is forbidden. "
                        + "Header name: " + LogUtils.cleanLog(headerName));
                throw new ParamValueValidateFailException(
                        "Request header : " + LogUtils.cleanLog(headerName) + " is forbidden.");
            }
            // If the header does not exist and forbidden is false, it is not verified.
            // Otherwise, it is verified in a formal process.
            if (!forbidden && (headerValue != null)) {
                // Only a header that is present reaches validateParam, so a missing header is
                // never reported here, whatever its required flag. A present empty value is still
                // validated.
                validateParam(headerName, rule, headerValue);
            }
        }
    }

    /**
     * Header parameter validation.
     *
     * @param parameterName   Parameter name.
     * @param parameterObject Parameter configuration item.
     * @param parameterValue  Parameter values.
     * @throws ParamValueValidateFailException A verification exception occurred.
     * @throws ValidateException               An exception occurred during verification.
     */
    protected void validateParam(String parameterName, BasicParamConfigBean parameterObject,
                                 String parameterValue) throws ParamValueValidateFailException, ValidateException {
        LOG.info("[WSF-HeaderValidate] Begin validate request-header: {}.", LogUtils.cleanLog(parameterName));
        // The configuration item does not configure the verification item, and cannot be normally matched.
        List<ValidatorBean> validatorsList = parameterObject.getValidatorList();
        // A rule with no validators is logged as a configuration error, and the header is
        // accepted.
        if (EmptyUtils.isEmpty(validatorsList)) {
            LOG.error("[WSF-HeaderValidate] Request-header: {} does not config validator.",
                    LogUtils.cleanLog(parameterName));
            return;
        }

        ValidatorResult result = null;
        // When isRequire returns false the validators are skipped, and the null result below is
        // replaced by a passing one.
        if (isRequire(parameterObject.isRequired(), parameterValue)) {
            result = validators(parameterObject, parameterValue, null);
        }
        // No validation was performed, so the header counts as valid.
        if (result == null) {
            result = new ValidatorResult(true);
        }
        LOG.info("[WSF-HeaderValidate] Request-header: {}, validate result: {}.",
                LogUtils.cleanLog(parameterName), result.isValidateResule());
        // A failed result becomes an exception carrying only the cleaned header name.
        if (!result.isValidateResule()) {
            throw new ParamValueValidateFailException("Request-header: "
                    + LogUtils.cleanLog(parameterName) + " is validate failed.");
        }
    }

    /**
     * Servlet path plus path info. For example, "/api" and "/users/1" give "/api/users/1". When
     * both are empty the result is "/" so root patterns can still match.
     */
    private String getNormalizeRequestURI(HttpServletRequest request) {
        String uri = request.getServletPath();
        if (request.getPathInfo() != null) {
            uri += request.getPathInfo();
        }
        if (uri.length() > 0) {
            return uri;
        }
        return "/";
    }
}
