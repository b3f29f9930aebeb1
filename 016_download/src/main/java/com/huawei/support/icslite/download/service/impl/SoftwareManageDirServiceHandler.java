/*
 * Service for software directory records that delegates to SoftwareManageDirDaoHandler.INSTANCE
 * through a lazily built singleton. deleteDirs is the one method spanning tables: for the same ID
 * list it clears the directories' files, then the directories, then the task-to-software relations
 * held by SoftManagerTypeDaoHandler. addBatch filters out null or empty lists before the DAO.
 */
package com.huawei.support.icslite.download.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.download.dao.SoftManagerTypeDaoHandler;
import com.huawei.support.icslite.download.dao.SoftwareManageDirDaoHandler;
import com.huawei.support.icslite.download.dto.SoftwareManageDirDo;
import com.huawei.support.icslite.download.service.SoftwareManageDirService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 软件目录信息Service实现类
 */
public class SoftwareManageDirServiceHandler implements SoftwareManageDirService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SoftwareManageDirServiceHandler.class);

    private SoftwareManageDirServiceHandler() {
    }

    /**
     * getInstance
     *
     * @return SoftwareManageDirServiceHandler
     */
    public static SoftwareManageDirServiceHandler getInstance() {
        // Holder-class initialization creates the single instance on the first call.
        return SoftwareManageDirServiceHandlerHolder.INSTANCE;
    }

    private static class SoftwareManageDirServiceHandlerHolder {

        private static final SoftwareManageDirServiceHandler INSTANCE = new SoftwareManageDirServiceHandler();

        private SoftwareManageDirServiceHandlerHolder() {

        }
    }

    @Override
    public void createTb() {
        SoftwareManageDirDaoHandler.INSTANCE.createTb();
    }

    @Override
    public int addDir(SoftwareManageDirDo softwareManageDirDo) {
        // Returns the DAO's count unchanged rather than a boolean, unlike the add methods of the
        // other services.
        return SoftwareManageDirDaoHandler.INSTANCE.addDir(softwareManageDirDo);
    }

    @Override
    public void deleteDirs(List<Integer> ids) {
        //删除目录下文件
        SoftwareManageDirDaoHandler.INSTANCE.deleteFileByDirId(ids);
        //删除目录
        SoftwareManageDirDaoHandler.INSTANCE.deleteDirs(ids);

        // Relations are removed by directory ID, so the same list drives all three deletes; the
        // list is not checked for emptiness, and no step's count is returned.
        SoftManagerTypeDaoHandler.INSTANCE.delTypesByDirIds(ids);
    }

    @Override
    public List<SoftwareManageDirDo> getDirs() {
        return SoftwareManageDirDaoHandler.INSTANCE.getDirs();
    }

    @Override
    public SoftwareManageDirDo getDirByPath(String path) {
        return SoftwareManageDirDaoHandler.INSTANCE.getDirByPath(path);
    }

    @Override
    public int getTimesByName(String name) {
        return SoftwareManageDirDaoHandler.INSTANCE.getTimesByName(name);
    }

    @Override
    public String getPathById(int id) {
        return SoftwareManageDirDaoHandler.INSTANCE.getPathById(id);
    }

    @Override
    public void deleteAll() {
        SoftwareManageDirDaoHandler.INSTANCE.deleteAll();
    }

    @Override
    public int addBatch(List<SoftwareManageDirDo> list) {
        // Null or empty lists are logged and report 0 inserted without reaching the DAO.
        if (CollectionUtils.isEmpty(list)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Software manage dir list is empty.");
            return 0;
        }
        return SoftwareManageDirDaoHandler.INSTANCE.addBatch(list);
    }
}
