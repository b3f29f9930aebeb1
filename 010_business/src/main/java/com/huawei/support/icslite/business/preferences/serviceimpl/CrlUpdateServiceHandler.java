/*
 * Keeps a CRL file in step across its default, user, sys and auto-download locations, and stores
 * its URL, version, update status, path and date under "crl.*" configuration keys through
 * ConfigServiceHandler. initCrlConfig seeds the user and sys copies from the bundled default file.
 * scheduleCrlUpdate downloads and unzips a new file, copies it into the sys directory and writes
 * crl.updateStatus "1" on success or "0" on failure. getCrlAbsolutePath reads that status: "1"
 * re-syncs the user copy into sys, anything else retries from a leftover auto-downloaded file. The
 * stored status and the files' modification times are the state shared between runs.
 */
package com.huawei.support.icslite.business.preferences.serviceimpl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.CustomSslException;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.preferences.constant.CrlUpgradeConstants;
import com.huawei.support.icslite.business.preferences.dto.CrlConfigDo;
import com.huawei.support.icslite.business.preferences.dto.CrlInfoDto;
import com.huawei.support.icslite.business.preferences.dto.mapper.CrlConverter;
import com.huawei.support.icslite.business.preferences.service.CrlUpdateService;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.apache.commons.io.FileUtils;

/**
 * Holds no fields of its own; all lasting state is in the files and the configuration store.
 */
public class CrlUpdateServiceHandler implements CrlUpdateService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CrlUpdateServiceHandler.class);

    /**
     * Parses the crlVersion entry, which must be eight digits in year, month, day order or
     * LocalDate.parse throws out of initCrlConfig.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");

    private CrlUpdateServiceHandler() {
    }

    /**
     * Inner class to get instance
     */
    private static class CrlUpdateServiceHandlerHolder {
        /**
         * Built when the holder class is first loaded, so the single instance is created lazily
         * and JVM class initialisation makes that thread-safe.
         */
        private static final CrlUpdateServiceHandler INSTANCE = new CrlUpdateServiceHandler();
    }

    /**
     * Gets instance.
     *
     * @return instance
     */
    public static CrlUpdateServiceHandler getInstance() {
        return CrlUpdateServiceHandlerHolder.INSTANCE;
    }

    @Override
    public boolean updateCrlAuto(String isAuto) {
        // The value is stored as given; scheduleCrlUpdate skips only on exactly "0", so any other
        // stored value keeps scheduled updates on.
        boolean isSuccess = ConfigServiceHandler.getInstance().set("crl.autoUpgrade", isAuto);
        if (isSuccess) {
            OperationLogUtils.INSTANCE.successOperationLog("icslite-business-service", "UPDATE", "change crl auto update success.");
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "change crl auto update failed.");
            OperationLogUtils.INSTANCE.failOperationLog("icslite-business-service", "UPDATE", "change crl auto update failed");
        }
        return isSuccess;
    }

    @Override
    public CrlInfoDto getCrlConfigInfo() {
        // Uses the user-file path variant, then HTML-encodes the four string fields that reach the
        // page.
        CrlInfoDto crlInfoDto = CrlConverter.INSTANCE.domainDto(getCrlConfigInfo(true));
        crlInfoDto.setAutoUpgrade(HWEncoder.encodeForHTML(crlInfoDto.getAutoUpgrade()));
        crlInfoDto.setDownloadUrl(HWEncoder.encodeForHTML(crlInfoDto.getDownloadUrl()));
        crlInfoDto.setPath(HWEncoder.encodeForHTML(crlInfoDto.getPath()));
        crlInfoDto.setLastModifyDate(HWEncoder.encodeForHTML(crlInfoDto.getLastModifyDate()));
        return crlInfoDto;
    }

    /**
     * isContainRoot only picks the path field (USER_CRL_FILE or CRL_NOTROOT_PATH); every other
     * field comes straight from configuration.
     */
    public CrlConfigDo getCrlConfigInfo(boolean isContainRoot) {
        CrlConfigDo crlConfigDo = new CrlConfigDo();
        crlConfigDo.setDownloadUrl(ConfigServiceHandler.getInstance().get("crl.download.Url"));
        crlConfigDo.setVersion(ConfigServiceHandler.getInstance().get("crl.version"));
        crlConfigDo.setPath(isContainRoot ? CrlUpgradeConstants.USER_CRL_FILE : CrlUpgradeConstants.CRL_NOTROOT_PATH);
        crlConfigDo.setLastModifyDate(ConfigServiceHandler.getInstance().get("crl.lastModifyDate"));
        crlConfigDo.setAutoUpgrade(ConfigServiceHandler.getInstance().get("crl.autoUpgrade"));
        crlConfigDo.setUpdateStatus(ConfigServiceHandler.getInstance().get("crl.updateStatus"));
        return crlConfigDo;
    }

    @Override
    public void initCrlConfig() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "CrlUpdateServiceHandler initCrlConfig.");
        File defaultFile = FileUtils.getFile(CrlUpgradeConstants.DEFAULT_CRL_FILE);
        // Without the bundled default file, nothing is seeded and the download URL is not written.
        if (!defaultFile.exists()) {
            return;
        }
        // 设置默认产品证书的最后修改时间
        String version = UrlDataServiceHandler.getInstance().getUrlEntry(null, "crlVersion", false);
        if (StringUtils.isNotBlank(version)) {
            // The version comes from the local URL data (null client, no online lookup).
            LocalDate localDate = LocalDate.parse(version, DATE_FORMATTER);
            // 换成北京时间（+08:00）
            long updateTime = localDate.atStartOfDay().toInstant(ZoneOffset.of("+8")).toEpochMilli();
            if (!defaultFile.setLastModified(updateTime)) {
                CodeCCUtils.INSTANCE.warnLog(LOG, "Update default crl updateTime fail.");
            }
        }
        File sysFile = FileUtils.getFile(CrlUpgradeConstants.SYS_CRL_FILE);
        File userFile = FileUtils.getFile(CrlUpgradeConstants.USER_CRL_FILE);
        // 默认证书拷贝至lite目录
        initCrlFile(defaultFile, sysFile, CrlUpgradeConstants.SYS_CRL_STORE_PATH);
        initCrlFile(defaultFile, userFile, CrlUpgradeConstants.USER_CRL_STORE_PATH);
        // 默认请求地址写入数据库
        ConfigServiceHandler.getInstance().set("crl.download.Url", UrlDataServiceHandler.getInstance().getUrlFromConfig("crlUrl.v2"));
    }

    @Override
    public String getCrlAbsolutePath() {
        // The non-root variant sets the path to CRL_NOTROOT_PATH, which updateProperties later
        // persists as crl.download.savepath.
        CrlConfigDo crlConfigDo = getCrlConfigInfo(false);
        // 优先使用sys目录下的，如果不存在使用default目录下的
        if ("1".equals(crlConfigDo.getUpdateStatus())) {
            //定时任务后线程封存的记录是成功的情况，需要将用户自己操作过的更新进行同步。
            return synSuccessUpdate();
        } else {
            //定时任务后封存的线程是保存失败的路径，需要将自动下载的最新版文件进行拷贝。
            return synFailSecondUpdate(crlConfigDo);
        }
    }

    @Override
    public void scheduleCrlUpdate() {
        CrlConfigDo crlConfigDo = getCrlConfigInfo(false);
        // Only an explicit "0" disables the update; a missing or other value carries on.
        if (StringUtils.equals("0", crlConfigDo.getAutoUpgrade())) {
            return;
        }
        if (NetworkConnServiceHandler.getInstance().isClosed()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Network not open when schedule update crl.");
            return;
        }
        try {
            // If no client can be obtained, the failure is logged and no configuration key is
            // changed.
            HttpClientDto httpClientDto = NetworkServiceHandler.getInstance().getHttpClientForHuawei();
            updateCrlFile(httpClientDto, crlConfigDo);
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get httpClientDto failed when schedule update crl.", e);
        } catch (CustomSslException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "ScheduleCrlUpdate has CustomSslException", e);
        }
    }

    public void updateCrlFile(HttpClientDto httpClientDto, CrlConfigDo crlConfigDo) {
        // Looks up the entry online (true flag); the final URL is the DOWNLOAD.NGINX domain
        // followed by that entry.
        String crlEntry = UrlDataServiceHandler.getInstance().getUrlEntry(httpClientDto, "crlUrl.v2", true);
        String crlUrl = UrlDataServiceHandler.getInstance().getDomainByScene("DOWNLOAD.NGINX") +
                crlEntry;
        String crlVersion = UrlDataServiceHandler.getInstance().getUrlEntry(httpClientDto, "crlVersion", true);
        // A blank entry, URL or version aborts with stored state untouched.
        if (StringUtils.isAnyBlank(new CharSequence[]{crlEntry, crlUrl, crlVersion})) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Online crl url or version is null.");
            return;
        }
        // Same version online as stored: status "1" means nothing to do; otherwise a leftover auto
        // file is reused without downloading. Example: stored version equals online, status "0",
        // auto file present, so synFailSecondUpdate copies the newer file into sys and sets status
        // "1". With no auto file it falls through to a fresh download.
        if (StringUtils.equals(crlVersion, crlConfigDo.getVersion())) {
            if ("1".equals(crlConfigDo.getUpdateStatus())) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "Crl is lastest, not require update.");
                return;
            }
            // Set so that updateProperties inside synFailSecondUpdate persists the current URL.
            crlConfigDo.setDownloadUrl(crlUrl);
            //上次证书保存失败情况下进行第二次同步
            File autoFile = FileUtils.getFile(CrlUpgradeConstants.AUTO_DOWNLOAD_FILE);
            //判断自动下载的证书文件是否存在
            if (autoFile.exists()) {
                synFailSecondUpdate(crlConfigDo);
                return;
            }
        }
        // 下载证书压缩包之前，删除存在的前置压缩包
        clearOldCrlOrZip();
        // 下载crl文件
        if (!this.downloadFile(httpClientDto, crlUrl, CrlUpgradeConstants.AUTO_DOWNLOAD_PATH, "libsign.zip")) {
            // 自动下载失败后需写入数据库表
            autoUpdateFail(crlUrl, crlVersion);
            CodeCCUtils.INSTANCE.errorLog(LOG, "Download newest crl file failed.");
            return;
        }
        // 解压证书zip文件
        try {
            // autoUpdate records failure itself when the extracted file is absent, so both
            // outcomes end with a stored status.
            if (unZipCrl()) {
                this.autoUpdate(crlUrl, crlVersion);
            } else {
                this.autoUpdateFail(crlUrl, crlVersion);
                CodeCCUtils.INSTANCE.errorLog(LOG, "Unzip crl zip failed.");
            }
        } finally {
            // 无论拷贝是否成功，都要清除包
            clearOldCrlOrZip();
        }
    }

    /**
     * Copies the default file into filePath, creating the directory when needed; a failed mkdirs
     * or an IOException is only logged.
     */
    private void initCrlFile(File defaultFile, File file, String filePath) {
        if (file.exists()) {
            return;
        }
        try {
            File dirFile = FileUtils.getFile(filePath);
            if (dirFile.exists()) {
                FileUtils.copyFileToDirectory(defaultFile, dirFile);
                return;
            }
            boolean isSuccess = dirFile.mkdirs();
            if (!isSuccess) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "User crl dir create failed.");
                return;
            }
            FileUtils.copyFileToDirectory(defaultFile, dirFile);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "User crl copy error.", e);
        }
    }

    /**
     * 手动或者自动下载成功之后，自动同步user和sys的crl内容
     *
     */
    public String synSuccessUpdate() {
        // Cases: user file present and sys missing, so user is copied to the sys directory; user
        // newer than sys, so sys is overwritten; user missing, so the default seeds the user
        // directory and, if sys is also missing, the sys directory. commons-io copies keep the
        // source modification time, so an unchanged user file is not copied again.
        try {
            File userFile = FileUtils.getFile(CrlUpgradeConstants.USER_CRL_FILE);
            if (userFile.exists()) {
                File sysFile = FileUtils.getFile(CrlUpgradeConstants.SYS_CRL_FILE);
                if (!sysFile.exists()) {
                    File dirPath = FileUtils.getFile(CrlUpgradeConstants.SYS_CRL_STORE_PATH);
                    FileUtils.copyFileToDirectory(userFile, dirPath);
                    CodeCCUtils.INSTANCE.infoLog(LOG, "Copy user crl to sys crl success.");
                    return CrlUpgradeConstants.SYS_CRL_FILE;
                }
                if (userFile.lastModified() > sysFile.lastModified()) {
                    FileUtils.copyFile(userFile, sysFile);
                    CodeCCUtils.INSTANCE.infoLog(LOG, "User crl to sys crl update success.");
                }
                return CrlUpgradeConstants.SYS_CRL_FILE;
            } else {
                File defaultFile = FileUtils.getFile(CrlUpgradeConstants.DEFAULT_CRL_FILE);
                if (!defaultFile.exists()) {
                    CodeCCUtils.INSTANCE.errorLog(LOG, "Default crl file not exists error.");
                    // The only path that returns an empty string.
                    return "";
                } else {
                    File userDir = FileUtils.getFile(CrlUpgradeConstants.USER_CRL_STORE_PATH);
                    FileUtils.copyFileToDirectory(defaultFile, userDir);
                    File sysFile = FileUtils.getFile(CrlUpgradeConstants.SYS_CRL_FILE);
                    if (sysFile.exists()) {
                        return CrlUpgradeConstants.SYS_CRL_FILE;
                    }
                    File sysDir = FileUtils.getFile(CrlUpgradeConstants.SYS_CRL_STORE_PATH);
                    FileUtils.copyFileToDirectory(defaultFile, sysDir);
                }
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Synchronize sys crl error.", e);
        }
        // Reached after the default-seeding branch or after an IOException, which is logged, not
        // rethrown.
        return CrlUpgradeConstants.SYS_CRL_FILE;
    }

    /**
     * 第一次自动下载保存失败之后的第二次同步。
     *
     */
    public String synFailSecondUpdate(CrlConfigDo crlConfigDo) {
        // With an auto file: the newer of user and auto wins, with a tie going to auto because the
        // comparison is strict. That file is copied over sys, the download is cleared, and status
        // "1" plus the current time are persisted. Without one, the user file is copied only if
        // newer than sys.
        try {
            File autoFile = FileUtils.getFile(CrlUpgradeConstants.AUTO_DOWNLOAD_FILE);
            File userCrlFile = FileUtils.getFile(CrlUpgradeConstants.USER_CRL_FILE);
            File sysCrlFile = FileUtils.getFile(CrlUpgradeConstants.SYS_CRL_FILE);
            if (autoFile.exists()) {
                if (userCrlFile.exists()) {
                    userCrlFile = userCrlFile.lastModified() > autoFile.lastModified() ? userCrlFile : autoFile;
                } else {
                    userCrlFile = autoFile;
                }
                FileUtils.copyFile(userCrlFile, sysCrlFile);
                // 删除下载的证书文件
                clearOldCrlOrZip();
                crlConfigDo.setUpdateStatus("1");
                crlConfigDo.setLastModifyDate(getNowDateStr());
                // updateProperties writes all six fields from crlConfigDo, including the path and
                // autoUpgrade read earlier.
                if (updateProperties(crlConfigDo)) {
                    CodeCCUtils.INSTANCE.infoLog(LOG, "Second update crl success.");
                }
            } else {
                // 应对人为导入证书后，需要更新sys证书
                if (userCrlFile.lastModified() > sysCrlFile.lastModified()) {
                    FileUtils.copyFile(userCrlFile, sysCrlFile);
                    CodeCCUtils.INSTANCE.infoLog(LOG, "User handle update crl success.");
                }
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Re-synchronize sys crl error.", e);
        }
        return CrlUpgradeConstants.SYS_CRL_FILE;
    }

    /**
     * Records the attempted URL and version with status "0" so the next path lookup or scheduled
     * run retries; lastModifyDate keeps its earlier value.
     */
    public void autoUpdateFail(String crlUrl, String crlVersion) {
        // 首次自动下载失败将标志位设置为0
        ConfigServiceHandler.getInstance().set("crl.download.Url", crlUrl);
        ConfigServiceHandler.getInstance().set("crl.version", crlVersion);
        ConfigServiceHandler.getInstance().set("crl.updateStatus", "0");
    }

    /**
     * Status "1" makes later path lookups take the synSuccessUpdate route.
     */
    public void autoUpdateSuccess(String crlUrl, String crlVersion) {
        // 首次保存成功后，将标志位设置为1
        ConfigServiceHandler.getInstance().set("crl.download.Url", crlUrl);
        ConfigServiceHandler.getInstance().set("crl.version", crlVersion);
        ConfigServiceHandler.getInstance().set("crl.updateStatus", "1");
        ConfigServiceHandler.getInstance().set("crl.lastModifyDate", getNowDateStr());
    }

    /**
     * 获取当前时间字符串
     *
     * @return 当前时间
     */
    public String getNowDateStr() {
        LocalDateTime localDateTime = LocalDateTime.now();
        // Local wall-clock time, formatted to seconds with DateUtils.SECOND_TIME_FORMATTER.
        return localDateTime.format(DateUtils.SECOND_TIME_FORMATTER);
    }

    /**
     * 方法描述：替换证书文件。
     *
     */
    public void autoUpdate(String autoUrl, String autoVersion) {
        // A missing extracted file records failure. If the copy throws, only a log is written and
        // the stored status stays as it was. The extracted file is deleted in every case.
        File unzipFile = FileUtils.getFile(CrlUpgradeConstants.AUTO_DOWNLOAD_FILE);
        File sysDir = FileUtils.getFile(CrlUpgradeConstants.SYS_CRL_STORE_PATH);
        if (!unzipFile.exists()) {
            this.autoUpdateFail(autoUrl, autoVersion);
            return;
        }
        try {
            FileUtils.copyFileToDirectory(unzipFile, sysDir);
            CodeCCUtils.INSTANCE.infoLog(LOG, "AutoUpdate success.");
            this.autoUpdateSuccess(autoUrl, autoVersion);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Copy download crl to sys dir error.", e);
        } finally {
            try {
                IcsFileUtils.deleteFile(unzipFile);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Delete download crl error.", e);
            }
        }
    }

    /**
     * Deletes the whole download directory and the extracted file; a failed delete is logged at
     * info level and ignored.
     */
    public void clearOldCrlOrZip() {
        File zipDir = FileUtils.getFile(CrlUpgradeConstants.AUTO_DOWNLOAD_PATH);
        File crlFile = FileUtils.getFile(CrlUpgradeConstants.AUTO_DOWNLOAD_FILE);
        try {
            if (zipDir.exists()) {
                IcsFileUtils.deleteFile(zipDir);
            }
            if (crlFile.exists()) {
                IcsFileUtils.deleteFile(crlFile);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Delete old crl file or zip failed.", e);
        }
    }

    /**
     * 方法描述：下载证书文件。
     *
     * @param httpClientDto
     * @param downloadUrl
     * @param fileDir
     * @param fileName
     */
    public boolean downloadFile(HttpClientDto httpClientDto, String downloadUrl, String fileDir, String fileName) {
        // Builds a copy of the client bound to the URL; try-with-resources closes the stream. The
        // result is false on a null stream, a failed write or a DownloadException or IOException.
        HttpClientDto httpClientWithUrl = httpClientDto.newBuilder().url(downloadUrl).build();
        try (InputStream inputStream = NetWorkUtil.getInputStream(httpClientWithUrl)) {
            if (inputStream == null) {
                return false;
            }
            boolean isWrite = NetWorkUtil.writeFile(fileDir, fileName, inputStream);
            if (isWrite) {
                return true;
            }
            CodeCCUtils.INSTANCE.errorLog(LOG, "Auto download crl file error");
        } catch (DownloadException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get InputStream error.", e);
        }
        return false;
    }

    /**
     * crl文件解压
     *
     * @return true 解压成功, false 解压失败
     */
    private boolean unZipCrl() {
        // Unpacks AUTO_DOWNLOAD_ZIP into CRL_UNZIP_PATH; false when the zip is absent or unzipping
        // reports failure.
        File zipFile = FileUtils.getFile(CrlUpgradeConstants.AUTO_DOWNLOAD_ZIP);
        if (!zipFile.exists()) {
            return false;
        }
        return ZipFileUtils.unZip(CrlUpgradeConstants.AUTO_DOWNLOAD_ZIP, CrlUpgradeConstants.CRL_UNZIP_PATH);
    }

    /**
     * 方法描述：用新的证书配置替换数据库中的属性
     *
     * @param crlConfigDo crl 证书配置信息
     */
    public boolean updateProperties(CrlConfigDo crlConfigDo) {
        // Writes the six keys one after another; the return value is true whatever each set
        // reports.
        ConfigServiceHandler.getInstance().set("crl.download.Url", crlConfigDo.getDownloadUrl());
        ConfigServiceHandler.getInstance().set("crl.version", crlConfigDo.getVersion());
        ConfigServiceHandler.getInstance().set("crl.download.savepath", crlConfigDo.getPath());
        ConfigServiceHandler.getInstance().set("crl.lastModifyDate", crlConfigDo.getLastModifyDate());
        ConfigServiceHandler.getInstance().set("crl.autoUpgrade", crlConfigDo.getAutoUpgrade());
        ConfigServiceHandler.getInstance().set("crl.updateStatus", crlConfigDo.getUpdateStatus());
        return true;
    }
}
