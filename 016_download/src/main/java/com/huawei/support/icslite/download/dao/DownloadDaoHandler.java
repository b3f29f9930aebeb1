/*
 * Wraps the download task mapper in an enum singleton, turning category, paging and time-range
 * arguments into the parameter maps the mapper receives. The mapper is fetched once when INSTANCE
 * is built and shared by every method. createDownloadTb logs and swallows creation failures and
 * addTasks reports failure as false, while the other methods let mapper exceptions reach the
 * caller. Completed and trash-box lists and counts differ only by the value placed under the
 * "category" key.
 */
package com.huawei.support.icslite.download.dao;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_COMPLETED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_TRASH_BOX;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.NOT_EXIST_PAGE_PARAM;

import com.alibaba.excel.util.StringUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.download.dto.TaskDo;
import com.huawei.support.icslite.download.mapper.DownloadMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

public enum DownloadDaoHandler {
    INSTANCE;

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DownloadDaoHandler.class);
    /**
     * Map keys passed to the mapper; renaming one changes what the mapper receives.
     */
    private static final String CATEGORY = "category";
    private static final String START_POINT = "startPoint";
    private static final String PAGE_SIZE = "pageSize";
    /**
     * Largest number of tasks sent to the mapper in one addTasks call.
     */
    private static final int SIZE = 10;
    private final DownloadMapper downloadMapper = DbMapperUtils.getMapper(DownloadMapper.class);

    /**
     * Creation errors are only logged, so a failed create does not stop the caller.
     */
    public void createDownloadTb() {
        try {
            downloadMapper.createTb();
        } catch (MyBatisSystemException | DataIntegrityViolationException | PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "createTb ERROR", e);
        }
    }

    /**
     * Returns false for a null or empty list, or when the mapper throws a data-integrity or
     * MyBatis error; this method does not roll back batches inserted before the failure.
     */
    public boolean addTasks(List<TaskDo> taskDos) {
        int i = 1;
        if (CollectionUtils.isEmpty(taskDos)) {
            return false;
        }
        int listSize = taskDos.size();
        try {
            // 按每批最多SIZE条分批插入
            for (; listSize > i * SIZE; i++) {
                List<TaskDo> tempList = taskDos.subList((i - 1) * SIZE, i * SIZE);
                downloadMapper.addTasks(tempList);
            }
            List<TaskDo> tempList = taskDos.subList((i - 1) * SIZE, listSize);
            if (CollectionUtils.isNotEmpty(tempList)) {
                downloadMapper.addTasks(tempList);
            }
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Add Download Tasks Error.", e);
            return false;
        }
    }

    /**
     * Counts completed tasks, optionally bounded by start and end times given as strings of longs;
     * a blank bound is left out of the query.
     */
    public int getCompletedListCount(String startTime, String endTime) {
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put(CATEGORY, DOWNLOAD_CATEGORY_COMPLETED);
        setQueryTime(startTime, endTime, queryMap);
        return downloadMapper.getTaskCount(queryMap);
    }

    public int getTrashBoxListCount() {
        return downloadMapper.getTaskCount(Collections.singletonMap(CATEGORY, DOWNLOAD_CATEGORY_TRASH_BOX));
    }

    public List<TaskDo> getCompletedList() {
        Map<String, Object> map = new HashMap<>();
        map.put(CATEGORY, DOWNLOAD_CATEGORY_COMPLETED);
        return downloadMapper.getListByCondition(map);
    }

    public List<TaskDo> getCompletedList(int pageNo, int pageSize, String startTime, String endTime) {
        Map<String, Object> map = new HashMap<>();
        map.put(CATEGORY, DOWNLOAD_CATEGORY_COMPLETED);

        // Paging applies only when neither value is -1; then page 3 of size 20 starts at offset
        // 40. Otherwise all matching completed tasks are returned.
        if (pageNo != NOT_EXIST_PAGE_PARAM && pageSize != NOT_EXIST_PAGE_PARAM) {
            map.put(START_POINT, (pageNo - 1) * pageSize);
            map.put(PAGE_SIZE, pageSize);
        }
        setQueryTime(startTime, endTime, map);
        return downloadMapper.getListByCondition(map);
    }

    /**
     * Non-blank bounds are parsed with Long.parseLong, so a value that is not a whole number
     * throws NumberFormatException to the caller; blank bounds add no key.
     */
    private void setQueryTime(String startTime, String endTime, Map<String, Object> map) {
        if (StringUtils.isNotBlank(startTime)) {
            map.put("startTime", Long.parseLong(startTime));
        }
        if (StringUtils.isNotBlank(endTime)) {
            map.put("endTime", Long.parseLong(endTime));
        }
    }

    public List<TaskDo> getTrashBoxList() {
        Map<String, Object> map = new HashMap<>();
        map.put(CATEGORY, DOWNLOAD_CATEGORY_TRASH_BOX);
        return downloadMapper.getListByCondition(map);
    }

    /**
     * Unlike the completed-list overload this always adds paging keys, so pageNo 1 with pageSize
     * 10 reads from offset 0.
     */
    public List<TaskDo> getTrashBoxList(int pageNo, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put(CATEGORY, DOWNLOAD_CATEGORY_TRASH_BOX);
        map.put(START_POINT, (pageNo - 1) * pageSize);
        map.put(PAGE_SIZE, pageSize);
        return downloadMapper.getListByCondition(map);
    }

    /**
     * An empty map passes no category, so no category filter reaches the mapper.
     */
    public List<TaskDo> queryAllTask() {
        return downloadMapper.getListByCondition(new HashMap<>());
    }

    /**
     * Stamps operateTime with the current epoch milliseconds before the update; updateTask below
     * writes the task without touching that field.
     */
    public void updateTaskAndRecordOperate(TaskDo taskDo) {
        taskDo.setOperateTime(System.currentTimeMillis());
        downloadMapper.updateTask(taskDo);
    }

    public void updateTask(TaskDo taskDo) {
        downloadMapper.updateTask(taskDo);
    }

    public TaskDo queryTask(String taskId) {
        return downloadMapper.queryTask(taskId);
    }

    public void deleteTask(String taskId) {
        downloadMapper.deleteTask(taskId);
    }

    /**
     * The category is passed in by the caller here, whereas the list and count methods fix it
     * themselves.
     */
    public void deleteAllTasksByCategory(String category, String startTime, String endTime) {
        Map<String, Object> map = new HashMap<>();
        map.put(CATEGORY, category);
        setQueryTime(startTime, endTime, map);
        downloadMapper.deleteAllTasksByCategory(map);
    }

    /**
     * Deletes every task row, then calls the mapper's updateSeq.
     */
    public void deleteAll() {
        downloadMapper.deleteAll();
        downloadMapper.updateSeq();
    }
}
