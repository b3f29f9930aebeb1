/*
 * Runs one background thread that drains a shared priority queue of document tasks and builds
 * navigation for each. Callers enqueue through queueAdd, which skips a docId that is already
 * waiting. For each task, run blocks on take, rebuilds the document's profile from its stored navi
 * status, records the start time, picks the library kind with its base and extension libraries,
 * and hands these to the navigation handler. For double-click loads it then posts a scene message
 * on the shared async event bus, and the loop ends when an InterruptedException reaches it.
 */
package com.huawei.support.icslite.business.hdx.navi.thread;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;
import com.huawei.support.icscbb.hdx.common.navi.service.impl.NaviStatusServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.DocPriorityQueueTaskDto;
import com.huawei.support.icslite.business.doubleclicklib.constant.DoubleClickConstants;
import com.huawei.support.icslite.business.doubleclicklib.entity.message.DoubleClickSceneMessage;
import com.huawei.support.icslite.business.hdx.navi.dto.mapper.HdxNaviBaseConvert;
import com.huawei.support.icslite.business.hdx.navi.dto.mapper.HdxNaviExpandConverter;
import com.huawei.support.icslite.business.hdx.navi.handle.HdxNaviHandler;
import com.huawei.support.icslite.business.hdx.navi.handle.HdxNaviPathHandle;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * HdxInitQueueConsumer class
 *
 */
public class HdxInitQueueConsumer extends Thread implements HdxLibraryConstants {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxInitQueueConsumer.class);

    /**
     * Static and unbounded: the 1 is only the starting capacity, so put never blocks; with no
     * comparator, take returns the smallest task by DocPriorityQueueTaskDto's own ordering.
     */
    private static final PriorityBlockingQueue<DocPriorityQueueTaskDto> QUEUE =
        new PriorityBlockingQueue<>(1);

    private final AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();

    /**
     * 单例对象用于初始化队列消费者
     */
    private static class HdxInitQueueConsumerHolder {
        private static final HdxInitQueueConsumer INSTANCE = new HdxInitQueueConsumer();
    }

    private HdxInitQueueConsumer() {
        super.setName("HdxInitQueueConsumer");
    }

    /**
     * getInstance
     *
     * @return HdxInitQueueConsumer
     */
    public static HdxInitQueueConsumer getInstance() {
        return HdxInitQueueConsumerHolder.INSTANCE;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Blocks until a task arrives; an interrupt while waiting goes to the
                // InterruptedException branch below.
                DocPriorityQueueTaskDto naviQueueTaskDto = QUEUE.take();
                String docId = naviQueueTaskDto.getDocId();
                Optional<HdxContentDo> hdxContentOpt = getProfile(docId);
                // When there is no navi status for the doc, getProfile has already logged it, so
                // the task is dropped and the loop waits for the next one.
                if (!hdxContentOpt.isPresent()) {
                    continue;
                }
                HdxContentDo hdxContentDo = hdxContentOpt.get();
                // 更新开始初始化库时间
                LibLoadProcessServiceHandler.getInstance().updateNaviStartTime(docId, "HDX",
                    hdxContentDo.getPath());
                HdxContentDo baseDo = null;
                // By default the extension list belongs to the document itself; only the mend case
                // below replaces it.
                List<HdxContentDo> exdHdxList = HdxContentPoolServiceHandler.getInstance().getExtendList(hdxContentDo);
                HdxNaviHandler.HdxLibType libType;
                switch (hdxContentDo.getLibType()) {
                    case LIBTYPE_EXTEND:
                        libType = HdxNaviHandler.HdxLibType.EXPAND;
                        break;
                    case LIBTYPE_MEND:
                        libType = HdxNaviHandler.HdxLibType.MEND;
                        // A mend library is built against its base, so the base is looked up by
                        // the mend's docId and the extension list comes from that base. For base
                        // and extend kinds, baseDo stays null.
                        baseDo = HdxContentPoolServiceHandler.getInstance().getBaseByMend(docId);
                        exdHdxList = HdxContentPoolServiceHandler.getInstance().getExtendList(baseDo);
                        break;
                    default:
                        libType = HdxNaviHandler.HdxLibType.BASE;
                        break;
                }
                String newXmlPath = HdxNaviPathHandle.getInstance().getNewXmlPath(docId);
                // The handler receives the XML path resolved for this docId, the base (null unless
                // mend), the document, its extensions and the kind.
                HdxNaviHandler.getInstance()
                    .initNaviProcess(newXmlPath, HdxNaviBaseConvert.INSTANCE.domain2dto(baseDo),
                        HdxNaviBaseConvert.INSTANCE.domain2dto(hdxContentDo),
                        HdxNaviExpandConverter.INSTANCE.dto2do(exdHdxList), libType);
                // 如果是双击拉的hdx初始化完成，就发布事件
                if (StringUtils.startsWith(docId, "HDX") && IcsCommonServiceHandler.getInstance().getDoubleClickLibPathPool().containsValue(docId)) {
                    // Posted only when the docId starts with HDX and is a value in the
                    // double-click path pool, which tells listeners that a double-click load
                    // finished; other loads post nothing.
                    eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.COMPLIANT_LIB_CODE,
                        hdxContentDo.getPath()));
                }
            } catch (InterruptedException e) {
                // Sets the interrupt flag again, since take cleared it when it threw, then leaves
                // run, which ends the thread.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                // Catching every exception keeps the loop alive after a failed task.
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "HdxInitQueueConsumer Exception: ", e);
            }
        }
    }

    /**
     * Builds the content object from the stored navi status, not from the content pool, copying
     * docId, library id, version, language, type and path. Returns empty after logging when no
     * status exists.
     */
    private Optional<HdxContentDo> getProfile(String docId) {
        HdxNaviStatusDo statusDo = NaviStatusServiceHandler.getInstance().getByDocId(docId);
        if (Objects.isNull(statusDo)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Not find navi status of doc, docId:{0}", new Object[]{docId});
            return Optional.empty();
        }
        HdxContentDo profile = new HdxContentDo();
        profile.setDocId(statusDo.getDocId());
        profile.setLibId(statusDo.getLibId());
        profile.setLibV(statusDo.getLibV());
        profile.setLang(statusDo.getLang());
        profile.setLibType(statusDo.getLibType());
        profile.setPath(statusDo.getDocPath());
        return Optional.of(profile);
    }

    /**
     * 导航队列添加
     *
     * @param docPriorityQueueTaskDto 导航队列任务信息
     */
    public void queueAdd(DocPriorityQueueTaskDto docPriorityQueueTaskDto) {
        // 队列中不存在该任务才添加
        if (!exists(docPriorityQueueTaskDto)) {
            QUEUE.put(docPriorityQueueTaskDto);
        }
    }

    /**
     * Scans the waiting tasks and compares docId only, so priority fields play no part. A task
     * already taken by run is no longer in the queue and does not count.
     */
    private boolean exists(DocPriorityQueueTaskDto docPriorityQueueTaskDto) {
        return QUEUE.stream()
                .anyMatch(queueTask -> StringUtils.equals(queueTask.getDocId(), docPriorityQueueTaskDto.getDocId()));
    }
}
