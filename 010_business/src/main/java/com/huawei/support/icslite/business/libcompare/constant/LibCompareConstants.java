/*
 * Shared constants for library comparison: integer match codes for compared nodes, comparison
 * strategy codes, keys of the navigation result map, and file locations of the comparison
 * executables, javaw and the heap dump folder. The location fields are not compile-time constants.
 * They are computed once, when the interface is first initialized, from IcsLiteStorageInstance and
 * IcsCommonServiceHandler, which must already return their paths by then.
 */
package com.huawei.support.icslite.business.libcompare.constant;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;

/**
 * LIB_COMPARE_SET_JAVA_OPTS_HEAP_DUMP_PATH is a String.format pattern taking a root directory (%s)
 * and a number (%d), and joins parts with a backslash rather than File.separator. For example,
 * root C:\app and 7 give C:\app\applog\libCompareDump\heapdump_7.hprof.
 */
public interface LibCompareConstants {
    /**
     * 模块名称
     */
    String MODULE = "icslite-compare";

    /**
     * 节点顺序错误
     */
    int DIFF_SEQUENCE = 5;

    /**
     * 节点完全不匹配
     */
    int NONE_SAME_NODE = 4;

    /**
     * 标题内容均不相同
     */
    int DIFF_TITLE_CONTENT = 3;

    /**
     * 标题相同，内容不同
     */
    int SAME_TITLE_DIFF_CONTENT = 2;

    /**
     * 标题不同，内容相同
     */
    int DIFF_TITLE_SAME_CONTENT = 1;

    /**
     * 标题及HTML内容相同
     */
    int SAME_TITLE_CONTENT = 0;

    /**
     * ICS Compare dump文件夹名称
     */
    String LIB_COMPARE_DUMP_DIR_NAME = "libCompareDump";

    /**
     * Java参数：设置堆错误dump路径
     */
    String LIB_COMPARE_SET_JAVA_OPTS_HEAP_DUMP_PATH = "-XX:HeapDumpPath=%s\\applog\\" + LIB_COMPARE_DUMP_DIR_NAME + "\\heapdump_%d.hprof";

    /**
     * ICS Navigation比较进程文件路径
     */
    String COMPARE_NAVI_PROCESS_RUNNING_FILE_PATH = IcsLiteStorageInstance.getInstance().getJavaHomePath() + File.separator + "bin" + File.separator + "icslite_comparenavi.exe";

    /**
     * ICS 内容比较进程文件路径
     */
    String LIB_COMPARE_PROCESS_RUNNING_FILE_PATH = IcsLiteStorageInstance.getInstance().getJavaHomePath() + File.separator + "bin" + File.separator + "icslite_libcompare.exe";

    /**
     * javaw可执行文件路径
     */
    String JAVAX_RUNNING_FILE_PATH = IcsLiteStorageInstance.getInstance().getJavaHomePath() + File.separator + "bin" + File.separator + "javaw.exe";

    /**
     * ICS Compare dump文件保存路径
     */
    String LIB_COMPARE_DUMP_PATH = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "applog" + File.separator + LIB_COMPARE_DUMP_DIR_NAME;

    /**
     * ICS Compare 进程超时时间
     */
    String LIB_COMPARE_PROCESS_TIMEOUT = "60";

    /**
     * 导航比较返回文件前缀
     */
    String COMPARE_NAVE_PREFIX = File.separator + "doccompare";

    /***导航比较返回结构 状态 */
    String RESULT_MAP_STATUS = "status";

    /***导航比较返回结构 左侧 */
    String RESULT_LEFT = "left";

    /***导航比较返回结构 数据列表 */
    String RESULT_DATA_LIST = "dataList";

    /***导航比较返回结构 右侧 */
    String RESULT_RIGHT = "right";

    /**
     * 比较策略 一级节点
     */
    String STRATEGY_FIRST_LEVEL = "1";

    /**
     * 比较策略 子节点优先
     */
    String STRATEGY_CHILD_NODE = "2";

    /**
     * 比较策略 全部目录
     */
    String STRATEGY_ALL_NODE = "3";

    /**
     * Lower-case, unlike the upper-case PID compare type below, so the two values differ under
     * case-sensitive comparison.
     */
    String ICS_NAVI_NODE_TYPE_PID = "pid";

    String ICS_COMPARE_TYPE_PID = "PID";
    String ICS_COMPARE_TYPE_LIB = "LIB";

    /**
     * Same value as the ICS library type that OriginalIndexUnzipThread checks.
     */
    String RES_TYPE_ICS = "ICS";

    /**
     * bus消息前缀
     */
    String EVENT_BUS_MSG_PREFIX = "libCompare:";

}
