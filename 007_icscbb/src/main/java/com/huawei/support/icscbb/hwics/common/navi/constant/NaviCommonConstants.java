/*
 * Shared constants for navigation handling: integer result codes for insert, delete, init and
 * init-delete operations, string status codes recorded per PID, zip resource paths, thread pool
 * sizing and batch sizes. Path constants are String.format templates built with File.separator, so
 * they differ between platforms and their placeholders must be filled in order. For example,
 * NEW_NAVIXML_PATH takes three arguments, and String.format(NEW_NAVIXML_PATH, "a", "b", "c")
 * yields a/b/nav/c.xml where the separator is /. NEW_NAVIXML_RELATION_PATH takes four arguments,
 * and TMP_NAVI_PATH_PRE adds a tmp folder under the same nav folder.
 */
package com.huawei.support.icscbb.hwics.common.navi.constant;

import java.io.File;

/**
 * Operation result codes are ints, while PID statuses are Strings such as "100" or "203", so
 * statuses must be compared with equals, not ==. PID_IN_ZIP_PATH and TOPIC_META_IN_ZIP_PATH are
 * written out as literals with / separators. They match RESOURCE_PATH plus MAP_PATHS or META_PATH
 * plus the file name, but changing one of those pieces does not update the combined literal.
 * STATUS_DOCID joins two values with the same underscore as STATUS_DOCID_SEPARATOR, so doc and 7
 * become doc_7. Splitting on that separator recovers the two parts only when neither part contains
 * an underscore.
 */
public interface NaviCommonConstants {

    /**
     * 导航操作状态: 导航新增成功
     */
    int NAVI_INSERT_SUCCESS = 30100010;

    /**
     * 导航操作状态: 导航新增失败
     */
    int NAVI_INSERT_FAILED = 30100011;

    /**
     * 导航操作状态: 导航删除成功
     */
    int NAVI_DELETE_SUCCESS = 30100020;

    /**
     * 导航操作状态: 导航删除失败
     */
    int NAVI_DELETE_FAILED = 30100021;

    /**
     * 导航初始化操作状态: 导航新增成功
     */
    int NAVI_INIT_SUCCESS = 30100000;

    /**
     * 导航初始化操作状态: 导航新增失败
     */
    int NAVI_INIT_FAILED = 30100001;

    /**
     * 导航初始化操作状态: 请求的zip包为空
     */
    int NAVI_INIT_PARAMETERS_ERROR = 30100002;

    /**
     * 导航初始化操作状态: 导航初始化时，生成导航pid记录失败
     */
    int NAVI_INIT_PID_FAILED = 30100003;

    /**
     * 导航初始化操作状态: 导航初始化时，metaname和专题绑定信息为空
     */
    int NAVI_INIT_TOPIC_FAILED = 30100004;

    /**
     * 导航初始化操作状态: 导航初始化时，未找到目标图资源
     */
    int NAVI_INIT_NOTFOUND_RESOURCE = 30100005;

    /**
     * 导航初始化删除操作状态: 删除成功
     */
    int NAVI_INIT_DELETE_SUCCESS = 30200000;

    /**
     * 导航初始化删除操作状态: 删除失败
     */
    int NAVI_INIT_DELETE_FAILED = 30200001;

    /**
     * 导航初始化删除操作状态: 删除参数为空失败
     */
    int NAVI_INIT_DELETE_PARAMETERS_ERROR = 30200002;

    /**
     * 导航操作状态: 100代表一个PID操作成功
     */
    String NAVI_PID_STATUS_SUCCESS = "100";

    /**
     * 导航操作状态: 一个PID操作开始
     */
    String NAVI_PID_STATUS_START = "101";

    /**
     * 导航操作状态: 一个PID解析中
     */
    String NAVI_PID_STATUS_PARSING = "102";

    /**
     * 导航操作状态: 一个PID操作失败
     */
    String NAVI_PID_STATUS_FAILED = "103";

    /**
     * 导航更新操作状态: 200代表一个PID更新成功
     */
    String NAVI_PID_STATUS_UPDATE_SUCCESS = "200";

    /**
     * 导航更新操作状态: 更新时一个PID更新开始
     */
    String NAVI_PID_STATUS_UPDATE_START = "201";

    /**
     * 导航更新操作状态: 更新时，pid列表获取，zip包解析时，异步线程方法进入时
     */
    String NAVI_PID_STATUS_UPDATE_PARSING = "202";

    /**
     * 导航更新操作状态: 尝试更新时，判断pid在数据库中最后一条状态为失败时
     */
    String NAVI_PID_STATUS_UPDATE_FAILED = "203";

    /**
     * 导航更新操作状态: 代表一个pid更新异常
     */
    String NAVI_PID_STATUS_EXCEPTION = "3";

    /**
     * 解压路径
     */
    String RESOURCE_PATH = "resources/infocenter_service/";

    /**
     * 图路径
     */
    String MAP_PATHS = "map/";

    /**
     * 元数据路径
     */
    String META_PATH = "metadata/";

    /**
     * 元数据文件名
     */
    String TOPIC_META_PATH = "topic_meta.xml";

    /**
     * xml文件后缀
     */
    String XML_SUFFIX_STR = ".xml";

    /**
     * map默认大小
     */
    int MAP_DEFAULT_SIZE = 16;

    /**
     * 哈希文档最大深度-和哈希包数量有关系
     */
    int DC_HDX_PACKAGE_RELATE_LEVEL = 5;

    /**
     * 哈希文档最大深度-默认不根据哈希包数量来控制时
     */
    int DC_HDX_PACKAGE_DEFAULT_LEVEL = 0;

    /**
     * QueryMeta没有元数据策略 : 不过滤
     */
    String QUERYMETA_NOMETENAMEPOLICY_APPEAR = "appear";

    /**
     * QueryMeta没有元数据策略 : 过滤
     */
    String QUERYMETA_NOMETENAMEPOLICY_DISAPPEAR = "disappear";

    /**
     * 执行器核心线程数
     */
    int EXECUTOR_COREPOOLSIZE = 5;

    /**
     * 执行器最大线程数
     */
    int EXECUTOR_MAXPOOLSIZE = 20;

    /**
     * 执行器等待队列尺寸
     */
    int EXECUTOR_QUEUECAPACITY = 2000;

    /**
     * 执行器最大线程存活秒数
     */
    int EXECUTOR_KEEPALIVESECONDS = 300;

    /**
     * map最大大小
     */
    int MAP_MAXIMUMSIZE = 10;

    /**
     * 默认最大开启线程数4
     */
    int QMS_NUMBER_MAX = 4;

    /**
     * 默认索引值-1
     */
    int INDEX_VALUE = -1;

    /**
     * 返回的导航名称
     */
    String NEW_NAVI = "%s";

    /**
     * 导航文件类型.xml
     */
    String NAVI_SUFFIX = ".xml";

    /**
     * 新导航文件路径（导航创建，更新，获取）
     */
    String NAVI_PATH_PRE = "%s" + File.separator + "%s" + File.separator + "nav" + File.separator;

    /**
     * 新导航临时文件路径（导航保存）
     */
    String TMP_NAVI_PATH_PRE =
            "%s" + File.separator + "%s" + File.separator + "nav" + File.separator + "tmp" + File.separator;

    /**
     * 新导航文件路径（导航创建，更新，获取）
     */
    String NEW_NAVIXML_PATH = NAVI_PATH_PRE + "%s.xml";

    /**
     * 新导航文件路径（导航引用）
     */
    String NEW_NAVIXML_RELATION_PATH = NAVI_PATH_PRE + "%s" + File.separator + "%s.xml";

    /**
     * 新导航引用临时文件路径（导航保存）
     */
    String TMP_NAVI_XML_RELATION_PATH = TMP_NAVI_PATH_PRE + "%s.xml";

    /**
     * ZIP包内图数据存放路径
     */
    String PID_IN_ZIP_PATH = "resources/infocenter_service/map/%s.xml";

    /**
     * ZIP包内topic_meta.xml路径
     */
    String TOPIC_META_IN_ZIP_PATH = "resources/infocenter_service/metadata/topic_meta.xml";

    /**
     * 分隔符
     */
    String STATUS_DOCID_SEPARATOR = "_";

    /**
     * 用作DOCID_RANDOM
     */
    String STATUS_DOCID = "%s_%s";

    /**
     * 新增数据批量大小
     */
    int INSERT_BATCH_SIZE = 200;

    /**
     * 删除数据批量大小
     */
    int DELETE_BATCH_SIZE = 1000;
}
