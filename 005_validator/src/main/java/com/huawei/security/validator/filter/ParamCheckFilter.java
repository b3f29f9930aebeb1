/*
 * Validates incoming HTTP request parameters against rule files that are loaded once in
 * initFilterBean, which Spring's GenericFilterBean runs from init before any request arrives. For
 * each request, doFilter first consults the optional OM switch, then looks up a rule by URI,
 * method and content type. It rejects multipart bodies unless an upload wrapper handles them,
 * wraps the request to read its body, and builds parameter objects according to the rule's data
 * pattern for ValidatorManager to check. Failures either go to a configured error handler or are
 * forwarded to an error page, and requests without a rule fall back to the whitelist and
 * all-URL-check settings.
 */
package com.huawei.security.validator.filter;

import com.huawei.security.validator.ValidatorManager;
import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.bean.ErrorMessage;
import com.huawei.security.validator.bean.Parameter;
import com.huawei.security.validator.bean.RootParamValidatorsBean;
import com.huawei.security.validator.bean.ValidateFileConfig;
import com.huawei.security.validator.bean.ValidateRuleBean;
import com.huawei.security.validator.bean.ValidatorResult;
import com.huawei.security.validator.config.AbstractRuleFileLoad;
import com.huawei.security.validator.config.ClassLoadJarConfigFile;
import com.huawei.security.validator.config.ClassLoadZipConfigFile;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.config.LoadConfigFile;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseRequestDataException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.outerinterface.ValidateErrorHandler;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.InternalMessage;
import com.huawei.security.validator.util.LogUtils;
import com.huawei.security.validator.util.OmSwitch;
import com.huawei.security.validator.util.PublicData;
import com.huawei.security.validator.util.ValidateFailErrorUtil;
import com.huawei.security.validator.util.ValidateSecurityConfiguration;
import com.huawei.security.validator.validators.ValidatorFactory;
import com.huawei.security.validator.web.HttpParameter;
import com.huawei.security.validator.web.JsonParameter;
import com.huawei.security.validator.web.QueryStringParameter;
import com.huawei.security.validator.web.UrlPathParameter;
import com.huawei.security.validator.web.XmlParameter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.filter.GenericFilterBean;

public class ParamCheckFilter extends GenericFilterBean {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Compared against the lower-cased Content-Type, so "Multipart/Form-Data" also matches.
     */
    private static final String MULTIPART = "multipart/";

    /**
     * 指定分隔符不存在
     */
    private static final int SYMBOLS_INDEX_NOT_EXIST = -1;

    /**
     * The reference is fixed when the filter is constructed, so it is whatever FileCache holds at
     * that moment, not the object stored later by initFilterBean.
     */
    private final CommonConfigsBean configsBean = FileCache.getInstance().getCommonConfigsBean();

    /**
     * Shared by the whitelist check in doForward and by the {variable} extraction in
     * getRequestData.
     */
    private final AntPathMatcher matcher = new AntPathMatcher();

    /**
     * Assigned in initFilterBean and cleared in destroy; doFilter depends on initialization having
     * run first.
     */
    private ValidatorManager validatorManager;

    /**
     * 参数校验文件配置对象
     */
    private ValidateFileConfig fileConfig;

    /**
     * 安全配置，提供上传请求类列表
     */
    private ValidateSecurityConfiguration configuration;

    /**
     * Stays empty unless a fileConfig supplies it, so initOmFunction may be called with "".
     */
    private String omPropertyFilePath = "";

    /**
     * Null means no OM switches are consulted; initOmFunction replaces it, including during
     * requests when dynamicSwitch is on.
     */
    private OmSwitch instance;

    /**
     * Leaves fileConfig null, so initFilterBean falls back to filter init parameters or the
     * default WEB-INF paths.
     */
    public ParamCheckFilter() {
        this(null);
    }

    /**
     * 构造函数
     *
     * @param config 参数校验文件配置对象
     */
    public ParamCheckFilter(ValidateFileConfig config) {
        // A null config leaves fileConfig unset, so a value given later through setFileConfig or
        // web.xml can still apply.
        if (config == null) {
            return;
        }
        LOG.info("[WSF-ParamValidate] Constructor init param config.");
        fileConfig = config;
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filter)
        throws IOException, ServletException {
        // Forwarded to getValidateObject; it becomes true only when the OM property carries a
        // "#contentType" suffix.
        boolean contentTypeSwitch = false;
        if (instance != null) {
            String dynamicSwitch = instance.getProperty("dynamicSwitch");
            // Reloading on every request lets switch changes take effect without restarting, and
            // the reloaded instance is the one read just below.
            if ("true".equalsIgnoreCase(dynamicSwitch)) {
                initOmFunction();
            }

            String closeSwitch = instance.getProperty("ParamCheckFilter");
            if (!EmptyUtils.isEmpty(closeSwitch)) {
                // The expected form is "STATE" or "STATE#contentType". For example,
                // "OFF#contentType" splits into two parts, which sets the switch and then skips
                // validation. "ON#contentType#x" splits into three parts and leaves the switch
                // false.
                String[] switchArr = closeSwitch.split("#");
                if (switchArr.length == 2 && "contentType".equals(switchArr[1])) {
                    contentTypeSwitch = true;
                }
                if ("OFF".equalsIgnoreCase(switchArr[0])) {
                    LOG.warn("[WSF-ParamValidate] OM Scenario ParamCheckFilter is skipping.");
                    filter.doFilter(servletRequest, servletResponse);
                    return;
                }
            }
        }

        // A non-HTTP request or response raises ServletException before any validation.
        HttpServletRequest request = requestDowncast(servletRequest);
        HttpServletResponse response = responseDowncast(servletResponse);
        String requestUri = processUri(request);
        LOG.debug("[WSF-ParamValidate] Enter validate filter, Request uri is {}, method is {}.",
            LogUtils.cleanLog(requestUri), LogUtils.cleanLog(request.getMethod()));

        try {
            // The locale comes from the response. The finally block clears it on every exit path,
            // including early returns and exceptions.
            internalMessage(response.getLocale());
            ValidateRuleBean bean = validatorManager.getValidateObject(requestUri, request.getMethod(),
                request.getContentType(), fileConfig, contentTypeSwitch);
            // Without a rule, doForward decides between passing the request on and rejecting it,
            // based on the whitelist and allUrlCheck.
            if (bean == null) {
                doForward(request, requestUri, response, filter);
                return;
            }

            // 校验multipart/form-data类型的数据
            if (checkUploadFilterOrder(request)) {
                LOG.error("[WSF-ParamValidate] Data validate module don't support the multipart data.");
                Map<String, ValidatorResult> resultMap = ValidateFailErrorUtil.creatFileUploadValidationError();
                processValidateFail(resultMap, request, response, bean, filter);
                return;
            }
            // An empty result means processParamCheck already handled the failure, possibly
            // including its own chain call, so the chain must not be called again. On success the
            // returned request may be the body-reading wrapper, and that wrapper is the one passed
            // downstream.
            request = processParamCheck(request, response, bean, filter, requestUri).orElse(null);
            if (request == null) {
                return;
            }
            filter.doFilter(request, response);
        } finally {
            InternalMessage.removeRequestLocale();
        }
    }

    public void initOmFunction() {
        instance = OmSwitch.updateSwitch(omPropertyFilePath);
    }

    private Optional<HttpServletRequest> processParamCheck(HttpServletRequest httpServletRequest,
        HttpServletResponse response, ValidateRuleBean bean, FilterChain filter, String requestUri)
        throws IOException, ServletException {
        HttpServletRequest currentRequest = httpServletRequest;
        try {
            LOG.debug("[WSF-ParamValidate] Data validate begin.");
            String dataPattern = bean.getDataPattern();
            String bodyData = "";
            // This is true for every pattern other than "form", and for "form" only when
            // formBodyCheck is enabled. For example, "json" reads the body, while "FORM" with
            // formBodyCheck off leaves bodyData as "".
            boolean isNeedCheckBody = !"form".equalsIgnoreCase(dataPattern) ||
                "form".equalsIgnoreCase(dataPattern) && configsBean.isFormBodyCheck();

            if (isNeedCheckBody) {
                LOG.debug("[WSF-ParamValidate] Wrapper the http servlet request.");
                // From here on, currentRequest is the wrapper whose body was already read, so
                // failure handling and the chain both receive it.
                FilterHttpServletRequest filterRequest = new FilterHttpServletRequest(currentRequest);
                bodyData = filterRequest.getBody();
                currentRequest = filterRequest;

                // 当body内容为空，且配置为body内容必校验时，校验失败
                boolean isEqualsDataPattern = "json_conversion_form".equalsIgnoreCase(dataPattern)
                    || "xml_conversion_form".equalsIgnoreCase(dataPattern);
                // For the two conversion patterns, an empty body is rejected as a parse error only
                // when the rule marks the body as mandatory. Otherwise an empty body is validated
                // through the query string.
                if (isEqualsDataPattern && EmptyUtils.isEmpty(bodyData) && bean.isNeedCheckBody()) {
                    LOG.error("[WSF-ParamValidate] Http body is null, it is not permitted.");
                    processValidateFail(ValidateFailErrorUtil.creatParseRequestDataException(), currentRequest,
                        response, bean, filter);
                    return Optional.empty();
                }
                // 此处是判断httpbody是否有内容，为空，则转为ConversionForm类型；不为空，则获取json/xml校验规则
                if (isEqualsDataPattern) {
                    dataPattern = getDataPattern(bean, bodyData);
                }
            }

            LOG.debug("[WSF-ParamValidate] Request data pattern is: {}.", dataPattern);
            // Both objects are built from the same final dataPattern and body. validatorParam
            // reports rule violations by throwing ParamValueValidateFailException.
            PublicData publicData = getRequestData(bean, requestUri, currentRequest, dataPattern, bodyData);
            Parameter paramObject = getRequestParam(bean, requestUri, currentRequest, dataPattern, bodyData);
            validatorManager.validatorParam(paramObject, bean, publicData);
        } catch (ValidateException e) {
            LOG.error("[WSF-ParamValidate] ParamCheckFilter occur exception, {}", e.getMessage());
            // Configuration or runtime validation errors map to the generic unknown-exception
            // result map.
            processValidateFail(ValidateFailErrorUtil.creatOccurUnknownException(), currentRequest, response, bean, filter);
            return Optional.empty();
        } catch (ParseRequestDataException e) {
            LOG.error("[WSF-ParamValidate] Parse request data occur exception, data validate fail, {}", e.getMessage());
            processValidateFail(ValidateFailErrorUtil.creatParseRequestDataException(), currentRequest, response, bean, filter);
            return Optional.empty();
        } catch (ParamValueValidateFailException e) {
            // The exception carries per-parameter results, which processValidateFail can turn into
            // request attributes or pass to a handler.
            processValidateFail(e.getResultMap(), currentRequest, response, bean, filter);
            return Optional.empty();
        }
        LOG.debug("[WSF-ParamValidate] Data validate end, validate success.");
        return Optional.of(currentRequest);
    }

    /**
     * For example, an empty body gives "conversionform", which getRequestParam maps to
     * QueryStringParameter. A non-empty body gives the rule's conversion pattern, such as json or
     * xml.
     */
    private String getDataPattern(ValidateRuleBean bean, String bodyData) {
        String dataPattern;
        if (EmptyUtils.isEmpty(bodyData)) {
            dataPattern = "conversionform";
        } else {
            dataPattern = bean.getConversionDataPattern();
        }
        return dataPattern;
    }

    @Override
    protected void initFilterBean() throws ServletException {
        // A config passed through the constructor or setter takes precedence, and init parameters
        // from the filter config are read only when none was given.
        if (super.getFilterConfig() != null && fileConfig == null) {
            LOG.info("[WSF-ParamValidate] Load web.xml init param config.");
            fileConfig = new ValidateFileConfig(super.getFilterConfig());
        }

        String contextPath = getContextPath();

        // 读取文件
        String propertyFilePath = "";
        String configPath = "";
        AbstractRuleFileLoad fileLoad = null;
        if (fileConfig == null) {
            LOG.info("[WSF-ParamValidate] Not set init param in filter.");
            // For example, with a real path of "/app/", the properties path becomes
            // "/app/WEB-INF/" and the rules path "/app/WEB-INF/validate/".
            propertyFilePath = contextPath + "WEB-INF" + File.separator;
            configPath = propertyFilePath + "validate" + File.separator;
            fileLoad = new LoadConfigFile();
        } else {
            LOG.info("[WSF-ParamValidate] Have been set file path info.");
            propertyFilePath = fileConfig.getPropertiesFilePath();
            configPath = fileConfig.getValidateFilePath();
            omPropertyFilePath = fileConfig.getOmPropertyFilePath();
            String loadFileMethod = fileConfig.getLoadFileMethod();

            // For zip and jar loading the configured path is used as given. Any other method
            // resolves it under the context path with a "validate" folder appended. For example,
            // "conf" becomes "/app/conf/validate/", and a null path defaults to WEB-INF.
            if ("zip".equals(loadFileMethod)) {
                fileLoad = new ClassLoadZipConfigFile();
            } else if ("jar".equals(loadFileMethod)) {
                fileLoad = new ClassLoadJarConfigFile();
            } else {
                configPath = configPath == null ? "WEB-INF" : configPath;
                configPath = contextPath + configPath + File.separator + "validate" + File.separator;
                fileLoad = new LoadConfigFile();
            }
        }

        // The OM switch is loaded here before the rules, so doFilter can consult it from the first
        // request.
        initOmFunction();

        try {
            fileLoad.setPath(configPath);
            fileLoad.loadConfigFile();
        } catch (ValidateException e) {
            LOG.error("[WSF-ParamValidate] Load validator config files fail. {}", e.getMessage());
            // Rethrowing as ServletException makes filter initialization fail rather than leaving
            // the filter without rules.
            throw new ServletException("Load validator config files fail.", e);
        }

        // 将解析好的规则对象存到缓存中
        FileCache.getInstance().clearTemplates();
        FileCache.getInstance().setRuleFile(fileLoad);
        FileCache.getInstance().setFileConfig(fileConfig);

        // 参数校验总控对象
        validatorManager = new ValidatorManager();
        // Supplies the upload class list that isAssignableFromRequestClass checks.
        configuration = ValidateSecurityConfiguration.getInstance(propertyFilePath);
    }

    private String getContextPath() {
        // A null real path falls back to "", which the separator check below turns into the root
        // separator, for example "/" on Unix.
        String contextPath = getServletContext().getRealPath("/");
        if (contextPath == null) {
            LOG.error("[WSF-ParamValidate] Can't get servletContext real path.");
            contextPath = "";
        }
        if (!contextPath.endsWith(File.separator)) {
            contextPath = contextPath + File.separator;
        }

        return contextPath;
    }

    @Override
    public void destroy() {
        validatorManager = null;
        configuration = null;
    }

    public ValidateFileConfig getFileConfig() {
        return fileConfig;
    }

    /**
     * 设置参数校验文件配置对象
     *
     * @param fileConfig 参数校验文件配置对象
     */
    public void setFileConfig(ValidateFileConfig fileConfig) {
        this.fileConfig = fileConfig;
    }

    /**
     * Runs on every request. It sets the locale, then initializes messages from the configured
     * bundle base name if one exists, or otherwise from the servlet context class loader and real
     * path.
     */
    private void internalMessage(Locale locale) {
        LOG.info("[WSF-ParamValidate] Init internal message.");
        InternalMessage.setLocaleValue(locale);

        // 国际化资源文件路径
        String i18nBaseName = configsBean.getI18nBaseName();
        if (i18nBaseName != null) {
            InternalMessage.init(i18nBaseName);
        } else {
            ClassLoader loader = getServletContext().getClassLoader();
            String contextPath = getServletContext().getRealPath("/");
            InternalMessage.init(loader, contextPath);
        }
    }

    private void processValidateFail(Map<String, ValidatorResult> resultMap, HttpServletRequest request,
        HttpServletResponse response, ValidateRuleBean bean, FilterChain filter) throws ServletException {
        try {
            // The status comes from the root rule bean and is set before any handler or forward
            // writes the response.
            response.setStatus(FileCache.getInstance().getRootParamBean().getStateCode());

            // 在url规则中的校验失败后，处理器
            String handler = bean.getErrorHandler();
            if (EmptyUtils.hasText(handler)) {
                LOG.error("[WSF-ParamValidate] Parameter validate fail, ValidateErrorHandler: {} process result.", handler);

                // 得到参数校验失败处理器对象
                try {
                    ValidateErrorHandler handlerInst = ValidatorFactory.getValidateHandler(handler);
                    // The handler receives a copy of the result map, so changes it makes do not
                    // reach the caller's map.
                    handlerInst.handler(request, response, new HashMap<>(resultMap));
                } catch (ValidateException e) {
                    LOG.error("[WSF-ParamValidate] Instance ValidateErrorHandler occurred exception, {}.",
                        e.getMessage());
                }

                // This runs even when the handler could not be instantiated: unless
                // interceptOnFailed is set, the request continues down the chain after the failure
                // response.
                if (!configsBean.isInterceptOnFailed()) {
                    filter.doFilter(request, response);
                }
            } else {
                // Without a handler, error messages become request attributes for the error page
                // that the forward targets.
                setRequestAttribute(resultMap, request);
                doForward(request, response, bean.getFailPath());
            }
        } catch (IOException e) {
            // An IOException from the chain or the response is logged and not propagated, so
            // doFilter returns normally.
            LOG.error("[WSF-ParamValidate] An unknown exception occurred: IOException.");
        }
    }

    /**
     * Only failing results contribute, and only their first error message. Entries with a null key
     * or message are skipped, and a later result with the same key overwrites an earlier one.
     */
    private void setRequestAttribute(Map<String, ValidatorResult> resultMap, HttpServletRequest request) {
        for (ValidatorResult result : resultMap.values()) {
            if (result.isValidateResule()) {
                continue;
            }

            List<ErrorMessage> errorList = result.getErrorMessageParams();
            if (!errorList.isEmpty()) {
                String errorKey = errorList.get(0).getErrorKey();
                String errorMessage = errorList.get(0).getErrorMessage();
                if (errorKey != null && errorMessage != null) {
                    request.setAttribute(errorKey, errorMessage);
                }
            }
        }
    }

    private void doForward(HttpServletRequest request, HttpServletResponse response, String failPath) {
        response.setContentType("text/html;charset=UTF-8");
        // 转发默认页面
        String errorPage = failPath;
        // An empty fail path falls back to "/validate_error.html" within the application.
        if (EmptyUtils.isEmpty(errorPage)) {
            LOG.info("[WSF-ParamValidate] Haven't config error page, user default: {}.", LogUtils.cleanLog(errorPage));
            errorPage = "/validate_error.html";
        }
        LOG.error("[WSF-ParamValidate] Parameter validate fail, forward to error page: {}.", LogUtils.cleanLog(errorPage));
        try {
            RequestDispatcher dispatcher = request.getRequestDispatcher(errorPage);
            // With no dispatcher, nothing beyond the content type is written to the response.
            if (dispatcher == null) {
                LOG.error("[WSF-ParamValidate] dispatcher is null");
                return;
            }
            dispatcher.forward(request, response);
        } catch (ServletException | IOException e) {
            LOG.error("[WSF-ParamValidate] Forward to error page occur exception: ServletException or IOException.");
        }
    }

    private void doForward(HttpServletRequest request, String requestUri, HttpServletResponse response,
        FilterChain filter) throws IOException, ServletException {
        RootParamValidatorsBean rootParam = FileCache.getInstance().getRootParamBean();
        boolean isWhiteList = false;
        List<String> excludeValidateUrlList = rootParam.getExcludeUrlPattern();
        // The loop keeps scanning after a match. The outcome is the same, and each matching
        // pattern only logs again.
        for (String url : excludeValidateUrlList) {
            if (matcher.match(url, requestUri)) {
                LOG.debug("[WSF-ParamValidate] White list contains the request url {}.", LogUtils.cleanLog(requestUri));
                isWhiteList = true;
            }
        }

        LOG.debug("[WSF-ParamValidate] AllUrlCheck config is {}.", rootParam.isAllUrlCheck());
        // With allUrlCheck on, a request without a rule is rejected unless it is whitelisted, and
        // the chain is not called. With it off, whitelisting only changes the log level before the
        // chain continues.
        if (rootParam.isAllUrlCheck()) {
            // 全局未规则校验配置检查
            if (!isWhiteList) {
                // 全局校验失败处理
                LOG.error("[WSF-ParamValidate] URL {} didn't included in white list, validate fail.",
                    LogUtils.cleanLog(requestUri));
                response.setStatus(rootParam.getStateCode());
                String handler = rootParam.getErrorHandlerClassName();
                doHandler(request, response, rootParam, handler);
                return;
            } else {
                LOG.debug("[WSF-ParamValidate] Skip validate, because of URL included in white list.");
            }
        } else {
            if (isWhiteList) {
                LOG.debug("[WSF-ParamValidate] Request uri:{},"
                    + " can't find validate rule. Method is {}.", LogUtils.cleanLog(requestUri), LogUtils.cleanLog(request.getMethod()));
            } else {
                LOG.warn("[WSF-ParamValidate] Request uri:{},"
                    + " can't find validate rule. Method is {}.", LogUtils.cleanLog(requestUri), LogUtils.cleanLog(request.getMethod()));
            }
            LOG.debug("[WSF-ParamValidate] Data validate end, validate success.");
        }
        filter.doFilter(request, response);
    }

    private void doHandler(HttpServletRequest request, HttpServletResponse response,
        RootParamValidatorsBean rootParam, String handler) {
        if (EmptyUtils.hasText(handler)) {
            LOG.error("[WSF-ParamValidate] Parameter validate fail, ValidateErrorHandler: {} process result.",
                LogUtils.cleanLog(handler));
            try {
                ValidateErrorHandler handlerInst = ValidatorFactory.getValidateHandler(handler);
                // A handler for a URL without a rule receives the not-configured-URL result map
                // rather than parameter errors.
                Map<String, ValidatorResult> resultMap = ValidateFailErrorUtil.creatNotConfigCheckUrlError();
                handlerInst.handler(request, response, new HashMap<>(resultMap));
            } catch (ValidateException e) {
                LOG.error("[WSF-ParamValidate] Instance ValidateErrorHandler occured exception, {}.", e.getMessage());
            }
        } else {
            // With no handler name, the request is forwarded to the root-level fail path, or to
            // the default page when that is empty.
            doForward(request, response, rootParam.getFailPath());
        }
    }

    private String processUri(HttpServletRequest request) {
        // For example, servlet path "/api" with path info "/users/" gives "/api/users/", which
        // becomes "/api/users" after trimming. With addAppName and context path "/app", the result
        // is "/app/api/users".
        String requestUri = request.getServletPath();
        if (request.getPathInfo() != null) {
            requestUri = requestUri + request.getPathInfo();
        }
        if (configsBean.isAddAppName()) {
            requestUri = getServletContext().getContextPath() + requestUri;
        }

        // Only one trailing slash is removed, so a bare "/" becomes "". The query string is never
        // part of the result.
        if (requestUri.endsWith("/")) {
            requestUri = requestUri.substring(0, requestUri.length() - 1);
        }
        return requestUri;
    }

    private PublicData getRequestData(ValidateRuleBean bean, String requestUrl, HttpServletRequest request, String dataPattern, String bodyData) {
        PublicData publicData = new PublicData();
        // The parameter set name comes from the rule's set handler when one is configured, and is
        // null otherwise.
        publicData.setRequestParamSetName(Optional.ofNullable(bean.getValidatorSetHandler()).map(
            handler -> handler.getParameterSetName(request)).orElse(null));
        publicData.setRequestData(request.getParameterMap());
        publicData.setQueryString(request.getQueryString());

        // 校验规则中url配置
        String configUrl = bean.getUrl();
        String characterEncoding = request.getCharacterEncoding();

        // 进行url占位符填充
        if (configUrl.indexOf('{') != SYMBOLS_INDEX_NOT_EXIST && configUrl.indexOf('}') != SYMBOLS_INDEX_NOT_EXIST) {
            UrlPathParameter urlPathParameter = new UrlPathParameter(requestUrl, characterEncoding);
            if (matcher.match(configUrl, requestUrl)) {
                urlPathParameter.setUrlPathMap(matcher.extractUriTemplateVariables(configUrl, requestUrl));
            } else {
                LOG.error("[WSF-ParamValidate] ConfigUri is not match the request uri.");
            }
            publicData.setUrlPathParameter(urlPathParameter);
        }

        // For json and xml, the raw body and the query-string parameters are both attached. The
        // json branch returns early, but the xml branch reaches the same result by falling
        // through.
        if ("json".equals(dataPattern)) {
            publicData.setJsonData(bodyData);
            publicData.setQueryStringParameter(new QueryStringParameter(request, requestUrl));
            return publicData;
        }

        if ("xml".equals(dataPattern)) {
            publicData.setXmlData(bodyData);
            publicData.setQueryStringParameter(new QueryStringParameter(request, requestUrl));
        }
        return publicData;
    }

    private Parameter getRequestParam(ValidateRuleBean bean, String requestUrl, HttpServletRequest request, String dataPattern, String bodyData) {
        if ("json".equals(dataPattern)) {
            return new JsonParameter(bean, request, bodyData, requestUrl);
        }

        if ("xml".equals(dataPattern)) {
            return new XmlParameter(request, bodyData, requestUrl);
        }

        if ("conversionform".equals(dataPattern)) {
            return new QueryStringParameter(request, requestUrl);
        }

        // Any other pattern, including "form", validates the servlet parameter map through
        // HttpParameter.
        return new HttpParameter(request, requestUrl);
    }

    /**
     * Returns true, meaning reject, only for multipart content when no wrapper layer is a
     * configured upload class or when one of those classes cannot be loaded. A missing or
     * non-multipart content type returns false.
     */
    private boolean checkUploadFilterOrder(HttpServletRequest request) {
        String contentType = request.getContentType();
        if (contentType == null) {
            return false;
        }

        if (contentType.toLowerCase(Locale.ENGLISH).startsWith(MULTIPART)) {
            try {
                if (!isAssignableFromRequestClass(request)) {
                    return true;
                }
            } catch (ClassNotFoundException e) {
                LOG.error("[WSF-ParamValidate] Class not found, {}", e.getMessage());
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the wrapper chain from the outermost layer inward, checking each layer against every
     * configured class. The innermost request that is not a wrapper is never checked, so an
     * unwrapped multipart request returns false.
     */
    private boolean isAssignableFromRequestClass(HttpServletRequest request) throws ClassNotFoundException {
        // 逐层检查请求包装类是否为配置的上传处理类
        ServletRequest servletRequest = request;
        while (servletRequest instanceof HttpServletRequestWrapper) {
            LOG.debug("[WSF-ParamValidate] Request class is {}.", servletRequest.getClass().getName());
            for (String uploadClass : configuration.getUploadClassList()) {
                // Each configured name is loaded on every layer visited, and a missing class
                // aborts the whole check with ClassNotFoundException.
                Class<?> upload = Class.forName(uploadClass);
                if (upload.isAssignableFrom(servletRequest.getClass())) {
                    return true;
                }
            }
            servletRequest = ((HttpServletRequestWrapper) servletRequest).getRequest();
        }
        return false;
    }

    private HttpServletRequest requestDowncast(ServletRequest servletRequest) throws ServletException {
        if (servletRequest instanceof HttpServletRequest) {
            return (HttpServletRequest) servletRequest;
        } else {
            throw new ServletException("[WSF-ParamValidate] Request downcast failed.");
        }
    }

    private HttpServletResponse responseDowncast(ServletResponse servletResponse) throws ServletException {
        if (servletResponse instanceof HttpServletResponse) {
            return (HttpServletResponse) servletResponse;
        } else {
            throw new ServletException("[WSF-ParamValidate] Response downcast failed.");
        }
    }
}
