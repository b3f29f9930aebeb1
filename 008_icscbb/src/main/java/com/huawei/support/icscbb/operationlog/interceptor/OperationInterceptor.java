/*
 * After a controller method annotated with OperationLog returns, builds an operation log record
 * from the request and the response and stores it. postHandle finds the annotation and reads the
 * response body from the responseBodyKeyInRequest attribute. That body must already be a
 * ServiceResponse or be JSON text that parses into one. It then derives the context path and
 * module type, serialises the parameters, URL and cached JSON body through extractParameters, and
 * sets a success or failure status from the response code. addLog writes the record both to the
 * local operation log and through OperationLogService.
 */
package com.huawei.support.icscbb.operationlog.interceptor;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.util.HttpUtils;
import com.huawei.support.icscbb.log.common.util.LogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.log.web.dto.LogInfoDto;
import com.huawei.support.icscbb.log.web.dto.LogOperationDto;
import com.huawei.support.icscbb.operationlog.annotation.OperationLog;
import com.huawei.support.icscbb.operationlog.constant.CommonConstants;
import com.huawei.support.icscbb.security.util.HttpSecurityUtils;
import com.huawei.support.icscbb.util.response.ResultCode;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.realtimedataservice.handler.OperationLogUtils;
import com.huawei.support.realtimedataservice.service.OperationLogService;
import com.huawei.tools.commonlib.exception.ServiceException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Strings;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class OperationInterceptor implements HandlerInterceptor {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(OperationInterceptor.class);

    @Autowired
    private OperationLogService operationLogService;

    /**
     * Runs after the handler but before the view renders. Handlers that are not controller
     * methods, methods without the annotation, and requests with no response body are skipped
     * without logging.
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response,
            Object handler, ModelAndView modelAndView) {
        if (!(handler instanceof HandlerMethod)) {
            return;
        }

        HandlerMethod methodHandler = (HandlerMethod) handler;

        /*
         * 调用的方法名
         */
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "OperationInterceptor : postHandle, methodName: {0}",
            methodHandler.getMethod().getName());

        /*
         * 获取方法上的OperationLog注解信息
         */
        OperationLog methodAnnotation = methodHandler.getMethodAnnotation(OperationLog.class);
        if (methodAnnotation == null) {
            return;
        }

        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Method with OperationLog annotation");

        /*
         * 获取接口的响应体
         */
        Object responseData = request.getAttribute(CommonConstants.RESPONSE_BODY_KEY_IN_REQUEST);
        if (responseData == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ResponseData is null");
            return;
        }
        ServiceResponse responseDataIns = null;
        // 先将接口响应体的字符串尝试转化为ServiceResponse类， 用于解析响应结果
        if (responseData instanceof String) {
            // A String body is parsed as JSON. A null or failed parse result means it cannot be read as a
            // ServiceResponse, so nothing is logged.
            try {
                responseDataIns = JSON.parseObject((String) responseData, ServiceResponse.class);
            } catch (JSONException e) {
                responseDataIns = null;
            }
            if (responseDataIns == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Controller response body is not ServiceResponse class type json");
                return;
            }
        }

        // Here responseDataIns is non-null only for a String that parsed, so a body of any other
        // type that is not a ServiceResponse is rejected.
        if (!(responseData instanceof ServiceResponse || responseDataIns != null)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ResponseData is not ServiceResponse class type json");
            return;
        }

        responseDataIns = responseDataIns != null ? responseDataIns : (ServiceResponse) responseData;

        //contextPath适配
        String contextPath = HttpUtils.getContextPath(request.getServletContext().getContextPath());
        // Both management context paths are folded into one name, so records from either
        // deployment carry the same context path.
        if (Strings.CI.equalsAny(contextPath, CommonConstants.SUPPORTICSMNG, CommonConstants.SUPPORTICSMNGDEV)) {
            contextPath = CommonConstants.SUPPORTICSMNG;
        }
        //modeType处理
        String moduleType = methodAnnotation.moduleType();
        // A module type starting with a dot is relative to the context path: if the path resolves
        // to supporticsmngdev and moduleType is ".user", the result is "supporticsmng.user".
        if (Strings.CS.startsWith(moduleType, ".")) {
            moduleType = contextPath + moduleType;
        }

        /*
         * 记日志
         */
        LogInfoDto logInfoDto = LogUtils.setLogInfoDto(CommonConstants.SYSTEM_TYPE, contextPath, moduleType);

        LogOperationDto logOperationDto = LogUtils.setOperationLog(methodHandler.getMethod().getName(),
                methodAnnotation.modelName(), extractParameters(request), null);

        String status = CommonConstants.STATUS_FAIL;
        // Only a response code equal to the success result code counts as success.
        if (responseDataIns.getCode() == ResultCode.SUCCESS.getReusltCode()) {
            status = CommonConstants.STATUS_SUCCESS;
        }

        addLog(request, status, logInfoDto, logOperationDto);
    }

   /**
    * 将log日志加入本地日志及操作日志记录中
    *
    * @param request request
    * @param status status
    * @param logInfoDto logInfoDto
    * @param logOperationDto logOperationDto
    */
    private void addLog(HttpServletRequest request, String status, LogInfoDto logInfoDto, LogOperationDto logOperationDto) {
        // The same record goes to both stores. A ServiceException thrown in this block is logged
        // and not rethrown.
        com.huawei.support.realtimedataservice.model.OperationLog operationLog =
                LogUtils.setOperationLog(request, status, logInfoDto, logOperationDto);
        try {
            // 记录本地操作日志
            OperationLogUtils.addOperationLog(operationLog);

            // 记录操作, 结果：1：失败，0：成功
            boolean flag = operationLogService.addLog(operationLog);

            // A false result from the service is only logged as an error; the request outcome is
            // not changed.
            if (flag) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "Add operationLog success.");
            } else {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Add operationLog fail.");
            }
        } catch (ServiceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Add operationLog fail.", e);
        }
    }

    /**
     * Returns a JSON string with three fields: parameter holds the parameter map without CSRF
     * tokens and with over-long values emptied, requestURL holds the request URL, and body holds
     * the cached JSON body or a placeholder.
     */
    private String extractParameters(HttpServletRequest request) {
        String contentType = request.getContentType();
        // This placeholder stays when the request is not JSON, has no positive content length, or
        // has no cached body attribute.
        String body = "{\"info\":\"body not json\"}";

        if (Strings.CI.contains(contentType, CommonConstants.CONTENT_TYPE_JSON) && request.getContentLength() > 0) {
            Object objBodyData = request.getAttribute(CommonConstants.BODY_DATA);
            if (objBodyData instanceof String) {
                body = StringEscapeUtils.unescapeJson((String) objBodyData);
            }
        }

        // The copy is needed because the servlet parameter map cannot be modified; every removal
        // and replacement happens on the copy only.
        Map<String, String[]> parameterMap = new HashMap<>(request.getParameterMap());

        // Token parameters are dropped so their values do not appear in stored logs.
        if (parameterMap.get(CommonConstants.TOKEN) != null) {
            parameterMap.remove(CommonConstants.TOKEN);
        }
        if (parameterMap.get(CommonConstants.X_CSRF_TOKEN) != null) {
            parameterMap.remove(CommonConstants.X_CSRF_TOKEN);
        }
        // 参数值总长度超过上限时置空
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
            String[] keyValue = entry.getValue();
            int valueLength = Arrays.stream(keyValue).mapToInt(String::length).sum();

            if (valueLength > CommonConstants.MAX_LENGTH_LOG_PARAM) {
                parameterMap.put(entry.getKey(), new String[0]);
            }
        }

        JSONObject allParameterData = new JSONObject();
        // The parameter map is serialised to JSON and unescaped, then stored as a string field
        // inside the outer object, which is serialised again on return.
        allParameterData.put("parameter", StringEscapeUtils.unescapeJson(JSON.toJSONString(parameterMap)));
        allParameterData.put("requestURL", HttpSecurityUtils.getRequestUrlBySecurityMethod(request));
        allParameterData.put("body", body);

        return JSON.toJSONString(allParameterData);
    }

}
