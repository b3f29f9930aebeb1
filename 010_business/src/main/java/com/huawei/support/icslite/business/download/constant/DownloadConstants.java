/*
 * Shared constants for the download module: file suffixes, result-map keys, split and breakpoint
 * counts, size and time units, CPU thresholds, file-name and URL limits, download-source tags and
 * configuration keys. As interface fields they are all implicitly public, static and final.
 * RESTART_DM_THREAD_NUM is the one mutable value, because its AtomicInteger counter can still
 * change and is shared by every class that reads it.
 */
package com.huawei.support.icslite.business.download.constant;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载模块常量
 */
public interface DownloadConstants {

    /**
     * 下载类型
     */
    String SUFFIX_ZIP = ".zip";
    /**
     * Further file suffixes, each lowercase with a leading dot, like SUFFIX_ZIP.
     */
    String SUFFIX_HDX = ".hdx";
    String SUFFIX_HWICS = ".hwics";

    /**
     * 重复任务列表
     */
    String REPEATED_LIST = "repeatedList";

    /**
     * 新增任务列表
     */
    String ADD_LIST = "addList";

    /**
     * 分片数量
     */
    int SPLITTER_COUNT = 3;

    /**
     * 断点元组
     */
    int POSITION_COUNT = 3;

    /**
     * 单片最大值（100MB）
     */
    long SINGLE_SPLIT_MAX_SIZE = 104857600L;

    /**
     * 单片默认值的倍数（1）
     */
    long SINGLE_SPLIT_SIZE_INITIAL_MULTIPLE = 1L;

    /**
     * 协议名称
     */
    String HTTP_PROTOCOL = "http://";
    /**
     * Includes the trailing slashes, like HTTP_PROTOCOL.
     */
    String HTTPS_PROTOCOL = "https://";

    /**
     * 不存在
     */
    int NOT_FOUND = -1;

    /**
     * 查找策略
     */
    String SEARCH_SEQ = "/";

    /**
     * 删除失败
     */
    String DELETE_ERROR = "delete task error.";

    /**
     * 磁盘目录分隔符
     */
    String DISK_DIR_SEPARATOR = ":";
    /**
     * Zero starting values for a file size and a time.
     */
    long INIT_FILESIZE = 0L;
    long INIT_TIME = 0L;

    /**
     * 预留磁盘空间
     */
    int PREPARATE_SPACE_SIZE = 4;

    /**
     * 转换因子
     */
    int BYTE_UNIT = 1024;
    /**
     * Default download count held as a String, unlike the numeric limits here, so it must be
     * parsed before any arithmetic.
     */
    String DEFAULT_DOWNLOAD_TIMES = "3";

    /**
     * 容量值
     */
    int CAPACITY = 20;

    /**
     * 毫秒
     */
    int TIME_UNIT_MILLISECONDS = 1000;

    /**
     * 最大下载任务数
     */
    int MAX_DOWNLOADING_TASKS = 1000;

    /**
     * 文件夹标识
     */
    String FILE_TYPE_DIR = "0";

    /**
     * CPU 阈值
     */
    int CPU_RECORD_COUNT = 3;
    /**
     * Remaining CPU threshold values; CPU_MIN_RATE (50) is below CPU_MAX_RATE (70), so the two
     * bound a range.
     */
    int CPU_RECORD_TIMES = 1000;
    int CPU_MIN_RATE = 50;
    int CPU_MAX_RATE = 70;
    int CPU_SLEEP_TIMES = 1;

    /**
     * 文件名称最小字符
     */
    int FILE_NAME_MIN_LIMIT = 0;

    /**
     * 默认文件名
     */
    String DEFAULT_FILE_NAME = "index.html";

    /**
     * 文件名称最大字符（包括后缀）
     */
    int FILE_NAME_MAX_LIMIT = 110;

    /**
     * 下载地址最大长度
     */
    int MAX_TASK_DOWNLOAD_URL = 2048;

    /**
     * 返回结果字段名
     */
    String IS_USE = "isUse";
    /**
     * Further keys for values placed in returned result maps.
     */
    String IS_AUTHORIZED = "isAuthorized";
    String SUPPORT_DOWNLOAD_TASKS_NUM = "supportDownloadTasksNum";
    String QUERY_LIST = "list";
    String USER_INFO = "userInfo";
    String CERTIFICATE_ISSUING = "certificateIssuing";
    String VERIFY_REPORT = "verifyReport";
    String REAL_PAGE_NO = "realPageNo";
    String TOTAL_COUNT = "totalCount";
    String PAGE_COUNT = "pageCount";
    String IS_POP_TIPS = "isPopTips";

    /**
     * 文件名校验
     */
    String FILE_NAME_VALIDATOR_REGEX = "[\\\\/:\\*?\"<>|]";
    /**
     * Replacement for any single character matched by FILE_NAME_VALIDATOR_REGEX, which matches \ /
     * : * ? " < > |; for example, replaceAll with the two turns a:b?c into a_b_c.
     */
    String FILE_NAME_REPLACEMENT = "_";

    /**
     * 双引号
     */
    String DOUBLE_QUOTATION_MARKS = "\"";

    /**
     * 是否成功
     */
    String IS_SUCCESS = "isSuccess";

    /**
     * 批量添加任务成功ID集合
     */
    String ADD_TASK_SUCCESS_ID_LIST = "idList";

    /**
     * 模块名称
     */
    String MODULE_NAME_DOWNLOAD = "Download";

    /**
     * 下载开关
     */
    String DOWNLOAD_CONTROL_CLOSE = "0";
    /**
     * The switch values are the strings "0" and "1", not booleans, so comparisons must use equals.
     */
    String DOWNLOAD_CONTROL_OPEN = "1";

    /**
     * 下载任务来源
     */
    String DOWNLOAD_SOURCE_HOUP = "houp";

    /**
     * 下载深度认证所需的SW文件
     */
    String DOWNLOAD_SOURCE_SW = "sw";

    /**
     * 下载深度认证所需的SW文件对应的doc文件
     */
    String DOWNLOAD_SOURCE_SW_DOC = "sw_doc";

    /**
     *  不需要校验的文件，不主动调用深度校验
     */
    String DOWNLOAD_SOURCE_NO_VERIFY = "noVerify";
    String DOWNLOAD_SOURCE_DOC = "doc";

    /**
     * 下载深度认证所需的非SW文件对应的doc文件
     */
    String DOWNLOAD_SOURCE_OTHER_DOC = "otherDoc";
    /**
     * Further download-source tags; all the source values here differ, so a source string matches
     * at most one of them.
     */
    String DOWNLOAD_SOURCE_UNKNOWN = "unknown";
    String DOWNLOAD_SOURCE_NORMAL = "normal";
    String DOWNLOAD_SOURCE_HOUP_DOWNLOAD = "houpdownload";
    String DOWNLOAD_SOURCE_SUPPORT = "support";

    /**
     * SHA-256
     */
    String SHA_256_KEY = "SHA256";

    /**
     * 授权地址配置项
     */
    String CARRIER_PERMISSION_URL = "icslite.carrier.permission.url";
    /**
     * Configuration key for the enterprise permission address, paired with CARRIER_PERMISSION_URL.
     */
    String ENTERPRISE_PERMISSION_URL = "icslite.enterprise.permission.url";

    /**
     * 异常次数
     */
    AtomicInteger RESTART_DM_THREAD_NUM = new AtomicInteger(0);

    /**
     * 最大异常次数
     */
    int MAX_RESTART_DM_THREAD_NUM = 5;

    /**
     * 库升级任务
     */
    String LIB_UPGRADE_TASK = "3";

    /**
     * 校验关闭
     */
    String VERIFY_STATUS_CLOSE = "0";
}
