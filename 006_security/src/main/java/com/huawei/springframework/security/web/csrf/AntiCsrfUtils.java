/*
 * Provides static helpers for anti-CSRF support: filling a script template with token values, and
 * parsing a URL whitelist into a map from URL to allowed HTTP methods. A template is split on
 * "%#%"; even-indexed pieces are copied as text and odd-indexed pieces are names to look up. The
 * lookup source depends on the shared static tokenRepository: session attributes when it is unset
 * or is HttpSessionCsrfTokenRepository, otherwise the repository's CsrfToken plus a quoted domain
 * list. Scripts generated before setTokenRepository and setDomains run use the session path and no
 * configured domains.
 */
package com.huawei.springframework.security.web.csrf;

import com.huawei.springframework.security.web.util.EmptyUtils;
import com.huawei.springframework.security.web.util.RequestUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;

/**
 * Anti CSRF utils.<br>
 */
public final class AntiCsrfUtils {

	/** Anti Csrf content param. */
	public static final String CSRF_PARAM = "csrf_param";

	/** Anti Csrf content token. */
	public static final String CSRF_TOKEN = "csrf_token";

	/** Anti Csrf content header. */
	public static final String CSRF_HEADER = "csrf_header";

	/** Anti domains token. */
	public static final String CSRF_DOMAIN = "csrf_domain";

	private static final Logger LOG = LoggerFactory.getLogger(AntiCsrfUtils.class);

	/**
	 * For example, "var t='%#%csrf_token%#%';" splits into "var t='", "csrf_token" and "';", and
	 * only the middle piece is looked up.
	 */
	private static final String SPILT = "%#%";

	private static final String URL_METHOD_SPLIT = ":";

	private static final char DOMAIN_QUOTATION_MARKS = '"';

	/**
	 * Separates domains in the string passed to setDomains.
	 */
	private static final String VALUE_SPIT = "#;#";

	private static CsrfTokenRepository tokenRepository;

	private static String domains;

	private AntiCsrfUtils() {
	}

	/**
	 * generate AntiCsrfScript.
	 * @param request request
	 * @param scriptTemplate scriptTemplate
	 * @return generate AntiCsrf Script string
	 */
	public static String generateAntiCsrfScript(HttpServletRequest request, String scriptTemplate) {
		// A null or blank template leaves a single empty segment, so the output is empty.
		String[] scriptSegments = { "" };
		if (EmptyUtils.hasText(scriptTemplate)) {
			scriptSegments = scriptTemplate.split(SPILT);
		}
		StringBuilder result = new StringBuilder(scriptTemplate == null ? 0 : scriptTemplate.length());

		// The class is compared by exact name, so a subclass of HttpSessionCsrfTokenRepository
		// takes the token-repository branch.
		if (tokenRepository == null
				|| HttpSessionCsrfTokenRepository.class.getName().equals(tokenRepository.getClass().getName())) {
			// getSession(false) creates no session; without one the result is "" whatever the
			// template holds.
			HttpSession session = request.getSession(false);
			if (session == null) {
				return "";
			}
			for (int i = 0; i < scriptSegments.length; i++) {
				if (i % 2 == 0) {
					result.append(scriptSegments[i]);
				} else {
					// An attribute that is absent is appended as the text "null".
					result.append(session.getAttribute(scriptSegments[i]));
				}
			}
		} else {
			CsrfToken token = tokenRepository.loadToken(request);
			Map<String, String> tokenMap = new HashMap<String, String>(4);
			setTokenMap(token, tokenMap);
			StringBuilder localDomain = new StringBuilder();
			if (EmptyUtils.hasText(domains)) {
				localDomain.append(domains);
			}
			// For example, domains "\"a.example\"," and local domain host give
			// "\"a.example\",\"host\"".
			localDomain.append(DOMAIN_QUOTATION_MARKS).append(RequestUtils.getLocalDomain(request))
					.append(DOMAIN_QUOTATION_MARKS);
			tokenMap.put(CSRF_DOMAIN, localDomain.toString());
			appendResult(scriptSegments, result, tokenMap);
		}
		return result.toString();
	}

	/**
	 * A null token maps every key to "", so its placeholders render empty rather than as "null".
	 */
	private static void setTokenMap(CsrfToken token, Map<String, String> tokenMap) {
		if (token != null) {
			tokenMap.put(CSRF_HEADER, token.getHeaderName());
			tokenMap.put(CSRF_PARAM, token.getParameterName());
			tokenMap.put(CSRF_TOKEN, token.getToken());
		} else {
			tokenMap.put(CSRF_HEADER, "");
			tokenMap.put(CSRF_PARAM, "");
			tokenMap.put(CSRF_TOKEN, "");
		}
	}

	private static void appendResult(String[] scriptSegments, StringBuilder result, Map<String, String> tokenMap) {
		for (int i = 0; i < scriptSegments.length; i++) {
			if (i % 2 == 0) {
				result.append(scriptSegments[i]);
			} else {
				// A name that is not one of the four keys renders as "null".
				result.append(tokenMap.get(scriptSegments[i]));
			}
		}
	}

	/**
	 * parse whiteList.<br>
	 * if input urls is "/*:POST|PUT","/123.do", then result is :<br>
	 * key:value<br>
	 * /*:POST|PUT<br>
	 * /123.do:GET|HEAD|TRACE|OPTIONS
	 *
	 * @param urls urls
	 * @return key: url, value : method string
	 */
	public static Map<String, String> parseWhiteList(String[] urls) {
		// The LinkedHashMap keeps input order; a repeated URL keeps its first position but takes
		// the last methods.
		Map<String, String> csrfWhiteListMap = new LinkedHashMap<String, String>();
		for (String url : urls) {
			// "/a.do:" splits to just "/a.do" because trailing empty strings are dropped, so it
			// gets the default methods. "/x:POST:PUT" keeps only "POST".
			String[] urlMethod = url.split(URL_METHOD_SPLIT);
			if (urlMethod.length >= 2) {
				if (EmptyUtils.hasText(urlMethod[1])) {
					csrfWhiteListMap.put(urlMethod[0].trim(), urlMethod[1].trim());
				} else {
					csrfWhiteListMap.put(urlMethod[0].trim(), "GET|HEAD|TRACE|OPTIONS");
				}
			} else if (urlMethod.length == 1 && EmptyUtils.hasText(urlMethod[0])) {
				csrfWhiteListMap.put(urlMethod[0].trim(), "GET|HEAD|TRACE|OPTIONS");
			} else {
				LOG.debug("[WSF-Core] Url is empty.");
			}
		}
		return csrfWhiteListMap;
	}

	/**
	 * Get tokenRepository.
	 * @return the tokenRepository
	 */
	public static CsrfTokenRepository getTokenRepository() {
		return tokenRepository;
	}

	/**
	 * Set tokenRepository.
	 * @param tokenRepository the tokenRepository to set
	 */
	public static void setTokenRepository(CsrfTokenRepository tokenRepository) {
		AntiCsrfUtils.tokenRepository = tokenRepository;
	}
	
	/**
	 * Get domains.
	 * @return the domains
	 */
	public static String getDomains() {
		return domains;
	}

	/**
	 * Set domains.
	 * @param domainsConfig the domains to set
	 */
	public static void setDomains(String domainsConfig) {
		// Blank input leaves the previous value in place. For example, "a.example#;#b.example"
		// becomes "\"a.example\",\"b.example\",", and the trailing comma lets
		// generateAntiCsrfScript append the local domain.
		if (EmptyUtils.hasText(domainsConfig)) {
			Pattern pattern = Pattern.compile(VALUE_SPIT);
			Matcher matcher = pattern.matcher(domainsConfig);
			StringBuffer encodedDomains = new StringBuffer();
			encodedDomains.append(DOMAIN_QUOTATION_MARKS);
			while (matcher.find()) {
				matcher.appendReplacement(encodedDomains, "\",\"");
			}
			matcher.appendTail(encodedDomains);
			encodedDomains.append(DOMAIN_QUOTATION_MARKS).append(',');
			domains = encodedDomains.toString();
		}
	}

}
