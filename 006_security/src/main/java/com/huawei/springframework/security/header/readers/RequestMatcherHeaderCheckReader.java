package com.huawei.springframework.security.header.readers;

import com.huawei.springframework.security.web.util.LogUtils;
import com.huawei.springframework.security.web.util.RequestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.URI;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check a Http request header. This class will try to read the header specified by the
 * header variable, finding whether the value matches the pattern set by
 * setPattern(String). The default pattern is the server name of the request(see
 * RequestUtils.getServerName(HttpServletRequest)). If there exists host name in the header
 * value but not equal to the specified pattern, it will indicate header injection.
 *
 */
public class RequestMatcherHeaderCheckReader implements HeaderReader {
    /**
     * The Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RequestMatcherHeaderCheckReader.class);

    /**
     * The name of the header to be checked. Default is null.
     */
    private String header = null;

    /**
     * The pattern compile to check the header.
     */
    private String pattern = null;

    /**
     * To decline request when <code>header</code> value matches(<code>true</code>) or
     * not(<code>false</code>) the {@link #valuePattern}.
     */
    private boolean blackListCheck = true;

    /**
     * Pattern Object to check header.
     */
    private Pattern valuePattern = null;

    /**
     * To decide if this header reader will check the request header if under same domain.
     * Ignore Host header check if isSameDomain is false.
     */
    private boolean sameDomain = false;

    /**
     * Checking the header values. In same domain mode, a value whose host differs from the
     * server name of the request (or the pattern, if set) is rejected; otherwise the value
     * is checked against the pattern.
     */
    @Override
    public void readHeader(HttpServletRequest request, HttpServletResponse response) {
        if (header == null) {
            return;
        }
        Enumeration<String> headerValues = request.getHeaders(header);
        while (headerValues.hasMoreElements()) {
            String headerValue = headerValues.nextElement();
            if (!sameDomain) {
                if (valuePattern == null) {
                    // Default pattern is the server name of the request.
                    Pattern serverPattern = Pattern.compile(Pattern.quote(RequestUtils.getServerName(request)));
                    if (blackListCheck == serverPattern.matcher(headerValue).matches()) {
                        processHeaderCheckingFail(headerValue);
                    }
                    continue;
                }
                dealFailResult(headerValue);
                continue;
            }
            URI uri;
            try {
                uri = URI.create(headerValue);
            } catch (IllegalArgumentException e) {
                processHeaderCheckingFail(headerValue);
                continue;
            }
            String domain = uri.getHost();
            if (domain != null) {
                // Keep only the last two "."-separated labels of the host.
                domain = domain.replaceAll(".*\\.(?=.*\\.)", "").toLowerCase(Locale.ENGLISH);
                // Get Server name.
                String serverDomain = (pattern == null)
                        ? RequestUtils.getServerName(request).replaceAll(".*\\.(?=.*\\.)", "")
                                .toLowerCase(Locale.ENGLISH)
                        : pattern.replaceAll(".*\\.(?=.*\\.)", "").toLowerCase(Locale.ENGLISH);
                if (domain.equals(serverDomain)) {
                    continue;
                }
            }
            processHeaderCheckingFail(headerValue);
        }
    }

    /**
     * Deal the check result of blacklist and whitelist.
     *
     * @param headerValue header value to check
     */
    private void dealFailResult(String headerValue) {
        if (blackListCheck && valuePattern.matcher(headerValue).matches()) {
            processHeaderCheckingFail(headerValue);
        }
        if (!blackListCheck && !valuePattern.matcher(headerValue).matches()) {
            processHeaderCheckingFail(headerValue);
        }
    }

    /**
     * Exception process method when header checking has been failed. Prints log and
     * throw exception.
     *
     * @param headerValue the failed header value
     * @throws BadHeaderException the BadHeaderException
     */
    private void processHeaderCheckingFail(String headerValue) throws BadHeaderException {
        LOG.error("[WSF-Core] The request header is invalid, header name: {}.", LogUtils.cleanLog(header));
        throw new BadHeaderException("The request header is invalid");
    }

    /**
     * Set the Set the <code>blackListCheck</code> switch. When <code>true</code> then
     * Check do blacklist check, when <code>false</code> check do whitelist check.
     *
     * @param checkWhich <code>true</code> for blacklist check, <code>false</code> for
     * whitelist check
     */
    public void setBlackListCheck(boolean checkWhich) {
        blackListCheck = checkWhich;
    }

    /**
     * Set the <code>header</code> name to be checked.
     *
     * @param name the header name
     */
    public void setHeader(String name) {
        if (name != null) {
            header = name;
        }
    }

    /**
     * Set the <code>pattern</code> to check the header.
     *
     * @param pattern the pattern String to check header
     */
    public void setPattern(String pattern) {
        if (pattern != null) {
            this.pattern = pattern;
            valuePattern = Pattern.compile(pattern);
        }
    }

    /**
     * Whether to check that header values are under the same domain as the server name
     * of the request. Once enabled, it cannot be disabled again.
     *
     * @param isSameDomain true to check; false to ignore
     */
    public void setSameDomain(boolean isSameDomain) {
        if (isSameDomain) {
            sameDomain = true;
        }
    }

}
