/*
 * Runs one background thread that finds documents waiting for navigation initialisation or update
 * and hands each one to the consumer's queue as a prioritised task. Each pass reads the doc ids in
 * the start and update-start states. It skips ids with no pooled content or with an unknown load
 * type. For the rest, it moves the status record to the matching parsing state and then enqueues
 * the task. After a pass the thread sleeps on a condition until taskStart or toReLoop signals it.
 * The reLoop and isRun flags are shared with callers under one lock, so callers can ask for
 * another scan and check whether the producer is busy.
 */
package com.huawei.support.icslite.business.ics.navi.thread;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviStatusServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicMetaServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.ics.navi.dto.QueueConsumerDo;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessConstants;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.UnaryOperator;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Ics导航线程生产者
 * <br>
 */
public class IcsInitQueueProducer extends Thread {

    /**
     * 日志对象.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsInitQueueProducer.class);

    /**
     * First ordering key for each load type: double-click 0, file-path 1, multi-path 2. The value
     * is copied into every task of that type.
     */
    private static int doubleClickLibLoadFirstPriorityNum = 0;

    private static int filePathLibLoadFirstPriorityNum = 1;

    private static int multiPathLibLoadFirstPriorityNum = 2;

    /**
     * Per-type sequence counters, post-incremented once per built task, used as the second
     * ordering key. For example, the first three double-click tasks get 0, 1 and 2, while the
     * file-path counter starts at 0 on its own. In the shown code they change only inside
     * getIcsNaviTask, which only the producer thread reaches.
     */
    private static int doubleClickLibLoadSecondPriorityNum = 0;

    private static int filePathLibLoadSecondPriorityNum = 0;

    private static int multiPathLibLoadSecondPriorityNum = 0;

    /**
     * Maps a load-type code to the operator that stamps that type's priority numbers. A type
     * missing from the map yields no task.
     */
    private static final Map<String, UnaryOperator<QueueConsumerDo>>  icsNaviTaskMap;

    static {
        // 上载方式 1：双击上载 2：文件夹上载 0：多文件夹上载
        icsNaviTaskMap = Collections.unmodifiableMap(new HashMap<String, UnaryOperator<QueueConsumerDo>>() {
            {
                // The priority fields above are set before this static block runs, and the lambdas
                // read them only when applied.
                put(LibLoadProcessConstants.DOUBLE_CLICK_LIB_LOAD_TYPE, getDoubleClickLibLoadIcsNaviTask());
                put(LibLoadProcessConstants.FILE_PATH_LIB_LOAD_TYPE, getFilePathLibLoadIcsNaviTask());
                put(LibLoadProcessConstants.MULTI_PATH_LIB_LOAD_TYPE, getMultiLibLoadIcsNaviTask());
            }
        });
    }

    /**
     * 锁
     */
    private final Lock icsInitLock = new ReentrantLock();

    /**
     * 锁变量句柄
     */
    private final Condition icsInitCondition = icsInitLock.newCondition();

    /**
     * 循环标志
     */
    private AtomicBoolean reLoop;

    /**
     * 运行标志
     */
    private AtomicBoolean isRun;

    /**
     * 重上载条件
     */
    private List<String> initStatus;

    /**
     * 更新时重上载条件
     */
    private List<String> updateStatus;


    /**
     * 私有构造函数
     */
    private IcsInitQueueProducer() {
        super.setName("IcsInitQueueProducer");
        // reLoop starts false and isRun starts true, because the first pass begins as soon as the
        // thread starts.
        this.reLoop = new AtomicBoolean(false);
        this.isRun = new AtomicBoolean(true);
        // Each scan uses a single-status list: START for first loads and UPDATE_START for updates.
        this.initStatus = Collections.singletonList(NaviCommonConstants.NAVI_PID_STATUS_START);
        this.updateStatus = Collections.singletonList(NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START);
    }

    /**
     * 该方法静态内部类的形式获取this变量的引用
     *
     * @return
     */
    public static IcsInitQueueProducer getInstance() {
        return IcsInitQueueProducerHolder.INSTANCE;
    }

    /**
     * 根据docId,获取 QueueConsumerDo
     * @param docId
     * @param libLoadType
     * @return
     */
    private static QueueConsumerDo getIcsNaviTask(String docId, String libLoadType) {
        QueueConsumerDo queueDo = new QueueConsumerDo();
        queueDo.setDocId(docId);
        IcsTopicDo topic = IcsNaviTopicMetaServiceHandler.getInstance().getTopicByDocId(docId, null);
        // updateDb is true only when the document has no topic metadata yet. The consumer passes
        // it on to initNavi.
        queueDo.setUpdateDb(topic == null);
        UnaryOperator<QueueConsumerDo> queueConsumerDoUnaryOperator = icsNaviTaskMap.get(libLoadType);
        // An unknown load type is logged and returns null, so addToQueue skips the document
        // without changing its status.
        if (Objects.isNull(queueConsumerDoUnaryOperator)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0} : getIcsNaviTask queueConsumerDoUnaryOperator is null",
                    new Object[]{docId});
            return null;
        }
        return queueConsumerDoUnaryOperator.apply(queueDo);
    }

    private static UnaryOperator<QueueConsumerDo>  getDoubleClickLibLoadIcsNaviTask() {
        return queueConsumerDo -> {
            queueConsumerDo.setFirstPriorityNum(doubleClickLibLoadFirstPriorityNum);
            // Post-increment: this task gets the current counter value and the next task of the
            // same type gets one more.
            queueConsumerDo.setSecondPriorityNum(doubleClickLibLoadSecondPriorityNum++);
            return queueConsumerDo;
        };
    }

    private static UnaryOperator<QueueConsumerDo>  getFilePathLibLoadIcsNaviTask() {
        return queueConsumerDo -> {
            queueConsumerDo.setFirstPriorityNum(filePathLibLoadFirstPriorityNum);
            queueConsumerDo.setSecondPriorityNum(filePathLibLoadSecondPriorityNum++);
            return queueConsumerDo;
        };

    }

    private static UnaryOperator<QueueConsumerDo>  getMultiLibLoadIcsNaviTask() {
        return queueConsumerDo -> {
            queueConsumerDo.setFirstPriorityNum(multiPathLibLoadFirstPriorityNum);
            queueConsumerDo.setSecondPriorityNum(multiPathLibLoadSecondPriorityNum++);
            return queueConsumerDo;
        };
    }


    @Override
    public void run() {
        while (true) {
            try {
                // Cleared at the start of each pass, so only a toReLoop call made during or after
                // this pass keeps the thread from sleeping.
                this.reLoop.set(false);
                // 获取已准备上载的文档+之前没加载完的文档
                List<String> initDocIds = IcsNaviStatusServiceHandler.getInstance().getDocIdsByStatus(this.initStatus);
                // 获取更新的文档
                List<String> updateDocIds = IcsNaviStatusServiceHandler.getInstance().getDocIdsByStatus(updateStatus);
                // 添加到队列中
                addToQueue(initDocIds, NaviCommonConstants.NAVI_PID_STATUS_PARSING, false);
                // Update documents are enqueued with isUpdate true, so updateStatus looks for the
                // UPDATE_START record.
                addToQueue(updateDocIds, NaviCommonConstants.NAVI_PID_STATUS_UPDATE_PARSING, true);
            } catch (Exception e) {
                // A failure ends the pass early, but the finally block still runs, so the thread
                // goes back to waiting instead of dying.
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "IcsInitQueueProducer Exception: ", e);
            } finally {
                this.icsInitLock.lock();
                try {
                    if (!this.reLoop.get()) {
                        // isRun is cleared only when the producer is about to sleep, so isRun()
                        // reports false while it waits for a signal.
                        this.isRun.set(false);
                        // Waits until taskStart or toReLoop signals. A signal sent while the producer
                        // is not waiting has no effect, so during a pass toReLoop is what requests
                        // another scan. An interrupt is logged and a new pass starts.
                        this.icsInitCondition.await();
                    }
                } catch (InterruptedException e) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "hdx producer await.", e);
                } finally {
                    this.icsInitLock.unlock();
                }
            }
        }
    }

    /**
     * 队列添加
     * @param initDocIds
     * @param status
     * @param isUpdate
     */
    private void addToQueue(List<String> initDocIds, String status, boolean isUpdate) {
        if (CollectionUtils.isNotEmpty(initDocIds)) {
            for (String docId : initDocIds) {
                // 添加文档信息
                IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
                // Documents with no entry in the content pool are skipped and keep their status,
                // so a later pass sees them again.
                if (Objects.isNull(icsContentDo)) {
                    continue;
                }
                // The load type comes from the document path under the ICS type and selects the
                // priority operator.
                QueueConsumerDo queueDo = getIcsNaviTask(docId,
                        LibLoadProcessUtils.getLibLoadType("ICS", icsContentDo.getPath()));
                if (Objects.isNull(queueDo)) {
                    continue;
                }
                // 更新最新文档状态
                updateStatus(docId, status, isUpdate);
                // The status changes before the task is queued, which moves the document out of
                // the start state that the next scan reads.
                IcsInitQueueConsumer.getInstance().queueAdd(queueDo);
            }
        }
    }

    /**
     * 更新文档状态
     * @param docId
     * @param status
     * @param isUpdate
     */
    private void updateStatus(String docId, String status, boolean isUpdate) {
        List<IcsNaviStatusDo> statusDos = IcsNaviStatusServiceHandler.getInstance().getDocStatusByDocId(docId);
        // With no status rows at all nothing is updated, but the caller still queues the document.
        if (CollectionUtils.isEmpty(statusDos)) {
            return;
        }
        // Fallback record, used when no row is in this mode's start state. For example, with rows
        // [PARSING, UPDATE_START] and isUpdate true, the loop picks the second row and sets it to
        // UPDATE_PARSING.
        IcsNaviStatusDo statusDo = IcsNaviStatusServiceHandler.getInstance().getPidByDocId(docId, null);
        for (IcsNaviStatusDo statusDto : statusDos) {
            if (isUpdate
                    && StringUtils.equals(statusDto.getStatus(), NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START)) {
                statusDo =  statusDto;
                break;
            }
            if (!isUpdate && StringUtils.equals(statusDto.getStatus(), NaviCommonConstants.NAVI_PID_STATUS_START)) {
                statusDo =  statusDto;
                break;
            }
        }
        // Reached only when no row matched and the fallback lookup returned null.
        if (statusDo == null) {
            return;
        }
        statusDo.setStatus(status);
        IcsNaviStatusServiceHandler.getInstance().updateStatus(statusDo);
    }

    /**
     * 进行初始化
     */
    public void taskStart() {
        this.icsInitLock.lock();
        try {
            // isRun is set before signalling, so callers see the producer as running even if no
            // thread is waiting and the signal is lost.
            this.isRun.set(true);
            this.icsInitCondition.signal();
        } finally {
            this.icsInitLock.unlock();
        }
    }

    /**
     * 判断运行标志
     *
     * @return
     */
    public boolean isRun() {
        boolean rst;
        this.icsInitLock.lock();
        try {
            // Read under the lock, so the read is ordered with the writes in the run loop's
            // finally block and in taskStart.
            rst = this.isRun.get();
        } finally {
            this.icsInitLock.unlock();
        }
        return rst;
    }

    /**
     * 设置循环标志
     */
    public void toReLoop() {
        this.icsInitLock.lock();
        try {
            // Because reLoop is set under the lock, the run loop's finally block either sees it
            // and skips await, or is already waiting and receives this signal.
            this.reLoop.set(true);
            this.icsInitCondition.signal();
        } finally {
            this.icsInitLock.unlock();
        }
    }

    /**
     * 内部私有类，用于实现单例
     * <br>
     */
    private static class IcsInitQueueProducerHolder {
        private static final IcsInitQueueProducer INSTANCE = new IcsInitQueueProducer();
    }
}
