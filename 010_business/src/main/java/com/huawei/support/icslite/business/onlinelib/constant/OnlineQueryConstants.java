package com.huawei.support.icslite.business.onlinelib.constant;

/**
 * 在线查询功能用到的常量
 * 
 */
@SuppressWarnings("cbb-import")
public interface OnlineQueryConstants {
    /**
     * 在线文档检索接口的请求body中产品名称 关键字
     */
    String KEY = "prodNames";
    /**
     * 数据键data
     */
    String DATA = "data";
    /**
     * 过滤所有条件
     */
    String FILTER_ALL = "all";
    /**
     * 过滤英文条件
     */
    String FILTER_EN = "en";
    /**
     * 过滤中文条件
     */
    String FILTER_ZH = "zh";
    /**
     * 过滤文档条件
     */
    String FILTER_SUPPORT = "support";
    /**
     * 过滤提供给E站的文档条件
     */
    String FILTER_SUPPORTE = "supporte";
    /**
     * 产品名称
     */
    String PRODNAMES_KEY = "ProdNamesData";
    /**
     * 产品的版本的对象
     */
    String PRODVERS_KEY = "ProdVersData";
    /**
     * 在线查询的文档
     */
    String DPCINFOS_KEY = "DocInfosData";
    /**
     * Office在线文档信息
     */
    String OFFICE_DOCINFOS_KEY = "OfficeDocInfosData";
    /**
     * 获取文档离线状态信息
     */
    String OFFLINE_DOCINFOS_KEY = "docOfflineInfos";
    /**
     * 在线库业务服务模块名
     */
    String MODULE_BUSINESS_SERVICE = "icslite-onlinelib-business-service";
    /**
     * 库版本的前缀
     */
    String LIBV_PREFIX = "Draft";
    /**
     * 结果成功状态码
     */
    String RESULT_SUCCESS_CODE = "0";
    /**
     * 结果失败状态码
     */
    String RESULT_ERROR_CODE = "-1";
    /**
     * 网络请求返回结果中状态码的键
     */
    String NETWORK_CODE = "code";
    /**
     * 在线检索的时候刷新库信息的对象
     */
    String NETWORK_LIB_INFO_DTOS = "libInfoDtos";
    /**
     * 本地文档存在
     */
    String EXIST = "1";
    /**
     * 本地文档不存在
     */
    String NOT_EXIST = "0";
    /**
     * 远程版本比本地版本高
     */
    String HIGHER_VERSION_THAN_LOCAL = "high";
    /**
     * 业务类型
     */
    String ONLINE_QUERY_BUSINESS = "onlineQueryBusiness";
    /**
     * hwics库
     */
    String HWICS_LIB_TYPE = "hwics";
    /**
     * hdx库
     */
    String HDX_LIB_TYPE = "hdx";
    /**
     * ics库
     */
    String ICS_LIB_TYPE = "ICS";
    /**
     * 产品信息列表的键
     */
    String PROD_INFO_DTO_KEY = "prodInfoDtos";
    /**
     * 文档总数
     */
    String TOTAL_KEY = "total";

    // 文档类型代码 txt，excel，html，word，ppt，pdf，media，others

    /**
     * 文档类型： txt，
     */
    String FILE_TYPE_TXT = "FT-txt";

    /**
     * excel
     */
    String FILE_TYPE_EXCEL = "FT-xls";

    /**
     * html
     */
    String FILE_TYPE_HTML = "FT-htm";

    /**
     * word
     */
    String FILE_TYPE_WORD = "FT-word";

    /**
     * ppt
     */
    String FILE_TYPE_PPT = "FT-ppt";

    /**
     * pdf文件
     */
    String FILE_TYPE_PDF = "FT-pdf";

    /**
     * media媒体文件
     */
    String FILE_TYPE_MEDIA = "FT-media";

    /**
     * others其他文件
     */
    String FILE_TYPE_OTHERS = "FT-others";

    /**
     * excel
     */
    String ENTERPRISE_FILE_TYPE_EXCEL = "EFT-xls";

    /**
     * html
     */
    String ENTERPRISE_FILE_TYPE_HTML = "EFT-htm";

    /**
     * word
     */
    String ENTERPRISE_FILE_TYPE_WORD = "EFT-word";

    /**
     * ppt
     */
    String ENTERPRISE_FILE_TYPE_PPT = "EFT-ppt";

    /**
     * pdf文件
     */
    String ENTERPRISE_FILE_TYPE_PDF = "EFT-pdf";

    /**
     * media媒体文件
     */
    String ENTERPRISE_FILE_TYPE_MEDIA = "EFT-media";

    /**
     * others其他文件
     */
    String ENTERPRISE_FILE_TYPE_OTHERS = "EFT-others";

    /**
     * 文件类型 txt，
     */
    String SHOW_FILE_TYPE_TXT = "txt";

    /**
     * excel
     */
    String SHOW_FILE_TYPE_EXCEL = "excel";

    /**
     * html
     */
    String SHOW_FILE_TYPE_HTML = "html";

    /**
     * word
     */
    String SHOW_FILE_TYPE_WORD = "word";

    /**
     * ppt
     */
    String SHOW_FILE_TYPE_PPT = "ppt";

    /**
     * pdf文件
     */
    String SHOW_FILE_TYPE_PDF = "pdf";

    /**
     * media媒体文件
     */
    String SHOW_FILE_TYPE_MEDIA = "media";

    /**
     * others其他文件
     */
    String SHOW_FILE_TYPE_OTHERS = "others";
}
