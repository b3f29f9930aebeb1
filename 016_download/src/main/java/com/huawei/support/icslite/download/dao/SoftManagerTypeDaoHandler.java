/*
 * Exposes the soft-type mapper through an enum singleton whose static mapper is obtained once at
 * class load. createTb builds the table and then its index, turning any creation failure into a
 * warning log. The other methods delegate directly, returning the mapper's int results or records
 * and leaving exceptions to the caller.
 */
package com.huawei.support.icslite.download.dao;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.download.dto.SoftTypeDo;
import com.huawei.support.icslite.download.mapper.SoftManagerTypeMapper;

import java.util.List;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

public enum SoftManagerTypeDaoHandler {

    INSTANCE;

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SoftManagerTypeDaoHandler.class);

    private static final SoftManagerTypeMapper SOFT_MANAGER_TYPE_MAPPER =
            DbMapperUtils.getMapper(SoftManagerTypeMapper.class);

    public void createTb() {
        try {
            // Both steps share one try, so if table creation throws, createIdx is skipped.
            SOFT_MANAGER_TYPE_MAPPER.createTb();
            SOFT_MANAGER_TYPE_MAPPER.createIdx();
        } catch (MyBatisSystemException | DataIntegrityViolationException | PersistenceException e) {
            // 表已存在或创建失败时仅记录告警
            CodeCCUtils.INSTANCE.warnLog(LOG, "Table 'SOFTMANAGERTYPE' already exists or create error. ", e);
        }
    }
    public int addSoftType(SoftTypeDo softTypeDo) {
        return SOFT_MANAGER_TYPE_MAPPER.addSoftType(softTypeDo);
    }

    public SoftTypeDo getSoftTypeByTaskId(String taskId) {
        return SOFT_MANAGER_TYPE_MAPPER.getSoftTypeByTaskId(taskId);
    }

    /**
     * Deletes type rows for the given directory ids; delTypesByIds below takes a list of file ids
     * instead.
     */
    public int delTypesByDirIds(List<Integer> dirIds) {
        return SOFT_MANAGER_TYPE_MAPPER.delTypesByDirIds(dirIds);
    }

    public int delTypesByIds(List<Integer> fileIds) {
        return SOFT_MANAGER_TYPE_MAPPER.delTypesByIds(fileIds);
    }

    public int updateSoftType(SoftTypeDo softTypeDo) {
        return SOFT_MANAGER_TYPE_MAPPER.updateSoftType(softTypeDo);
    }

    /**
     * Clears all rows and then runs the mapper's updateSeq, the same pair of calls used by the
     * other handlers' deleteAll.
     */
    public void deleteAll(){
        SOFT_MANAGER_TYPE_MAPPER.delAll();
        SOFT_MANAGER_TYPE_MAPPER.updateSeq();
    }

    /**
     * Sends the whole list in one mapper call, whereas DownloadDaoHandler.addTasks splits its list
     * into batches of ten.
     */
    public int addBatch(List<SoftTypeDo> list) {
        return SOFT_MANAGER_TYPE_MAPPER.addBatch(list);
    }
}
