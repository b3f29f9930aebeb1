/*
 * Copies the files listed for a version between two locations and records upgrade results in
 * UpgradeStateHandler. upgradeApp replaces the application files with those from the package's
 * ICSLite folder. oldVersionBackUp clears the backup folder under the app root and then copies the
 * current files into it. Both methods fetch the file list from FileOperateUtil.getFileInfo with
 * their own replace type. They then hand it to the same fileReplaceOperate call, so the type
 * decides which entries move and in which direction.
 */
package com.huawei.support.icslite.upgrader.service;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.upgrader.constant.UpgraderConstants;
import com.huawei.support.icslite.upgrader.dto.FileInfoDto;
import com.huawei.support.icslite.upgrader.util.FileOperateUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The Class UpgradeOperateService.
 *
 */
public class UpgradeOperateService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(UpgradeOperateService.class);

    private UpgradeOperateService() {
    }

    /**
     * Upgrade app.
     *
     * @param resource
     *            the resource
     * @param appPath
     *            the app path
     * @param version
     *            the version
     */
    public static void upgradeApp(String resource, String appPath, String version) {
        try {
            // The upgrade state starts as success. It becomes failed on a missing resource or an
            // empty file list, and permission-failed on an IOException. Any other exception leaves
            // it at success.
            UpgradeStateHandler.getInstance().setAppUpgradeState(UpgraderConstants.UPGRADE_STATE_SUCCESS);
            // 判断资源文件是否存在
            File resourceFile = FileUtils.getFile(resource);
            if (!resourceFile.exists()) {
                UpgradeStateHandler.getInstance().setAppUpgradeState(UpgraderConstants.UPGRADE_STATE_FAILED);
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "source file doesn't exist in upgrading process");
                return;
            }
            // A blank version is only logged and is still passed to getFileInfo. If that returns
            // an empty list, the next check stops the upgrade.
            if (StringUtils.isBlank(version)) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "The lastest version  is empty!");
            }
            List<FileInfoDto> fileInfos = FileOperateUtil.getFileInfo(version,
                UpgraderConstants.FILE_REPLACE_TYPE_UPGRADE);
            if (CollectionUtils.isEmpty(fileInfos)) {
                UpgradeStateHandler.getInstance().setAppUpgradeState(UpgraderConstants.UPGRADE_STATE_FAILED);
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "Upgrade icslite, the fileInfo is null.");
                return;
            }
            // 用升级包中的文件替换应用文件
            String resourcePath = resource + File.separator + "ICSLite";
            // Replacement files come from the ICSLite subfolder of the package, not from resource
            // itself. For example, resource "/tmp/pkg" gives "/tmp/pkg/ICSLite" where the
            // separator is '/'.
            FileOperateUtil.fileReplaceOperate(resourcePath, appPath, fileInfos,
                UpgraderConstants.FILE_REPLACE_TYPE_UPGRADE);
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "replacing upgrade file registered in fileInfo.xml finished.");
        } catch (IOException ex) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Upgrade app failed.", ex);
            // An IOException is recorded as a permission failure, which is a different state from
            // the failed state set for a missing resource or file list.
            UpgradeStateHandler.getInstance().setAppUpgradeState(UpgraderConstants.UPGRADE_STATE_PERMISSION_FAILED);
        }
    }

    /**
     * Old version back up.
     *
     * @param version
     *            the version
     */
    public static void oldVersionBackUp(String version) {
        try {
            // The backup folder is the app root plus "upgrade" plus the UPGRADE_BACKUP_OLDVERSION
            // name. The same path is built again below as the copy destination.
            String oldVersionPath = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "upgrade"
                    + File.separator + UpgraderConstants.UPGRADE_BACKUP_OLDVERSION;
            // delete the old backup directory
            File oldDirfile = FileUtils.getFile(oldVersionPath);
            if (oldDirfile.exists()) {
                // The previous backup is removed before the file list is read. An empty list
                // therefore still leaves no old backup behind.
                IcsFileUtils.deleteFile(oldDirfile);
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "delete old backup file succeed.");
            }
            List<FileInfoDto> fileInfos = FileOperateUtil.getFileInfo(version,
                UpgraderConstants.FILE_REPLACE_TYPE_BACKUP);
            if (CollectionUtils.isEmpty(fileInfos)) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "Backup file in icslite, the fileInfo is null.");
                return;
            }
            // The direction here is the reverse of upgradeApp. The live app root is the source and
            // the backup folder is the target.
            String resource = IcsCommonServiceHandler.getInstance().getAppRootDir();
            String appPath = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "upgrade"
                    + File.separator + UpgraderConstants.UPGRADE_BACKUP_OLDVERSION;
            FileOperateUtil.fileReplaceOperate(resource, appPath, fileInfos,
                UpgraderConstants.FILE_REPLACE_TYPE_BACKUP);
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Backup the current version files success.");
        } catch (IOException ex) {
            // A backup failure is only logged. No state is written to UpgradeStateHandler, so the
            // caller cannot tell from that state whether the backup completed.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Backup app failed.");
        }
    }

    /** 证书内容（第三段） */
    public static final String CERT_PEM_CONTENT_THREE = "BgNVHQ4EFgQUDjkBfSbLAmrgyjRlUCChRGzsf54wHwYDVR0jBBgwFoAUDjkBfSbLAmrgyjR"
            + "lUCChRGzsf54wQQYJKoZIhvcNAQEKMDSgDzANBglghkgBZQMEAgEFAKEcMBoGCSqGSIb3DQEBCDANBglghkgBZQMEAgEFAKIDAg"
            + "EgA4ICAQBhnanpVOz0exdFfSyv8VxBZKL0XIYDue5nmeo0CJ2770Tj6NZawOJPkOAluzSAJpGKZdZgTfZdjKgRUmGAzL0IBdOf"
            + "2lbmRyz4Qm1e6nTqB6TvveyeksnxfxDAQq0t2zbIv41OS3RObf5CT56TKR7mp7t6QR83Er8zaK8WbehFMx0puRTt+kST7b32Nz"
            + "p2jI7jxlugi7+/oJoRdwYd7NKTdkpjLSBz3dfigt2Gp8U5BTXxAvO6hsVkb4OHbJ5n+h5avY8q/Hzzd2xc7bJFHVy5"
            + "pL4nh/vM1z8/MRZUpxGLKOozNarYESVSzIZc9ovA08WKmaSqXkCgNwEv7K/cDCnKAp73aknUAGJg6zAN3BZikSLYM"
            + "+V+Tmc4FR/UQG/+GSkdvg0kmxKt3izwoVctj/Je350VQLOgYkmOTQXdBCtMo8T5q/ZWq8mct1DtS4KaLxgLQQN214QS5MqY";
}
