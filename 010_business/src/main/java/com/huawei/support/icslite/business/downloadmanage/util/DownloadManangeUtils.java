/*
 * Supports the download manager with shared helpers: it turns server error codes into a
 * two-element result of local download code and translated message, gives translated text for task
 * statuses, normalizes download URLs and checks them against a whitelist of domains, and works
 * with local files for deletion, free space, a zip's single entry name, the suffix and SHA-256.
 * All lookup state is static and built once when the class loads, with translated texts resolved
 * at that moment. Only the fallbacks in errorHandler and the over-limit text in timeUnitExchange
 * are looked up on each call.
 */
package com.huawei.support.icslite.business.downloadmanage.util;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_COMPLETE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_PAUSE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_TOLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_VALIDATE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_WAITING;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.dto.CertificateStatus;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.download.constant.DownloadErrorConstants;
import com.huawei.support.icslite.business.download.constant.DownloadHoupErrorConstants;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;

public class DownloadManangeUtils {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadManangeUtils.class);

    private static final int EOF = -1;

    /**
     * Keyed by server error code; each value is an array holding the local download code and then
     * the message. errorHandler hands out these stored arrays themselves, so a caller that changes
     * one alters the result for every later caller.
     */
    private static final Map<String, String[]> ERROR_CODE_MAP = new HashMap<>();

    /**
     * Maps task status to translated text; getStatusI18n falls back to SWITCH_STATUS for any
     * status not listed.
     */
    private static final Map<String, String> STATUS_I18N_MAP = new HashMap<>();

    /**
     * Resolved once at class load, like the map texts, so it keeps the language that was active at
     * that time.
     */
    private static final String SWITCH_STATUS = I18nResources.INSTANCE.getValueByKey("download.lib.status.switch");

    private static final String TIME_UNIT_FORMAT = "%02d:%02d:%02d";

    /**
     * Codes that errorHandler turns into the not-logged-in result when the user is logged out;
     * only membership is used, so order does not matter.
     */
    private static final List<String> HOUP_ERROR_CODE = new ArrayList<>();

    /**
     * These are scene keys, not domains; each is turned into a domain by UrlDataServiceHandler
     * when the whitelist is built.
     */
    private static final List<String> DOWNLOAD_DOMAIN_KEY = Collections.unmodifiableList(
            Arrays.asList("DOWNLOAD.NGINX",
                    "HOUP.DOWNLOAD.NGINX",
                    UrlDataConstants.SUPPORT_DOMAIN_KEY,
                    "HOUP.ISSUE.NGINX",
                    UrlDataConstants.HOUP_DOMAIN_KEY));

    private static final Set<String> DOWNLOAD_DOMAIN_WHITE_LIST = getDownloadUrlDomainWhiteList();

    static {
        // Support codes go in before HOUP codes, so a HOUP entry replaces a support entry that has
        // the same key.
        putSupportErrorCode();
        putHoupErrorCode();
        initHoupErrorCode();
        initStatusI18nMap();
    }

    private static Set<String> getDownloadUrlDomainWhiteList() {
        // Built once: duplicate domains from different keys collapse into one entry, and later
        // changes to the URL data are not seen here.
        return DOWNLOAD_DOMAIN_KEY.stream()
                .map(UrlDataServiceHandler.getInstance()::getDomainByScene)
                .collect(Collectors.toSet());
    }

    private DownloadManangeUtils() {
    }

    private static void initStatusI18nMap() {
        STATUS_I18N_MAP.put(DOWNLOAD_STATUS_PAUSE, I18nResources.INSTANCE.getValueByKey("download.detail.tips.pause"));
        STATUS_I18N_MAP.put(DOWNLOAD_STATUS_DOWNLOADING,
                I18nResources.INSTANCE.getValueByKey("download.detail.tips.downloading"));
        STATUS_I18N_MAP.put(DOWNLOAD_STATUS_WAITING,
                I18nResources.INSTANCE.getValueByKey("download.detail.tips.waiting"));
        STATUS_I18N_MAP.put(DOWNLOAD_STATUS_COMPLETE,
                I18nResources.INSTANCE.getValueByKey("download.detail.tips.completed"));
        STATUS_I18N_MAP.put(DOWNLOAD_STATUS_TOLOADING,
                I18nResources.INSTANCE.getValueByKey("download.lib.status.waiting"));
        STATUS_I18N_MAP.put(DOWNLOAD_STATUS_VALIDATE,
                I18nResources.INSTANCE.getValueByKey("download.file.status.validate"));
    }

    private static void initHoupErrorCode() {
        HOUP_ERROR_CODE.add(DownloadHoupErrorConstants.ERROR_CODE_NO_LOGIN_IN);
        HOUP_ERROR_CODE.add(DownloadHoupErrorConstants.REQUEST_NOT_ALLOWED);
        HOUP_ERROR_CODE.add(DownloadHoupErrorConstants.NO_PERMISSION);
        HOUP_ERROR_CODE.add(DownloadHoupErrorConstants.REQUEST_RESTRICTED);
        HOUP_ERROR_CODE.add(DownloadHoupErrorConstants.FILE_NOT_FOUND);
        HOUP_ERROR_CODE.add(DownloadHoupErrorConstants.REQUEST_RANGE_ERROR);
        HOUP_ERROR_CODE.add(CertificateStatus.INIT_CERTIFICATE.getCode());
        HOUP_ERROR_CODE.add(CertificateStatus.ISSUING_CERTIFICATE.getCode());
        HOUP_ERROR_CODE.add(CertificateStatus.ISSUE_CERTIFICATE_ERROR.getCode());
        HOUP_ERROR_CODE.add(DownloadHoupErrorConstants.VERIFY_FILE_DELETE_ERROR);
        HOUP_ERROR_CODE.add(DownloadHoupErrorConstants.VERIFY_FILE_DOWNLOAD_ERROR);
        HOUP_ERROR_CODE.add(DownloadHoupErrorConstants.VERIFY_SIGN_ERROR);
    }

    private static void putHoupErrorCode() {
        // Several server codes share one local result: REQUEST_RESTRICTED behaves like
        // NO_PERMISSION, NETWORK_ERROR like REQUEST_RANGE_ERROR, and the initial certificate state
        // like no login.
        ERROR_CODE_MAP.put(DownloadHoupErrorConstants.ERROR_CODE_NO_LOGIN_IN,
                getErrors(DownloadCode.HOUP_ERROR_NO_PERMISSION.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error.no.login")));
        ERROR_CODE_MAP.put(DownloadHoupErrorConstants.REQUEST_NOT_ALLOWED,
                getErrors(DownloadCode.HOUP_ERROR.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error")));
        ERROR_CODE_MAP.put(DownloadHoupErrorConstants.NO_PERMISSION,
                getErrors(DownloadCode.ERROR_NO_PERMISSION.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error.no.permission")));
        ERROR_CODE_MAP.put(DownloadHoupErrorConstants.REQUEST_RESTRICTED,
                getErrors(DownloadCode.ERROR_NO_PERMISSION.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error.no.permission")));
        ERROR_CODE_MAP.put(DownloadHoupErrorConstants.FILE_NOT_FOUND,
                getErrors(DownloadCode.HOUP_ERROR_FILE_NOT_EXISTS.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error.file.not.exists")));
        ERROR_CODE_MAP.put(DownloadHoupErrorConstants.REQUEST_RANGE_ERROR,
                getErrors(DownloadCode.HOUP_ERROR_DATA_FAILED.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error.data.failed")));
        ERROR_CODE_MAP.put(DownloadHoupErrorConstants.NETWORK_ERROR,
                getErrors(DownloadCode.HOUP_ERROR_DATA_FAILED.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error.data.failed")));
        ERROR_CODE_MAP.put(CertificateStatus.INIT_CERTIFICATE.getCode(),
                getErrors(DownloadCode.HOUP_ERROR_NO_PERMISSION.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error.no.login")));
        ERROR_CODE_MAP.put(CertificateStatus.ISSUING_CERTIFICATE.getCode(),
                getErrors(DownloadCode.ISSUING_CERTIFICATE.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.issuing.certificate.error")));
        ERROR_CODE_MAP.put(CertificateStatus.ISSUE_CERTIFICATE_ERROR.getCode(),
                getErrors(DownloadCode.CERTIFICATE_ERROR.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.get.certificate.error")));
        ERROR_CODE_MAP.put(DownloadHoupErrorConstants.VERIFY_FILE_DELETE_ERROR,
                getErrors(DownloadCode.ERROR_DELETE_VERIFY_FILE.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.delete.verify.file.error")));
        ERROR_CODE_MAP.put(DownloadHoupErrorConstants.VERIFY_FILE_DOWNLOAD_ERROR,
                getErrors(DownloadCode.DOWNLOAD_VERIFY_FILE_FAILED.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.verify.file.error")));
        ERROR_CODE_MAP.put(DownloadHoupErrorConstants.VERIFY_SIGN_ERROR,
                getErrors(DownloadCode.ERROR_FILE_VERIFY_FAILED.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.file.verify.error")));
    }

    private static void putSupportErrorCode() {
        ERROR_CODE_MAP.put(DownloadErrorConstants.ERROR_CODE_NO_LOGIN_IN,
                getErrors(DownloadCode.ERROR_NO_PERMISSION.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error.no.permission")));
        ERROR_CODE_MAP.put(DownloadErrorConstants.ERROR_CODE_NOT_EXISTS,
                getErrors(DownloadCode.ERROR_FILE_NOT_EXISTS.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error.file.not.exists")));
        ERROR_CODE_MAP.put(DownloadErrorConstants.ERROR_CODE_NOT_DEPLOY,
                getErrors(DownloadCode.ERROR_FILE_NOT_EXISTS.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error.file.not.exists")));
        ERROR_CODE_MAP.put(DownloadErrorConstants.ERROR_CODE_FREQUENT_DOWNLOAD,
                getErrors(DownloadCode.ERROR_DOWNLOAD_LIMIT_EXCEEDED.getDownloadCode(),
                        I18nResources.INSTANCE.getValueByKey("download.error.limit.exceeded")));
        ERROR_CODE_MAP.put("10010", getErrors(DownloadCode.NOT_SINGED_LICENSE.getDownloadCode(),
                I18nResources.INSTANCE.getValueByKey("download.not.singed.license")));
        ERROR_CODE_MAP.put("10011", getErrors(DownloadCode.NOT_PASSED_APPLICATION.getDownloadCode(),
                I18nResources.INSTANCE.getValueByKey("download.not.passed.application")));
    }

    /**
     * 获取真实的下载 URL
     *
     * @param downloadUrl 下载链接
     * @return 下载 URL
     */
    public static String getRealUrl(String downloadUrl) {
        String realUrl = downloadUrl.trim();
        if (!StringUtils.startsWithIgnoreCase(realUrl, "http://")
                && !StringUtils.startsWithIgnoreCase(realUrl, "https://")) {
            realUrl = "https://" + realUrl;
        }
        // The check looks only for saveType following '&'; without that text the URL is returned
        // unchanged.
        if (!StringUtils.contains(realUrl, "&saveType=")) {
            return realUrl;
        }
        return getUrlRemoveParam(realUrl, "saveType");
    }

    private static String getUrlRemoveParam(String downloadUrl, String param) {
        // 匹配模式 ([?&])param=[^&]*(&|$)
        String regex = "([?&])" + param + "=[^&]*(&|$)";
        // param is put into the regex unquoted, so it must hold no regex metacharacters. Replacing
        // the match with the captured separator keeps the URL joined: '?a=1&saveType=2&b=3'
        // becomes '?a=1&b=3', and '?saveType=2&b=3' becomes '?b=3'.
        String newUrl = downloadUrl.replaceAll(regex, "$1");
        // Removing the last parameter leaves its '&' behind, so '?x=1&saveType=2' gives '?x=1&',
        // which is trimmed here.
        if (StringUtils.endsWith(newUrl, "&")) {
            return newUrl.substring(0, newUrl.length() - 1);
        }
        return newUrl;
    }

    /**
     * 删除文件
     *
     * @param file 文件
     * @return 布尔值
     */
    public static boolean deleteFile(File file) {
        // A file that does not exist counts as deleted; false comes only from a failed delete of
        // an existing file. file must not be null.
        if (file.exists()) {
            if (!file.delete()) {
                CodeCCUtils.INSTANCE.errorLog(log, "file delete error");
                return false;
            }
        }
        return true;
    }

    /**
     * getFreeDisk
     *
     * @param downloadDir :下载目录
     * @return :下载目录所在磁盘的剩余空间
     */
    public static long getFreeDisk(String downloadDir) {
        // A blank directory gives 0, and File.getFreeSpace also returns 0 when the path names no
        // partition, so 0 can mean either no space or a bad path.
        long freeSpaceSize = 0L;
        if (StringUtils.isNotBlank(downloadDir)) {
            File file = FileUtils.getFile(downloadDir);
            freeSpaceSize = file.getFreeSpace();
        }
        return freeSpaceSize;
    }

    /**
     * 读取Zip的文件名
     *
     * @param path :文件路径
     * @return :Zip内部的文件名
     */
    public static String readZipFile(String path) {
        // Results: the single entry name; '' for a missing file or for a zip that is empty, holds
        // a directory or holds more than one entry; and '-1' when the zip cannot be created or
        // read.
        File file = FileUtils.getFile(path);
        if (!file.exists()) {
            return "";
        }
        try (ZipFile zipFile = ZipFileUtils.createZipFile(file)) {
            if (zipFile == null) {
                CodeCCUtils.INSTANCE.infoLog(log, "The zip file create error.");
                return "-1";
            }
            return getUnZipFileName(zipFile);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "The zip file read error.", e);
        }
        return "-1";
    }

    /**
     * Stops at the first directory entry or at the second entry. For entries a.txt and b.txt the
     * count reaches 2 on b.txt and '' is returned; an empty zip also gives ''.
     */
    private static String getUnZipFileName(ZipFile zipFile) {
        int fileNumber = 0;
        Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
        String unZipFileName = "";
        while (entries.hasMoreElements()) {
            ZipArchiveEntry zipEntry = entries.nextElement();
            if (zipEntry.isDirectory()) {
                CodeCCUtils.INSTANCE.infoLog(log, "The zip file contains directory.");
                return "";
            }
            unZipFileName = zipEntry.getName();
            ++fileNumber;
            if (fileNumber > 1) {
                CodeCCUtils.INSTANCE.infoLog(log, "The zip file contains more than two files.");
                return "";
            }
        }
        return unZipFileName;
    }

    /**
     * 获取后缀名
     *
     * @param fileName :文件名
     * @return :后缀名
     */
    public static String getSuffixFileName(String fileName) {
        // The suffix keeps its dot and is taken from the last dot: 'a.tar.gz' gives '.gz', '.cfg'
        // gives '.cfg', and a name without a dot gives ''. fileName must not be null.
        int suffixIndex = fileName.lastIndexOf(".");
        if (suffixIndex == -1) {
            return "";
        }
        return fileName.substring(suffixIndex);
    }


    /**
     * 下载错误处理
     *
     * @param errCode :错误
     * @return :错误码和错误信息
     */
    public static String[] errorHandler(String errCode) {
        // Every code is logged, blank ones included, before any checks run.
        CodeCCUtils.INSTANCE.errorLog(log, "support download return exception: {0}", errCode);
        String[] errors = new String[2];
        // A blank code yields an array whose two entries are null, so callers must allow for
        // nulls.
        if (StringUtils.isBlank(errCode)) {
            return errors;
        }

        // 未登录时，10002、HOUP错误码以及未知错误码均按未登录处理
        if ((StringUtils.equals(errCode, DownloadErrorConstants.ERROR_CODE_NO_LOGIN_IN)
                || HOUP_ERROR_CODE.contains(errCode)
                || !ERROR_CODE_MAP.containsKey(errCode))
                && !UniportalAuthorizationBusinessHandler.getInstance().isLogin()) {
            return getErrors(DownloadCode.ERROR_NO_LOGIN_IN.getDownloadCode(),
                    I18nResources.INSTANCE.getValueByKey("download.error.no.login"));
        }
        // Returns the stored array itself, not a copy.
        if (ERROR_CODE_MAP.containsKey(errCode)) {
            return ERROR_CODE_MAP.get(errCode);
        }
        return getErrors(DownloadCode.ERROR_NO_PERMISSION.getDownloadCode(),
                I18nResources.INSTANCE.getValueByKey("download.error.no.permission"));
    }

    /**
     * getErrors
     *
     * @param errorCode :错误码
     * @param errorMsg  :错误信息
     * @return :错误码和错误信息
     */
    private static String[] getErrors(String errorCode, String errorMsg) {
        // Index 0 holds the download code and index 1 the message, the layout that every
        // errorHandler result follows.
        String[] errors = new String[2];
        errors[0] = errorCode;
        errors[1] = errorMsg;
        return errors;
    }

    /**
     * 获取文件SHA256
     *
     * @param filePath 压缩包文件路径
     * @return SHA256值
     */
    public static String getSha256Hex(String filePath) {
        // Any IO failure, including a missing or unreadable file, is logged and yields ''.
        // Otherwise the result is the lowercase 64-character hex digest, so '' marks failure.
        File oriFile = FileUtils.getFile(filePath);
        String fileSha256 = "";
        try (FileInputStream fis = FileUtils.openInputStream(oriFile);
             BufferedInputStream bis = new BufferedInputStream(fis)) {
            fileSha256 = DigestUtils.sha256Hex(bis);
        } catch (IOException ex) {
            CodeCCUtils.INSTANCE.errorLog(log, "getSha256Hex error. ", ex);
        }
        return fileSha256;
    }

    /**
     * 获取任务的状态文本
     *
     * @param currentStatus 任务的状态码
     * @return 任务的状态的国际化文本
     */
    public static String getStatusI18n(String currentStatus) {
        // A null or unlisted status falls back to the switching text and is logged as an error.
        if (STATUS_I18N_MAP.containsKey(currentStatus)) {
            return STATUS_I18N_MAP.get(currentStatus);
        }
        CodeCCUtils.INSTANCE.errorLog(log, "The status is being switched.");
        return SWITCH_STATUS;
    }

    /**
     * 时间单位转换
     *
     * @param secondNums         秒数
     * @return 返回结果
     */
    public static String timeUnitExchange(long secondNums) {
        // Negative seconds give a placeholder. Up to 24 whole hours is still formatted, so 86400
        // to 89999 seconds show as 24:mm:ss; from 90000 seconds (25 hours) on, the over-limit text
        // is returned. For example, 3725 seconds gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 =
        // 5 seconds, formatted as 01:02:05.
        if (secondNums < 0) {
            return "--:--:--";
        }
        long hours = TimeUnit.SECONDS.toHours(secondNums);
        if (hours > 24) {
            return I18nResources.INSTANCE.getValueByKey("download.spend.time.exceed");
        }
        long minutes = TimeUnit.SECONDS.toMinutes(secondNums) % 60;
        long secs = TimeUnit.SECONDS.toSeconds(secondNums) % 60;
        return String.format(TIME_UNIT_FORMAT, hours, minutes, secs);
    }

    /**
     * 判断下载链接是否支持下载
     *
     * @param downloadUrl 下载链接
     * @return 返回结果
     */
    public static boolean isSupportDownload(String downloadUrl) {
        if (StringUtils.isBlank(downloadUrl)) {
            return false;
        }
        try {
            URL url = new URI(downloadUrl).toURL();
            String protocolAndHost = url.getProtocol() + "://" + url.getHost();
            return DOWNLOAD_DOMAIN_WHITE_LIST.contains(protocolAndHost);
        } catch (MalformedURLException | URISyntaxException e) {
            // Strings the URI parser rejects, such as one holding a space, are instead checked by
            // raw prefix against each whitelist entry.
            CodeCCUtils.INSTANCE.errorLog(log, "{0} : downloadUrl is error", e, downloadUrl);
            // 下载链接中包含非法字符时，不能直接解析为连接，因此特殊处理
            return isSupportDownloadWhenUrlIncludeIllegalCharacter(downloadUrl);
        }
    }

    /**
     * 判断下载链接中包含非法字符时，下载链接是否支持下载
     *
     * @param downloadUrl 下载链接
     * @return 返回结果
     */
    private static boolean isSupportDownloadWhenUrlIncludeIllegalCharacter(String downloadUrl) {
        // The fallback tests the raw string for a whitelist entry prefix that ends the host.
        return DOWNLOAD_DOMAIN_WHITE_LIST.stream()
                .anyMatch(domainWhite -> StringUtils.startsWith(downloadUrl, domainWhite)
                        && isHostBoundary(downloadUrl.substring(domainWhite.length())));
    }

    private static boolean isHostBoundary(String rest) {
        // Up to the first path, query or fragment separator only an optional port may follow.
        return rest.split("[/?#]", 2)[0].matches("(:\\d*)?");
    }
}
