/*
 * Keeps a blocking queue of IndexManager instances for each document id, which subclasses fill
 * from init through add. get removes a manager from its queue, so the caller holds it exclusively,
 * and a manager that is taken and not added back is no longer reached by commit or close. commit
 * and close act only on managers that are queued at the time of the call.
 */
package com.huawei.support.icscbb.commonsearch.index.manager;

import com.huawei.support.icscbb.commonsearch.index.entity.LibBaseDo;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.commonsearch.lucene.index.service.IndexManager;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.lang3.StringUtils;

public abstract class IndexManagerHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IndexManagerHandler.class);
    /**
     * The concurrent map lets add and get run from several threads; each queue is unbounded.
     */
    protected final Map<String, BlockingQueue<IndexManager>> indexManagerMap = new ConcurrentHashMap<>();

    /**
     * 获取索引管理
     *
     * @param docId 文档id
     * @return 索引管理
     * @throws InterruptedException 等待可用索引管理时被中断
     */
    public IndexManager get(String docId) throws InterruptedException {
        // An unknown id yields null at once; a known id whose queue is empty blocks in take until
        // add supplies a manager.
        if (!indexManagerMap.containsKey(docId)) {
            return null;
        }
        return indexManagerMap.get(docId).take();
    }

    public void add(String docId, IndexManager indexManager) {
        // Null managers and blank ids are ignored without any log.
        if (indexManager == null || StringUtils.isBlank(docId)) {
            return;
        }
        indexManagerMap.computeIfAbsent(docId, k -> new LinkedBlockingDeque<>())
                .add(indexManager);
    }

    public void close() {
        indexManagerMap.values().forEach(indexManagers -> indexManagers.forEach(IndexManager::close));
    }

    public void commit() {
        // A failing commit is logged and the loop goes on with the remaining managers.
        indexManagerMap.values().forEach(indexManagers -> indexManagers.forEach(indexManager -> {
            try {
                indexManager.commit();
            } catch (IndexException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Index commit fail.", e);
            }
        }));
    }

    /**
     * 初始化索引管理总任务提交
     *
     * @param libBaseDo 库
     * @param threadNum 线程数量
     */
    public abstract void init(LibBaseDo libBaseDo, int threadNum);
}
