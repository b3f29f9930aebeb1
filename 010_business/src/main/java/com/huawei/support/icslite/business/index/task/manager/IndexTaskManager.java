/*
 * Singleton that queues index-building tasks for "ics", "hdx" and "vf" resources and, when start
 * is called, hands one task to the matching index business bean. Tasks that are not in recreate
 * mode get a two-level priority from setTaskPriority and go into one priority queue. Recreate
 * tasks go into one of three bounded FIFO upgrade queues, chosen by resource type. getConsumeTask
 * drains the priority queue first, then the ics, hdx and vf upgrade queues in that order.
 * getQueueLocation counts a 1-based position across these queues in the same order.
 */
package com.huawei.support.icslite.business.index.task.manager;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.LibBaseDo;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.common.AbstractIndexService;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.service.HdxIndexBusiness;
import com.huawei.support.icslite.business.index.service.IcsIndexBusiness;
import com.huawei.support.icslite.business.index.service.VfIndexBusiness;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessConstants;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 索引任务管理器
 */

public class IndexTaskManager extends AbstractIndexService {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IndexTaskManager.class);

    /**
     * 任务队列的最大长度
     */
    private static final int TASK_SET_SIZE_MAX = 1000;

    /**
     * First-priority values by library load type: double click 0, file path 1, multi path 2,
     * virtual folder 3. setTaskPriority picks one through INDEX_TASK_MAP.
     */
    private static final int DOUBLE_CLICK_LIB_LOAD_FIRST_PRIORITY_NUM = 0;

    private static final int FILE_PATH_LIB_LOAD_FIRST_PRIORITY_NUM = 1;

    private static final int MULTI_PATH_LIB_LOAD_FIRST_PRIORITY_NUM = 2;

    private static final int VF_DEFAULT_LIB_LOAD_FIRST_PRIORITY_NUM = 3;

    /**
     * Per-load-type sequence counters shared by every caller. Each assignment takes the current
     * value and then increments it, so tasks of one type get 0, 1, 2 and so on in the order they
     * were prioritised.
     */
    private static int doubleClickLibLoadSecondPriorityNum = 0;

    private static int filePathLibLoadSecondPriorityNum = 0;

    private static int multiPathLibLoadSecondPriorityNum = 0;

    private static int vfDefaultLibLoadSecondPriorityNum = 0;

    /**
     * Maps each of the four load-type constants to an operator that stamps both priority numbers
     * on a task. The map is built once in a static initializer and cannot be modified.
     */
    private static final Map<String, UnaryOperator<IndexTask>> INDEX_TASK_MAP = Collections.unmodifiableMap(new HashMap<String, UnaryOperator<IndexTask>>() {
        {
            put(LibLoadProcessConstants.DOUBLE_CLICK_LIB_LOAD_TYPE, getDoubleClickLibLoadIndexTask());
            put(LibLoadProcessConstants.FILE_PATH_LIB_LOAD_TYPE, getFilePathLibLoadIndexTask());
            put(LibLoadProcessConstants.MULTI_PATH_LIB_LOAD_TYPE, getMultiLibLoadIndexTask());
            put(LibLoadProcessConstants.VIRTUAL_FOLDER_LIB_LOAD_TYPE, getVfLibLoadIndexTask());
        }
    });

    /**
     * 同状态任务队列
     */
    private final PriorityBlockingQueue<IndexTask> indexTaskQueue = new PriorityBlockingQueue<>(TASK_SET_SIZE_MAX);

    /**
     * 升级过程中的ICS待加载任务队列
     */
    private final ArrayBlockingQueue<IndexTask> icsUpgradeQueue = new ArrayBlockingQueue<>(TASK_SET_SIZE_MAX, true);

    /**
     * 升级过程中的HDX待加载任务队列
     */
    private final ArrayBlockingQueue<IndexTask> hdxUpgradeQueue = new ArrayBlockingQueue<>(TASK_SET_SIZE_MAX, true);

    /**
     * 升级过程中的VF待加载任务队列
     */
    private final ArrayBlockingQueue<IndexTask> vfUpgradeQueue = new ArrayBlockingQueue<>(TASK_SET_SIZE_MAX, true);

    /**
     * Private so the only instance is the one created by IndexTaskManagerHolder.
     */
    private IndexTaskManager() {

    }

    /**
     * 获取单例实例
     *
     * @return 实例对象
     */
    public static IndexTaskManager getInstance() {
        // The holder class is initialised, creating the instance, on the first call here.
        return IndexTaskManagerHolder.INSTANCE;
    }

    /**
     * Returns the same task with priorities set, or null when the task should be dropped. Null is
     * returned for ics/hdx tasks whose content record is missing and for any resType other than
     * ics, hdx or vf.
     */
    private static IndexTask setTaskPriority(IndexTask indexTask) {
        if (StringUtils.equalsAny(indexTask.getResType(), "ics", "hdx")) {
            boolean isIcs = StringUtils.equals(indexTask.getResType(), "ics");
            LibBaseDo libBaseDo = isIcs ? IcsContentPoolServiceHandler.getInstance().get(indexTask.getDocId())
                    : HdxContentPoolServiceHandler.getInstance().get(indexTask.getDocId());
            if (Objects.isNull(libBaseDo)) {
                return null;
            }
            final String libType = isIcs ? "ICS" : "HDX";
            // The load type is derived from the library kind and its stored path, so two tasks of
            // the same resType can land in different priority bands.
            UnaryOperator<IndexTask> indexTaskUnaryOperator = INDEX_TASK_MAP.get(LibLoadProcessUtils.getLibLoadType(libType, libBaseDo.getPath()));
            return indexTaskUnaryOperator.apply(indexTask);
        }
        if (!StringUtils.equals(indexTask.getResType(), "vf")) {
            return null;
        }
        // Every vf task uses one configured load type instead of a per-library one. For example,
        // with the setting absent or not one of the four constants it falls back to virtual
        // folder, giving first priority 3 and the next vf counter value.
        String firstPriorityType = ConfigServiceHandler.getInstance().get("vfLoadIndexPriorityType");
        if (!StringUtils.equalsAny(firstPriorityType, LibLoadProcessConstants.MULTI_PATH_LIB_LOAD_TYPE,
                LibLoadProcessConstants.DOUBLE_CLICK_LIB_LOAD_TYPE, LibLoadProcessConstants.FILE_PATH_LIB_LOAD_TYPE,
                LibLoadProcessConstants.VIRTUAL_FOLDER_LIB_LOAD_TYPE)) {
            firstPriorityType = LibLoadProcessConstants.VIRTUAL_FOLDER_LIB_LOAD_TYPE;
        }
        UnaryOperator<IndexTask> indexTaskUnaryOperator = INDEX_TASK_MAP.get(firstPriorityType);
        return indexTaskUnaryOperator.apply(indexTask);
    }

    /**
     * The returned operator mutates and returns the task it is given rather than a copy. This
     * applies to all four factory methods below.
     */
    private static UnaryOperator<IndexTask> getDoubleClickLibLoadIndexTask() {
        return indexTask -> {
            indexTask.setFirstPriorityNum(DOUBLE_CLICK_LIB_LOAD_FIRST_PRIORITY_NUM);
            indexTask.setSecondPriorityNum(doubleClickLibLoadSecondPriorityNum++);
            return indexTask;
        };
    }

    private static UnaryOperator<IndexTask> getFilePathLibLoadIndexTask() {
        return indexTask -> {
            indexTask.setFirstPriorityNum(FILE_PATH_LIB_LOAD_FIRST_PRIORITY_NUM);
            indexTask.setSecondPriorityNum(filePathLibLoadSecondPriorityNum++);
            return indexTask;
        };
    }

    private static UnaryOperator<IndexTask> getMultiLibLoadIndexTask() {
        return indexTask -> {
            indexTask.setFirstPriorityNum(MULTI_PATH_LIB_LOAD_FIRST_PRIORITY_NUM);
            indexTask.setSecondPriorityNum(multiPathLibLoadSecondPriorityNum++);
            return indexTask;
        };
    }

    private static UnaryOperator<IndexTask> getVfLibLoadIndexTask() {
        return indexTask -> {
            indexTask.setFirstPriorityNum(VF_DEFAULT_LIB_LOAD_FIRST_PRIORITY_NUM);
            indexTask.setSecondPriorityNum(vfDefaultLibLoadSecondPriorityNum++);
            return indexTask;
        };
    }

    /**
     * 添加任务
     *
     * @param indexTask 任务信息
     */
    public void add(IndexTask indexTask) {
        // The limit check covers all four queues, so any one queue reaching 1000 blocks additions
        // to the others too. Rejected tasks are only logged.
        if (isFull()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Index task queue is more then 1000, can't process. docId[{0}]-taskType[{1}]", indexTask.getDocId(), indexTask.getMode());
            return;
        }
        // Duplicates are detected by docId plus resType across all queues, whatever the mode, so a
        // recreate request is dropped while any task for that document is still queued.
        if (isExist(indexTask)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Index task already exist, docId[{0}]-taskType[{1}]", indexTask.getDocId(), indexTask.getMode());
            return;
        }
        // 非重建模式，直接加入到队列中返回
        if (!StringUtils.equals(indexTask.getMode(), IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)) {
            // A null result drops the task without any log entry.
            IndexTask priorityIndexTask = setTaskPriority(indexTask);
            if (Objects.isNull(priorityIndexTask)) {
                return;
            }
            indexTaskQueue.add(priorityIndexTask);
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Add index task success.");
            return;
        }
        // Recreate tasks keep whatever priority fields they already have. Any resType other than
        // hdx or ics goes to the vf queue.
        if (StringUtils.equals(indexTask.getResType(), "hdx")) {
            hdxUpgradeQueue.add(indexTask);
        } else if (StringUtils.equals(indexTask.getResType(), "ics")) {
            icsUpgradeQueue.add(indexTask);
        } else {
            vfUpgradeQueue.add(indexTask);
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Add index task success.");
    }

    private boolean isFull() {
        return indexTaskQueue.size() >= TASK_SET_SIZE_MAX || icsUpgradeQueue.size() >= TASK_SET_SIZE_MAX || hdxUpgradeQueue.size() >= TASK_SET_SIZE_MAX ||
                vfUpgradeQueue.size() >= TASK_SET_SIZE_MAX;
    }

    private boolean isExist(IndexTask indexTask) {
        return exist(indexTask, indexTaskQueue) || exist(indexTask, icsUpgradeQueue) ||
                exist(indexTask, hdxUpgradeQueue) || exist(indexTask, vfUpgradeQueue);
    }

    /**
     * Linear scan, so each add costs time proportional to the queued tasks.
     */
    private boolean exist(IndexTask indexTask, Queue<IndexTask> queue) {
        return queue.stream().anyMatch(queueTask -> StringUtils.equals(queueTask.getDocId(), indexTask.getDocId()) &&
                StringUtils.equals(queueTask.getResType(), indexTask.getResType()));
    }

    /**
     * 移除任务
     *
     * @param docId docId
     * @param resType 资源类型
     */
    public void remove(String docId, String resType) {
        // 遍历有效任务队列
        Iterator<IndexTask> iterator = indexTaskQueue.iterator();
        while (iterator.hasNext()) {
            IndexTask indexTask = iterator.next();
            // 移除指定docId的任务
            if (StringUtils.equals(indexTask.getDocId(), docId) && StringUtils.equals(indexTask.getResType(), resType)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * 获取指定任务在队列中的位置
     *
     * @param docId docId
     * @return 队列中的位置，未找到时为0
     */
    public synchronized int getQueueLocation(String docId) {
        // toArray returns a snapshot in internal heap order, not dequeue order, which is why the
        // list is sorted below before counting.
        IndexTask[] indexTasks = indexTaskQueue.toArray(new IndexTask[0]);
        List<IndexTask> indexTaskList = new ArrayList<>(Arrays.asList(indexTasks));
        if (indexTasks.length != 0) {
            indexTaskList = Arrays.stream(indexTasks).collect(Collectors.toList());
        }
        Collections.sort(indexTaskList);
        // Increment-mode tasks, and in this first loop ICS-contained hdx tasks, are skipped
        // without advancing the count. For example, sorted tasks X (full), Y (increment), Z
        // (full): looking up Z gives 2.
        int location = 1;
        for (IndexTask indexTask : indexTaskList) {
            if (isLibIcsIncludeHdx(indexTask)
                || StringUtils.equals(indexTask.getMode(), IcsIndexConstants.ICSINDEX_TASK_TYPE_INCREMENT)) {
                continue;
            }
            // Matching uses docId alone, so the first task with that docId wins whatever its
            // resType.
            if (StringUtils.equals(indexTask.getDocId(), docId)) {
                return location;
            }
            location++;
        }
        // Counting continues into the ics and then hdx upgrade queues, the same order
        // getConsumeTask takes them. Their iterators run in FIFO order, so no sort is needed.
        for (IndexTask indexTask : icsUpgradeQueue) {
            if (StringUtils.equals(indexTask.getMode(), IcsIndexConstants.ICSINDEX_TASK_TYPE_INCREMENT)) {
                continue;
            }
            // ICS库内含的HDX任务取前一个位置
            if (StringUtils.equals(indexTask.getDocId(), docId)) {
                // An hdx task whose docId starts with ICS reports the position just before the
                // count, sharing the slot of the preceding counted task.
                if (isLibIcsIncludeHdx(indexTask)) {
                    return location - 1;
                }
                return location;
            }
            location++;
        }
        for (IndexTask indexTask : hdxUpgradeQueue) {
            if (StringUtils.equals(indexTask.getMode(), IcsIndexConstants.ICSINDEX_TASK_TYPE_INCREMENT)) {
                continue;
            }
            if (StringUtils.equals(indexTask.getDocId(), docId)) {
                if (isLibIcsIncludeHdx(indexTask)) {
                    return location - 1;
                }
                return location;
            }
            location++;
        }
        return 0;
    }

    /**
     * True for an hdx task whose docId starts with "ICS", which the position logic treats as part
     * of an ICS library rather than a separate entry.
     */
    private boolean isLibIcsIncludeHdx(IndexTask indexTask) {
        return StringUtils.equals("hdx", indexTask.getResType()) &&
                StringUtils.startsWith(indexTask.getDocId(), "ICS");
    }

    /**
     * 监听有效任务队列，若有空闲线程立即将任务出队列消费
     */
    public void start() {
        //有空闲任务线程，需要等待
        if (hasIdleThreads()) {
            // Nothing is dequeued while hasIdleThreads() reports true.
            return;
        }
        Optional<IndexTask> indexTaskOpt = Optional.empty();
        try {
            indexTaskOpt = getConsumeTask();
        } catch (InterruptedException e) {
            // After an interrupt the Optional stays empty, so the method returns below without
            // dispatching.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Index task queue process error.", e);
        }
        if (!indexTaskOpt.isPresent()) {
            return;
        }
        IndexTask indexTask = indexTaskOpt.get();
        String docId = indexTask.getDocId();
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Index task queue will consume task,the docId is {0}," +
                        "the firstPriorityNum is {1},secondPriorityNum is {2}.", docId, indexTask.getFirstPriorityNum(),
                indexTask.getSecondPriorityNum());
        // For hdx and ics the index start time is recorded only when the content record exists,
        // but indexing is started either way. Any other resType, not only vf, goes to the vf
        // branch.
        if (StringUtils.equals(indexTask.getResType(), "hdx")) {
            HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
            if (Objects.nonNull(hdxContentDo)) {
                LibLoadProcessServiceHandler.getInstance().updateIndexStartTime(docId, "HDX", hdxContentDo.getPath());
            }
            // 获取HDX建索引的实例
            HdxIndexBusiness hdxIndexBusiness = (HdxIndexBusiness) SpringContextUtil.getBean("hdxIndexBusiness");
            hdxIndexBusiness.startCreateIndex(docId, indexTask.getMode());
        } else if (StringUtils.equals(indexTask.getResType(), "ics")) {
            IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
            if (Objects.nonNull(icsContentDo)) {
                LibLoadProcessServiceHandler.getInstance().updateIndexStartTime(docId, "ICS", icsContentDo.getPath());
            }
            // 获取ICS建索引的实例
            IcsIndexBusiness icsIndexBusiness = (IcsIndexBusiness) SpringContextUtil.getBean("icsIndexBusiness");
            icsIndexBusiness.createThreadPoolTask(docId, indexTask.getMode());
        } else {
            // 获取VF建索引实例
            VfIndexBusiness vfIndexBusiness = (VfIndexBusiness) SpringContextUtil.getBean("vfIndexBusiness");
            vfIndexBusiness.createIndexTask(docId, indexTask.getMode());
        }
    }

    /**
     * take() blocks on an empty queue. Each take here follows a non-empty check, so it returns at
     * once unless another consumer empties that queue between the check and the take.
     */
    private Optional<IndexTask> getConsumeTask() throws InterruptedException {
        if (CollectionUtils.isEmpty(indexTaskQueue) && CollectionUtils.isEmpty(icsUpgradeQueue) &&
                CollectionUtils.isEmpty(hdxUpgradeQueue) && CollectionUtils.isEmpty(vfUpgradeQueue)) {
            return Optional.empty();
        }
        if (CollectionUtils.isNotEmpty(indexTaskQueue)) {
            return Optional.of(indexTaskQueue.take());
        }
        // 升级时需要先创建ICS再创建HDX，最后创建VF
        if (CollectionUtils.isNotEmpty(icsUpgradeQueue)) {
            return Optional.of(icsUpgradeQueue.take());
        }
        if (CollectionUtils.isNotEmpty(hdxUpgradeQueue)) {
            return Optional.of(hdxUpgradeQueue.take());
        }
        // Reached only when the three other queues were empty and not all four were, so the vf
        // queue held a task at the time of the first check.
        return Optional.of(vfUpgradeQueue.take());
    }

    /**
     * Lazy-holder pattern: INSTANCE is created when this class is first used, through getInstance.
     */
    private static class IndexTaskManagerHolder {
        private static final IndexTaskManager INSTANCE = new IndexTaskManager();
    }
}
