package com.huawei.support.icscbb.security.component;

import com.huawei.it.support.usermanage.helper.UserInfoBean;
import com.huawei.support.cbb.util.http.URLEncodedUtils;
import com.huawei.support.entitlementservice.model.User;
import com.huawei.support.entitlementservice.service.UserService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.security.constant.CommonConstants;
import com.huawei.support.icscbb.security.util.HttpSecurityUtils;
import com.huawei.tools.commonlib.exception.ServiceException;

import jakarta.servlet.FilterConfig;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * SecurityFilter辅助类
 * SecurityFilter Helper Class
 *
 */
@Component
public class FilterComponent {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(FilterComponent.class);

    @Autowired
    private UserService userService;

    /**
     * 根据userId获取sysUserId
     * Get sysUserId based on userId
     *
     * @param userId userId
     * @return the sys user id
     */
    public String getSysUserId(String userId) {
        // 先检查userId是否为空，为空，直接返回
        if (StringUtils.isBlank(userId)) {
            // A blank id returns "" without calling the user service.
            return "";
        }
        User user = new User();
        user.setUserId(userId);
        String sysUserId = "";
        try {
            List<User> simpleUsers = userService.getSimpleUsers(user);

            // Only the first match is used. An empty result keeps "".
            if (CollectionUtils.isNotEmpty(simpleUsers)) {
                sysUserId = simpleUsers.get(0).getSysUserId();
            }
        } catch (ServiceException e) {
            // A service failure is logged and swallowed, and the caller gets "".
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "UserService.getSimpleUsers error.", e);
        }
        return sysUserId;
    }

    /**
     * 判断url是否匹配任一模式
     * Check if the url matches any of the patterns
     *
     * @param url         url
     * @param patternList patternList
     * @return true :匹配，false : 不匹配
     */
    public boolean isExist(String url, Map<String, Pattern> patternList) {
        // The whole url must match, not just a substring. An empty map returns false, and a null
        // map throws.
        for (Pattern pattern : patternList.values()) {
            if (pattern.matcher(url).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取过滤器参数
     * Gets the filter parameters
     *
     * @param filterConfig filterConfig
     * @param initPramName initPramName
     * @return filter init param
     */
    public Map<String, Pattern> getFilterInitParam(FilterConfig filterConfig, String initPramName) {
        Map<String, Pattern> patternList = new HashMap<>();
        String initParam = filterConfig.getInitParameter(initPramName);
        // A missing or blank init param gives an empty map, so isExist then returns false for
        // every url.
        if (!StringUtils.isBlank(initParam)) {
            String[] initParams = initParam.split(",");
            for (String param : initParams) {
                patternList.put(param, Pattern.compile(param.replaceAll("\\*", ".*")));
            }
        }
        return patternList;
    }

    /**
     * 获取请求url
     * Get the request url
     *
     * @param request request
     * @return String 返回字符串
     */
    public String getRequestUrl(HttpServletRequest request) {
        // 获得请求url
        // Get the request url
        String url = HttpSecurityUtils.getRequestUrlBySecurityMethod(request).toString();
        // 获得所有请求参数
        // Get all request parameters
        Map<String, String[]> map = request.getParameterMap();
        if (MapUtils.isNotEmpty(map)) {
            // Multiple values join with commas before encoding, e.g. a=[1,2] gives a=1,2. Names
            // are appended unencoded, in the map's iteration order.
            StringBuffer sb = new StringBuffer();
            sb.append(url);
            sb.append("?");
            for (Map.Entry<String, String[]> entry : map.entrySet()) {
                String name = entry.getKey();
                String[] values = entry.getValue();
                String valueStr = String.join(",", values);
                sb.append(name);
                sb.append("=");
                sb.append(URLEncodedUtils.encode(valueStr, "utf-8"));
                sb.append("&");
            }

            // Reached only with at least one parameter, so there is always exactly one trailing
            // '&' to strip.
            url = sb.toString();
            // 去除最后的&
            // Remove the last &
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * 从会话中的用户信息获取SysUserId
     * Get a SysUserId from the user info in the session
     *
     * @param request request
     * @return sysUserId String
     */
    public String getSysUserIdFromRequest(HttpServletRequest request) {
        // getSession() creates a session if the request has none.
        HttpSession session = request.getSession();
        UserInfoBean userInfoBean = null;
        Object objUserInfoBean = session.getAttribute("_SESSION_USER_INFO");
        // A missing attribute or another type counts as no user and yields "".
        if (objUserInfoBean instanceof UserInfoBean) {
            userInfoBean = (UserInfoBean) objUserInfoBean;
        }

        String sysUserId = "";
        if (userInfoBean != null) {
            sysUserId = getSysUserId(userInfoBean.getUid());
        }
        return sysUserId;
    }

    /**
     * userID 为空时返回匿名用户
     * Returns the anonymous user when the userID is empty
     *
     * @param sysUserId sysUserId
     * @return String sysUserId String
     */
    public String checkSysUserId(String sysUserId) {
        String tmpUserId = sysUserId;
        // Uses isEmpty rather than isBlank, so a whitespace-only id is returned unchanged.
        if (StringUtils.isEmpty(tmpUserId)) {
            tmpUserId = CommonConstants.USER_ANONYMOUS;
        }
        return tmpUserId;
    }

    /**
     * 根据文档ID判断是运维还是研发
     * Determine whether it is operation and maintenance or research and development based on the docID
     *
     * @param docId docId
     * @return domainType String
     */
    public String getDomainType(String docId) {
        String domainType = CommonConstants.SUPPORT_SYSTEM_TYPE;
        // Only a case-sensitive "EDOC" prefix yields "2". Null, empty and every other id give "1".
        if (StringUtils.isNotEmpty(docId) && docId.startsWith(CommonConstants.SUPPORTE_SCENE_START)) {
            domainType = CommonConstants.SUPPORTE_SYSTEM_TYPE;
        }
        return domainType;
    }
}
