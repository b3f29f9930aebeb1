/*
 * Shared constants for the hdx index: a resource type, a directory format with three %s slots,
 * task status codes, default sizes and an error message.
 */
package com.huawei.support.icscbb.commonsearch.searchdb.constant;

import java.io.File;

public class HdxIndexConstants {

    private HdxIndexConstants() {
    }

    public static final String ICSLITE_RESTYPE_HDX = "hdx";

    /**
     * For example, format("a","b","c") on a Unix-like system gives /hdx/a/indexb/c.
     */
    public static final String HDX_INDEXDIR_FORMAT = File.separator + "hdx" + File.separator + "%s" + File.separator + "index%s" + File.separator + "%s";
    public static final String INDEX_TASKSTATUS_FINISH = "10000";
    public static final String INDEX_TASKSTATUS_CREATEING = "10001";
    public static final String INDEX_TASKSTATUS_FAIL = "10002";
    public static final String INDEX_TASKSTATUS_WAITTING = "10003";

    public static final int CONTAINER_DEFAULT_SIZE_16 = 16;
    public static final int NUMFORMAT_DEFAULT_2 = 2;

    public static final String ERR_MSG = "index root dir is null, from ics lite storage adapter";
}
