/*
 * Holds the settings the SDK runs with: IAM credentials and project, environment names, strategy
 * and rule switches, service addresses and certificate options. Most values are per-instance
 * fields with plain accessors, and DMClientUtil.init passes an instance to DMCacheUtils, which
 * checks it and then builds the cache from it. The global mask flag and the upload log duration
 * are static, so every instance shares them and a setter called on any instance changes them for
 * all.
 */
package com.huawei.his.xarmor.dm.sdk;

import lombok.Data;

import java.util.List;

/**
 * 提供用户配置
 **/
@Data
public class DMClientConfig {

    /**
     * Name of the JVM system property read once, when the class loads, to set the starting value
     * of isGlobalMask; getGlobalSwitchKey exposes it to other code.
     */
    private static final String GLOBAL_SWITCH_KEY = "dm.sdk.log.globalMask";
    // 用户配置IAM账号
    private String iamAccount;

    // 用户配置IAM密钥
    private String iamSecret;

    // 用户配置ProjectID
    private String projectId;

    // 用户配置企业Id
    private String enterpriseId;

    // 云环境
    private String env;

    // 部署环境
    private String sysEnv;

    // 默认的策略id
    private String defaultStrategyId;

    // 静态规则策略
    private String staticRuleSwitches;

    // 全局静态规则总开关
    private boolean globalStaticRuleSwitches;

    // 临时的自定义正则规则
    private String customRegularRule;

    // 临时的自定义字段规则
    private String customFieldRule;

    // 忽略证书
    private boolean isIgnoreCertificate = false;

    private int netType = 0;

    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case; if the property is missing or has any other value the flag starts false. A property
     * set after the class has loaded has no effect, so setGlobalMask is the only later way to
     * change it.
     */
    private static boolean isGlobalMask = Boolean.getBoolean(GLOBAL_SWITCH_KEY);

    // 用户配置日志上传时长
    private static int uploadLogDuration = 12;

    // 用户配置DM服务地址
    private String dmBaseUrl;

    // 用户配置IAM主地址
    private String iamMasterUrl;

    // 用户配置开启请求字段/结果转义
    private boolean escapeSwitch = false;

    // 用户配置是否识别文件
    private boolean identifyFileFlag = false;

    // 导入证书标志，默认为否
    private boolean isImportCertificate = false;

    // 证书文件集合
    private List<String> certificateFileList;

    // 证书字符串集合
    private List<String> certificateStrList;

    // trustJksInfo 信息
    private String trustJksInfo;

    // 标识用户调用接口是否成功
    private String isSuccess;

    /**
     * Chaining form of setDmBaseUrl, so a config can be built as new
     * DMClientConfig().dmBaseUrl(url); both write the same field.
     */
    public DMClientConfig dmBaseUrl(String dmBaseUrl) {
        this.dmBaseUrl = dmBaseUrl;
        return this;
    }

    /**
     * The field is named isIgnoreCertificate, so the accessors drop the prefix and the property is
     * exposed as ignoreCertificate rather than isIgnoreCertificate.
     */
    public void setIgnoreCertificate(boolean ignoreCertificate) {
        this.isIgnoreCertificate = ignoreCertificate;
    }

    public void setEscapeSwitch(boolean escapeSwitch) {
        this.escapeSwitch = escapeSwitch;
    }

    /**
     * Writes the static flag from an instance method, so every config and every caller of the
     * static isGlobalMask() sees the new value. DMClientUtil.init prints this value in its
     * start-up banner.
     */
    public void setGlobalMask(boolean isGlobalMask) {
        DMClientConfig.isGlobalMask = isGlobalMask;
    }

    /**
     * Also writes a static field, default 12; the value is stored as given, with no range check,
     * and it is shared by all instances.
     */
    public void setUploadLogDuration(int uploadLogDuration) {
        DMClientConfig.uploadLogDuration = uploadLogDuration;
    }

    /**
     * Same naming as setIgnoreCertificate: the field carries the is prefix and the property is
     * importCertificate.
     */
    public void setImportCertificate(boolean importCertificate) {
        isImportCertificate = importCertificate;
    }

    public List<String> getCertificateFileList() {
        return this.certificateFileList;
    }

    /**
     * Stores the caller's list reference itself, so any later change the caller makes to that list
     * is seen through getCertificateFileList; setCertificateStrList below works the same way.
     */
    public void setCertificateFileList(List<String> certificateFileList) {
        this.certificateFileList = certificateFileList;
    }

    public List<String> getCertificateStrList() {
        return certificateStrList;
    }

    public void setCertificateStrList(List<String> certificateStrList) {
        this.certificateStrList = certificateStrList;
    }

    public String getTrustJksInfo() {
        return this.trustJksInfo;
    }

    public boolean isIgnoreCertificate() {
        return this.isIgnoreCertificate;
    }

    public boolean isImportCertificate() {
        return this.isImportCertificate;
    }

    public boolean isIdentifyFileFlag() {
        return this.identifyFileFlag;
    }

    public void setIdentifyFileFlag(boolean identifyFileFlag) {
        this.identifyFileFlag = identifyFileFlag;
    }

    public int getNetType() {
        return this.netType;
    }

    /**
     * Uses upper-case DM in the name; it returns the same field that dmBaseUrl and setDmBaseUrl
     * write.
     */
    public String getDMBaseUrl() {
        return this.dmBaseUrl;
    }

    /**
     * Static, so it can be read without any config instance, as DMClientUtil.init does when it
     * builds its banner.
     */
    public static boolean isGlobalMask() {
        return isGlobalMask;
    }

    public static int getUploadLogDuration() {
        return uploadLogDuration;
    }

    public static String getGlobalSwitchKey() {
        return GLOBAL_SWITCH_KEY;
    }

    public String getIamAccount() {
        return iamAccount;
    }

    public String getIamSecret() {
        return iamSecret;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public String getEnv() {
        return env;
    }

    public String getSysEnv() {
        return sysEnv;
    }

    public String getDefaultStrategyId() {
        return defaultStrategyId;
    }

    public String getStaticRuleSwitches() {
        return staticRuleSwitches;
    }

    public boolean isGlobalStaticRuleSwitches() {
        return globalStaticRuleSwitches;
    }

    public String getCustomRegularRule() {
        return customRegularRule;
    }

    public String getCustomFieldRule() {
        return customFieldRule;
    }

    public String getIamMasterUrl() {
        return iamMasterUrl;
    }

    public boolean isEscapeSwitch() {
        return escapeSwitch;
    }

    /**
     * Holds a String, not a boolean, so callers compare text values here.
     */
    public String getIsSuccess() {
        return isSuccess;
    }

    public void setIamAccount(String iamAccount) {
        this.iamAccount = iamAccount;
    }

    public void setIamSecret(String iamSecret) {
        this.iamSecret = iamSecret;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setSysEnv(String sysEnv) {
        this.sysEnv = sysEnv;
    }

    public void setDefaultStrategyId(String defaultStrategyId) {
        this.defaultStrategyId = defaultStrategyId;
    }

    public void setStaticRuleSwitches(String staticRuleSwitches) {
        this.staticRuleSwitches = staticRuleSwitches;
    }

    public void setGlobalStaticRuleSwitches(boolean globalStaticRuleSwitches) {
        this.globalStaticRuleSwitches = globalStaticRuleSwitches;
    }

    public void setCustomRegularRule(String customRegularRule) {
        this.customRegularRule = customRegularRule;
    }

    public void setCustomFieldRule(String customFieldRule) {
        this.customFieldRule = customFieldRule;
    }

    /**
     * Stored as given, with no check on the value; the default is 0.
     */
    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setDmBaseUrl(String dmBaseUrl) {
        this.dmBaseUrl = dmBaseUrl;
    }

    public void setIamMasterUrl(String iamMasterUrl) {
        this.iamMasterUrl = iamMasterUrl;
    }

    public void setTrustJksInfo(String trustJksInfo) {
        this.trustJksInfo = trustJksInfo;
    }

    public void setIsSuccess(String isSuccess) {
        this.isSuccess = isSuccess;
    }
}
