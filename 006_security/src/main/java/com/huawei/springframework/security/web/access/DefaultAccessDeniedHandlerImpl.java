package com.huawei.springframework.security.web.access;

import org.springframework.security.web.access.AccessDeniedHandlerImpl;

/**
 * Default handling of a refused request: Spring Security's handler, which answers 403 unless the
 * response is already committed.
 */
public class DefaultAccessDeniedHandlerImpl extends AccessDeniedHandlerImpl {
}
