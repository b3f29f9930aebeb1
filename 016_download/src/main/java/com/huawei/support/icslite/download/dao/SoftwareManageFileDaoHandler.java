/*
 * Wraps the software-manage file mapper in an enum singleton with one static mapper fetched at
 * class load. Insert, update and delete methods turn the mapper's row count into a boolean that is
 * true only when at least one row changed, so deleting nothing returns false rather than throwing.
 * Lookups return the mapper's records directly, while getIdByPath builds a parameter map and maps
 * a missing id to 0. Table creation logs failures as warnings.
 */
package com.huawei.support.icslite.download.dao;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.download.dto.SoftwareManageFileDo;
import com.huawei.support.icslite.download.mapper.SoftwareManageFileMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

public enum SoftwareManageFileDaoHandler {
    INSTANCE;

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SoftwareManageFileDaoHandler.class);

    private static final SoftwareManageFileMapper SOFTWARE_MANAGE_FILE_MAPPER =
            DbMapperUtils.getMapper(SoftwareManageFileMapper.class);

    /**
     * Table and index creation share one try, so a table failure skips createIdx.
     */
    public void createTb() {
        try {
            SOFTWARE_MANAGE_FILE_MAPPER.createTb();
            SOFTWARE_MANAGE_FILE_MAPPER.createIdx();
        } catch (MyBatisSystemException | DataIntegrityViolationException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Table 'TB_SOFTWARE_MANAGE_FILE' already exists or create error.", e);
        }
    }

    /**
     * True when the insert reports one or more rows; a count of 0 gives false.
     */
    public boolean insertFile(SoftwareManageFileDo fileDo) {
        return SOFTWARE_MANAGE_FILE_MAPPER.insertFile(fileDo) > 0;
    }

    public boolean updateFile(SoftwareManageFileDo fileDo) {
        return SOFTWARE_MANAGE_FILE_MAPPER.updateFile(fileDo) > 0;
    }

    /**
     * False here also means that no file in that directory had the given status.
     */
    public boolean delFilesByDirIdAndStatus(int dirId, int status) {
        return SOFTWARE_MANAGE_FILE_MAPPER.delFilesByDirIdAndStatus(dirId, status) > 0;
    }

    public boolean delFilesByIds(List<Integer> fileIds) {
        return SOFTWARE_MANAGE_FILE_MAPPER.delFilesByIds(fileIds) > 0;
    }

    public boolean delFilesByDirId(int dirId) {
        return SOFTWARE_MANAGE_FILE_MAPPER.delFilesByDirId(dirId) > 0;
    }

    public List<SoftwareManageFileDo> getFilesByDirId(int dirId) {
        return SOFTWARE_MANAGE_FILE_MAPPER.getFilesByDirId(dirId);
    }

    public List<SoftwareManageFileDo> getFilesByIds(List<Integer> fileIds) {
        return SOFTWARE_MANAGE_FILE_MAPPER.getFilesByIds(fileIds);
    }

    public SoftwareManageFileDo getFileById(int fileId) {
        return SOFTWARE_MANAGE_FILE_MAPPER.getFileById(fileId);
    }

    public List<Integer> getFileIdsByStatus(List<Integer> statusList) {
        return SOFTWARE_MANAGE_FILE_MAPPER.getFileIdsByStatus(statusList);
    }

    /**
     * The mapper receives the keys "dirId" and "path". A null result becomes 0, so a path not
     * recorded under dirId returns 0.
     */
    public int getIdByPath(int dirId, String filePath) {
        Map<String, Object> map = new HashMap<>();
        map.put("dirId", dirId);
        map.put("path", filePath);
        Integer idByPath = SOFTWARE_MANAGE_FILE_MAPPER.getIdByPath(map);
        return Objects.isNull(idByPath) ? 0 : idByPath;
    }

    /**
     * Clears all file rows, then runs the mapper's updateSeq.
     */
    public void deleteAll() {
        SOFTWARE_MANAGE_FILE_MAPPER.delAll();
        SOFTWARE_MANAGE_FILE_MAPPER.updateSeq();
    }

    /**
     * Returns the mapper's int result for the single batch insert, not a boolean as the other
     * writes in this handler do.
     */
    public int addBatch(List<SoftwareManageFileDo> list) {
        return SOFTWARE_MANAGE_FILE_MAPPER.addBatch(list);
    }
}
