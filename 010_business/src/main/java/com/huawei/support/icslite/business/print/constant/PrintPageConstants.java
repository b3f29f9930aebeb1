/*
 * Defines the names and file-system locations shared by the print feature: the print helper
 * executable and javaw under the Java home's bin folder, the print working directory under the
 * application root's userdata folder, the merged print page inside that directory, and the
 * heap-dump folder under applog. The path values call the storage and common service singletons,
 * so those singletons must be usable before any of these paths is first read.
 */
package com.huawei.support.icslite.business.print.constant;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;

/**
 * 打印项目常量类
 */
public interface PrintPageConstants {
    /**
     * Used both to build the executable path below and, with ".exe" appended, to build the exit
     * command that stops the print process.
     */
    String PRINT_PROCESS_NAME = "icslite_print";

    String PRINT_PROCESS_RUNNING_FILE_PATH = IcsLiteStorageInstance.getInstance().getJavaHomePath() +
        File.separator + "bin" + File.separator + PRINT_PROCESS_NAME + ".exe";

    String JAVAX_RUNNING_FILE_PATH = IcsLiteStorageInstance.getInstance().getJavaHomePath() +
        File.separator + "bin" + File.separator + "javaw.exe";

    /**
     * Serves both as the message posted on the event bus when printing is cancelled and as the
     * result-map key that reports the cancellation.
     */
    String CANCEL_PRINT_PREFIX = "cancelPrint";

    String CONVERT_DIRECTORY_POSITION = "print";

    String APP_ROOT_DIR = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator;

    String CONVERT_CURRENT_PROGRESS = "currentProgress";

    /**
     * getPrintProgress deletes the progress file once the computed progress equals this value.
     */
    String PRINT_FINISHED_PROGRESS = "100";

    String PRINT_DIR = APP_ROOT_DIR + "userdata" + File.separator + CONVERT_DIRECTORY_POSITION;

    /**
     * 单文档打印或多文档打印时合并后的html文件名称
     */
    String PRINT_HTML = "print.html";

    /**
     * 打印的结果文件存放位置
     */
    String PRINT_PAGE_PATH = PRINT_DIR + File.separator + PRINT_HTML;

    /**
     * 保存打印页面资源的路径前缀
     */
    String PRINT_PAGE_RESOURCE_PATH_PREFIX = PRINT_DIR + File.separator;

    /**
     * Set to true in the progress result when the totals are blank or zero, which tells the caller
     * to keep polling.
     */
    String PRINT_CONTINUE_KEY_NAME = "processContinue";

    /**
     * 用于打印子进程dump文件存放的目录
     */
    String PRINT_DUMP_DIR_NAME = "printDump";

    /**
     * 设置dump文件的路径
     */
    String PRINT_SET_JAVA_OPTS_HEAP_DUMP_PATH = "-XX:HeapDumpPath=%s\\applog\\printDump\\heapdump_%d.hprof";

    /**
     * dump文件存放的路径
     */
    String PRINT_DUMP_PATH = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator +
        "applog" + File.separator + PRINT_DUMP_DIR_NAME;
}
