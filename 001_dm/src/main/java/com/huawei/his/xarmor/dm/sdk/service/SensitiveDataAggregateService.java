/*
 * Runs each requested identification subtask in parallel on its own copy of the entries found so
 * far, and waits for all of them within one shared time budget. It then merges the copies back
 * into the caller's list before handing it to the next handler. The merge compares entries by
 * identity: an entry survives only if every task's copy still holds it, and it keeps its original
 * place. New entries follow, grouped in task order. A task failure, interruption or timeout ends
 * the call with DmSdkRuntimeException.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataStrategy;
import com.huawei.his.xarmor.dm.sdk.enums.TaskTypeEnum;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按 taskType 并行运行识别子任务，每个子任务处理已识别列表的副本，全部完成后汇总：
 * 任一任务删去的条目删去，各任务新增的条目按任务顺序追加。没有对应任务类的类型只记录日志
 */
public class SensitiveDataAggregateService extends SensitiveDataHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(SensitiveDataAggregateService.class);

    /**
     * 子任务超时（毫秒），dm.sdk.thread.time.out
     */
    private static final long THREAD_TIME_OUT =
            Long.parseLong(CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_THREAD_TIME_OUT, "30000"));

    @Override
    public IdentifyMaskEntity<DataIdentifyEntity, String> processData(SensitiveDataStrategy data,
            IdentifyMaskEntity<DataIdentifyEntity, String> list) {
        // A null task list acts like an empty one; the merge below then leaves the input list
        // unchanged.
        List<String> taskTypes = data.getTaskType() == null ? Collections.emptyList() : data.getTaskType();
        List<IdentifyMaskEntity<DataIdentifyEntity, String>> results = new ArrayList<>();
        List<Future<?>> futures = new ArrayList<>();
        for (String taskType : taskTypes) {
            // 每个任务拿到已识别列表的副本，互不干扰
            IdentifyMaskEntity<DataIdentifyEntity, String> taskList = new IdentifyMaskEntity<>();
            // Only references are copied, so all tasks share the entry objects; the identity
            // checks in the merge depend on this.
            taskList.getIdentifyList().addAll(list.getIdentifyList());
            // Names that createTask does not handle, including regularDetectionTask, get no task
            // and are only logged. A repeated name runs its task once for each occurrence.
            AbstractProcessingTask task = createTask(taskType, data, taskList);
            if (task == null) {
                LOGGER.warn("no processing task for task type {}", taskType);
                continue;
            }
            results.add(taskList);
            futures.add(LazyInitializedExecutorService.getInstance().submit(() -> {
                task.process();
                return null;
            }));
        }
        // One deadline covers all futures and is measured after every task is submitted. With
        // 30000 ms, if the first future needs 20 s, the second may wait only about 10 s more.
        long deadline = System.currentTimeMillis() + THREAD_TIME_OUT;
        for (Future<?> future : futures) {
            try {
                // After the deadline the timeout is 0, so get succeeds only for a future that has
                // already finished.
                future.get(Math.max(0L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                throw new DmSdkRuntimeException("sensitive data identify is interrupted", exception);
            } catch (ExecutionException exception) {
                throw new DmSdkRuntimeException("sensitive data identify task failed: "
                        + exception.getCause().getMessage(), exception.getCause());
            } catch (TimeoutException exception) {
                // Only the late future is cancelled, with interruption; the method throws without
                // waiting for the rest.
                future.cancel(true);
                throw new DmSdkRuntimeException("sensitive data identify timed out", exception);
            }
        }
        // Entries a task dropped from its copy are dropped, entries a task added are appended in task order.
        Set<DataIdentifyEntity> input = newIdentitySet(list.getIdentifyList());
        // kept ends as the intersection of all task copies; if no task ran, it stays the full
        // input.
        Set<DataIdentifyEntity> kept = newIdentitySet(list.getIdentifyList());
        List<DataIdentifyEntity> added = new ArrayList<>();
        for (IdentifyMaskEntity<DataIdentifyEntity, String> result : results) {
            Set<DataIdentifyEntity> taskEntities = newIdentitySet(result.getIdentifyList());
            // For example, with input [A,B,C] and task copies [A,C,D] and [A,B,C,E], kept is
            // {A,C}, added is [D,E], and the list ends as [A,C,D,E].
            kept.removeIf(entity -> !taskEntities.contains(entity));
            for (DataIdentifyEntity entity : result.getIdentifyList()) {
                // The test is against the original input, not kept, so an entry removed by one
                // task is never re-added by another task that still holds it.
                if (!input.contains(entity)) {
                    added.add(entity);
                }
            }
        }
        List<DataIdentifyEntity> merged = new ArrayList<>();
        for (DataIdentifyEntity entity : list.getIdentifyList()) {
            if (kept.contains(entity)) {
                merged.add(entity);
            }
        }
        merged.addAll(added);
        // The caller's list object is rewritten in place, so its identify list must be mutable,
        // and anyone holding it sees the merged result.
        list.getIdentifyList().clear();
        list.getIdentifyList().addAll(merged);
        return processNext(data, list);
    }

    /**
     * Identity-based, so two distinct entries with equal content are tracked separately, whatever
     * equals DataIdentifyEntity defines.
     */
    private static Set<DataIdentifyEntity> newIdentitySet(List<DataIdentifyEntity> entities) {
        Set<DataIdentifyEntity> set = Collections.newSetFromMap(new IdentityHashMap<>());
        set.addAll(entities);
        return set;
    }

    private AbstractProcessingTask createTask(String taskType, SensitiveDataStrategy data,
            IdentifyMaskEntity<DataIdentifyEntity, String> taskList) {
        if (TaskTypeEnum.CONTEXT_FEATURE_EXTRACTION_TASK.getTaskType().equals(taskType)) {
            return new ContextFeatureExtractionTask(taskType, data, taskList);
        }
        if (TaskTypeEnum.TEXT_WEAK_PASSWORD_TASK.getTaskType().equals(taskType)) {
            return new TextWeakPasswordTask(taskType, data, taskList);
        }
        if (TaskTypeEnum.CODE_WEAK_PASSWORD_TASK.getTaskType().equals(taskType)) {
            return new CodeWeakPasswordTask(taskType, data, taskList);
        }
        if (TaskTypeEnum.HIGH_ENTROPY_SEARCH_TASK.getTaskType().equals(taskType)) {
            return new HighEntropySearchTask(taskType, data, taskList);
        }
        return null;
    }
}
