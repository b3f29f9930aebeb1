package com.huawei.support.icscbb.log.lite.adapter;

/**
 * 日志记录器工厂
 */
public class CommonLoggerFactory {
    private CommonLoggerFactory() {
    }

    /**
     * 获取
     *
     * @param clazz 类
     * @return 日志器
     */
    public static CommonLogger getLogger(Class<?> clazz) {
        // Builds a new wrapper on every call; nothing is cached here.
        return new CommonLogger(clazz);
    }
}
