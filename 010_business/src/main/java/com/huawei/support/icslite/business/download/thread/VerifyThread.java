/*
 * Checks the p7s (CMS) signature of a downloaded file on a separate thread and records the outcome
 * on the task dto. On success the task becomes verified and completed. The signature files are
 * then moved according to the url's saveType, the task is removed from DownloadCacheHandler, and
 * adding it to software management is queued on the verify pool. On failure the status is set to
 * failed with a localized message. Both outcomes end by marking the task complete and persisting
 * it through DownloadServiceHandler.
 */
package com.huawei.support.icslite.business.download.thread;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_COMPLETED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_COMPLETE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_VERIFY_FAILED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_VERIFY_VERIFIED;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.verify.service.lmpl.CMSVerifyServiceImpl;
import com.huawei.support.icslite.business.download.constant.DownloadEasyGetConstants;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.handler.DownloadCacheHandler;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskConverter;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.business.softwaremanage.enums.VerifyStatusEnum;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * Async verify of the signature file of a downloaded task
 */
public class VerifyThread extends Thread {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VerifyThread.class);
    /**
     * Fills the placeholder of the localized failure message.
     */
    private static final String CMS_TYPE = "cms";
    private DownloadSingleTaskDto downloadSingleTaskDto;
    private String ascFilePath;
    private String p7sFilePath;

    /**
     * VerifySignThread
     */
    public VerifyThread(DownloadSingleTaskDto downloadSingleTaskDto, String ascFilePath, String p7sFilePath) {
        super("VerifySignThread");
        this.downloadSingleTaskDto = downloadSingleTaskDto;
        this.ascFilePath = ascFilePath;
        this.p7sFilePath = p7sFilePath;
    }

    @Override
    public void run() {
        // asyncVerify is public, so it also runs synchronously on whatever thread calls it
        // directly.
        asyncVerify();
    }

    /**
     * Asynchronous verify p7s sign file
     */
    public void asyncVerify() {
        // A task already marked complete is left untouched, so running the thread twice does no
        // second verify or update.
        if (StringUtils.equals(downloadSingleTaskDto.getCurrentStatus(), DOWNLOAD_STATUS_COMPLETE)) {
            return;
        }
        // The file is joined with "/" regardless of the platform separator.
        String filePath = downloadSingleTaskDto.getDownloadDir() + "/" + downloadSingleTaskDto.getFileName();
        long startTime = System.currentTimeMillis();
        CodeCCUtils.INSTANCE.infoLog(log, "Start p7s verify, file name is {0}", downloadSingleTaskDto.getFileName());
        // Only the p7s file is checked here; ascFilePath is used only when moving files.
        boolean canP7sVerify = CMSVerifyServiceImpl.getInstance().verify(p7sFilePath, filePath);
        if (canP7sVerify) {
            downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_VERIFY_VERIFIED);
            downloadSingleTaskDto.setCategory(DOWNLOAD_CATEGORY_COMPLETED);
            downloadSingleTaskDto.setOperateTime(System.currentTimeMillis());
            // Files are moved before the cache entry is removed and before the task is persisted.
            moveVerifyFileByType();
            DownloadCacheHandler.remove(downloadSingleTaskDto.getTaskId());
            CodeCCUtils.INSTANCE.infoLog(log, "Soft verify success file name is {0}, spend time is {1}",
                    downloadSingleTaskDto.getFileName(), System.currentTimeMillis() - startTime);

            // Queued on the shared verify pool, so this method goes on without waiting for the
            // software-management update.
            DownloadSingleUtils.executeAddSoftManage(
                () -> ThreadHelper.addToSoftManager(downloadSingleTaskDto, VerifyStatusEnum.VERIFIED.getStatus()));
        } else {
            CodeCCUtils.INSTANCE.errorLog(log, "Verify file result has error, p7s result is false");
            downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_VERIFY_FAILED);
            downloadSingleTaskDto.setErrorMsg(String.format(Locale.ROOT,
                    I18nResources.INSTANCE.getValueByKey("download.file.verify.status.failed"), CMS_TYPE));
        }
        // Runs after both branches, so a failed verify also ends as complete, and the guard above
        // then skips it on any later run.
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
    }

    /**
     * A blank saveType or "all" leaves both files where they are. The destination is VERIFY_PATH
     * with originalDownloadDir appended directly, with no separator added.
     */
    private void moveVerifyFileByType() {
        String saveType = DownloadSingleUtils.getSaveType(downloadSingleTaskDto.getDownloadUrl());
        if (StringUtils.isBlank(saveType) || StringUtils.equalsIgnoreCase(saveType, "all")) {
            return;
        }
        String verifyPath = DownloadEasyGetConstants.VERIFY_PATH;
        if (StringUtils.isNotBlank(downloadSingleTaskDto.getOriginalDownloadDir())) {
            verifyPath = verifyPath + downloadSingleTaskDto.getOriginalDownloadDir();
        }
        File destVerifyFile = FileUtils.getFile(verifyPath);
        // Each call moves its path only when saveType equals the type label passed with it or
        // "none". With "none" both files move, and any other unmatched value moves neither.
        handleByType(saveType, "p7s", ascFilePath, destVerifyFile);
        handleByType(saveType, "asc", p7sFilePath, destVerifyFile);
    }

    /**
     * Moves the verify file into the verify directory when the save type matches the given type or is "none";
     * the file is deleted if moving it fails.
     */
    private void handleByType(String saveType, String remainAscVerifyFile, String filePath, File destVerifyFile) {
        File verifyFile = FileUtils.getFile(filePath);
        try {
            if (StringUtils.equalsAnyIgnoreCase(saveType, remainAscVerifyFile, "none")) {
                // The last argument true creates the destination directory when it does not exist.
                FileUtils.moveFileToDirectory(verifyFile, destVerifyFile, true);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "HandleByType has io exception, input save type is {0}, file path is {1}",
                    e, saveType, filePath);
            // The boolean result of the delete is ignored.
            DownloadManangeUtils.deleteFile(verifyFile);
        }
    }
}
