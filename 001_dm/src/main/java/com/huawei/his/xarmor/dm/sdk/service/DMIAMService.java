/*
 * Holds identity-service connection settings in static fields that are set through static setters.
 * It fetches a token by POSTing a JSON credentials body to the configured host. The sysEnv value
 * picks one of three body shapes, endpoint suffixes and response paths. getIamHeaders requests a
 * new token on every call and pairs it with the env value and a JSON object holding the project
 * id. The setters must run before any token request; until then the fields are null. All callers
 * share this one static configuration.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.his.xarmor.dm.sdk.entity.DMResponse;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.util.DMJsonUtils;
import com.huawei.his.xarmor.dm.sdk.util.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 统一鉴权类
 *
 */
public class DMIAMService {

    /**
     * 项目id
     */
    private static String projectId = null;

    /**
     * 系统环境
     */
    private static String sysEnv = null;

    /**
     * 环境
     */
    private static String env = null;

    /**
     * iam master主机
     */
    private static String iamMasterHost = null;

    /**
     * iam秘钥
     */
    private static String iamSecret = null;

    /**
     * iam账户
     */
    private static String iamAccount = null;

    /**
     * 企业id
     */
    private static String enterpriseId = null;

    /**
     * Built once in the static block with only Content-Type set. The same instance is passed to
     * every token POST.
     */
    private static final Map<String, String> HEADER_MAP;

    static {
        HEADER_MAP = new HashMap<>();
        // 请求头
        HEADER_MAP.put("Content-Type", "application/json");
    }

    /**
     * iam头文件
     *
     * @return Map<String, String>
     * @throws JsonProcessingException json处理异常
     */
    public static Map<String, String> getIamHeaders() throws JsonProcessingException {
        // A new map is built on each call, so callers may change it without touching HEADER_MAP.
        Map<String, String> headers = new HashMap<>();
        // Each call makes a new HTTP token request; nothing is cached here.
        String iamToken = getIamToken();
        headers.put("Authorization", iamToken);

        ObjectNode objectNode = DMJsonUtils.mapper().createObjectNode();
        // For example, projectId "p1" serialises to {"appid":"p1"}. An unset projectId becomes a
        // JSON null.
        objectNode.put("appid", DMIAMService.projectId);

        String appIdJson = DMJsonUtils.mapper().writeValueAsString(objectNode);

        // HashMap accepts null values, so an unset env is stored as null rather than failing here.
        headers.put("x-hic-env", env);
        headers.put("x-hic-info", appIdJson);
        return headers;
    }

    /**
     * 获取iam token
     *
     * @return String
     */
    public static String getIamToken() throws DmSdkRuntimeException {
        // The match ignores case, so "HEDS" also selects this branch. A null sysEnv matches
        // neither string and falls through to the default token call.
        if ("heds".equalsIgnoreCase(sysEnv)) {
            return hedsIamToken();
        }
        if ("his-op".equalsIgnoreCase(sysEnv)) {
            return hisOpIamToken();
        }
        return hisIamToken();
    }

    private static String hisOpIamToken() {
        try {
            // This branch and the "heds" branch POST to "/token", while the default branch uses
            // "/tokens".
            String iamToken = iamMasterHost + "/token";
            String body = hisOpBody();
            DMResponse response = HttpUtils.postJson(iamToken, getHeadMap(), body);
            String result = response.getBody();
            // The raw access_token field is returned with no scheme prefix.
            return DMJsonUtils.getValueByPath(result, "/access_token");
        } catch (IOException exception) {
            throw new DmSdkRuntimeException("dm sdk fail to get iamToken!");
        }
    }

    private static String hisIamToken() {
        try {
            String iamToken = iamMasterHost + "/tokens";
            String body = body();
            DMResponse response = HttpUtils.postJson(iamToken, getHeadMap(), body);
            String result = response.getBody();
            // Only this branch adds the "Basic " prefix to the token value it reads.
            return "Basic " + DMJsonUtils.getValueByPath(result, "/data/attributes/token/value");
        } catch (IOException exception) {
            throw new DmSdkRuntimeException("dm sdk fail to get iamToken!");
        }
    }

    private static String hedsIamToken() {
        try {
            String iamToken = iamMasterHost + "/token";
            String body = bodyHeds();
            DMResponse response = HttpUtils.postJson(iamToken, getHeadMap(), body);
            String result = response.getBody();
            return DMJsonUtils.getValueByPath(result, "/access_token");
        } catch (IOException exception) {
            throw new DmSdkRuntimeException("dm sdk fail to get iamToken!");
        }
    }

    /**
     * Default shape: the account and secret are nested in an "account" object under attributes,
     * with method CREATE and type Oauth2Token. Project and enterprise ids are not sent.
     */
    private static String body() throws JsonProcessingException {
        ObjectNode account = DMJsonUtils.mapper().createObjectNode();
        account.put("type", "service");
        account.put("account", DMIAMService.iamAccount);
        account.put("secret", DMIAMService.iamSecret);

        ObjectNode attributes = DMJsonUtils.mapper().createObjectNode();
        attributes.put("method", "CREATE");
        attributes.set("account", account);

        ObjectNode data = DMJsonUtils.mapper().createObjectNode();
        data.put("type", "Oauth2Token");
        data.set("attributes", attributes);

        ObjectNode root = DMJsonUtils.mapper().createObjectNode();
        root.set("data", data);

        return DMJsonUtils.mapper().writeValueAsString(root);
    }

    /**
     * Flat attributes with account, secret, project and enterprise, no method field, and type
     * "token".
     */
    private static String hisOpBody() throws JsonProcessingException {
        ObjectNode attributes = DMJsonUtils.mapper().createObjectNode();
        attributes.put("account", DMIAMService.iamAccount);
        attributes.put("secret", DMIAMService.iamSecret);
        attributes.put("project", DMIAMService.projectId);
        attributes.put("enterprise", DMIAMService.enterpriseId);

        ObjectNode data = DMJsonUtils.mapper().createObjectNode();
        data.put("type", "token");
        data.set("attributes", attributes);

        ObjectNode root = DMJsonUtils.mapper().createObjectNode();
        root.set("data", data);

        return DMJsonUtils.mapper().writeValueAsString(root);
    }

    /**
     * The same flat attributes as the hisOpBody request, plus method CREATE, with type
     * "JWT-Token".
     */
    private static String bodyHeds() throws JsonProcessingException {
        ObjectNode attributes = DMJsonUtils.mapper().createObjectNode();
        attributes.put("method", "CREATE");
        attributes.put("account", DMIAMService.iamAccount);
        attributes.put("secret", DMIAMService.iamSecret);
        attributes.put("project", DMIAMService.projectId);
        attributes.put("enterprise", DMIAMService.enterpriseId);

        ObjectNode data = DMJsonUtils.mapper().createObjectNode();
        data.put("type", "JWT-Token");
        data.set("attributes", attributes);

        ObjectNode root = DMJsonUtils.mapper().createObjectNode();
        root.set("data", data);

        return DMJsonUtils.mapper().writeValueAsString(root);
    }

    /**
     * Returns the shared instance itself, not a copy.
     */
    private static Map<String, String> getHeadMap() {
        return HEADER_MAP;
    }

    /**
     * Takes effect on the next header or token request. The value is not validated.
     */
    public static void setProjectId(String projectId) {
        DMIAMService.projectId = projectId;
    }

    public static void setSysEnv(String sysEnv) {
        DMIAMService.sysEnv = sysEnv;
    }

    public static void setIamMasterHost(String iamMasterHost) {
        DMIAMService.iamMasterHost = iamMasterHost;
    }

    public static void setIamSecret(String iamSecret) {
        DMIAMService.iamSecret = iamSecret;
    }

    public static void setIamAccount(String iamAccount) {
        DMIAMService.iamAccount = iamAccount;
    }

    public static void setEnterpriseId(String enterpriseId) {
        DMIAMService.enterpriseId = enterpriseId;
    }

    public static void setEnv(String env) {
        DMIAMService.env = env;
    }

}
