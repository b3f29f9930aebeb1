/*
 * Shared constants for office-file preview: the child-process executable path and name, the
 * default wait in minutes, the three status codes reported to callers, the office extensions
 * treated as convertible, and the heap-dump settings for the child JVM. The handler's static
 * initializer creates the executable path by copying javaw.exe when it is missing. The status
 * codes and the dump directory are consumed by PreviewHandler.
 */
package com.huawei.support.icslite.business.officepreview.constant;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface PreviewConstants {


    String PREVIEW_PROCESS_NAME = "icslite_preview";

    /**
     * Minutes: PreviewHandler waits with TimeUnit.MINUTES and uses this only when the
     * configuration gives no other value.
     */
    String PREVIEW_PROCESS_TIMEOUT = "15";

    String PREVIEW_PROCESS_RUNNING_FILE_PATH = IcsLiteStorageInstance
            .getInstance()
            .getJavaHomePath() + File.separator + "bin" + File.separator + PREVIEW_PROCESS_NAME + ".exe";

    String JAVAX_RUNNING_FILE_PATH = IcsLiteStorageInstance
            .getInstance()
            .getJavaHomePath() + File.separator + "bin" + File.separator + "javaw.exe";

    /**
     * Returned by getConvertStatus when no conversion for the path is running or recorded.
     */
    String DOC_NOT_CONVERTING = "0";

    String DOC_CONVERTING = "1";

    String DOC_CONVERT_FINISHED = "2";

    List<String> OFFICE_DOC_FORMAT_LIST = Collections
            .unmodifiableList(
                    Arrays.asList("doc", "docx", "docm", "xls", "xlsx", "xlsm", "xlsb", "ppt", "pptx", "pptm"));

    int INDEX_OVER = -1;

    String SEPARATOR_DOT = ".";

    String PREVIEW_DUMP_DIR_NAME = "previewDump";

    /**
     * Formatted with the application root as %s and a millisecond timestamp as %d, so each child
     * launch names its own dump file.
     */
    String PREVIEW_SET_JAVA_OPTS_HEAP_DUMP_PATH = "-XX:HeapDumpPath=%s\\applog\\" + PREVIEW_DUMP_DIR_NAME + "\\heapdump_%d.hprof";

    /**
     * Same directory as the %s-based dump path above; created before each conversion so the JVM
     * can write a dump there.
     */
    String PREVIEW_DUMP_PATH = IcsCommonServiceHandler.getInstance().getAppRootDir()
            + File.separator + "applog" + File.separator + PREVIEW_DUMP_DIR_NAME;
}
