/*
 * Servlet filter that rate-limits requests. init reads the init parameters and picks a
 * DosStatisticsRepository: IP-based when IP access control is on, otherwise a class named by the
 * repository parameter, otherwise session-based. It wraps that repository in a
 * DosStatisticsProcess. For each request, doFilter first consults the OM switch, which may let the
 * request through untouched. It then charges one token and continues the chain, or passes the
 * DosStatisticsException to the access-denied handler. init must run before doFilter, because
 * process stays null until then and destroy nulls it again.
 */
package com.huawei.springframework.security.web.dos;

import com.huawei.springframework.security.web.access.DosAccessDeniedHandler;
import com.huawei.springframework.security.web.access.DosAccessDeniedHandlerImpl;
import com.huawei.springframework.security.web.util.CoreConstant;
import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.IPFormatCheckUtil;
import com.huawei.springframework.security.web.util.OmSwitch;
import com.huawei.springframework.security.web.util.RequestUtils;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DosPrecautionFilter implements Filter {
    protected static final String HIT_FILTER_CONFIG = "hits";

    protected static final String PERIOD_FILTER_CONFIG = "period";

    protected static final String REPOSITORY_FILTER_CONFIG = "repository";

    protected static final String ACCESS_DENIED_HANDLER = "access_denied_handler";

    private static final Logger LOG = LoggerFactory.getLogger(DosPrecautionFilter.class);

    /**
     * Default handler, replaced in init only when access_denied_handler names another class.
     */
    private DosAccessDeniedHandler accessDeniedHandler = new DosAccessDeniedHandlerImpl();

    private DosStatisticsProcess process = null;

    private String omPropertyFilePath = "";

    /**
     * Switch properties read on each request; reloaded from omPropertyFilePath whenever its
     * dynamicSwitch property is true.
     */
    private OmSwitch instance;

    /**
     * The three lists are filled only when IP control is on. They are handed by reference to
     * IPDosStatisticsRepository.
     */
    private final List<String> ipGatewayList = new ArrayList<>();

    private final List<String> ipWhiteList = new ArrayList<>();

    private final List<String> headerValues = new ArrayList<>();

    /**
     * Milliseconds. Replaced by clear_time seconds times 1000 when IP control is on.
     */
    private int clearTime = 30 * 60 * 1000;

    private int maxSize = 10000;

    /**
     * Period in milliseconds, used here only to validate clearTime. TokenBucket derives its own
     * period from DosConfig.
     */
    private int period = 10000;

    private Boolean ipControl = false;

    @Override
    public void destroy() {
        process = null;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        // On true, skipInstance has already invoked the chain, so returning here keeps the request
        // from being passed on twice.
        if (skipInstance(request, response, filterChain)) {
            return;
        }
        HttpServletRequest httpRequest = RequestUtils.requestDowncast(request);
        HttpServletResponse httpResponse = RequestUtils.responseDowncast(response);

        // The chain runs only if doStatistics throws nothing, so a refused request never reaches
        // downstream filters.
        try {
            process.doStatistics(httpRequest);
            filterChain.doFilter(request, response);
        } catch (DosStatisticsException e) {
            accessDeniedHandler.handle(httpRequest, httpResponse, e);
        }
    }

    private boolean skipInstance(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        // Without a switch snapshot the filter always applies its check.
        if (instance != null) {
            String dynamicSwitch = instance.getProperty("dynamicSwitch");
            // Reloading before the next lookup lets a changed property file take effect on this
            // same request.
            if ("true".equalsIgnoreCase(dynamicSwitch)) {
                // 动态开关
                initOmFunction();
            }
            String closeSwitch = instance.getProperty("DosPrecautionFilter");
            // Only "OFF", in any case, disables the check. Null or any other value keeps it
            // active.
            if ("OFF".equalsIgnoreCase(closeSwitch)) {
                LOG.warn("[WSF-DosPrecautionFilter] OM Scenario DosPrecautionFilter is skipping.");
                filterChain.doFilter(request, response);
                return true;
            }
        }
        return false;
    }

    public void initOmFunction() {
        instance = OmSwitch.updateSwitch(omPropertyFilePath);
    }

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        omPropertyFilePath = filterConfig.getInitParameter("propertyFilePath");
        DosConfig config = new DosConfig();
        config.setHits(filterConfig.getInitParameter(HIT_FILTER_CONFIG));
        String periodStr = filterConfig.getInitParameter(PERIOD_FILTER_CONFIG);
        config.setPeriod(periodStr);
        // For example, "5" gives 5000 ms.
        this.period = formatPeriod(periodStr);

        initOmFunction();

        String repository = filterConfig.getInitParameter(REPOSITORY_FILTER_CONFIG);
        processAccessControlConfig(filterConfig);
        DosStatisticsRepository dosStatisticsRepository;
        // IP control takes precedence, so the repository parameter is ignored when it is on.
        if (ipControl) {
            dosStatisticsRepository = new IPDosStatisticsRepository(ipGatewayList, ipWhiteList, headerValues, clearTime,
                    maxSize);
        } else {
            if (EmptyUtils.hasText(repository)) {
                dosStatisticsRepository = creatRepositoryInstance(repository);
            } else {
                dosStatisticsRepository = new HttpSessoionDosStatisticsRepository();
            }
        }
        // The same config is shared by every TokenBucket the repository creates. Each bucket
        // parses it anew.
        this.process = new DosStatisticsProcess(dosStatisticsRepository, config);
        String handler = filterConfig.getInitParameter(ACCESS_DENIED_HANDLER);
        if (EmptyUtils.hasText(handler)) {
            this.accessDeniedHandler = createHandlerInstance(handler);
        }
    }

    /**
     * Does nothing unless ip_based_access_control is "true", case-insensitively. Otherwise
     * ipControl stays false and the lists stay empty.
     */
    private void processAccessControlConfig(FilterConfig filterConfig) {
        String ipControlStr = filterConfig.getInitParameter("ip_based_access_control");
        if ("true".equalsIgnoreCase(ipControlStr)) {
            ipControl = true;
            String ipGateWayListStr = filterConfig.getInitParameter("ip_gateway_list");
            String ipWhiteListStr = filterConfig.getInitParameter("ip_white_list");
            String headerValueStr = filterConfig.getInitParameter("header_values");
            // 有效性检测
            IPFormatCheckUtil.processParamResult(!IPFormatCheckUtil.isLegalParams(headerValueStr,
                    CoreConstant.HEADER_LIST_PATTERN));
            IPFormatCheckUtil.fillList(ipGateWayListStr, ipGatewayList);
            IPFormatCheckUtil.fillList(ipWhiteListStr, ipWhiteList);
            IPFormatCheckUtil.fillList(headerValueStr, headerValues);
            IPFormatCheckUtil.checkIpRange(ipWhiteList);
            IPFormatCheckUtil.checkIpRange(ipGatewayList);
            String clearTimeStr = filterConfig.getInitParameter("clear_time");
            String maxSizeStr = filterConfig.getInitParameter("max_size");
            // clear_time is given in seconds and defaults to 1800, giving 1,800,000 ms.
            clearTime = IPFormatCheckUtil.formatNumber(clearTimeStr, "clear_time", 30 * 60) * 1000;
            maxSize = IPFormatCheckUtil.formatNumber(maxSizeStr, "max_size", maxSize);
            // clearTime must be a whole multiple of period and not smaller than it. With a period
            // of 10000 ms, clear_time 30 gives 30000 and passes, 25 gives 25000 and fails the
            // modulo check, and 5 gives 5000 and fails the lower bound.
            if (clearTime < period || clearTime % period != 0) {
                throw new IllegalArgumentException("[WSF-Core] Illegal input param clearTime or period.");
            }
            LOG.info("[WSF-Core] Ip based access control is on.");
        }
    }

    /**
     * The named class needs an accessible no-arg constructor. A class that doesn't implement
     * DosStatisticsRepository, or that can't be loaded or created, makes init fail with a
     * ServletException.
     */
    private DosStatisticsRepository creatRepositoryInstance(final String value) throws ServletException {
        DosStatisticsRepository repository = null;
        try {
            Object repositoryInstance = Class.forName(value).newInstance();
            if (!(repositoryInstance instanceof DosStatisticsRepository)) {
                throw new ServletException("Reflect DosStatisticsRepository failed.");
            }
            repository = (DosStatisticsRepository) repositoryInstance;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
            throw new ServletException("Reflect DosStatisticsRepository failed! " + ex.getMessage(), ex);
        }
        return repository;
    }

    /**
     * Returns milliseconds. "10" gives 10000. Null, non-numeric, zero or negative input all give
     * the 10000 default; Integer.parseInt throws NumberFormatException for null too.
     */
    private static int formatPeriod(final String period) {
        int result;
        try {
            result = Integer.parseInt(period);
            if (result <= 0) {
                return 10000;
            }
        } catch (NumberFormatException ex) {
            LOG.warn("[WSF-Core] The parameter Period config error period use default.");
            return 10000;
        }
        return result * 1000;
    }

    /**
     * Same reflective rules as creatRepositoryInstance, but the result must implement
     * DosAccessDeniedHandler.
     */
    private DosAccessDeniedHandler createHandlerInstance(final String handler) throws ServletException {
        DosAccessDeniedHandler newInstance = null;
        try {
            Object handlerInstance = Class.forName(handler).newInstance();
            if (!(handlerInstance instanceof DosAccessDeniedHandler)) {
                throw new ServletException("Reflect DosAccessDeniedHandler failed.");
            }
            newInstance = (DosAccessDeniedHandler) handlerInstance;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
            throw new ServletException("Reflect DosAccessDeniedHandler failed! " + ex.getMessage(), ex);
        }
        return newInstance;
    }

}
