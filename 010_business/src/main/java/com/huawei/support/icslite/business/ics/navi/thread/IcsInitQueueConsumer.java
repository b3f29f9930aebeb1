/*
 * Runs one background thread that takes navigation-init tasks from a shared priority queue and
 * handles them one at a time. Other code adds tasks through queueAdd on the singleton. For each
 * task, run looks up the document's status record and turns it into content data. It then records
 * the navigation start time and calls the init handler with the task's update flag. Tasks come out
 * in QueueConsumerDo's natural ordering, since the queue has no comparator.
 */
package com.huawei.support.icslite.business.ics.navi.thread;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviStatusServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.ics.navi.dto.QueueConsumerDo;
import com.huawei.support.icslite.business.ics.navi.dto.mapper.IcsContentConverter;
import com.huawei.support.icslite.business.ics.navi.handler.IcsNaviInitHandler;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;

import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Ics导航线程消费者
 * <br>
 */
public class IcsInitQueueConsumer extends Thread {

    /**
     * 日志对象.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsInitQueueConsumer.class);

    /**
     * 阻塞优先级队列
     */
    private static final PriorityBlockingQueue<QueueConsumerDo> QUEUE = new PriorityBlockingQueue<>(1);

    /**
     * 私有构造函数
     */
    private IcsInitQueueConsumer() {
        // Only names the thread and does not start it, so the singleton runs only after some
        // caller invokes start().
        super.setName("IcsInitQueueConsumer");
    }

    /**
     * 该方法静态内部类的形式获取this变量的引用
     *
     * @return
     */
    public static IcsInitQueueConsumer getInstance() {
        // The holder class loads on the first call, so the JVM's class initialisation creates the
        // instance lazily and once.
        return IcsInitQueueConsumerHolder.INSTANCE;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // take blocks until a task arrives. The loop runs until an interrupt thrown
                // here is caught below, which ends the thread.
                QueueConsumerDo task = QUEUE.take();
                String docId = task.getDocId();
                // Blank ids are dropped without logging.
                if (StringUtils.isBlank(docId)) {
                    continue;
                }
                // Looks up the status record with a null second argument and maps it to content
                // data. A missing record gives a null profile, which is logged with the not-found
                // code and skipped.
                IcsNaviStatusDo status = IcsNaviStatusServiceHandler.getInstance().getPidByDocId(docId, null);
                IcsContentDo profile = IcsContentConverter.INSTANCE.statusDo2IcsContentDo(status);
                if (profile == null) {
                    CodeCCUtils.INSTANCE.infoLog(LOGGER, "init navi failed, CODE:{0}",
                            new Object[]{Integer.valueOf(NaviCommonConstants.NAVI_INIT_NOTFOUND_RESOURCE)});
                    continue;
                }
                // The start time is recorded before initialisation begins, keyed by the ICS type
                // and the document path.
                LibLoadProcessServiceHandler.getInstance().updateNaviStartTime(docId, "ICS", profile.getPath());
                Map<String, String> rePaths = IcsNaviInitHandler.getInstance().getVersionRelationsPathMap(profile);
                // The relation path map is built from the same profile. It is passed with the
                // task's update flag, which the producer sets to true when the document has no
                // topic metadata yet.
                IcsNaviInitHandler.getInstance().initNavi(profile, rePaths, task.isUpdateDb());
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends the thread. Any tasks still queued stay in
                // the queue.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                // Any other failure is only logged, so one bad document does not stop the consumer
                // and the loop moves on to the next task.
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "IcsInitQueueConsumer Exception: ", e);
            }
        }
    }

    /**
     * 添加元素
     *
     * @param queueDo
     */
    public void queueAdd(QueueConsumerDo queueDo) {
        // The queue is unbounded (the initial capacity 1 only sizes storage), so put never blocks
        // the producer. Elements must be comparable for the queue to order them.
        QUEUE.put(queueDo);
    }

    /**
     * 内部私有类，用于实现单例
     * <br>
     */
    private static class IcsInitQueueConsumerHolder {
        /**
         * Created on the first getInstance call, when this holder class is initialised.
         */
        private static final IcsInitQueueConsumer INSTANCE = new IcsInitQueueConsumer();
    }
}
