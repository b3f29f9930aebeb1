/*
 * Internal logger for the masking component that writes asynchronously on a shared daemon thread
 * pool. It prefixes every message with the exclusive-package marker. The constructor gets a Log4j
 * LoggerContext, using the caller's class loader when the logger factory depends on class loaders,
 * and then fetches a logger by class name. info, error and debug each submit one logIfEnabled call
 * to the pool and return at once.
 */
package com.huawei.his.xarmor.dm.sdk.factory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.AbstractLoggerAdapter;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.LoggerContext;
import org.apache.logging.log4j.status.StatusLogger;
import org.apache.logging.log4j.util.LoaderUtil;
import org.apache.logging.log4j.util.StackLocatorUtil;
import org.slf4j.LoggerFactory;

/**
 * 数据脱敏组件内部日志封装，异步记录并加上组件前缀
 */
public class DMLoggerWrapper {

    private static final StatusLogger LOGGER = StatusLogger.getLogger();
    /**
     * Skips slf4j adapter frames so the anchor is the calling application class, not logging
     * plumbing.
     */
    private static final Predicate<Class<?>> CALLER_PREDICATE = clazz -> !AbstractLoggerAdapter.class.equals(clazz)
            && !clazz.getName().startsWith("org.slf4j");
    public static final ThreadPoolExecutor LOG_THREAD_POOL;
    private static final String FQCN = DMLoggerWrapper.class.getName();
    private final String prefix = ExclusivePackage.EXCLUSIVE_PACKAGE;
    private final ExtendedLogger logger;

    public DMLoggerWrapper(final Class<?> clazz) {
        // 触发slf4j日志工厂初始化
        LoggerFactory.getLogger(clazz);
        this.logger = getContext().getLogger(clazz.getName());
    }

    private LoggerContext getContext() {
        Class<?> anchor = LogManager.getFactory().isClassLoaderDependent() ? StackLocatorUtil
                .getCallerClass(DMLoggerWrapper.class, CALLER_PREDICATE) : null;
        //避免使用slf4j日志字符串，在使用时再次递归调用当前方法导致无限递归
        LOGGER.trace("DMLoggerWrapper.getContext() found anchor {}", anchor);
        // With no anchor, for example when the factory does not depend on class loaders, the
        // default context is used.
        return anchor == null ? LogManager.getContext(false) : getContext(anchor);
    }

    private LoggerContext getContext(final Class<?> callerClazz) {
        ClassLoader classLoader = null;
        if (callerClazz != null) {
            classLoader = callerClazz.getClassLoader();
        }
        if (classLoader == null) {
            // Classes loaded by the bootstrap loader report a null loader, so the thread context
            // class loader is used instead.
            classLoader = LoaderUtil.getThreadContextClassLoader();
        }
        return LogManager.getContext(classLoader, false);
    }

    static {
        int processors = Runtime.getRuntime().availableProcessors();
        // The core size equals the CPU count and the maximum is twice that, e.g. 4 and 8 on four
        // processors. The queue holds 1024 tasks. When both the queue and the pool are full,
        // CallerRunsPolicy runs the log call on the calling thread instead of dropping it.
        LOG_THREAD_POOL = new ThreadPoolExecutor(processors, 2 * processors, 30, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(1 << 10), runnable -> {
                    Thread thread = new Thread(runnable);
                    // Daemon threads do not keep the JVM alive at exit.
                    thread.setDaemon(true);
                    return thread;
                }, new ThreadPoolExecutor.CallerRunsPolicy());
        // shutdownNow discards queued tasks, so log calls not yet run at exit are not written.
        Runtime.getRuntime().addShutdownHook(new Thread(LOG_THREAD_POOL::shutdownNow));
    }

    public void info(String msg, Object... args) {
        CompletableFuture.runAsync(() -> logger.logIfEnabled(FQCN, Level.INFO, null, prefix + msg, args),
                LOG_THREAD_POOL);
    }

    public void error(String msg, Object... args) {
        CompletableFuture.runAsync(() -> logger.logIfEnabled(FQCN, Level.ERROR, null, prefix + msg, args),
                LOG_THREAD_POOL);
    }

    public void debug(String msg, Object... args) {
        CompletableFuture.runAsync(() -> logger.logIfEnabled(FQCN, Level.DEBUG, null, prefix + msg, args),
                LOG_THREAD_POOL);
    }
}
