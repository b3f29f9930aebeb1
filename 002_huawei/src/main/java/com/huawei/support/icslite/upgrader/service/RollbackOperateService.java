/*
 * Restores application files from a backup location and records the outcome in the shared
 * UpgradeStateHandler singleton. The rollback state is set to success first. It is switched to
 * failed only when no file list is found for the version or an IOException is thrown. After the
 * files are replaced without error, UpgraderService removes the directories tied to the version
 * and zip file.
 */
package com.huawei.support.icslite.upgrader.service;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.upgrader.constant.UpgraderConstants;
import com.huawei.support.icslite.upgrader.dto.FileInfoDto;
import com.huawei.support.icslite.upgrader.util.FileOperateUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

/**
 * The Class RollbackOperateService.
 *
 */
public class RollbackOperateService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(RollbackOperateService.class);

    /**
     * Roll back process.
     *
     * @param backupResource
     *            the backup resource
     * @param appPath
     *            the app path
     * @param softVersion
     *            the soft version
     * @param zipFileName
     *            the zip file name
     */
    public static void rollBackProcess(String backupResource, String appPath, String softVersion, String zipFileName) {
        try {
            // Success is recorded before any work, so an unchecked exception leaves the state at
            // success. Only the two explicit failure paths below overwrite it.
            UpgradeStateHandler.getInstance().setAppRollbackState(UpgraderConstants.ROLLBACK_STATE_SUCCESS);
            // 判断资源文件是否存在
            File resourceFile = FileUtils.getFile(backupResource);
            // A missing backup resource is only logged. The rollback still goes on to read the
            // file list and run the replace.
            if (!resourceFile.exists()) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "Rollback app,the resource file:{0} doesn't exist.",
                        resourceFile.getName());
            }
            // The rollback replace type selects which entries for softVersion are returned. The
            // same type is passed to fileReplaceOperate below.
            List<FileInfoDto> fileInfos = FileOperateUtil.getFileInfo(softVersion,
                UpgraderConstants.FILE_REPLACE_TYPE_ROLLBACK);
            if (CollectionUtils.isEmpty(fileInfos)) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Rollback app,The lastest fileinfo.xml doesn't exist.");
                UpgradeStateHandler.getInstance().setAppRollbackState(UpgraderConstants.ROLLBACK_STATE_FAILED);
                return;
            }
            // 替换文件
            FileOperateUtil.fileReplaceOperate(backupResource, appPath, fileInfos,
                UpgraderConstants.FILE_REPLACE_TYPE_ROLLBACK);
            // Cleanup runs only when the replace returns normally. An IOException from the replace
            // skips it, so the directories stay in place.
            UpgraderService.deleteRelativeDir(softVersion, zipFileName);
        } catch (IOException ex) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Rollback app process failed.");
            UpgradeStateHandler.getInstance().setAppRollbackState(UpgraderConstants.ROLLBACK_STATE_FAILED);
        }
    }
}
