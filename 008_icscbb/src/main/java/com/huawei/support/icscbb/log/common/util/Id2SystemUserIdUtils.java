/*
 * Maps a login user id to the system user id stored behind UserService, taking the id either
 * directly or from the session user via HttpUtils.getUserId. The request overload delegates to the
 * string overload. Both return "" when nothing is found.
 */
package com.huawei.support.icscbb.log.common.util;

import com.huawei.support.basicconfigservice.helper.SysconfigSpringContextHelper;
import com.huawei.support.entitlementservice.model.User;
import com.huawei.support.entitlementservice.service.UserService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.tools.commonlib.exception.ServiceException;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Description: 用户id换取数据库系统用户id
 */
public class Id2SystemUserIdUtils {

    /**
     * LOGGER
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(Id2SystemUserIdUtils.class);

    /**
     * Looked up once from the Spring context when the class initializes. If it is null at that
     * point, the string overload throws on every call.
     */
    private static UserService userService = SysconfigSpringContextHelper.getBean(UserService.class);

    private Id2SystemUserIdUtils() {}

    /**
     * Description: 根据用户id获取数据库系统用户id
     * <br>
     *
     * @param userId the userId
     * @return the sysUserId
     */
    public static String getSysUserId(String userId) {
        if (userService == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "UserService is null");
            throw new UnsupportedOperationException("UserService is null");
        }
        User user = new User();
        // The id is lowercased with an English locale before the lookup, so "ABC" and "abc" find
        // the same user.
        user.setUserId(userId.toLowerCase(Locale.ENGLISH));
        List<User> simpleUsers;
        String sysUserId = "";
        try {
            simpleUsers = userService.getSimpleUsers(user);
            if (CollectionUtils.isNotEmpty(simpleUsers)) {
                // Only the first match is used. A ServiceException is logged and treated like no
                // match.
                sysUserId = simpleUsers.get(0).getSysUserId();
            }
        } catch (ServiceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "userService.getSimpleUsers error.", e);
        }

        // A blank sysUserId, including null, is normalized to "".
        if (StringUtils.isBlank(sysUserId)) {
            return "";
        } else {
            return sysUserId;
        }
    }

    /**
     * Description: 根据请求中的用户获取数据库系统用户id
     * <br>
     *
     * @param request the request
     * @return the sysUserId
     */
    public static String getSysUserId(HttpServletRequest request) {
        if (request == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Request is null");
            return "";
        }
        String userId = HttpUtils.getUserId(request);
        // A request with no session user gives "" and an error log before any service lookup. The
        // throw for a missing UserService is therefore reached only with a non-blank id.
        if (StringUtils.isBlank(userId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Empty userId in request");
            return "";
        }
        String sysUserId = Id2SystemUserIdUtils.getSysUserId(userId);
        if (StringUtils.isBlank(sysUserId)) {
            return "";
        } else {
            return sysUserId;
        }
    }
}
