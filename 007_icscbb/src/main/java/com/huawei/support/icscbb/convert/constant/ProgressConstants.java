package com.huawei.support.icscbb.convert.constant;

import java.io.File;

/**
 * 功能描述 :文档转换进度相关常量
 *
 */
public interface ProgressConstants {

    /**
     * 转换进度props文件名称
     */
    String CONVERT_PROGRESS_FILE_NAME = File.separator + "progress.properties";

    /**
     * 需要转换文档数目总量
     */
    String CONVERT_DOC_TOTAL_NUM_KEY_NAME = "totalNum";

    /**
     * 已完成转换数目
     */
    String CONVERT_DOC_FINISH_NUM_KEY_NAME = "finishNum";

    /**
     * 初始化转换数目
     */
    String CONVERT_DOC_FINISH_INIT_NUM = "0";
}
