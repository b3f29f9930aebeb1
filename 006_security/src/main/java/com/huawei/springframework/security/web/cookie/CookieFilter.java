/*
 * Wraps each servlet response so that cookies it sets get the HttpOnly and Secure attributes,
 * whether they arrive through addCookie or as raw Set-Cookie headers. init reads the secure flag
 * and a semicolon-separated list of cookie names exempt from HttpOnly, then loads an OmSwitch from
 * a property file path. doFilter first lets skipFilter check whether that switch turns the filter
 * off, and otherwise passes a CookieHttpServletResponse down the chain. The wrapper is an inner
 * class so it can read lowServletVersion, which the constructor sets once. When Cookie has no
 * setHttpOnly method, the wrapper writes its own Set-Cookie header instead.
 */
package com.huawei.springframework.security.web.cookie;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.OmSwitch;
import com.huawei.springframework.security.web.util.RequestUtils;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cookie filter.<br>
 * 
 * init config<br>
 * * whitelist 
 * * secure 
 */
public class CookieFilter implements Filter {
	private static final Logger LOG = LoggerFactory.getLogger(CookieFilter.class);

	/** secure config. */
	protected static final String SECURE_FILTER_CONFIG = "secure";

	/** httponly whitelist config. */
	protected static final String HTTPONLY_WHITELIST_FILTER_CONFIG = "httponly_white_list";

	/** cookie value splite. */
	protected static final String COOKIE_SPIT = ";";

	/**
	 * Only the keys are used; init stores empty strings as values. While the map is null, every
	 * cookie is treated as needing HttpOnly.
	 */
	private Map<String, String> httponlyWhiteList = null;

	/**
	 * True when the Cookie class has no public setHttpOnly method; the wrapper then renders
	 * cookies by hand with cookie2String.
	 */
	private boolean lowServletVersion = true;

	/**
	 * While null, skipFilter checks nothing and the filter always applies.
	 */
	private OmSwitch instance;

	/**
	 * Defaults to true; only the init parameter "false", in any case, or setSecure turns it off.
	 */
	private boolean secure = true;

	private String omPropertyFilePath = "";

	public CookieFilter() {
		// Scans Cookie's public methods once per filter instance; finding setHttpOnly selects the
		// path that sets flags on the Cookie object directly.
		for (Method method : Cookie.class.getMethods()) {
			if ("setHttpOnly".equals(method.getName())) {
				lowServletVersion = false;
				break;
			}
		}
	}

	/**
	 * dofilter.
	 * 
	 * @param servletRequest servletRequest
	 * @param servletResponse servletResponse
	 * @param chain chain
	 * @throws IOException IOException
	 * 
	 * @throws ServletException ServletException
	 * 
	 * @see jakarta.servlet.Filter#doFilter(jakarta.servlet.ServletRequest, jakarta.servlet.ServletResponse,
	 *      jakarta.servlet.FilterChain)
	 */
	@Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
        throws IOException, ServletException {
        // A true result means skipFilter has already run the rest of the chain with the unwrapped
        // objects, so returning here keeps the chain from running twice.
        if (skipFilter(servletRequest, servletResponse, chain)) {
            return;
        }
        HttpServletRequest request = RequestUtils.requestDowncast(servletRequest);
        HttpServletResponse response = RequestUtils.responseDowncast(servletResponse);

        // The wrapper captures the current whitelist and secure flag, so replacing them later
        // through the setters affects only requests that start afterwards.
        CookieHttpServletResponse cookieResponse = new CookieHttpServletResponse(response, httponlyWhiteList, secure);
        chain.doFilter(request, cookieResponse);
    }
	
	/**
	 * Returns true only after calling chain.doFilter itself, which happens when the switch
	 * property "CookieFilter" is "OFF" in any case. When "dynamicSwitch" is "true", the switch is
	 * reloaded from the property file on every request, and the "CookieFilter" check then reads
	 * the reloaded instance.
	 */
	private boolean skipFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
        throws IOException, ServletException {
        if (instance != null) {
            String dynamicSwitch = instance.getProperty("dynamicSwitch");
            if ("true".equalsIgnoreCase(dynamicSwitch)) {
                initOmFunction();
            }
            String closeSwitch = instance.getProperty("CookieFilter");
            if ("OFF".equalsIgnoreCase(closeSwitch)) {
                LOG.warn("[WSF-CookieFilter] OM Scenario CookieFilter is skipping.");
                chain.doFilter(servletRequest, servletResponse);
                return true;
            }
        }
        return false;
    }

	/**
	 * @return the whitelist
	 */
	public Map<String, String> getHttponlyWhiteList() {
		return httponlyWhiteList;
	}

	/**
	 * @param httponlyWhiteList set the whitelist
	 */
	public void setHttponlyWhiteList(Map<String, String> httponlyWhiteList) {
		this.httponlyWhiteList = httponlyWhiteList;
	}

	/**
	 * destroy.
	 * 
	 * @see jakarta.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {
		// destroy nothing.
	}

	/**
	 * init.
	 * 
	 * @param config config
	 * @throws ServletException ServletException
	 * 
	 * @see jakarta.servlet.Filter#init(jakarta.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
		String secureConfig = config.getInitParameter(SECURE_FILTER_CONFIG);
		omPropertyFilePath = config.getInitParameter("propertyFilePath");
		// This must run after the read of propertyFilePath, because initOmFunction loads the
		// switch from that field.
		initOmFunction();
		if ("false".equalsIgnoreCase(secureConfig)) {
			secure = false;
		}
		// Rebuilt on each init, which replaces any map passed to setHttponlyWhiteList earlier.
		httponlyWhiteList = new HashMap<String, String>(8);
		// cookie httponly whitelist
		String whitelistConfig = config.getInitParameter(HTTPONLY_WHITELIST_FILTER_CONFIG);
		if (EmptyUtils.hasText(whitelistConfig)) {
			// For example, "JSESSIONID;;lang" splits into "JSESSIONID", "" and "lang", and hasText
			// drops the empty piece. Names are stored untrimmed, so " lang" would not match a
			// cookie named "lang".
			String[] whitelist = whitelistConfig.split(COOKIE_SPIT);
			for (String value : whitelist) {
				if (EmptyUtils.hasText(value)) {
					httponlyWhiteList.put(value, "");
				}
			}
		}
	}

	
	/**
	 * Public so that skipFilter can call it per request; it replaces instance with whatever
	 * updateSwitch returns for the stored path.
	 */
	public void initOmFunction() {
		instance = OmSwitch.updateSwitch(omPropertyFilePath);
	}

	/**
	 * isSecure.
	 * 
	 * @return isSecure
	 */
	public boolean isSecure() {
		return secure;
	}

	/**
	 * setSecure.
	 * 
	 * @param secure secure
	 */
	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	/**
	 *
	 * cookie filter http servlet response wrapper.
	 */
	private class CookieHttpServletResponse extends HttpServletResponseWrapper {
		private static final String SET_COOKIE = "Set-Cookie";

		/**
		 * These fields shadow the outer fields and hold the values captured when the wrapper was
		 * built.
		 */
		private Map<String, String> httpOnlyWhiteList = null;

		private boolean secure = true;

		CookieHttpServletResponse(HttpServletResponse response, Map<String, String> whiteList, boolean secure) {
			super(response);
			this.httpOnlyWhiteList = whiteList;
			this.secure = secure;
		}

		@Override
		public void addCookie(Cookie cookie) {
			String cookieName = cookie.getName();
			boolean httpOnly = isSetHttpOnly(cookieName);
			// A cookie that needs neither attribute passes through unchanged.
			if (!httpOnly && !secure) {
				super.addCookie(cookie);
				return;
			}
			// On this path the flags are set on the caller's Cookie object itself. On the other
			// path, the header goes through super.addHeader, which skips this class's addHeader,
			// so the attributes are not checked and appended a second time.
			if (!lowServletVersion) {
				if (httpOnly) {
					cookie.setHttpOnly(true);
				}
				if (secure) {
					cookie.setSecure(true);
				}
				super.addCookie(cookie);
			} else {
				super.addHeader(SET_COOKIE, cookie2String(cookie));
			}
		}

		@Override
		public void addHeader(String name, String value) {
			// Only Set-Cookie headers, matched in any case, are rewritten; every other header
			// passes through.
			if (!SET_COOKIE.equalsIgnoreCase(name)) {
				super.addHeader(name, value);
				return;
			}
			String cookieName = parseCookieName(value);
			boolean httpOnly = isSetHttpOnly(cookieName);
			if (!httpOnly && !secure) {
				super.addHeader(name, value);
				return;
			}
			// Existing attributes are found in a lowercased copy, so they are not added twice
			// whatever their case. For example, "id=1; Path=/; secure" for a non-whitelisted id
			// gains only "; HTTPOnly".
			StringBuilder strBufferCookie = new StringBuilder(value.trim());
			String lowValue = strBufferCookie.toString().toLowerCase(Locale.ENGLISH);
			if (httpOnly && !containsByReg(lowValue, ";\\s*httponly")) {
				strBufferCookie.append("; HTTPOnly");
			}
			if (secure && !containsByReg(lowValue, ";\\s*secure")) {
				strBufferCookie.append("; Secure");
			}
			// The replace collapses the double semicolon left when the trimmed value already ended
			// in one, so "id=1;" plus "; HTTPOnly" becomes "id=1; HTTPOnly". The header is added
			// under the SET_COOKIE spelling rather than the caller's spelling.
			super.addHeader(SET_COOKIE, strBufferCookie.toString().replace(";;", ";"));
		}

		/**
		 * use regular expression to search by lowercase letters.
		 * 
		 * @param content the cookie string
		 * @param reg the regular expression
		 * @return is contain
		 */
		private boolean containsByReg(String content, String reg) {
			// find matches anywhere in the content; callers pass lowercased text and lowercase
			// patterns.
			return Pattern.compile(reg).matcher(content).find();
		}

		/**
		 * cookie to string.
		 * 
		 * @param cookie cookie
		 * @return string
		 */
		private String cookie2String(Cookie cookie) {
			// Each part ends in a semicolon. For example, name "id", value "1", max age -1, path
			// "/", secure on and not whitelisted gives "id=1;path=/;secure;HTTPOnly;".
			String cookieName = cookie.getName();
			String path = cookie.getPath();
			String domain = cookie.getDomain();
			StringBuilder strBufferCookie = new StringBuilder();
			strBufferCookie.append(cookieName).append('=').append(cookie.getValue()).append(';');
			// A negative max age leaves out Max-Age, while zero writes "Max-Age=0".
			if (cookie.getMaxAge() >= 0) {
				strBufferCookie.append("Max-Age=").append(cookie.getMaxAge()).append(';');
			}
			if (domain != null) {
				strBufferCookie.append("domain=").append(domain).append(';');
			}
			if (path != null) {
				strBufferCookie.append("path=").append(path).append(';');
			}
			// Secure is written if either the filter's flag or the cookie's own flag is set.
			if (secure || cookie.getSecure()) {
				strBufferCookie.append("secure;");
			}
			if (isSetHttpOnly(cookieName)) {
				strBufferCookie.append("HTTPOnly;");
			}
			return strBufferCookie.toString();
		}

		/**
		 * contains cookie name or not.
		 * 
		 * @param cookieName cookie name
		 * @return contain or not
		 */
		private boolean isSetHttpOnly(String cookieName) {
			// True means the cookie gets HttpOnly: any name absent from the whitelist, and every
			// name while the map is null.
			return httpOnlyWhiteList == null || !httpOnlyWhiteList.containsKey(cookieName);
		}

		/**
		 * parse cookie name.
		 * 
		 * @param value cookie value
		 * @return cookie name
		 */
		private String parseCookieName(String value) {
			// The name is the text before the first ";" and then before the first "=", untrimmed,
			// so "id=1; Path=/" yields "id". A bare ";" splits to an empty array and is returned
			// as is.
			String[] items = value.split(";");
			if (items.length == 0) {
				return value;
			}
			return items[0].split("=")[0];
		}
	}
}
