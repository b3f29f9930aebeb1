/*
 * Holds the fixed values written into security log records: the application id, a call-stack
 * depth, the module names of the services that log, result words, and subtype and message strings.
 * As interface fields they are implicitly public static final, so implementing classes can use
 * them unqualified.
 */
package com.huawei.support.icscbb.log.common.constant;

/**
 * 表示Security日志常量定义的接口
 */
public interface SecurityLogConstants {

    /**
     * 应用名常量
     */
    String APP_ID = "com.huawei.support.infocenter";

    /**
     * 调用方法深度
     */
    int INVOKE_METHOD_DEEP = 3 + 1;

    /**
     * 模块名常量
     */
    String MODULE_APIFABRICICSMNG = "ApiFabricICSMng";

    /**
     * Each MODULE_ value is the exact module name string put into the log, so its casing and
     * suffixes such as _Ms have to stay as they are.
     */
    String MODULE_APIFABRICICSSERVICE = "ApiFabricICSService";

    String MODULE_APIFABRICICSOPSMNG = "ApiFabricICSOpsMng";

    String MODULE_APIFABRICICSWEBSITE = "ApiFabricICSWebsite";

    String MODULE_BESICSMNG = "BESICSMng";

    String MODULE_BESICSOPSMNG = "BESICSOpsMng";

    String MODULE_BESICSSERVICE = "BESICSService";

    String MODULE_BESICSWEBSITE = "BESICSWebsite";

    String MODULE_CEPICSMNG = "CEPICSMng";

    String MODULE_CEPICSOPSMNG = "CEPICSOpsMng";

    String MODULE_CEPICSSERVICE = "CEPICSService";

    String MODULE_CARRIERICSMNG_MS = "CarrierICSMng_Ms";

    String MODULE_CARRIERICSOPSMNG = "CarrierICSOpsMng";

    String MODULE_CARRIERICSSERVICE = "CarrierICSService";

    String MODULE_CARRIERICSWEBSITE_MS = "CarrierICSWebsite_Ms";

    String MODULE_ICSCOMMONSETTINGS = "ICSCommonSettings";

    String MODULE_ICSCONTENTSERVICE_MS = "ICSContentService_Ms";

    String MODULE_ICSDATAINTRANETSERVICE_MS = "ICSDataIntraNetService_Ms";

    String MODULE_ICSDATAMANAGESERVICE_MS = "ICSDataManageService_Ms";

    String MODULE_ICSDOCNAVISERVICE = "ICSDocNaviService";

    String MODULE_ICSEDITORSERVICE_MS = "ICSEditorService_Ms";

    String MODULE_ICSFILELOADERSERVICE = "ICSFileLoaderService";

    String MODULE_ICSHTMLTOPDFSERVICE = "ICSHtmlToPdfService";

    String MODULE_ICSINDEXSERVICE_MS = "ICSIndexService_Ms";

    String MODULE_ICSINFOTOOLSSERVICE = "ICSInfoToolsService";

    String MODULE_ICSJARUTILS = "ICSJarUtils";

    String MODULE_ICSKGADAPTERSERVICE = "ICSKGAdapterService";

    String MODULE_ICSMAILPUSHSERVICE = "ICSMailPushService";

    String MODULE_ICSNAVISERVICE_MS = "ICSNaviService_Ms";

    String MODULE_ICSOPENAPISERVICE = "ICSOpenAPIService";

    String MODULE_ICSSCANSERVICE = "ICSScanService";

    String MODULE_ICSSEARCHSERVICE = "ICSSearchService";

    String MODULE_ICSVALIDATIONSERVICE = "ICSValidationService";

    String MODULE_SUPPORTICSMOBILEWEBSITE = "SupportICSMobileWebsite";

    /**
     * 结果类型常量
     */
    String RESULT_SUCCESS = "success";

    /**
     * Result words are lowercase, unlike the uppercase SUCCESS and FAIL in OperationLogConstants.
     */
    String RESULT_FAILED = "failed";

    /**
     * 子类型常量
     */
    String SUBTYPE_LOGIN = "login";

    /**
     * These values have a space inside them, "login in" and "login out", and differ from
     * SUBTYPE_LOGIN.
     */
    String LOGING_IN = "login in";

    String LOGING_OUT = "login out";

    /**
     * HttpUtils logs this message at error level when it is given a null request.
     */
    String ILLEGAL_PARAMETER = "Illegal parameter";

}
