/*
 * Checks HTTP request headers against rules read from an XML config before letting the request
 * continue down the filter chain. init takes the config directory and an OM property file path
 * from filter init parameters, loads the OmSwitch, then opens the config through getFileResource
 * and hands it to validateConf. On each request skipFilter reads the switch first. It may reload
 * the switch, and if this filter is switched OFF it forwards the request itself and stops.
 * Otherwise the header rules are checked, and any validation error is passed to the configured
 * failure handler instead of continuing the chain.
 */
package com.huawei.security.validator.filter;

import com.huawei.security.validator.bean.HeaderParam;
import com.huawei.security.validator.config.FileUtil;
import com.huawei.security.validator.config.RequestHeaderValidteConfig;
import com.huawei.security.validator.exception.ParamValueValidateFailException;
import com.huawei.security.validator.exception.ParseValidateConfigException;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.manager.RequestHeaderProcessValidate;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.OmSwitch;
import com.huawei.security.validator.util.Resources;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;

public class RequestHeaderCheckFilter implements Filter {
    private static final String VALIDATE_CONFIG_FILE = "requestheader_validate_config.xml";

    private static final String VALIDATE_CONFIGRELITIVE_PATH = "/validate";

    private static final String CONFIG_FILEPATH_FILTER_PATH = "validate_file_path";

    private static final String OM_PROPERTY_FILE_PATH = "propertyFilePath";

    private static final String DYNAMIC_SWITCH = "dynamicSwitch";

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Directory searched before the classpath; it comes from the constructor, and a non-empty
     * validate_file_path init parameter replaces it. When it stays null, only the classpath is
     * searched.
     */
    private String customConfigFileDir = null;

    /**
     * Replaced in init by the propertyFilePath init parameter, which is null when that parameter
     * is not set.
     */
    private String omPropertyFilePath = "";

    /**
     * A null value turns off every OM switch check in skipFilter; initOmFunction replaces it.
     */
    private OmSwitch instance;

    private RequestHeaderProcessValidate requestHeaderValidate = new RequestHeaderProcessValidate();

    private RequestHeaderValidteConfig validateConf = new RequestHeaderValidteConfig();

    public RequestHeaderCheckFilter() {
        this(null);
    }

    public RequestHeaderCheckFilter(String customConfFileDir) {
        this.customConfigFileDir = customConfFileDir;
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
            FilterChain filter) throws IOException, ServletException {
        // When skipFilter returns true it has already called the chain, so returning here keeps
        // the chain from running twice.
        if (skipFilter(servletRequest, servletResponse, filter)) {
            return;
        }
        // Requests that are not HTTP skip header validation and go straight to the chain below.
        if (servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse) {
            HttpServletRequest request = (HttpServletRequest) servletRequest;
            HttpServletResponse response = (HttpServletResponse) servletResponse;

            try {
                List<HeaderParam> validateRules = validateConf.getValidateRuleList();
                requestHeaderValidate.validatorParam(validateRules, request);
            } catch (ParamValueValidateFailException e) {
                validateConf.getValidateFailedHandler().handle(request, response, e);
                return;
            } catch (ValidateException e) {
                LOG.error("[WSF-HeaderValidate] Request header validate occur exception: {}", e.getMessage());
                ParamValueValidateFailException ex = new ParamValueValidateFailException(e.getMessage());
                validateConf.getValidateFailedHandler().handle(request, response, ex);
                return;
            }
        }
        filter.doFilter(servletRequest, servletResponse);

    }

    /**
     * Returns true only after it has forwarded the request itself. The switch property read is
     * keyed by this class's simple name, so a value of "OFF" (in any case) disables the filter.
     */
    private boolean skipFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filter)
            throws IOException, ServletException {
        if (instance != null) {
            String dynamicSwitch = instance.getProperty(DYNAMIC_SWITCH);
            if ("true".equalsIgnoreCase(dynamicSwitch)) {
                // With dynamicSwitch set to true, the switch is reloaded on every request before
                // the OFF flag is read, so property changes apply without restarting the filter.
                initOmFunction();
            }
            String closeSwitch = instance.getProperty("RequestHeaderCheckFilter");
            if ("OFF".equalsIgnoreCase(closeSwitch)) {
                LOG.warn("[WSF-HeaderValidate] OM Scenario RequestHeaderCheckFilter is skipping.");
                filter.doFilter(servletRequest, servletResponse);
                return true;
            }
        }
        return false;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        String customDir = filterConfig.getInitParameter(CONFIG_FILEPATH_FILTER_PATH);
        omPropertyFilePath = filterConfig.getInitParameter(OM_PROPERTY_FILE_PATH);
        // The switch is loaded from the init-parameter path even when that path is null.
        initOmFunction();
        // Only a non-empty init parameter overrides the directory given to the constructor.
        if (EmptyUtils.hasLength(customDir)) {
            customConfigFileDir = customDir;
        }

        // try-with-resources closes the stream once initConfig has read it. Both parse and I/O
        // failures become ServletException, so the container sees that init failed.
        try (InputStream in = getFileResource(VALIDATE_CONFIG_FILE, customConfigFileDir,
            VALIDATE_CONFIGRELITIVE_PATH)) {
            validateConf.initConfig(in);
        } catch (ParseValidateConfigException ex) {
            throw new ServletException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new ServletException("Could not find config file.", ex);
        }
    }

    @Override
    public void destroy() {
        // nothing todo
    }

    /**
     * Public so that skipFilter can reuse it for per-request reloads.
     */
    public void initOmFunction() {
        instance = OmSwitch.updateSwitch(omPropertyFilePath);
    }

    /**
     * Looks in three places in order: customDirectory/filename, then (customDirectory +
     * resourceDirectory)/filename, then the classpath at resourceDirectory + "/" + filename. For
     * example, "/validate/requestheader_validate_config.xml". The caller owns the returned stream
     * and must close it.
     */
    public InputStream getFileResource(String filename, String customDirectory, String resourceDirectory)
            throws IOException {
        LOG.debug("[WSF-HeaderValidate] Attempting to load config file: {} as resource file via file I/O.", filename);
        if (filename == null) {
            LOG.error("[WSF-HeaderValidate] Failed to load properties via FileIO. Filename is null.");
            throw new IOException("Could not find resource, filename is null.");
        }
        if (customDirectory == null) {
            // Don't have a custom configuration directory set
        } else {
            File configFile = FileUtil.getFile(customDirectory, filename);
            if (configFile.canRead()) {
                LOG.debug("[WSF-HeaderValidate] Found config file in customDirectory directory, configFile canRead.");
                return new FileInputStream(configFile);
            } else {
                // The second lookup joins the two paths by plain string concatenation, for example
                // "/opt/conf" + "/validate".
                configFile = FileUtil.getFile(customDirectory + resourceDirectory, filename);
                if (configFile.canRead()) {
                    LOG.debug("[WSF-HeaderValidate] Found config file in customDirectory directory.");
                    return new FileInputStream(configFile);
                }
                LOG.debug("[WSF-HeaderValidate] Not found config file in customDirectory directory {}.",
                    "or config file not readable");
            }
        }
        // Reached when no custom directory is set or neither custom file can be read.
        return Resources.getResourceAsStream(resourceDirectory + "/" + filename);
    }

}
