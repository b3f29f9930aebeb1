/*
 * Constants for the ics index: a field value, an ics-rooted directory format with three %s slots,
 * a map size and the waiting status code.
 */
package com.huawei.support.icscbb.commonsearch.searchdb.constant;

import java.io.File;

public class IcsIndexConstants {

    private IcsIndexConstants() {
    }

    public static final String INDEX_FIELD_VALUE_ICS = "ics";

    public static final String HDX_INDEXDIR_FORMAT = File.separator + "ics" + File.separator + "%s" + File.separator + "index%s" + File.separator + "%s";
    public static final int CONTAINER_DEFAULT_SIZE_16 = 16;

    public static final String INDEX_TASKSTATUS_WAITTING = "10003";
}
