/*
 * Answers a GET with a JSON map telling whether the request belongs to a logged-in user, as
 * resolved by the filter component from the request. The map holds a single "RESULT" entry:
 * "LOGIN", or "NOTLOGIN" together with an error log and the status taken from ERROR_INT_401.
 */
package com.huawei.support.icscbb.security.controller;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.security.component.FilterComponent;
import com.huawei.support.icscbb.security.constant.CommonConstants;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 登录控制层
 *
 */
@Controller
@RequestMapping("/login")
public class LoginController {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(LoginController.class);

    @Autowired
    private FilterComponent filterComponent;

    @ResponseBody
    @RequestMapping(value = "/logincheck.do", method = RequestMethod.GET)
    public Map<String, String> loginCheck(HttpServletRequest request, HttpServletResponse response) {
        Map<String, String> result = new HashMap<>();
        // The user id is resolved from the request by the shared filter component; a null, empty
        // or whitespace id all count as not logged in.
        String sysUid = filterComponent.getSysUserIdFromRequest(request);
        if (StringUtils.isBlank(sysUid)) {
            result.put("RESULT", "NOTLOGIN");
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Not login.");
            // The status is set but the map is still returned as the body, so clients can read
            // RESULT as well as the status code.
            response.setStatus(CommonConstants.ERROR_INT_401);
            return result;
        }
        result.put("RESULT", "LOGIN");
        return result;
    }
}
