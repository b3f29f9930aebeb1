/*
 * Runs one background thread that rebuilds navigation files for queued directory ids. Callers
 * queue a docId with queueAdd, or with addOtherDirNaviTask, which also records a download task id
 * against the other-dir directory. The run loop takes each docId, generates new navigation XML,
 * applies it through VirtualFolderUtils.updateNavi and then refreshes the index. When the rebuilt
 * directory is the other-dir one, the waiting task ids move to the list that isNaviCompleted
 * checks. The queue and both lists are static and shared by all callers, and queued work is
 * processed only while run executes on this thread.
 */
package com.huawei.support.icslite.business.virtualfolder.handler;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.serviceimpl.VfIndexBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.constant.VirtualFolderNaviConstants;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.util.VirtualFolderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.springframework.util.CollectionUtils;

/**
 * 更新导航文件
 */
public class VfNaviUpdateHandler extends Thread {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VfNaviUpdateHandler.class);

    /**
     * Bounded by VF_NAVI_TASK_MAX_CAPACITY; put blocks producers while the queue is full.
     */
    private static final BlockingQueue<String> NAVI_TASK = new ArrayBlockingQueue<String>(
        VirtualFolderNaviConstants.VF_NAVI_TASK_MAX_CAPACITY);

    /**
     * 其他文件夹磁盘导航修改等待处理任务
     */
    private static final List<String> OTHER_DIR_NAVI_WAITING_TASK = new ArrayList<>();

    /**
     * 其他文件夹磁盘导航修改已处理任务
     */
    private static final List<String> OTHER_DIR_NAVI_CREATED_TASK = new ArrayList<>();

    /**
     * Private, so the holder creates the only instance; the name labels the thread.
     */
    private VfNaviUpdateHandler() {
        super.setName("VfNaviUpdateHandler");
    }

    private static class VfNaviUpdateHandlerHolder {
        private static final VfNaviUpdateHandler INSTANCE = new VfNaviUpdateHandler();
    }

    /**
     * 获取VfNaviUpdateHandler单例
     *
     * @return VfNaviUpdateHandler单例
     */
    public static VfNaviUpdateHandler getInstance() {
        return VfNaviUpdateHandlerHolder.INSTANCE;
    }

    /**
     * 往导航队列中添加任务
     *
     * @param docId docId
     */
    public void queueAdd(String docId) {
        // A docId still waiting in the queue is not added again. One that run has already taken is
        // no longer in the queue and can be added again.
        if (NAVI_TASK.contains(docId)) {
            return;
        }

        try {
            NAVI_TASK.put(docId);
            CodeCCUtils.INSTANCE.infoLog(log, "VfNaviUpdateHandler queueAdd success,docId is : {0}", docId);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "VfNaviUpdateHandler queueAdd interruptedException", e, docId);
        }
    }

    /**
     * 有修改时往导航队列中其他文件夹磁盘添加任务
     *
     * @param downLoadTaskId 下载任务id
     */
    public synchronized void addOtherDirNaviTask(String downLoadTaskId) {
        // The task id is recorded before its docId is queued. run takes the same lock when it
        // moves waiting ids.
        synchronized (OTHER_DIR_NAVI_WAITING_TASK) {
            OTHER_DIR_NAVI_WAITING_TASK.add(downLoadTaskId);
        }
        String docId = VirtualFolderBusinessHandler.getInstance()
            .getVfByPath(VirtualFolderBusinessHandler.getInstance().getOtherDirPath())
            .getDocId();
        // When the put is skipped, the task id still stays in the waiting list, so the rebuild
        // already queued for that docId will move it.
        if (NAVI_TASK.contains(docId)) {
            return;
        }

        try {
            NAVI_TASK.put(docId);
            CodeCCUtils.INSTANCE.infoLog(log, "VfNaviUpdateHandler addOtherDirNaviTask success,downLoadTaskId is : {0}", downLoadTaskId);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "VfNaviUpdateHandler addOtherDirNaviTask interruptedException,downLoadTaskId is : {0}", e, downLoadTaskId);
        }
    }

    /**
     * 查询导航文件是否已更新
     *
     * @param downLoadTaskId 下载任务id
     * @return true: 已更新
     */
    public boolean isNaviCompleted(String downLoadTaskId) {
        // Becomes true only after a run for the other-dir docId gets through both generation and
        // updateNavi. If either fails, the id stays in the waiting list.
        return OTHER_DIR_NAVI_CREATED_TASK.contains(downLoadTaskId);
    }

    @Override
    public void run() {
        CodeCCUtils.INSTANCE.infoLog(log, "VfNaviUpdateHandler thread start");
        // The loop never exits. An InterruptedException from take is logged and the loop waits for
        // the next task.
        while (true) {
            try {
                String docId = NAVI_TASK.take();

                // 根据docId获取同步目录信息
                VirtualFolderDto virtualFolderDto = VirtualFolderBusinessHandler.getInstance().getVfByDocId(docId);
                if (Objects.isNull(virtualFolderDto)) {
                    CodeCCUtils.INSTANCE.errorLog(log, "VfNaviUpdateHandler virtualFolderDto is null, docId is : {0}", docId);
                    // An unknown docId is logged and skipped.
                    continue;
                }

                // 创建新的导航文件
                boolean isGenerated = new VfNaviGenerateHandler(docId, virtualFolderDto.getPath(),
                    VirtualFolderNaviConstants.VF_NAVI_UPDATE_TYPE)
                    .generateNavi();
                // The update type sends VfNaviGenerateHandler's output to the
                // NEW_NAVI_SAVE_PATH_TEMPLATE file. updateNavi runs only after that generation
                // succeeds.
                if (!isGenerated) {
                    CodeCCUtils.INSTANCE.errorLog(log, "VfNaviUpdateHandler new_navi create error, docId is : {0}", docId);
                    continue;
                }
                boolean isUpDated = VirtualFolderUtils.updateNavi(docId);
                if (!isUpDated) {
                    // When updateNavi fails, the waiting task ids and the index are left
                    // untouched.
                    continue;
                }

                String otherDirDocId = VirtualFolderBusinessHandler.getInstance()
                    .getVfByPath(VirtualFolderBusinessHandler.getInstance().getOtherDirPath())
                    .getDocId();
                // The other-dir docId is looked up again for each task, so the comparison uses
                // whatever getOtherDirPath returns at that moment.
                if (StringUtils.equals(docId, otherDirDocId)) {
                    synchronized (OTHER_DIR_NAVI_WAITING_TASK) {
                        if (!CollectionUtils.isEmpty(OTHER_DIR_NAVI_WAITING_TASK)) {
                            // All waiting ids move at once, so every download recorded before this
                            // point is marked complete.
                            OTHER_DIR_NAVI_CREATED_TASK.addAll(OTHER_DIR_NAVI_WAITING_TASK);
                            OTHER_DIR_NAVI_WAITING_TASK.clear();
                        }
                    }
                }

                // 更新index
                VfIndexBusinessHandler.getInstance().updateIndex(docId);
            } catch (InterruptedException e) {
                CodeCCUtils.INSTANCE.errorLog(log, "VfNaviUpdateHandler interruptedException", e);
            }
        }
    }
}
