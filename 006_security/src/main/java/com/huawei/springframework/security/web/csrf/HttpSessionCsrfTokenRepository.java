package com.huawei.springframework.security.web.csrf;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.RequestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.csrf.DefaultCsrfToken;

/**
 * HttpSessionCsrfTokenRepository
 */
public class HttpSessionCsrfTokenRepository implements CsrfTokenRepository {
    private static final String DEFAULT_HEADER_NAME = "X-CSRF-TOKEN";
    private static final String DEFAULT_PARAMETER_NAME = "_csrf";
    private static final String DEFAULT_TOKEN_ATTR_NAME = HttpSessionCsrfTokenRepository.class.getName()
        .concat(".CSRF_TOKEN");

    private static final char DOMAIN_QUOTATION_MARKS = '"';

    private String headerName = DEFAULT_HEADER_NAME;
    private String parameterName = DEFAULT_PARAMETER_NAME;
    private boolean saveOnceToken = false;
    private String sessionAttrName = DEFAULT_TOKEN_ATTR_NAME;
    private String csrfDomain = null;

    /**
     * Builds a list of quoted, comma-separated domains. For example, csrfDomain "a.com,b.com" with
     * local domain "x" gives "a.com","b.com","x" after the AntiCsrfUtils domains. Those domains
     * are appended as returned, with no comma added after them.
     */
    private String createDomainList(HttpServletRequest request) {
        StringBuilder domainsBuffer = new StringBuilder();
        String domains = AntiCsrfUtils.getDomains();
        if (EmptyUtils.hasText(domains)) {
            domainsBuffer.append(domains);
        }
        if (EmptyUtils.hasText(csrfDomain)) {
            domainsBuffer.append(DOMAIN_QUOTATION_MARKS);
            // Splits the configured list so that each entry gets its own quotes.
            domainsBuffer.append(csrfDomain.replace(",", "\",\""));
            domainsBuffer.append(DOMAIN_QUOTATION_MARKS);
            domainsBuffer.append(',');
        }
        // The request's local domain is always last and has no trailing comma.
        domainsBuffer.append(DOMAIN_QUOTATION_MARKS).append(RequestUtils.getLocalDomain(request))
            .append(DOMAIN_QUOTATION_MARKS);

        return domainsBuffer.toString();
    }

    @Override
    public CsrfToken generateToken(HttpServletRequest req) {
        // TokenSecureRandom.initInstance must have run first, because getInstance returns null
        // until then.
        return new DefaultCsrfToken(headerName, parameterName, TokenSecureRandom.getInstance().createNewToken());
    }

    public String getCsrfDomain() {
        return csrfDomain;
    }

    /**
     * Set the additional domains, comma separated, stored in the session domain list.
     * @param csrfDomain 域名列表
     */
    public void setCsrfDomain(String csrfDomain) {
        this.csrfDomain = csrfDomain;
    }

    public boolean isSaveOnceToken() {
        return saveOnceToken;
    }

    /**
     * Set whether only the token object is stored in the session, without the extra csrf attributes.
     * @param saveOnceToken 是否只保存令牌
     */
    public void setSaveOnceToken(boolean saveOnceToken) {
        this.saveOnceToken = saveOnceToken;
    }

    @Override
    public CsrfToken loadToken(HttpServletRequest request) {
        CsrfToken csrfToken = null;
        // Reading never creates a session, so a request without one gets null.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return csrfToken;
        }

        Object attribute = session.getAttribute(sessionAttrName);
        // An attribute of any other type is treated as no token.
        if (attribute instanceof CsrfToken) {
            csrfToken = (CsrfToken) attribute;
        }
        return csrfToken;
    }

    @Override
    public void saveToken(CsrfToken csrfToken, HttpServletRequest request, HttpServletResponse resp) {
        // A null token clears the session entries. The extra csrf_* attributes are removed only
        // while saveOnceToken is false, so changing the flag between save and clear can leave them
        // behind.
        if (csrfToken == null) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                session.removeAttribute(sessionAttrName);
                if (!saveOnceToken) {
                    session.removeAttribute("csrf_header");
                    session.removeAttribute("csrf_param");
                    session.removeAttribute("csrf_token");
                    session.removeAttribute("csrf_domain");
                }
            }
        } else {
            // Saving creates the session if none exists.
            HttpSession session = request.getSession(true);
            session.setAttribute(sessionAttrName, csrfToken);
            if (!saveOnceToken) {
                session.setAttribute("csrf_header", csrfToken.getHeaderName());
                session.setAttribute("csrf_param", csrfToken.getParameterName());
                session.setAttribute("csrf_token", csrfToken.getToken());
                // The domain list is computed once, at save time, from this request.
                session.setAttribute("csrf_domain", createDomainList(request));
            }
        }
    }

    /**
     * Set the name of the HTTP header that should be used to provide the token.
     * @param headerName 请求头名称
     */
    public void setHeaderName(String headerName) {
        // A null argument is ignored and keeps the current name.
        if (headerName != null) {
            this.headerName = headerName;
        }
    }

    /**
     * Set the name of the HTTP parameter that should be used to provide the token.
     * @param paramName 参数名称
     */
    public void setParameterName(String paramName) {
        if (paramName != null) {
            this.parameterName = paramName;
        }
    }

    /**
     * Set the name of the {@link HttpSession} attribute that will be used to store the
     * {@link CsrfToken}.
     *
     * @param attributeName the new name. Null is ignored.
     */
    public void setSessionAttributeName(String attributeName) {
        if (attributeName != null) {
            this.sessionAttrName = attributeName;
        }
    }
}
