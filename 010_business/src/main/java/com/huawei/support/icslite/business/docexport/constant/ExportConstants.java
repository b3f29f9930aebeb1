package com.huawei.support.icslite.business.docexport.constant;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;

/**
 * 描述：常量类
 */
public interface ExportConstants {
    /**
     * export模块
     */
    String MODULE_EXPORT = "export";

    /**
     * 默认保存导出文件的目录名称
     */
    String SAVE_DEFAULT_NAME_PREFIX = "default";

    /**
     * 打开文件保存目录
     */
    String SAVE_OPEN_DISK_PROCESS_SAVE_PATH = "OpenSavePath:";

    /**
     * 导出过程中转换高亮，书签信息所需创建目录的位置
     */
    String CONVERT_TEMP_DIRECTORY_POSITION = "convert";

    /**
     * ICS导出类型
     */
    String ICS_DOC_TYPE = "ICS";

    /**
     * HDX导出类型
     */
    String HDX_DOC_TYPE = "HDX";

    /**
     * 打开文件操作
     */
    String OPERATE_TYPE_OPEN_FILE = "0";

    /**
     * 打开文件夹操作
     */
    String OPERATE_TYPE_OPEN_FOLDER = "1";

    /**
     * 打开文件错误文件不存在
     */
    String RESULT_OPEN_FILE_NOT_EXISTS = "-1";

    /**
     * 打开文件夹错误文件不存在
     */
    String RESULT_OPEN_FOLDER_NOT_EXISTS = "0";

    /**
     * 打开文件错误
     */
    String RESULT_OPEN_FILE_FOLDER_FAIL = "-2";

    /**
     * 打开文件成功
     */
    String RESULT_OPEN_FILE_FOLDER_SUCCESS = "1";

    /**
     * 打开文件直接操作exe程序名称
     */
    String EXPORT_PROCESS_NAME = "icslite_export";

    /**
     * 打开文件直接操作exe程序路径
     */
    String EXPORT_PROCESS_RUNNING_FILE_PATH = IcsLiteStorageInstance.getInstance().getJavaHomePath() + File.separator
        + "bin" + File.separator + EXPORT_PROCESS_NAME + ".exe";

    /**
     * 打开文件直接操作exe程序路径，用于结束exe程序
     */
    String JAVAX_RUNNING_FILE_PATH =
        IcsLiteStorageInstance.getInstance().getJavaHomePath() + File.separator + "bin" + File.separator + "javaw.exe";

    /**
     * 分配多的时间结束导出exe程序
     */
    String EXPORT_PROCESS_TIMEOUT = "120";

    /**
     * 取消保存标记
     */
    String CANCEL_SAVE_PREFIX = "cancelSave";

    /**
     * 进度或文件导出取消标记
     */
    String CONVERT_CURRENT_PROGRESS = "currentProgress";

    /**
     * 表示文件导出完成时的进度
     */
    String EXPORT_FINISHED_PROGRESS = "100";

    /**
     * 继续执行文件导出标记
     */
    String EXPORT_CONTINUE_KEY_NAME = "processContinue";

    /**
     * 部分保存标记
     */
    String EXPORT_PART_SAVE_KEY_NAME = "partSave";

    /**
     * 导出属性多个值之间的分隔符
     */
    String SEPARATOR = "@";

    /**
     * ASPOSELICENSE 请求参数名
     */
    String ASPOSE_LICENSE_REQUEST_KEY = "asposeLicense";

    /**
     * AsposeLicense文件路径
     */
    String USERDATA_ASPOSE_LICENSE_JSON =
        IcsCommonServiceHandler.getInstance().getComponentFilePath("userdata", "AsposeLicense.json");

    /**
     * 导出参数加密时的密钥domainKey的id
     */
    int ASPOSE_LICENSE_ENCRYPTION_DOMAIN_KEY_ID = 5;

    /**
     * heap dump文件的输出目录
     */
    String EXPORT_DUMP_DIR_NAME = "exportDump";

    /**
     * 导出的dump文件要放到applog下目录
     */
    String EXPORT_SET_JAVA_OPTS_HEAP_DUMP_PATH = "-XX:HeapDumpPath=%s\\applog\\" + EXPORT_DUMP_DIR_NAME + "\\heapdump_%d.hprof";

    /**
     * 导出操作产生文件存放目录
     */
    String EXPORT_DUMP_PATH =
        IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "applog" + File.separator + EXPORT_DUMP_DIR_NAME;

    /**
     * 单次导出最大的配置文件大小50M
     */
    int MAX_CONFIG_SIZE = 50 * 1024 * 1024;

    /**
     * 单次导出最大的主题数
     */
    int MAX_TOPIC_SIZE = 1000;

}
