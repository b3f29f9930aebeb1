/*
 * Runs one background thread that scans for documents with unfinished navigation and feeds them to
 * the consumer's queue, then sleeps until woken. A status whose content is missing from the
 * content pool is deleted; each other one becomes a task whose priorities are set by the operator
 * registered for its load type. After a scan the thread waits on a condition unless toReLoop was
 * called in the meantime. taskStart and toReLoop wake it, and every wait and flag change goes
 * through one lock.
 */
package com.huawei.support.icslite.business.hdx.navi.thread;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;
import com.huawei.support.icscbb.hdx.common.navi.service.impl.NaviStatusServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.common.dto.DocPriorityQueueTaskDto;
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

/**
 * HdxInitQueueProducer class
 *
 */
public class HdxInitQueueProducer extends Thread {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxInitQueueProducer.class);

    /**
     * DOUBLE_CLICK_LIB_LOAD 的优先级数字
     **/
    private static int doubleClickLibLoadFirstPriorityNum = 0;

    /**
     * FILE_PATH_LIB_LOAD 的优先级数字
     **/
    private static int filePathLibLoadFirstPriorityNum = 1;

    /**
     * MULTI_PATH_LIB_LOAD 的优先级数字
     **/
    private static int multiPathLibLoadFirstPriorityNum = 2;

    /**
     * DOUBLE_CLICK_LIB_LOAD 的启动顺序
     **/
    private static int doubleClickLibLoadSecondPriorityNum = 0;

    /**
     * FILE_PATH_LIB_LOAD 的启动顺序
     **/
    private static int filePathLibLoadSecondPriorityNum = 0;

    /**
     * MULTI_PATH_LIB_LOAD 的启动顺序
     **/
    private static int multiPathLibLoadSecondPriorityNum = 0;


    /**
     * Maps the load type from LibLoadProcessUtils.getLibLoadType to the operator that stamps
     * priorities: double-click gets first priority 0, file path 1, multi path 2. Types missing
     * from this map produce no task.
     */
    private static Map<String, UnaryOperator<DocPriorityQueueTaskDto>> hdxNaviTaskMap =
        Collections.unmodifiableMap(new HashMap<String, UnaryOperator<DocPriorityQueueTaskDto>>() {
            {
                put(LibLoadProcessConstants.DOUBLE_CLICK_LIB_LOAD_TYPE, getDoubleClickLibLoadHdxNaviTask());
                put(LibLoadProcessConstants.FILE_PATH_LIB_LOAD_TYPE, getFilePathLibLoadHdxNaviTask());
                put(LibLoadProcessConstants.MULTI_PATH_LIB_LOAD_TYPE, getMultiLibLoadHdxNaviTask());
            }
        });

    private final Lock hdxInitLock = new ReentrantLock();

    private final Condition hdxInitCondition = hdxInitLock.newCondition();

    /**
     * Set by toReLoop to ask for another scan. The flag lasts until the scan ends, so a request
     * made while the thread is not waiting is kept, which a bare signal would not do.
     */
    private final AtomicBoolean reLoop;

    /**
     * Starts true, is cleared by run just before waiting, and is set again only by taskStart.
     */
    private final AtomicBoolean isRun;

    /**
     * 单例对象用于初始化队列生产者
     */
    private static class HdxInitQueueProducerHolder {
        private static final HdxInitQueueProducer INSTANCE = new HdxInitQueueProducer();
    }

    private HdxInitQueueProducer() {
        super.setName("HdxInitQueueProducer");
        reLoop = new AtomicBoolean(false);
        this.isRun = new AtomicBoolean(true);
    }

    /**
     * getInstance
     *
     * @return HdxInitQueueProducer
     */
    public static HdxInitQueueProducer getInstance() {
        return HdxInitQueueProducerHolder.INSTANCE;
    }

    /**
     * Returns null after logging the path when the path's load type has no operator, and run then
     * skips the doc.
     */
    private static DocPriorityQueueTaskDto getHdxNaviTask(String docId, String libPath) {
        DocPriorityQueueTaskDto naviQueueTas = new DocPriorityQueueTaskDto();
        naviQueueTas.setDocId(docId);
        UnaryOperator<DocPriorityQueueTaskDto> naviQueueTasUnaryOperator =
                hdxNaviTaskMap.get(LibLoadProcessUtils.getLibLoadType("HDX", libPath));
        if (Objects.isNull(naviQueueTasUnaryOperator)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0} : GetHdxNaviTask naviQueueTasUnaryOperator is null",
                    new Object[]{libPath});
            return null;
        }
        return naviQueueTasUnaryOperator.apply(naviQueueTas);
    }

    private static UnaryOperator<DocPriorityQueueTaskDto> getDoubleClickLibLoadHdxNaviTask() {
        return docPriorityQueueTaskDto -> {
            docPriorityQueueTaskDto.setFirstPriorityNum(doubleClickLibLoadFirstPriorityNum);
            // Each type numbers its own tasks with a post-incremented static counter: the first
            // double-click task gets 0, the next 1. Counters never reset, and rescanning a waiting
            // doc still uses up a number even though queueAdd then drops the duplicate.
            docPriorityQueueTaskDto.setSecondPriorityNum(doubleClickLibLoadSecondPriorityNum++);
            return docPriorityQueueTaskDto;
        };
    }

    private static UnaryOperator<DocPriorityQueueTaskDto> getFilePathLibLoadHdxNaviTask() {
        return docPriorityQueueTaskDto -> {
            docPriorityQueueTaskDto.setFirstPriorityNum(filePathLibLoadFirstPriorityNum);
            docPriorityQueueTaskDto.setSecondPriorityNum(filePathLibLoadSecondPriorityNum++);
            return docPriorityQueueTaskDto;
        };
    }

    private static UnaryOperator<DocPriorityQueueTaskDto> getMultiLibLoadHdxNaviTask() {
        return docPriorityQueueTaskDto -> {
            docPriorityQueueTaskDto.setFirstPriorityNum(multiPathLibLoadFirstPriorityNum);
            docPriorityQueueTaskDto.setSecondPriorityNum(multiPathLibLoadSecondPriorityNum++);
            return docPriorityQueueTaskDto;
        };
    }

    @Override
    public void run() {
        while (true) {
            // Cleared before the scan, so only a toReLoop that arrives during this scan keeps the
            // thread from waiting afterwards.
            reLoop.set(false);
            // 查询所有未创建完成导航的任务信息
            List<HdxNaviStatusDo> hdxNaviStatusDos = NaviStatusServiceHandler.getInstance().getUnfinishedDoc();
            for (HdxNaviStatusDo hdxNaviStatusDo : hdxNaviStatusDos) {
                HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(hdxNaviStatusDo.getDocId());
                if (Objects.isNull(hdxContentDo)) {
                    // Content with no pool entry cannot be built, so its status is deleted and
                    // later scans do not return it.
                    NaviStatusServiceHandler.getInstance().delete(hdxNaviStatusDo.getDocId());
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "Because libManage date is null so delete hdxNaviStatus : {0}",
                            new Object[]{hdxNaviStatusDo.getDocPath()});
                    continue;
                }
                DocPriorityQueueTaskDto hdxNaviTask = getHdxNaviTask(hdxNaviStatusDo.getDocId(),
                        hdxNaviStatusDo.getDocPath());
                if (Objects.isNull(hdxNaviTask)) {
                    continue;
                }
                HdxInitQueueConsumer.getInstance().queueAdd(hdxNaviTask);
            }
            // 任务已经执行完了需要等待
            hdxInitLock.lock();
            try {
                // Checked under the same lock toReLoop takes, so a request is either seen here or
                // its signal reaches the thread inside await.
                if (!reLoop.get()) {
                    isRun.set(false);
                    // await releases the lock while waiting and takes it back before returning;
                    // whatever wakes it, the outer loop then scans again.
                    hdxInitCondition.await();
                }
            } catch (InterruptedException e) {
                // await clears the interrupt flag when it throws; the thread logs it, unlocks and
                // scans again instead of stopping.
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "hdx producer await: ", e);
            } finally {
                hdxInitLock.unlock();
            }
        }
    }

    /**
     * task start, isRun status modify
     */
    public void taskStart() {
        hdxInitLock.lock();
        try {
            // Wakes the producer if it is waiting. Unlike toReLoop it sets no reLoop flag, so a
            // call made during a scan still leaves the thread to wait after that scan.
            isRun.set(true);
            hdxInitCondition.signal();
        } finally {
            hdxInitLock.unlock();
        }
    }

    /**
     * get isRun
     *
     * @return isRun
     */
    public boolean isRun() {
        hdxInitLock.lock();
        try {
            return isRun.get();
        } finally {
            hdxInitLock.unlock();
        }
    }

    /**
     * toReLoop
     */
    public void toReLoop() {
        hdxInitLock.lock();
        try {
            // If the producer is waiting it wakes and scans again; if it is mid-scan, the flag
            // keeps it from waiting afterwards.
            reLoop.set(true);
            hdxInitCondition.signal();
        } finally {
            hdxInitLock.unlock();
        }
    }
}
