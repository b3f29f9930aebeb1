/*
 * Tracks and serves cached HTML previews of office files inside virtual folders. Each
 * docId/topicId pair has a database record whose status is reconciled with the disk on every
 * status query. Missing caches and source files edited after caching move records through the
 * waiting (101) and update (104) states, and getOfficeCacheStatus returns the resulting code to
 * the caller. createCache hands conversion to OfficePreviewHandler with a temporary destination.
 * getTopicSourceView returns a source or cached stream confined to allowed directories.
 * deleteCache and checkAndClearOfficeCache remove cache files and database rows. Deletion of local
 * files always covers the same three per-cache paths.
 */
package com.huawei.support.icslite.business.virtualfolder.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icslite.business.officepreview.util.PreviewUtils;
import com.huawei.support.icslite.business.virtualfolder.constant.VirtualFolderNaviConstants;
import com.huawei.support.icslite.business.virtualfolder.dto.OfficePreviewDto;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.business.virtualfolder.handler.OfficePreviewHandler;
import com.huawei.support.icslite.business.virtualfolder.service.VirtualFolderOfficeCacheBusiness;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.virtualfolder.constant.VirtualFolderConstants;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderOfficeCacheDo;
import com.huawei.support.icslite.virtualfolder.service.impl.VirtualFolderServiceHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.springframework.lang.Nullable;

/**
 * 虚拟文件夹Office缓存业务实现类
 */
public class VirtualFolderOfficeCacheBusinessHandler implements VirtualFolderOfficeCacheBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VirtualFolderOfficeCacheBusinessHandler.class);

    /**
     * Holder-class idiom gives one lazily created shared instance; deleteCache synchronises on it.
     */
    public static VirtualFolderOfficeCacheBusinessHandler getInstance() {
        return VirtualFolderOfficeCacheBusinessHolderHandler.INSTANCE;
    }

    @Override
    public int getOfficeCacheStatus(String docId, String topicId, String fileRelativePath) {
        VirtualFolderOfficeCacheDo officeCache = VirtualFolderServiceHandler.getInstance().getOfficeCache(docId,
            topicId);

        if (Objects.isNull(officeCache)) {
            return -1;
        }

        String officeCachePath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.VIRTUAL_FOLDER_OFFICE_CACHE,
            docId, topicId);
        VirtualFolderDto vfDto = VirtualFolderBusinessHandler.getInstance().getVfByDocId(docId);
        if (Objects.isNull(vfDto)) {
            return VirtualFolderConstants.VF_FILE_NOT_EXIST;
        }
        String filePath = vfDto.getPath() + fileRelativePath;
        if (!FileUtils.getFile(filePath).exists()) {
            return VirtualFolderConstants.VF_FILE_NOT_EXIST;
        }

        if (FileUtils.getFile(officeCachePath).exists()) {
            return officeFileExistHandler(docId, topicId, filePath, officeCachePath, officeCache);
        }

        // 缓存文件不存在且状态为100时，db中状态改为101，并返回104
        if (officeCache.getStatus() == VirtualFolderConstants.VF_CACHE_SUCCESS_STATUS) {
            VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(docId, topicId,
                VirtualFolderConstants.VF_CACHE_WAITING_STATUS);
            return VirtualFolderConstants.VF_CACHE_UPDATE_STATUS;
        }

        // 其余状态下按当前状态更新db中的缓存状态
        officeCacheStatueChangeHandler(docId, topicId, officeCache);
        // This value comes from the record loaded at the start, not from a fresh read after the
        // update just made, e.g. a too-big record (is updated to fail-last-time but) still reports
        // too-big on this call.
        return officeCache.getStatus();
    }

    /**
     * Maps stored statuses for a missing cache file: update and fail-last-time both become
     * waiting, too-big becomes fail-last-time; any other status is left untouched in the database.
     */
    private static void officeCacheStatueChangeHandler(String docId, String topicId,
        VirtualFolderOfficeCacheDo officeCache) {
        if (officeCache.getStatus() == VirtualFolderConstants.VF_CACHE_UPDATE_STATUS) {
            VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(docId, topicId,
                VirtualFolderConstants.VF_CACHE_WAITING_STATUS);
        }

        if (officeCache.getStatus() == VirtualFolderConstants.VF_CACHE_FAIL_LAST_TIME_UPDATE_STATUS) {
            VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(docId, topicId,
                VirtualFolderConstants.VF_CACHE_WAITING_STATUS);
        }

        if (officeCache.getStatus() == VirtualFolderConstants.VF_CACHE_FILE_TOO_BIG_ERROR_STATUS) {
            VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(docId, topicId,
                VirtualFolderConstants.VF_CACHE_FAIL_LAST_TIME_UPDATE_STATUS);
        }
    }

    /**
     * Called only when the cache file exists; equal modification times of cache and source mean
     * the cache is current and the stored status is returned unchanged.
     */
    private static int officeFileExistHandler(String docId, String topicId, String filePath, String officeCachePath,
        VirtualFolderOfficeCacheDo officeCache) {
        File officeFile = FileUtils.getFile(filePath);
        File officeCacheFile = FileUtils.getFile(officeCachePath);
        if (officeCacheFile.lastModified() == officeFile.lastModified()) {
            return officeCache.getStatus();
        }

        // 缓存文件与源文件修改时间不一致，说明源文件在缓存生成之后发生了修改
        // 状态为100时改为104
        if (officeCache.getStatus() == VirtualFolderConstants.VF_CACHE_SUCCESS_STATUS) {
            VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(docId, topicId,
                VirtualFolderConstants.VF_CACHE_UPDATE_STATUS);
            return VirtualFolderConstants.VF_CACHE_UPDATE_STATUS;
        }

        // 状态为104时改为101
        if (officeCache.getStatus() == VirtualFolderConstants.VF_CACHE_UPDATE_STATUS) {
            VirtualFolderServiceHandler.getInstance().updateVirtualFolderCacheStatus(docId, topicId,
                VirtualFolderConstants.VF_CACHE_WAITING_STATUS);
            return VirtualFolderConstants.VF_CACHE_WAITING_STATUS;
        }

        return officeCache.getStatus();
    }

    @Override
    public boolean updateCacheFlag(String docId, String topicId, int isCache, int isReminder) {
        // 更新标识前，需要根据docId和topicId去数据库查询一下是否有这条数据
        // 如果有，需要先删除一下。再新增
        VirtualFolderOfficeCacheDo officeCache = VirtualFolderServiceHandler.getInstance().getOfficeCache(docId,
            topicId);
        // Two separate calls, not one transaction: if the delete succeeds but the new insert
        // fails, the pair is left with no record at all.
        if (Objects.nonNull(officeCache)) {
            boolean isDeleted = VirtualFolderServiceHandler.getInstance().deleteVirtualFolderSingleFileCache(docId,
                topicId);
            if (!isDeleted) {
                CodeCCUtils.INSTANCE.errorLog(log, "Db has Data and delete error data fail,docId : {0} ; topicId : {1}",
                    docId, topicId);
                // Returns without inserting, so the old record stays when it cannot be removed.
                return false;
            }
        }

        boolean isSuccess = VirtualFolderServiceHandler.getInstance().updateCacheFlag(docId, topicId, isCache,
            isReminder);

        if (!isSuccess) {
            CodeCCUtils.INSTANCE.errorLog(log, "UpdateCacheFlag fail. docId : {0} ; topicId : {1}", docId, topicId);
        }

        return isSuccess;
    }

    @Override
    public void createCache(String docId, String topicId, String fileRelativePath) {
        // 1. 根据docId获取虚拟文件夹本地地址
        VirtualFolderDto virtualFolderDto = VirtualFolderBusinessHandler.getInstance().getVfByDocId(docId);

        if (Objects.isNull(virtualFolderDto)) {
            CodeCCUtils.INSTANCE.errorLog(log, "CreateCache virtualFolderDto is null : {0}", docId);
            return;
        }

        // 2. 获取当前正文的地址
        String filePath = virtualFolderDto.getPath() + fileRelativePath;

        // 3. 根据docId+topicId生成临时缓存地址
        String desPath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.VIRTUAL_FOLDER_OFFICE_TEMP_CACHE,
            docId, topicId);

        // 4. 生成office预览内容
        OfficePreviewDto officePreviewDto = (OfficePreviewDto) new OfficePreviewDto().setDocId(docId)
            .setTopicId(topicId).setFileRelativePath(fileRelativePath)
            .setLang(ConfigServiceHandler.getInstance().get("system.lang")).setFilePath(filePath)
            .setDestPath(desPath);
        OfficePreviewHandler.getInstance().convertToHtml(officePreviewDto);
    }

    @Nullable
    @Override
    public InputStream getTopicSourceView(String docId, String fileRelativePath) throws IOException {
        // Office files are delegated entirely; the checks below apply only to other file types.
        if (PreviewUtils.isOffice(fileRelativePath)) {
            return OfficePreviewHandler.getInstance().getOfficeTopicSourceView(docId, fileRelativePath);
        }

        // Resolving the relative path against the working directory and comparing canonical forms
        // rejects inputs that climb out with "..", e.g. "../x".
        if (!isWithinFolder(FileUtils.getFile("."), FileUtils.getFile(".", fileRelativePath))) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetTopicSourceView path is outside of folder, docId : {0}", docId);
            return null;
        }
        String officeSourceFilePath = String.format(Locale.ENGLISH,
            VirtualFolderNaviConstants.VIRTUAL_FOLDER_OFFICE_CACHE_TEMPLATE, docId, fileRelativePath);
        // The first stream only tests existence and is closed by try-with-resources, so a second,
        // open stream is returned to the caller, who must close it.
        try (InputStream officeTemplateInputStream = getFileInputStream(officeSourceFilePath)) {
            if (Objects.nonNull(officeTemplateInputStream)) {
                return getFileInputStream(officeSourceFilePath);
            }
        }

        VirtualFolderDto virtualFolderDto = VirtualFolderBusinessHandler.getInstance().getVfByDocId(docId);
        // A missing folder record gives an empty root, which is rejected below instead of
        // resolving the path against the working directory.
        String folderPath = ObjectUtils.isEmpty(virtualFolderDto) ? "" : virtualFolderDto.getPath();
        String realFilePath = folderPath + fileRelativePath;
        if (folderPath.isEmpty() || !isWithinFolder(FileUtils.getFile(folderPath), FileUtils.getFile(realFilePath))) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetTopicSourceView path is outside of folder, docId : {0}", docId);
            return null;
        }
        // Returns null if the file does not exist; otherwise the caller owns the open stream.
        return getFileInputStream(realFilePath);
    }

    /**
     * Canonical forms resolve "..", "." and symbolic links, and Path.startsWith compares whole
     * name elements, so /a/bc is not inside /a/b.
     */
    private static boolean isWithinFolder(File folder, File file) throws IOException {
        return file.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath());
    }

    @Override
    public synchronized boolean deleteCache(String docId) {
        // 1. 查询已完成的缓存，先删除磁盘文件，然后再删除数据库数据
        deleteCacheLocalFilesAndDbData(VirtualFolderServiceHandler.getInstance().getFinishCacheByDocId(docId), true,
            false);

        // 2. 删除指定docId下的所有缓存数据
        boolean isDbDataDeleted = VirtualFolderServiceHandler.getInstance().deleteVirtualFolderLibCache(docId);

        if (!isDbDataDeleted) {
            CodeCCUtils.INSTANCE.errorLog(log, "Db data deleted error or Db data is not exist. docId : {0}", docId);
        }

        return isDbDataDeleted;
    }

    /**
     * Failures are recorded in the operation log and turned into false instead of being thrown, so
     * one bad path does not stop the rest.
     */
    private boolean deleteCacheLocalFiles(String virtualFolderLibCachePath) {
        try {
            IcsFileUtils.deleteFile(FileUtils.getFile(virtualFolderLibCachePath));
            return true;
        } catch (IOException e) {
            OperationLogUtils.INSTANCE.failOperationLog("VIRTUAL_FOLDER", "DELETE",
                "User faile to deleteCacheLocalFiles.the path : {0}", e, virtualFolderLibCachePath);
            return false;
        }
    }

    private boolean deleteCacheLocalFiles(String docId, String cacheId) {
        // 1. 获取所有待删除地址
        String officeTempCachePath = String.format(Locale.ENGLISH,
            VirtualFolderNaviConstants.VIRTUAL_FOLDER_OFFICE_TEMP_CACHE, docId, cacheId);
        String officeCachePath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.VIRTUAL_FOLDER_OFFICE_CACHE,
            docId, cacheId);
        String officeCacheRelativeFilesPath = String.format(Locale.ENGLISH,
            VirtualFolderNaviConstants.VIRTUAL_FOLDER_OFFICE_CACHE_RELATIVE_FILES, docId, cacheId);

        // 2. 依次删除各地址，任一删除失败则返回false
        return new ArrayList<>(Arrays.asList(officeTempCachePath, officeCachePath, officeCacheRelativeFilesPath))
            .stream().map(this::deleteCacheLocalFiles).collect(Collectors.toList()).stream()
            .allMatch(isSuccessFul -> isSuccessFul);
    }

    /**
     * The flags choose what is removed for each record; per-record results are ignored, so a
     * failure on one record does not stop the others.
     */
    private void deleteCacheLocalFilesAndDbData(List<VirtualFolderOfficeCacheDo> virtualFolderOfficeCacheDos,
        boolean isDeleteLocalFiles, boolean isDeleteDbData) {
        virtualFolderOfficeCacheDos.stream().forEach(virtualFolderOfficeCacheDo -> {
            String docId = virtualFolderOfficeCacheDo.getDocId();
            String cacheId = virtualFolderOfficeCacheDo.getCacheId();
            if (isDeleteDbData) {
                // 1. 清除指定的docId+cacheId数据
                VirtualFolderServiceHandler.getInstance().deleteVirtualFolderSingleFileCache(docId, cacheId);
            }

            if (isDeleteLocalFiles) {
                // 2. 清除本地预览及原文文件
                deleteCacheLocalFiles(docId, cacheId);
            }
        });
    }

    @Override
    public void checkAndClearOfficeCache() {
        // 1. 获取非完成状态的所有数据。并清除数据
        List<VirtualFolderOfficeCacheDo> unFinishCaches = VirtualFolderServiceHandler.getInstance().getUnFinishCache();
        // Unfinished caches lose both their files and their database rows.
        deleteCacheLocalFilesAndDbData(unFinishCaches, true, true);

        // 2. 删除不需要保存的缓存文件
        List<VirtualFolderOfficeCacheDo> notNeedSaveCache = VirtualFolderServiceHandler.getInstance()
            .getNotNeedSaveCache();
        // Caches not marked for saving lose their files; only those whose reminder flag is 1 also
        // lose their database row, so the others keep a row with no files behind it.
        deleteCacheLocalFilesAndDbData(notNeedSaveCache, true, false);

        // 提醒标识为1的数据同时删除数据库记录
        notNeedSaveCache = notNeedSaveCache.stream()
            .filter(virtualFolderOfficeCacheDo -> virtualFolderOfficeCacheDo.getIsReminder() == 1)
            .collect(Collectors.toList());
        deleteCacheLocalFilesAndDbData(notNeedSaveCache, false, true);
    }

    private InputStream getFileInputStream(String realFilePath) throws IOException {
        File file = FileUtils.getFile(realFilePath);
        // Returns null rather than throwing when the file is absent, so callers must check for
        // null and close any stream they get.
        return file.exists() ? FileUtils.openInputStream(file) : null;
    }

    private static class VirtualFolderOfficeCacheBusinessHolderHandler {
        private static final VirtualFolderOfficeCacheBusinessHandler INSTANCE = new VirtualFolderOfficeCacheBusinessHandler();
    }
}
