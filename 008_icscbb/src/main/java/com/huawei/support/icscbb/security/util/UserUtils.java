/*
 * Decides whether the user stored in the HTTP session holds an engineer role type, for the
 * enterprise system ("2") or the carrier system ("1"). Both public checks first read the User
 * bound under USER_INFO. If that user's first role already belongs to the requested system, its
 * roles are used as they are. Otherwise the roles and groups are replaced from a JSON map kept
 * under a system-specific session key. The replacement updates the User object returned by the
 * session attribute in place.
 */
package com.huawei.support.icscbb.security.util;

import com.huawei.support.cbb.util.json.JSONUtil;
import com.huawei.support.cbb.util.json.Type;
import com.huawei.support.entitlementservice.model.Group;
import com.huawei.support.entitlementservice.model.Role;
import com.huawei.support.entitlementservice.model.User;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Strings;

public class UserUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(UserUtils.class);

    /**
     * The anonymous subclass keeps the generic List<Role> type, so parseListObj can build Role
     * objects from the session's "roles" entry; GROUP_TYPE below does the same for groups.
     */
    private static final Type<List<Role>> ROLE_TYPE = new Type<List<Role>>() {
    };

    private static final Type<List<Group>> GROUP_TYPE = new Type<List<Group>>() {
    };

    private static final String ROLE_TYPE_ENT_HUAWEI_ENGINEER = "ERT-hwe";

    private static final String ROLE_TYPE_CARRIER_HUAWEI_ENGINEER = "SupportRoletype-HWE";

    /**
     * True only when a session user exists and at least one of its enterprise-system roles has a
     * role type equal to ERT-hwe, compared case-sensitively. A missing user or an empty role list
     * gives false.
     */
    public static boolean isEntHuaweiEng(HttpServletRequest request) {
        User user = getEnterpriseUser(request);
        if (user == null) {
            return false;
        }

        List<Role> allRoles = user.getAllRoles();
        if (!CollectionUtils.isEmpty(allRoles)) {
            for (Role rl : allRoles) {
                // check the role type
                if (Strings.CS.equals(rl.getRoleType(), ROLE_TYPE_ENT_HUAWEI_ENGINEER)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works like isEntHuaweiEng, but loads carrier-system roles and matches SupportRoletype-HWE,
     * also case-sensitively.
     */
    public static boolean isCarrierHuaweiEng(HttpServletRequest request) {
        User user = getCarrierUser(request);
        if (user == null) {
            return false;
        }

        List<Role> allRoles = user.getAllRoles();
        if (!CollectionUtils.isEmpty(allRoles)) {
            for (Role rl : allRoles) {
                // check the role type
                if (Strings.CS.equals(rl.getRoleType(), ROLE_TYPE_CARRIER_HUAWEI_ENGINEER)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static User getEnterpriseUser(HttpServletRequest request) {
        return getSessionUserAndRole(request, "2");
    }

    private static User getCarrierUser(HttpServletRequest request) {
        return getSessionUserAndRole(request, "1");
    }

    /**
     * Returns the session user unchanged when there is none or its roles already match systemType.
     * Otherwise it reloads roles and groups from the session. For example, systemType "1" with a
     * first role of system type "2" reads "supportRoleAndGroup", while systemType "2" reads
     * "supportERoleAndGroup".
     */
    private static User getSessionUserAndRole(HttpServletRequest request, String systemType) {
        User user = getSessionUser(request);
        // Only the first role's system type is inspected, so a mixed list is judged by its head.
        if (user == null || checkSystemType(user.getAllRoles(), systemType)) {
            return user;
        }
        String roleAndGroupSessionKey = "supportRoleAndGroup";
        if (Strings.CS.equals("2", systemType)) {
            roleAndGroupSessionKey = "supportERoleAndGroup";
        }
        HttpSession session = request.getSession();
        Map<String, Object> supportRoleAndGroup =
                JSONUtil.stringToMap((String) session.getAttribute(roleAndGroupSessionKey));
        // Without a stored map the user keeps the roles it already had.
        if (supportRoleAndGroup == null) {
            return user;
        }
        // A missing "roles" entry becomes an empty list, which replaces the existing roles and is
        // logged just below.
        user.setAllRoles(parseListObj(supportRoleAndGroup.get("roles"), ROLE_TYPE));
        // log when no roles could be read from the session
        if (CollectionUtils.isEmpty(user.getAllRoles())) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "user roles is empty!");
        }
        // Groups are replaced the same way; a missing "groups" entry leaves the user with an empty
        // group list.
        user.setGroups(parseListObj(supportRoleAndGroup.get("groups"), GROUP_TYPE));
        return user;
    }

    /**
     * Gives the User bound under USER_INFO, or null when nothing is bound there.
     */
    private static User getSessionUser(HttpServletRequest request) {
        HttpSession session = request.getSession();
        // whether the user has logged or not
        if (session == null) {
            return null;
        }
        return (User) session.getAttribute("USER_INFO");
    }

    /**
     * True only for a non-empty list whose first role's system type equals systemType exactly.
     */
    private static boolean checkSystemType(List<Role> allRoles, String systemType) {
        return !CollectionUtils.isEmpty(allRoles)
                && Strings.CS.equals(systemType, allRoles.get(0).getSystemType());
    }

    /**
     * A null input gives a new empty mutable list. Any other value is serialized to JSON and read
     * back as the typed list, so for example a list of maps becomes a list of Role objects.
     */
    private static <T> List<T> parseListObj(Object obj, Type<List<T>> type) {
        if (obj == null) {
            return new ArrayList<>();
        }
        return JSONUtil.fromString(JSONUtil.toString(obj), type);
    }
}
