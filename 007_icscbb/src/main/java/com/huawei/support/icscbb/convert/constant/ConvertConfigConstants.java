package com.huawei.support.icscbb.convert.constant;

/**
 * 功能描述 :转换配置相关常亮
 *
 */
public interface ConvertConfigConstants {

    /**
     * 标准模式
     */
    String SYSTEM_DEFAULT_MODE = "0";

    /**
     * 体验模式
     */
    String SYSTEM_EXPERIENCE_MODE = "1";

    /**
     * 默认线程转换数目
     */
    int THREAD_DEFAULT_NUM = 1;

    /**
     * 最大线程数
     */
    int MAX_THREAD_NUM = 16;

    /**
     * CPU过高时，转换时休眠时间默认值
     */
    int CPU_DEFAULT_SLEEP_TIME = 50;

    /**
     * CPU阈值，高于该阈值进行转换线程休眠
     */
    int CPU_DEFAULT_MAX_THRESHOLD = 75;

    /**
     * 拆分文档最大值
     */
    int DOC_SPLIT_MAX_NUM = 1000000;
}
