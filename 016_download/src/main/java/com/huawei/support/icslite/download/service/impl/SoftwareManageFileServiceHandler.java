/*
 * Service layer for software manage file records that passes its operations to the singleton
 * SoftwareManageFileDaoHandler and adds logic in only a few methods. addFiles becomes an update
 * when a record with the same directory id and path already exists. delFilesByIds removes matching
 * type rows before the file rows. delFilesByIds and addBatch reject null or empty lists without
 * touching the database. The handler is a single instance, built lazily and reached through
 * getInstance.
 */
package com.huawei.support.icslite.download.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.download.dao.SoftManagerTypeDaoHandler;
import com.huawei.support.icslite.download.dao.SoftwareManageFileDaoHandler;
import com.huawei.support.icslite.download.dto.SoftwareManageFileDo;
import com.huawei.support.icslite.download.service.SoftwareManageFileService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Software manage file service handler
 *
 */
@SuppressWarnings("PMD")
public class SoftwareManageFileServiceHandler implements SoftwareManageFileService {
    private static final CommonLogger LOG =
            CommonLoggerFactory.getLogger(SoftwareManageFileServiceHandler.class);

    /**
     * SoftwareManageFileServiceHandler constructor
     */
    private SoftwareManageFileServiceHandler() {

    }

    /**
     * get instance method
     *
     * @return SoftwareManageFileServiceHandler
     */
    public static SoftwareManageFileServiceHandler getInstance() {
        // The holder class is initialized on the first call here, so the instance is built lazily,
        // and the JVM's class initialization makes that creation happen once even under concurrent
        // calls.
        return DownloadServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        SoftwareManageFileDaoHandler.INSTANCE.createTb();
    }

    @Override
    public boolean addFiles(SoftwareManageFileDo softwareManageFile) {
        // The lookup is keyed by directory id plus path, so the same path under another directory
        // counts as a different file.
        int fileId = SoftwareManageFileDaoHandler.INSTANCE.getIdByPath(softwareManageFile.getDirId(),
                softwareManageFile.getPath());
        // A positive id means a row already exists; its id is copied onto the argument so the
        // update targets that row, e.g. an existing id 7 turns this call into an update of row 7.
        if (fileId > 0) {
            softwareManageFile.setId(fileId);
            return SoftwareManageFileDaoHandler.INSTANCE.updateFile(softwareManageFile);
        }
        // A non-positive id means no match was found, so a new row is inserted.
        return SoftwareManageFileDaoHandler.INSTANCE.insertFile(softwareManageFile);
    }

    @Override
    public boolean updateFile(SoftwareManageFileDo softwareManageFile) {
        return SoftwareManageFileDaoHandler.INSTANCE.updateFile(softwareManageFile);
    }

    @Override
    public boolean delFilesByDirIdAndStatus(int dirId, int isFixed) {
        return SoftwareManageFileDaoHandler.INSTANCE.delFilesByDirIdAndStatus(dirId, isFixed);
    }

    @Override
    public boolean delFilesByIds(List<Integer> fileIds) {
        // CollectionUtils.isEmpty treats null as empty, so a null list also returns false without
        // any DAO call.
        if (CollectionUtils.isEmpty(fileIds)) {
            return false;
        }
        // Type rows sharing these ids are deleted first. Only the file deletion's outcome is
        // returned.
        SoftManagerTypeDaoHandler.INSTANCE.delTypesByIds(fileIds);
        return SoftwareManageFileDaoHandler.INSTANCE.delFilesByIds(fileIds);
    }

    @Override
    public boolean delFilesByDirId(int dirId) {
        return SoftwareManageFileDaoHandler.INSTANCE.delFilesByDirId(dirId);
    }

    @Override
    public List<SoftwareManageFileDo> getFilesByDirId(int dirId) {
        return SoftwareManageFileDaoHandler.INSTANCE.getFilesByDirId(dirId);
    }

    @Override
    public List<SoftwareManageFileDo> getFilesByIds(List<Integer> fileIds) {
        return SoftwareManageFileDaoHandler.INSTANCE.getFilesByIds(fileIds);
    }

    @Override
    public SoftwareManageFileDo getFileById(int fileId) {
        return SoftwareManageFileDaoHandler.INSTANCE.getFileById(fileId);
    }

    @Override
    public List<Integer> getFileIdsByStatus(List<Integer> fileStatus) {
        return SoftwareManageFileDaoHandler.INSTANCE.getFileIdsByStatus(fileStatus);
    }

    @Override
    public int getIdByPath(int dirId, String path) {
        return SoftwareManageFileDaoHandler.INSTANCE.getIdByPath(dirId, path);
    }

    @Override
    public void deleteAll() {
        SoftwareManageFileDaoHandler.INSTANCE.deleteAll();
    }

    @Override
    public int addBatch(List<SoftwareManageFileDo> files) {
        // A null or empty batch is logged as an error and reports zero rows added instead of
        // reaching the DAO.
        if (CollectionUtils.isEmpty(files)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Software manage file list is empty.");
            return 0;
        }

        return SoftwareManageFileDaoHandler.INSTANCE.addBatch(files);
    }

    /**
     * download service handler holder class
     *
     */
    private static class DownloadServiceHandlerHolder {
        private static final SoftwareManageFileServiceHandler INSTANCE = new SoftwareManageFileServiceHandler();

    }
}
