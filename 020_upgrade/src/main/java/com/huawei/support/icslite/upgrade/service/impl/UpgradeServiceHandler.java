/*
 * Keeps the client's upgrade files under the application root in step with the server: it reports
 * whether a client upgrade is available, replaces the local upgrader package, unpacks software
 * packages and cleans up afterwards. One shared instance does the work, and its methods pass state
 * only through files: the local and server upgrader info files in the upgrade directory, the
 * upgrade package in the bin directory and the temporary extraction directory. An upgrader update
 * must run in order: upgraderUpdateOperation first downloads the server upgrader info, then
 * isUpgraderChange compares it with the local copy. Only on a change does upgraderUpdateProcess
 * download and hash-check the package through upgraderDownloadProcess, then swap both package and
 * info file into place. unZipProcess clears the temporary directory, extracts the package and
 * renames its first top-level directory to ICSLite.
 */
package com.huawei.support.icslite.upgrade.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.upgrade.constant.UpgradeAtomConstants;
import com.huawei.support.icslite.upgrade.constant.UpgradeLiteServiceConstants;
import com.huawei.support.icslite.upgrade.dto.UpgradeInfoDto;
import com.huawei.support.icslite.upgrade.service.UpgradeService;
import com.huawei.support.icslite.upgrade.util.FileResourceUtils;
import com.huawei.support.icslite.upgrade.util.GetFileSha256;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 升级服务处理类
 */
public class UpgradeServiceHandler implements UpgradeService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(UpgradeServiceHandler.class);

    /**
     * Log message reused in unZipProcess when deleting the downloaded package's directory fails
     * after a failed extraction.
     */
    private static final String DOWNLOADED_ZIP_FILE_FAILED = "delete downloaded zip file failed.";

    // 更新文件目录
    private static final String UPGRADE_DIRECTORY = File.separator + "upgrade" + File.separator;

    /**
     * Caps how many file entries getFirstPathDirectory scans before it finds a directory entry;
     * the 100th file entry throws, and the caught exception leaves the result empty.
     */
    private static final long MAX_FILE_COUNT = 99L;

    /**
     * Private so the only instance is the one held by UpgradeServiceHandlerHolder.
     */
    private UpgradeServiceHandler() {
    }

    /**
     * 内部类-获取单例对象
     */
    private static class UpgradeServiceHandlerHolder {
        /**
         * Holder idiom: the JVM initializes this nested class only on the first getInstance call
         * and does so once, so the singleton is created lazily without explicit locking.
         */
        private static final UpgradeServiceHandler INSTANCE = new UpgradeServiceHandler();
    }

    public static UpgradeServiceHandler getInstance() {
        return UpgradeServiceHandlerHolder.INSTANCE;
    }


    /**
     * 获得压缩包内的第一个目录(通常为压缩包制作时源文件所在目录，即软件包版本目录)
     *
     * @param path 软件包zip文件路径
     * @return 压缩包内的第一个目录，当压缩包不存在或压缩包内无目录时返回""
     */
    private static String getFirstPathDirectory(String path) {
        // Counts only non-directory entries met before the first directory entry.
        long fileCount = 0L;
        File zipFile = FileUtils.getFile(path);
        if (!zipFile.exists()) {
            return "";
        }
        String firstPathDirectory = "";
        // Entry names are decoded as GBK, and both streams are closed by try-with-resources even
        // when the entry limit throws.
        try (FileInputStream fileInputStream = FileUtils.openInputStream(zipFile);
             ZipInputStream zis = new ZipInputStream(fileInputStream, Charset.forName("GBK"))) {
            ZipEntry zipEntry = zis.getNextEntry();
            while (zipEntry != null) {
                if (zipEntry.isDirectory()) {
                    // Every slash is removed, so "ICSLite_V1/" gives "ICSLite_V1", while a nested
                    // entry such as "a/b/" would give "ab".
                    firstPathDirectory = zipEntry.getName().replace("/", "");
                    break;
                }
                fileCount++;
                if (fileCount > MAX_FILE_COUNT) {
                    throw new IOException("The ZIP package contains too many files.");
                }
                zipEntry = zis.getNextEntry();
            }
        } catch (IOException ex) {
            // Read failures are only logged, so the caller gets "" and
            // reNameUnZipFileFirstDirectory then resolves the source to the temporary directory
            // itself.
            CodeCCUtils.INSTANCE.infoLog(LOG, "The zip file read error", ex);
        }
        return firstPathDirectory;
    }

    /**
     * Builds the upgrade report: the upgrade flag says whether the local upgrade file already
     * exists, and checkError becomes "1" when the server download fails, the version map is empty
     * or it lacks a server version. When the version is unchanged, the report returns early with
     * changed=false, and the low-version flag and release details from the server upgrade JSON are
     * filled only when it changed.
     */
    @Override
    public UpgradeInfoDto checkUpgradeInfo(HttpClientDto httpClient, String serverFileUrl, String lowVersionStr) {
        File file = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() +
            UPGRADE_DIRECTORY + CommonConstants.UPGRADE_FILE_NAME);
        UpgradeInfoDto upgradeInfoDto = new UpgradeInfoDto();
        if (file == null) {
            upgradeInfoDto.setUpgrade(false);
        } else {
            upgradeInfoDto.setUpgrade(file.exists());
        }

        // The server file is downloaded whatever the upgrade flag is; its state only affects
        // checkError.
        String checkState = UpgradeFileServiceHandler.getInstance().downloadUpgradeFile(
            serverFileUrl, httpClient);
        // checkError starts at "0" and each later failure overwrites it with "1" without stopping
        // the flow.
        upgradeInfoDto.setCheckError("0");
        if (UpgradeAtomConstants.UPGRADE_STATE_FAILED.equals(checkState)) {
            upgradeInfoDto.setCheckError("1");
        }
        Map<String, Object> icsliteMap = UpgradeFileServiceHandler.getInstance().icsliteIsChanged(lowVersionStr);
        if (MapUtils.isEmpty(icsliteMap)) {
            upgradeInfoDto.setCheckError("1");
        }
        Object serverVersion = icsliteMap.get(UpgradeAtomConstants.VERSION_SERVER_NUM);
        if (serverVersion == null) {
            upgradeInfoDto.setCheckError("1");
        }
        Object changed = icsliteMap.get(UpgradeAtomConstants.VERSION_CHANGHED_FLAG);
        // A missing or non-Boolean flag counts as unchanged, which ends the check early.
        boolean isChanged = Boolean.FALSE;
        if (changed instanceof Boolean) {
            isChanged = (boolean) changed;
        }
        upgradeInfoDto.setChanged(isChanged);
        if (!isChanged) {
            return upgradeInfoDto;
        }
        Object lowVersionFlag = icsliteMap.get(UpgradeAtomConstants.LOW_VERSION_FLAG);
        // lowVersion is set only when the map holds a Boolean; otherwise the DTO keeps its
        // default.
        if (ObjectUtils.isNotEmpty(lowVersionFlag) && lowVersionFlag instanceof Boolean) {
            upgradeInfoDto.setLowVersion((boolean) lowVersionFlag);
            CodeCCUtils.INSTANCE.infoLog(LOG, "Check upgrade info and current version is low version.");
        }
        JSONObject jsonObject = UpgradeFileServiceHandler.getInstance()
            .getLocalJsonData(CommonConstants.SERVER_UPGRADE_PATH);
        if (MapUtils.isNotEmpty(jsonObject)) {
            String softVersion = jsonObject.getString(UpgradeLiteServiceConstants.CLIENT_VERSION);
            upgradeInfoDto.setNextVersion(softVersion);
            String releaseNote = jsonObject.getString(UpgradeLiteServiceConstants.CLIENT_RELEASE_NOTES_HTML);
            upgradeInfoDto.setReleaseNote(releaseNote);
            upgradeInfoDto.setUpgradeTipTitle(jsonObject.getString("upgradeTipTitle"));
            upgradeInfoDto.setUpgradeTipWidth(jsonObject.getIntValue("upgradeTipWidth"));
            upgradeInfoDto.setUpgradeTipHeight(jsonObject.getIntValue("upgradeTipHeight"));
            String autoUpgrade = jsonObject.getString(UpgradeLiteServiceConstants.AUTO_UPGRADE);
            // Auto upgrade is on when the field is blank or missing or is exactly "1": "" or null
            // gives true, "0" gives false.
            upgradeInfoDto.setAutoUpgrade(StringUtils.isBlank(autoUpgrade) || StringUtils.equals(autoUpgrade, "1"));
        }
        return upgradeInfoDto;
    }

    /**
     * 更新操作结束后，删除相关文件
     */
    public void deleteUpgradeFile(String upgradeFilePath) {
        // Each of the three deletions has its own try block, so a failure is logged and the
        // remaining deletions still run.
        try {
            IcsFileUtils.deleteFile(FileUtils.getFile(upgradeFilePath));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "excute delete UpgradeFile exception.", e);
        }
        // 删除解压缩临时目录
        try {
            IcsFileUtils.deleteFile(FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() +
                    UpgradeAtomConstants.APP_UPGRADE_TEMP_DIR));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "excute delete temp dir exception.", e);
        }
        // 删除新升级版本中更新的jre目录
        try {
            IcsFileUtils.deleteFile(FileUtils.getFile(IcsCommonServiceHandler.getInstance().getUpgraderJavaHomeDir()));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "excute delete upgrader jre dir exception.", e);
        }
    }

    /**
     * Downloads the server upgrader info first; on failure it deletes the file at
     * SERVER_UPGRADE_PATH under the app root and returns the failed state. Otherwise it compares
     * versions and runs the full update only when they differ.
     */
    public String upgraderUpdateOperation(HttpClientDto httpClient, String downloadDomainUrl, String liteUpgraderUrl) {
        String downLoadState = UpgradeFileServiceHandler.getInstance().downloadLiteUpgraderFile(httpClient, liteUpgraderUrl);
        if (org.apache.commons.lang3.StringUtils.equals(UpgradeAtomConstants.UPGRADE_STATE_FAILED, downLoadState)) {
            File file = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() + CommonConstants.SERVER_UPGRADE_PATH);
            // The delete result is only logged; the download state is returned either way.
            boolean isDelete = file.delete();
            if (!isDelete) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Delete lite upgrader information file error,file name is {0}",
                        file.getName());
            }
            return downLoadState;
        }
        boolean isChanged = isUpgraderChange();
        if (!isChanged) {
            // 版本无变化
            File serverUpgraderInfoFile = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() +
                    UPGRADE_DIRECTORY + UpgradeAtomConstants.SERVER_UPGRADER_PATH);
            boolean isDel = serverUpgraderInfoFile.delete();
            CodeCCUtils.INSTANCE.infoLog(LOG, "delete LiteUpgraderBak.txt file status:{0}", isDel);
            return UpgradeAtomConstants.UPGRADE_STATE_SUCCESS;
        }
        downLoadState = upgraderUpdateProcess(httpClient, downloadDomainUrl);
        if (UpgradeAtomConstants.UPGRADE_STATE_FAILED.equals(downLoadState)) {
            // A failed update also removes the server upgrader info copy, so no downloaded info is
            // left next to the unchanged local one.
            File serverUpgraderInfoFile = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() +
                    UPGRADE_DIRECTORY + UpgradeAtomConstants.SERVER_UPGRADER_PATH);
            boolean isDel = serverUpgraderInfoFile.delete();
            CodeCCUtils.INSTANCE.errorLog(LOG, "upgrade download failed, delete LiteUpgraderBak.txt file status:{0}",
                    isDel);
        }
        return downLoadState;
    }

    /**
     * 下载服务器端升级器信息文件liteUpgraderBak.json
     *
     * @param httpClient 代理信息
     * @param liteUpgraderUrl 升级器信息文件地址
     * @return 是否下载成功
     */
    public boolean updateUpgraderDefinitionFile(HttpClientDto httpClient, String liteUpgraderUrl) {
        // True only when the download state equals the success constant; unlike
        // upgraderUpdateOperation, nothing is deleted on failure.
        return UpgradeAtomConstants.UPGRADE_STATE_SUCCESS.equals(
            UpgradeFileServiceHandler.getInstance().downloadLiteUpgraderFile(httpClient, liteUpgraderUrl));
    }

    @Override
    public void openUpgrader() {
        // Delegates the start of the upgrader to the common service handler.
        IcsCommonServiceHandler.getInstance().startUpgrader();
    }

    public String unZipProcess(String filePath, String zipFileName) {
        // The temporary directory is cleared first so files from an earlier extraction don't mix
        // with this one; a failed clear is only logged and extraction continues.
        File file = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() +
                UpgradeAtomConstants.APP_UPGRADE_TEMP_DIR);
        try {
            IcsFileUtils.deleteFile(file);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Unzip process and delete temp directory failed.", e);
        }
        String zipFilePath = filePath + File.separator + zipFileName;
        File zipFile = FileUtils.getFile(zipFilePath);
        // A missing package fails immediately, before any extraction or rename.
        if (!zipFile.exists()){
            CodeCCUtils.INSTANCE.errorLog(LOG, "Unzip process and the software package to be decompressed does not exist.");
            return UpgradeAtomConstants.UPGRADE_STATE_FAILED;
        }
        boolean isUnZipSuccess = ZipFileUtils.unZip(zipFilePath, IcsCommonServiceHandler.getInstance().getAppRootDir() +
            UpgradeAtomConstants.APP_UPGRADE_TEMP_DIR);
        String unZipFlag = UpgradeAtomConstants.UPGRADE_STATE_SUCCESS;
        // After a failed extraction both the partial temporary output and the whole filePath
        // directory holding the downloaded package are deleted.
        if (!isUnZipSuccess) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Unzip process and unzip failed.");
            try {
                IcsFileUtils.deleteFile(file);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "delete temp directory failed.", e);
            }
            File softVersionDir = FileUtils.getFile(filePath);
            try {
                IcsFileUtils.deleteFile(softVersionDir);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, DOWNLOADED_ZIP_FILE_FAILED, e);
            }
            unZipFlag = UpgradeAtomConstants.UPGRADE_STATE_FAILED;
        }
        // The rename step runs even after a failed extraction; unZipFlag only ever moves from
        // success to failed, so an earlier failure is never masked.
        String firstPathDirectory = getFirstPathDirectory(zipFilePath);
        if (!reNameUnZipFileFirstDirectory(firstPathDirectory)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Failed to rename the decompression directory {0}.", firstPathDirectory);
            unZipFlag = UpgradeAtomConstants.UPGRADE_STATE_FAILED;
        }
        return unZipFlag;
    }

    /**
     * 将解压目录文件名称修改为ICSLite
     *
     * @param firstPathDirectory 解压文件第一个目录名称
     * @return 是否重命名成功
     */
    private boolean reNameUnZipFileFirstDirectory(String firstPathDirectory) {
        // Source is the extracted top-level directory named after the package's first directory
        // entry; the target is the fixed name ICSLite in the same temporary directory.
        File tempUnZipFile = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() +
                UpgradeAtomConstants.APP_UPGRADE_TEMP_DIR +
                File.separator + firstPathDirectory);
        File tempIcsLiteFile = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() +
                UpgradeAtomConstants.APP_UPGRADE_TEMP_DIR +
                File.separator + "ICSLite");
        // A plain rename is tried first; if File.renameTo fails (it can, for example, across file
        // systems), the directory is copied and the source removed instead.
        if (tempUnZipFile.renameTo(tempIcsLiteFile)) {
            return true;
        }
        boolean isSuccess = true;
        try {
            CodeCCUtils.INSTANCE.errorLog(LOG, "ReNameUnZipFileFirstDirectory renaming failed. " +
                    "The folder will be copied.");
            FileUtils.copyDirectory(tempUnZipFile, tempIcsLiteFile);
            // A failed removal of the source is only logged; the result stays true because the
            // copy already exists.
            if (!FileUtils.deleteQuietly(tempUnZipFile)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Failed to silently delete the upgrade resource folder.");
            }
        } catch (IOException e) {
            isSuccess = false;
            CodeCCUtils.INSTANCE.errorLog(LOG, "Fail to copy file. ", e);
        }
        return isSuccess;
    }

    public boolean isFreeSpace() {
        // True when the free space reported for the app root is at least 1250 in the unit
        // getFreeDisk returns: 1249 gives false, 1250 gives true.
        long freeDiskSpace = FileResourceUtils.getFreeDisk(IcsCommonServiceHandler.getInstance().getAppRootDir());
        long remainSpace = 1250L;
        CodeCCUtils.INSTANCE.debugLog(LOG, "RemainSpace:" + remainSpace);
        CodeCCUtils.INSTANCE.debugLog(LOG, "FreeDiskSpace:" + freeDiskSpace);
        return freeDiskSpace >= remainSpace;
    }

    /**
     * 比较当前升级器版本和服务器端升级器版本
     *
     * @return 比较结果 true:升级器有变化，false：无更新
     */
    public boolean isUpgraderChange() {
        // With no local upgrader info file there is nothing to compare, so the upgrader counts as
        // changed and is installed.
        File oldUpgraderInfoFile = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() +
                UPGRADE_DIRECTORY + UpgradeAtomConstants.APP_UPGRADER_PATH);
        // 返回true，上级直接更新
        if (!oldUpgraderInfoFile.exists()) {
            return true;
        }
        // 获取服务器端升级信息文件中的版本信息
        String serverUpgradereVersion = getUpgraderVersion(
                UPGRADE_DIRECTORY + UpgradeAtomConstants.SERVER_UPGRADER_PATH);
        // Without a readable server version the server info file is deleted and no change is
        // reported, so upgraderUpdateOperation reports success without updating.
        if (StringUtils.isBlank(serverUpgradereVersion)) {
            File file = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() +
                    UPGRADE_DIRECTORY + UpgradeAtomConstants.SERVER_UPGRADER_PATH);
            try {
                IcsFileUtils.deleteFile(file);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "Server upgradr information file delete failed", e);
            }
            return false;
        }
        // 获取当前ics升级信息文件中的版本信息
        String appUpgraderVersion = getUpgraderVersion(UPGRADE_DIRECTORY +
                UpgradeAtomConstants.APP_UPGRADER_PATH);
        // Plain string comparison: any difference counts as a change, including an older server
        // version. A local version of "" against a server "1.0" also gives true.
        return !StringUtils.equals(appUpgraderVersion, serverUpgradereVersion);
    }

    /**
     * 从liteUpgrader.json或者liteUpgraderBak.json中获取版本信息
     *
     * @param path 更新信息相对路径
     * @return String 版本信息
     */
    private String getUpgraderVersion(String path) {
        // Returns "" when the JSON data is empty; getString may still return null for a missing
        // key, which the callers' StringUtils checks handle.
        String upgraderVersion = "";
        JSONObject liteUpgraderData = UpgradeFileServiceHandler.getInstance().getLocalJsonData(path);
        if (MapUtils.isNotEmpty(liteUpgraderData)) {
            upgraderVersion = liteUpgraderData.getString(UpgradeLiteServiceConstants.UPGRADER_VERSION);
        }
        return upgraderVersion;
    }

    /**
     * 升级器更新过程
     *
     * @return 升级结果状态码 "40":升级失败
     */
    private String upgraderUpdateProcess(HttpClientDto httpClientDto, String downloadDomainUrl) {
        //升级文件压缩包
        String upgradeZipPath = IcsCommonServiceHandler.getInstance().getAppBinDir() +
                File.separator + CommonConstants.UPGRADE_ZIP_NAME;
        // The downloaded package; on success it replaces the jar at UPGRADE_JAR_NAME in the bin
        // directory.
        File newJarFile = FileUtils.getFile(upgradeZipPath);
        // 服务器端升级信息文件
        File newUpgraderInfoFile = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() +
                UPGRADE_DIRECTORY + UpgradeAtomConstants.SERVER_UPGRADER_PATH);
        // 下载升级文件
        String jarDownLoadState = upgraderDownloadProcess(httpClientDto, downloadDomainUrl);
        // A failed download or hash check removes both the downloaded package and the server info
        // file, so no partial files stay behind.
        if (UpgradeAtomConstants.UPGRADE_STATE_FAILED.equals(jarDownLoadState)) {
            // 下载升级文件或者sha256校验不通过
            boolean isDeleteJarFile = newJarFile.delete();
            boolean isDeleteInfoFile = newUpgraderInfoFile.delete();
            if (!isDeleteJarFile) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "delete new jar file failed.");
            }
            if (!isDeleteInfoFile) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "delete new upgrader info file failed.");
            }
            CodeCCUtils.INSTANCE.infoLog(LOG, "The upgrader file downLoad failed.");
            return jarDownLoadState;
        }
        // 下载更新包成功，将下载的更新包放在正确位置
        // 替换升级更新包
        String oldJarPath = IcsCommonServiceHandler.getInstance().getAppBinDir()
                + File.separator + CommonConstants.UPGRADE_JAR_NAME;
        File oldJarFile = FileUtils.getFile(oldJarPath);
        // A failed delete of the old jar marks the state failed but the swap still continues; the
        // state is not reset even if the later copy succeeds.
        if (!oldJarFile.delete()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "local upgrader jar file delete failed");
            jarDownLoadState = UpgradeAtomConstants.UPGRADE_STATE_FAILED;
        }
        //下载的压缩包重命名失败，则使用拷贝的方式替换本地压缩包
        if (!newJarFile.renameTo(oldJarFile)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "server upgrader zip fie rename to local file failed");
            try {
                IcsFileUtils.copyFile(upgradeZipPath, oldJarPath);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "server upgrader zip fie copy to local file failed");
                jarDownLoadState = UpgradeAtomConstants.UPGRADE_STATE_FAILED;
                return jarDownLoadState;
            }
        }

        // 替换升级信息文件
        File oldUpgraderInfoFile = FileUtils.getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() +
                UPGRADE_DIRECTORY + UpgradeAtomConstants.APP_UPGRADER_PATH);
        // 删除旧版本升级信息文件
        if (!oldUpgraderInfoFile.delete()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "local upgrader info file delete failed");
            jarDownLoadState = UpgradeAtomConstants.UPGRADE_STATE_FAILED;
        }
        // 重命名新版本升级器的更新文件信息
        if (!newUpgraderInfoFile.renameTo(oldUpgraderInfoFile)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "server upgrader info fie rename to local file failed");
            // 重命名失败
            jarDownLoadState = UpgradeAtomConstants.UPGRADE_STATE_FAILED;
        }
        return jarDownLoadState;
    }


    /**
     * 下载过程
     *
     * @param httpClientDto 代理信息
     * @return 状态码 "40":下载或校验失败
     */
    private String upgraderDownloadProcess(HttpClientDto httpClientDto, String downloadDomainUrl) {
        // The download URL is the given domain plus the relative path from the server upgrader
        // info, and the expected SHA-256 code comes from the same file; if that data is empty,
        // both stay null.
        JSONObject liteUpgraderBakData = UpgradeFileServiceHandler.getInstance()
            .getLocalJsonData(UPGRADE_DIRECTORY + UpgradeAtomConstants.SERVER_UPGRADER_PATH);
        String upgraderDownLoadUrl = null;
        String upgraderIntegrityCode = null;
        if (MapUtils.isNotEmpty(liteUpgraderBakData)) {
            upgraderDownLoadUrl = downloadDomainUrl
                + liteUpgraderBakData.getString(UpgradeLiteServiceConstants.UPGRADER_DOWN_LOAD_URL);
            upgraderIntegrityCode = liteUpgraderBakData.getString(UpgradeLiteServiceConstants.UPGRADER_INTEGRITY_CODE);
        }
        String filePath = IcsCommonServiceHandler.getInstance().getAppBinDir();
        // Starts as failed so the early return after a failed download reports failure.
        String downloadState = UpgradeAtomConstants.UPGRADE_STATE_FAILED;
        boolean isDownload = UpgradeFileServiceHandler.getInstance().downloadFile(httpClientDto, upgraderDownLoadUrl,
                filePath, CommonConstants.UPGRADE_ZIP_NAME);
        if (!isDownload) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Download upgrader fail when upgrader download process" +
                ",the upgrader download url is {0}.", upgraderDownLoadUrl);
            return downloadState;
        }
        String downLoadJarPath = filePath + File.separator + CommonConstants.UPGRADE_ZIP_NAME;
        // The package's hash is checked against the integrity code, and the state checkSha256Code
        // returns becomes this method's result unchanged.
        downloadState = GetFileSha256.checkSha256Code(upgraderIntegrityCode, downLoadJarPath);
        if (org.apache.commons.lang3.StringUtils.equals(downloadState, UpgradeAtomConstants.UPGRADE_STATE_FAILED)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Check upgrader sha 256 code fail.");
        }
        return downloadState;
    }
}
