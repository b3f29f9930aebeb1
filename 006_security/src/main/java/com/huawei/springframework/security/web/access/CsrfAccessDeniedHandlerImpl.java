/*
 * Access-denied handler that counts missing or invalid CSRF tokens per session before delegating
 * to DefaultAccessDeniedHandlerImpl. The count is kept in a session attribute, and the session is
 * invalidated once the count reaches the configured limit. Other denial types go straight to the
 * parent handler.
 */
package com.huawei.springframework.security.web.access;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.csrf.InvalidCsrfTokenException;
import org.springframework.security.web.csrf.MissingCsrfTokenException;

/**
 * HTTP请求鉴权失败的处理，统计session级别的CSRF错误次数，超限后使会话失效。
 */
public class CsrfAccessDeniedHandlerImpl extends DefaultAccessDeniedHandlerImpl {

    /**
     * 会话CSRF 错误键
     */
    public static final String SESSION_CSRF_ERROR_KEY = "SESSION.CSRF.ERROR.KEY";

    /**
     * A single lock per handler instance serializes the read, increment and write of the counter
     * across all sessions.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Counting starts at one, so the session is invalidated on this failure number. setMaxErrors
     * keeps it positive.
     */
    private int maxErrors = 5;

    private boolean sessionInvalidate = true;

    /**
     *
     * @param request HTTP请求。
     * @param response HTTP响应。
     * @param accessDeniedException 鉴权异常。
     * @throws IOException 抛出异常。
     * @throws ServletException 抛出异常。
     */
    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response,
                       AccessDeniedException accessDeniedException)
            throws IOException, ServletException {
        if (accessDeniedException instanceof MissingCsrfTokenException ||
            accessDeniedException instanceof InvalidCsrfTokenException) {
            // getSession() creates a session when none exists, so the first CSRF failure starts a
            // count in a new session.
            HttpSession session = request.getSession();
            if (session != null) {
                lock.lock();

                try {
                    handleSession(session);
                } finally {
                    lock.unlock();
                }
            }
        }
        // The parent handler runs for every denial, including after the session was invalidated.
        super.handle(request, response, accessDeniedException);
    }

    private void handleSession(HttpSession session) {
        Object errorsInteger = session.getAttribute(SESSION_CSRF_ERROR_KEY);

        // A missing attribute, or one that is not an Integer, counts as the first error.
        int errors = 1;
        if (errorsInteger instanceof Integer) {
            errors = (Integer) errorsInteger + 1;
        }

        // With the default of 5, failures one to four are stored, and the fifth invalidates the
        // session instead. When sessionInvalidate is false, the counter keeps growing.
        if (errors >= maxErrors && sessionInvalidate) {
            session.invalidate();
        } else {
            session.setAttribute(SESSION_CSRF_ERROR_KEY, errors);
        }
    }

    public void setMaxErrors(int errors) {
        if (errors <= 0) {
            throw new IllegalArgumentException("The allowed error numbers must be positive.");
        }
        this.maxErrors = errors;
    }

    public void setSessionInvalidate(boolean sessionInvalidate) {
        this.sessionInvalidate = sessionInvalidate;
    }
}
