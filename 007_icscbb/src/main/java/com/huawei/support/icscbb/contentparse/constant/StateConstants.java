package com.huawei.support.icscbb.contentparse.constant;

/**
 * 错误码状态
 */
public interface StateConstants {

    /**
     * 成功
     */
    int CONTENT_PARSE_SUCCESS = 0;

    /**
     * 内容解析服务 路径为空
     */
    int CONTENT_PARSE_FILEPATH_BLANK = 20100001;

    /**
     * 内容解析服务 解压资源包失败
     */
    int CONTENT_PARSE_ZIPFILE_NULL = 20100002;

    /**
     * 内容解析服务，未找到 profile 文件
     */
    int CONTENT_PARSE_PROFILE_NOT_FIND = 21100001;

    /**
     * 内容解析服务，profile 文件 sax解析 报错
     */
    int CONTENT_PARSE_PROFILE_SAX_ERROR = 21100003;

    /**
     * 内容解析服务，pid 文件 sax解析 报错
     */
    int CONTENT_PARSE_PID_SAX_ERROR = 21500003;

    /**
     * 内容解析服务，pid 文件 解析参数异常
     */
    int CONTENT_PARSE_PID_PARAMETER_ERROR = 21500004;

    /**
     * 内容解析服务，topicMeta 文件 sax解析 报错
     */
    int CONTENT_PARSE_TOPICMETA_SAX_ERROR = 21300003;

    /**
     * 内容解析服务，topicMeta 文件 解析参数异常
     */
    int CONTENT_PARSE_TOPICMETA_PARAMETER_ERROR = 21300004;

    /**
     * 写入xml文件异常
     */
    int WRITE_XML_ERROR = -1;
}
