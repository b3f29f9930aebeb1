/*
 * Holds shared names and values for indexing and search: index field names, task types and task
 * status codes, file names, and format strings for index directories and heap dump paths.
 */
package com.huawei.support.icslite.business.index.constant;

import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;

public interface IcsIndexConstants {
    String INDEX_LIB_DIR_NAME = "index_lib";

    String INDEX_TERM_START_S_REFDOCID = "s_reldocid";

    // 1：建索引的任务类型：首次新建
    String ICSINDEX_TASK_TYPE_NEW = "create";
    // 2 ：建索引的任务类型： 重建索引
    String ICSINDEX_TASK_TYPE_RECREATE = "recreate";
    // 3 : 建索引的任务类型： 增量更新索引
    String ICSINDEX_TASK_TYPE_INCREMENT = "increment-create";

    String INDEX_FIELD_VALUE_ICS = "ics";

    String INDEX_FIELD_VALUE_HDX = "hdx";

    /**
     * Each %s takes one path segment; with "abc" on a system using "/" as the separator,
     * ICS_INDEXLIB_DIR_FORMAT yields "/ics/abc/index_lib", and the HDX forms swap "ics" for "hdx".
     */
    String ICS_INDEXDIR_ROOT_FORMAT = File.separator + "ics" + File.separator + "%s";

    String HDX_INDEXDIR_ROOT_FORMAT = File.separator + "hdx" + File.separator + "%s";

    String ICS_INDEXLIB_DIR_FORMAT = ICS_INDEXDIR_ROOT_FORMAT + File.separator + "index_lib";

    String HDX_INDEXLIB_DIR_FORMAT = HDX_INDEXDIR_ROOT_FORMAT + File.separator + "index_lib";

    /**
     * Takes three arguments, the second placed right after "index": formatting with "p1", "2" and
     * "zh" on a "/" system gives "/ics/p1/index2/zh".
     */
    String ICS_TARGET_INDEXDIR_FORMAT =
        File.separator + "ics" + File.separator + "%s" + File.separator + "index%s" + File.separator + "%s";

    String INDEX_TASKSTATUS_FINISH = "10000";
    /**
     * getTaskStatusByTaskType returns either INDEX_TASKSTATUS_CREATEING or
     * INDEX_TASKSTATUS_UPDATING, depending on whether the task type is ICSINDEX_TASK_TYPE_NEW.
     */
    String INDEX_TASKSTATUS_CREATEING = "10001";
    String INDEX_TASKSTATUS_FAIL = "10002";
    String INDEX_TASKSTATUS_WAITTING = "10003";
    String INDEX_TASKSTATUS_UPDATING = "10004";
    String INDEX_TASKSTATUS_UPDATING_TOPIC_ID = "1000401";

    String ERR_MSG = "index root dir is null, from ics lite storage adapter";
    String INDEX_PROCESS_NAME = "icslite_index";
    String QUOT_MARKS = "\"";
    /**
     * Same value as the finish marker the progress helper compares against, so a change to one
     * should be matched in the other.
     */
    String INDEX_FINISHED_PROGRESS = "100";

    int SEARCH_CACHE_POOL_SIZE = 16 * 1000;
    int SEARCH_CACHE_POOL_EXPIRE_TIME = 5;

    String SEARCH_FILTER_SAVE_FILENAME = "searchFilter.html";
    String GLOBAL_SEARCH_FILTER_SAVE_FILENAME = "globalSearchFilter.html";
    String NEW_SEARCH_FILTER_SAVE_FILENAME = "searchDocFilter.html";
    String NEW_GLOBAL_SEARCH_FILTER_SAVE_FILENAME = "globalSearchDocFilter.html";

    String ICS_SEARCH_INDEX_PREFIX = "tt_";

    String ICS_RES_TYPE_HDX = "hdx";

    String VIRTUAL_FOLDER_RES_TYPE = "vf";

    String ICS_RES_TYPE_ICS_HDX = "ics_hdx";

    // index of doc topic
    String INDEX_TERM_START_P_ID = "p_id";
    String INDEX_TERM_START_P_NAME = "p_name";
    String INDEX_TERM_START_T_ID = "t_id";
    String INDEX_TERM_START_T_TITLE = "t_title";
    String INDEX_TERM_START_T_URL = "t_url";
    String INDEX_TERM_START_T_CONTENT = "t_content";
    String INDEX_TERM_START_T_TOPICPATH = "t_topicpath";
    String INDEX_TERM_START_T_POSITION = "t_position";

    // index of topic
    String INDEX_TERM_START_TP_KEYWORDS = "tp_keywords";

    String INDEX_TERM_START_S_PROJECTID = "s_projectid";

    String INDEX_TERM_START_S_LIBV = "s_libv";
    String INDEX_TERM_START_S_LIB_NAME = "s_libname";
    String INDEX_TERM_START_S_DOCID = "s_docid";
    String INDEX_TERM_START_S_NAME = "s_name";
    String INDEX_TERM_START_S_VERSION = "s_version";
    String INDEX_TERM_START_S_LANG = "s_lang";

    String INDEX_TERM_START_S_TIME = "s_time";

    String INDEX_TERM_REFFLAG = "refflag";
    String INDEX_RECREATE_FLAG = "1";
    String INDEX_NOT_RECREATE_FLAG = "0";
    String INDEX_DUMP_DIR_NAME = "indexDump";

    /**
     * Formatted in getProcessJvmOpts with the application root for %s and the current milliseconds
     * for %d; the separators in this string are fixed backslashes rather than File.separator.
     */
    String INDEX_SET_JAVA_OPTS_HEAP_DUMP_PATH = "-XX:HeapDumpPath=%s\\applog\\indexDump\\heapdump_%d.hprof";

    /**
     * Computed once when the interface is first initialised, from the application root dir at that
     * moment; a later change to that root is not reflected here.
     */
    String INDEX_DUMP_PATH =
        IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "applog" + File.separator
            + INDEX_DUMP_DIR_NAME;

    String EVENT_BUS_MSG_PREFIX = "index:";

}
