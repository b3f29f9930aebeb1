/*
 * Exposes the software-manage directory mapper as an enum singleton with one static mapper.
 * createTb creates only the table here, with no index step, and logs a failure as a warning.
 * Directory rows are added, listed, looked up by path or id, and deleted by id lists;
 * deleteFileByDirId also goes through this directory mapper.
 */
package com.huawei.support.icslite.download.dao;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.download.dto.SoftwareManageDirDo;
import com.huawei.support.icslite.download.mapper.SoftwareManageDirMapper;

import java.util.List;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

public enum SoftwareManageDirDaoHandler {
    INSTANCE;
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SoftwareManageDirDaoHandler.class);
    private static final SoftwareManageDirMapper SOFTWARE_MANAGE_DIR_MAPPER =
            DbMapperUtils.getMapper(SoftwareManageDirMapper.class);

    public void createTb() {
        try {
            SOFTWARE_MANAGE_DIR_MAPPER.createTb();
        } catch (MyBatisSystemException | DataIntegrityViolationException | PersistenceException e) {
            // 表存在或表创建失败时预期异常，不影响正常业务
            CodeCCUtils.INSTANCE.warnLog(LOG, "Table 'SOFTWAREMANAGEDIR' already exists or create error. ", e);
        }
    }


    public int addDir(SoftwareManageDirDo softwareManageDirDo) {
        return SOFTWARE_MANAGE_DIR_MAPPER.addDir(softwareManageDirDo);

    }

    /**
     * Removes directory rows only; deleteFileByDirId below is a separate call, so callers that
     * need both must make both calls.
     */
    public void deleteDirs(List<Integer> dirIds) {
        SOFTWARE_MANAGE_DIR_MAPPER.deleteDirs(dirIds);
    }

    public void deleteFileByDirId(List<Integer> dirIds) {
        SOFTWARE_MANAGE_DIR_MAPPER.deleteFileByDirId(dirIds);
    }


    public List<SoftwareManageDirDo> getDirs() {
        return SOFTWARE_MANAGE_DIR_MAPPER.getDirs();
    }

    public SoftwareManageDirDo getDirByPath(String path) {
        return SOFTWARE_MANAGE_DIR_MAPPER.getDirByPath(path);
    }

    /**
     * Returns 0 when the mapper yields null, for example for a name with no rows; otherwise it
     * queries the mapper a second time and returns that second result, so a non-null answer costs
     * two database calls.
     */
    public int getTimesByName(String name) {
        return SOFTWARE_MANAGE_DIR_MAPPER.getTimesByName(name) == null ? 0 : SOFTWARE_MANAGE_DIR_MAPPER.getTimesByName(name);
    }

    public String getPathById(int id) {
        return SOFTWARE_MANAGE_DIR_MAPPER.getPathById(id);
    }

    /**
     * Deletes all directory rows, then calls the mapper's updateSeq.
     */
    public void deleteAll() {
        SOFTWARE_MANAGE_DIR_MAPPER.delAll();
        SOFTWARE_MANAGE_DIR_MAPPER.updateSeq();
    }

    /**
     * One mapper call for the whole list, returning the mapper's int result.
     */
    public int addBatch(List<SoftwareManageDirDo> list) {
        return SOFTWARE_MANAGE_DIR_MAPPER.addBatch(list);
    }
}
