/*
 * Resolves a system user ID from a user ID by querying a UserService bean fetched from the Spring
 * context. The request overload first reads the user ID from the session through
 * HttpUtils.getUserId, then delegates to the string overload. Both overloads return an empty
 * string when no ID can be found.
 */
package com.huawei.support.icscbb.log.common.util;

import com.huawei.support.basicconfigservice.helper.SysconfigSpringContextHelper;
import com.huawei.support.entitlementservice.model.User;
import com.huawei.support.entitlementservice.service.UserService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.tools.commonlib.exception.ServiceException;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 用户工具类
 *
 */
public class Id2SystemUserIdUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(Id2SystemUserIdUtils.class);

    /**
     * Reassigned on every getSysUserId(String) call, so it holds whichever bean was fetched last.
     */
    private static UserService userService;

    private Id2SystemUserIdUtils() {}

    /**
     * 获取系统用户ID
     *
     * @param userId 用户ID
     * @return 系统用户ID
     */
    public static String getSysUserId(String userId) {
        userService = SysconfigSpringContextHelper.getBean(UserService.class);
        if (userService == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "userService is null");
            // A missing bean throws instead of returning an empty string, unlike a failed or empty
            // query.
            throw new UnsupportedOperationException("userService is null");
        }

        User user = new User();
        // The ID is lowercased with a fixed locale, so "ABC1" queries as "abc1"; a null userId
        // fails here.
        user.setUserId(userId.toLowerCase(Locale.ENGLISH));
        String sysUserId = "";
        try {
            List<User> simpleUsers = userService.getSimpleUsers(user);
            if (CollectionUtils.isNotEmpty(simpleUsers)) {
                // Only the first matching user is used when several are returned.
                sysUserId = simpleUsers.get(0).getSysUserId();
            }
        } catch (ServiceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "userService.getSimpleUsers error.", e);
        }
        // A null ID from the matched user becomes an empty string, so callers never get null.
        if (StringUtils.isBlank(sysUserId)) {
            return "";
        }
        return sysUserId;
    }

    /**
     * 根据http请求获取系统用户ID
     *
     * @param request http请求
     * @return 系统用户ID
     */
    public static String getSysUserId(HttpServletRequest request) {
        if (request == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "request is null");
            return "";
        }
        String userId = HttpUtils.getUserId(request);
        if (StringUtils.isBlank(userId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "empty userID in request");
            return "";
        }
        String sysUserId = getSysUserId(userId);
        if (StringUtils.isBlank(sysUserId)) {
            return "";
        }
        return sysUserId;
    }
}
