/*
 * Spring MVC interceptor that lets a request through only when its handler method carries a
 * PermissionPoint whose name contains a role built from the servlet context path plus "_all". In
 * every other case it returns false, so the handler is not invoked.
 */
package com.huawei.support.icscbb.security.interceptor;

import com.huawei.support.icscbb.log.common.util.HttpUtils;
import com.huawei.support.icscbb.log.web.adapter.CommonLog;
import com.huawei.support.icscbb.log.web.adapter.CommonLogFactory;
import com.huawei.support.icscbb.security.annotation.PermissionPoint;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 权限校验拦截器.
 */
public class PermissionCheckInterceptor implements HandlerInterceptor {
    private static final CommonLog LOG = CommonLogFactory.getLogger(PermissionCheckInterceptor.class);

    private static final String ROLE_NAME_SUFFIX = "_all";

    /**
     * 权限校验拦截器.
     *
     * @param request the request
     * @param response the response
     * @param handler handler
     * @return true or false
     */
    public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler) {
        // The handler must be a HandlerMethod; any other handler type makes this cast throw
        // ClassCastException.
        HandlerMethod mathod = (HandlerMethod) handler;
        PermissionPoint permissionPoint = mathod.getMethodAnnotation(PermissionPoint.class);
        if (permissionPoint == null) {
            LOG.error("Permission point annotation can not be null.");
            // A missing annotation blocks the call without setting any status on the response.
            return false;
        }
        String name = permissionPoint.name();
        // If HttpUtils yields "shop" for the context path, the required role is "shop_all".
        String defaultRoleName = HttpUtils.getContextPath(request.getServletContext().getContextPath()) + ROLE_NAME_SUFFIX;
        // This is a substring test, so a name such as "x,shop_all" also passes.
        if (!name.contains(defaultRoleName)) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            LOG.error("Unauthorized access has been blocked.");
            return false;
        }
        return true;
    }
}
