package com.huawei.his.xarmor.dm.sdk.api;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 接口模型,用于得到接口所需要的基本信息
 */
@Deprecated
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ApiEntity {
    /**
     * IAM的账号
     */
    private String iamAccount;

    /**
     * IAM的企业账号名称
     */
    private String enterprise;

    /**
     * IAM的账号密码
     */
    private String iamSecret;

    /**
     * IAM的登录地址获取token的URL地址
     */
    private String iamMasterHost;

    /**
     * DM的API调用地址
     */
    private String dmBaseUrl;

    /**
     * DM的远程服务调用地址,此项为动态变量，有DM提供
     */
    private String dmServiceBaseUrl;

    /**
     * DM 自定义header
     */
    private String xHicEnv;

    /**
     * 请求环境 dev/sit/beta/pro
     */
    private String env;

    /**
     * 调用者的AppId
     */
    private String appId;

    /**
     * 用户ID
     */
    private String userId;
    /**
     * 凭证,此字段为后续调用,可重用
     */
    private String credential;

    /**
     * 校验接口的认证接口
     */
    private String soaUrl;

    /**
     * 区域信息
     */
    private String region;

    /**
     * Basictoken
     */
    private String basictoken;

    /**
     * 脱敏秘钥
     */
    private String dmSecret;

    /**
     * 网络类型 内网为0 外网为1
     */
    private int netType = 0;

    /**
     * 外网URL
     */
    private String dmOuterUrl;

    /**
     * 外网密钥
     */
    private String dmOuterKey;

    /**
     * SDK初始化时间
     */
    private String openTime;

    /**
     * SDK版本
     */
    private String sdkVersion;

    /**
     * 客户端IP
     */
    private String clientIP;

    /**
     * 上传脱敏统计信息周期
     */
    private long uploadDataMaskStatisticTime;

    /**
     * 默认策略信息更新 发现新默认策略时间
     */
    private long defaultStrategyTime;

    /**
     * Appkey
     */
    private String blueOfRed;
}
