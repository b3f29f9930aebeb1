/*
 * Runs an index build as a fixed sequence. It creates a thread pool and a semaphore sized by the
 * configured thread count. It then calls the subclass steps for the bloom filter, the index
 * manager, version information and the build itself, and finally releases resources. The pool,
 * semaphore and index info handler are instance fields shared with subclasses, and each process
 * call overwrites them. The result comes from the release step alone.
 */
package com.huawei.support.icscbb.commonsearch.index.template;

import com.huawei.support.icscbb.commonsearch.index.config.IndexConfigHandler;
import com.huawei.support.icscbb.commonsearch.index.entity.LibBaseDo;
import com.huawei.support.icscbb.commonsearch.index.template.help.IndexInfoManagerHandler;
import com.huawei.support.icscbb.commonsearch.index.template.help.SemaphoreHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.thread.NamedThreadFactory;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 索引创建, work flow
 *
 */
@NoArgsConstructor
public abstract class DefaultIndexTemplate {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(DefaultIndexTemplate.class);
    private static final long THREAD_KEEP_ALIVE_SECONDS = 600L;
    private static final int THREAD_POOL_QUEUE_SIZE = 20;
    /**
     * Set by subclasses, if at all; releaseRes closes it only when it is non-null.
     */
    protected IndexInfoManagerHandler indexInfoManagerHandler;
    protected ThreadPoolExecutor threadPool;
    protected SemaphoreHandler semaphoreHandler;


    /**
     * 模板方法
     *
     * @param libBaseDo 请求处理参数
     * @return boolean
     */
    public final boolean process(LibBaseDo libBaseDo) {
        if (libBaseDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Index create fail,because param is null.");
            return false;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Start process create index,the docId is {0}.", libBaseDo.getDocId());

        // The pool and semaphore are created before the try block, so a failure there skips
        // releaseRes. Once inside the try, releaseRes runs even when a step throws, and the
        // exception still propagates after cleanup.
        int threadNum = IndexConfigHandler.getThreadNum(libBaseDo.getIndexConfigDo());
        initCommonRes(threadNum);
        boolean exit;
        try {
            initBloomFilter(libBaseDo);
            initIndexManager(libBaseDo, threadNum);
            createIndexVersionInfo(libBaseDo);
            createIndex(libBaseDo);
        } finally {
            // A step that ends without throwing cannot change the outcome; only the release result
            // is returned.
            exit = releaseRes(threadNum);
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "End process create index,the docId is {0}.", libBaseDo.getDocId());
        return exit;

    }

    /**
     * create Index version info
     * @param libBaseDo param
     */
    protected abstract void createIndexVersionInfo(LibBaseDo libBaseDo);

    /**
     * init Bloom filter
     *
     * @param libBaseDo param
     */
    protected abstract void initBloomFilter(LibBaseDo libBaseDo);

    /**
     * init manager
     *
     * @param libBaseDo param
     * @param threadNum threadNum
     */
    protected abstract void initIndexManager(LibBaseDo libBaseDo, int threadNum);

    /**
     * 索引创建
     *
     * @param libBaseDo param
     */
    protected abstract void createIndex(LibBaseDo libBaseDo);

    /**
     * 释放资源
     *
     * @param threadNum threadNum
     * @return exit
     */
    protected boolean releaseRes(int threadNum) {
        boolean exit = semaphoreHandler.waitFor(threadNum);
        // shutdownNow interrupts running workers and returns the tasks still waiting in the queue.
        // Any returned task means part of the work never ran, so the result becomes false.
        List<Runnable> unfinishedThreads = threadPool.shutdownNow();
        if (CollectionUtils.isNotEmpty(unfinishedThreads)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Exist unfinished thread, Index create not property.");
            exit = false;
        }
        if (Objects.nonNull(indexInfoManagerHandler)) {
            indexInfoManagerHandler.close();
        }
        return exit;
    }

    private void initCommonRes(int threadNum) {
        // Core and maximum size are both threadNum, so the pool never grows past it. At most 20
        // tasks can wait in the queue, and the default policy rejects a submission beyond that
        // with an exception.
        threadPool = new ThreadPoolExecutor(threadNum, threadNum, THREAD_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(THREAD_POOL_QUEUE_SIZE), new NamedThreadFactory("Index-thread-pool"));
        semaphoreHandler = new SemaphoreHandler(threadNum);
    }
}
