/*
 * Static helpers for single downloads. Most methods read query parameters (partNo, mid, saveType)
 * from a download url with regular expressions that take the first match anywhere in the string.
 * The partNo found this way decides whether a download needs verifying, what its source type is
 * and, through getTargetDownloadUrl, the url of a sibling file. Other helpers derive the host, a
 * free file name, a sanitized directory and the configured buffer size, or read the SHA256
 * response header. Two static pools run the work: one for download tasks, and one shared by
 * signature-file downloads, verify runs and software-management additions.
 */
package com.huawei.support.icslite.business.download.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpHeaderDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.constant.DownloadHoupConstants;
import com.huawei.support.icslite.business.download.enums.DownloadEnum;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.download.constant.DownloadManageConstants;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * download utils
 */
public class DownloadSingleUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadSingleUtils.class);

    /**
     * Each pattern captures everything after "=" up to the next "&" or the end. The match is not
     * tied to a parameter boundary, so the first occurrence anywhere in the url wins.
     */
    public static final Pattern PART_NO_PATTERN = Pattern.compile("partNo=([^&]*)");
    public static final Pattern MID_PATTERN = Pattern.compile("mid=([^&]*)");
    public static final Pattern NID_PATTERN = Pattern.compile("nid=([^&]*)");

    /**
     * \w+ stops at the first non-word character, such as "&".
     */
    public static final Pattern SAVE_TYPE_PATTERN = Pattern.compile("(?<=saveType=)\\w+");
    private static final int BYTE_DEFAULT_SIZE = 8192;
    /**
     * Exact, case-sensitive list consulted by isUnVerifyDownload.
     */
    private static final List<String> PART_NO_LIST =
            Collections.unmodifiableList(
                    Arrays.asList(DownloadHoupConstants.SW_PART_NO, DownloadHoupConstants.HWICS_PART_NO,
                            DownloadHoupConstants.HDX_DOC_PART_NO, DownloadHoupConstants.MAIN_DOC_HTML_PART_NO,
                            DownloadHoupConstants.UNKNOWN_DOC_PART_NO));

    /**
     * Runs the tasks passed to executeThread. Because it is a separate pool, tasks queued here
     * never share a queue or workers with the verify pool.
     */
    private static final ThreadPoolExecutor DOWNLOAD_POOL = ThreadPoolFactory.getThreadPool(
            "downloadSingleTaskExecutor", 30, 50, 50, 20);
    /**
     * Shared by executeDownloadVerifyThread, executeVerifyThread and executeAddSoftManage, so all
     * three compete for the same workers and queue.
     */
    private static final ThreadPoolExecutor VERIFY_FILE_DOWNLOAD_POOL = ThreadPoolFactory.getThreadPool(
            "downloadVerifyTaskExecutor", 15, 50, 30, 150);
    private static final Pattern DOMAIN_CHECK_PATTERN = Pattern.compile("\\?");
    /**
     * Accepts a drive letter, a colon and a backslash, followed by characters other than | > < ? *
     * " : and /, e.g. "C:\Data".
     */
    private static final Pattern DIR_PATTERN = Pattern.compile("^[A-Za-z]:\\\\([^|><?*\":\\/]*)?$");

    private DownloadSingleUtils() {
    }

    /**
     * get download file name
     *
     * @param fileName file name
     * @param path     path
     * @return String
     */
    public static String getRealFileName(String fileName, String path) {
        String tempFileName = fileName;
        if (StringUtils.contains(tempFileName, "/")) {
            // Only the part after the last "/" is kept.
            tempFileName = tempFileName.substring(tempFileName.lastIndexOf("/") + 1);
        }
        File downloadDir = FileUtils.getFile(path);
        if (!downloadDir.exists()) {
            // Without an existing directory no collision check is done, and the bare name is
            // returned.
            return tempFileName;
        } else {
            String realPath = path + File.separator + tempFileName;
            String realFileName = tempFileName;
            int count = 1;
            // Each candidate is built from the original name, not the previous one, with the
            // counter placed before the last dot. For "a.tar.gz", when a.tar.gz and a.tar(1).gz
            // exist, the result is "a.tar(2).gz"; "readme" becomes "readme(1)".
            while (FileUtils.getFile(realPath).exists()) {
                String filePrefix;
                String fileSuffix = "";
                int separator = tempFileName.lastIndexOf(".");
                if (separator == -1) {
                    filePrefix = tempFileName;
                } else {
                    filePrefix = tempFileName.substring(0, separator);
                    fileSuffix = tempFileName.substring(separator);
                }
                realFileName = filePrefix + "(" + count + ")" + fileSuffix;
                realPath = path + File.separator + realFileName;
                count++;
            }
            return realFileName;
        }
    }

    /**
     * 获取下载url的域名
     *
     * @param downloadUrl downloadUrl
     * @return String
     */
    public static String getDomainString(String downloadUrl) {
        if (StringUtils.isBlank(downloadUrl)) {
            return "";
        }
        // Only the text before the first "?" is parsed. A url starting with "?" leaves an empty
        // first piece and returns "".
        String[] domainSplits = DOMAIN_CHECK_PATTERN.split(downloadUrl);
        String domainUrl = domainSplits[0];

        if (StringUtils.isBlank(domainUrl)
                || !StringUtils.startsWithAny(domainUrl, "http://", "https://")) {
            CodeCCUtils.INSTANCE.errorLog(log, "Download url is blank or illegal, url is {0}", downloadUrl);
            return "";
        }

        try {
            // getHost drops the scheme, port, path and any user info. Malformed input falls
            // through to "".
            URL url = new URI(domainUrl).toURL();
            String domain = url.getHost();

            if (StringUtils.isBlank(domain)) {
                CodeCCUtils.INSTANCE.errorLog(log, "Download get domain is blank");
                return "";
            }

            return domain;
        } catch (MalformedURLException | URISyntaxException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Url not match protocol, please check url {0}", e, domainUrl);
        }

        return "";
    }

    /**
     * Whether "https://" plus the domain of the download url equals the given domain
     *
     * @param downloadUrl downloadUrl
     * @param domain domain
     * @return boolean
     */
    public static boolean isMatchTypeDownloadUrl(String downloadUrl, String domain) {
        String domainString = "https://" + DownloadSingleUtils.getDomainString(downloadUrl);

        return StringUtils.equalsIgnoreCase(domainString, domain);
    }

    /**
     * executeThread
     *
     * @param runnable runnable
     */
    public static void executeThread(Runnable runnable) {
        DOWNLOAD_POOL.execute(runnable);
    }

    /**
     * executeDownloadVerifyThread
     *
     * @param thread thread
     * @return Future
     */
    public static Future<String> executeDownloadVerifyThread(Callable<String> thread) {
        // submit returns a Future whose get yields the String from call, or throws
        // ExecutionException if the callable threw.
        return VERIFY_FILE_DOWNLOAD_POOL.submit(thread);
    }

    /**
     * executeVerifyThread
     *
     * @param runnable runnable
     */
    public static void executeVerifyThread(Runnable runnable) {
        VERIFY_FILE_DOWNLOAD_POOL.execute(runnable);
    }

    /**
     * executeAddSoftManage
     *
     * @param runnable runnable
     */
    public static void executeAddSoftManage(Runnable runnable) {
        VERIFY_FILE_DOWNLOAD_POOL.execute(runnable);
    }

    /**
     * get file name from url, cut to at most 110 characters
     *
     * @param realUrl realUrl
     * @return String
     */
    public static String getFileNameFromUrl(String realUrl) {
        if (StringUtils.isBlank(realUrl)) {
            return "";
        }

        String downloadNameByUrl = NetWorkUtil.getDownloadNameByUrl(realUrl);
        // Longer names keep only the first FILE_NAME_MAX_LIMIT characters, which can cut off the
        // extension.
        if (StringUtils.length(downloadNameByUrl) > DownloadConstants.FILE_NAME_MAX_LIMIT) {
            CodeCCUtils.INSTANCE.warnLog(log, "Url length so long, please check file name : {0}", downloadNameByUrl);

            return downloadNameByUrl.substring(0, DownloadConstants.FILE_NAME_MAX_LIMIT);
        }

        return downloadNameByUrl;
    }

    /**
     * Whether the download needs no verify: true when the url has no partNo
     * or its partNo is not one of the verified part numbers
     *
     * @param downloadUrl downloadUrl
     * @return boolean
     */
    public static boolean isUnVerifyDownload(String downloadUrl) {
        String partNoByUrl = getPartNoByUrl(downloadUrl);

        if (StringUtils.isBlank(partNoByUrl)) {
            return true;
        }

        return !PART_NO_LIST.contains(partNoByUrl);
    }

    /**
     * getPartNoByUrl
     *
     * @param downloadUrl downloadUrl
     * @return String
     */
    public static String getPartNoByUrl(String downloadUrl) {
        Matcher matcher = PART_NO_PATTERN.matcher(downloadUrl);
        // Only the first match counts. "partNo=&" gives an empty string, which callers treat as no
        // partNo.
        if (matcher.find()) {
            return matcher.group(1);
        }

        return "";
    }

    /**
     * 获取下载src类别
     * 默认 normal，由 mid、partNo 与任务类别决定 sw、sw_doc、doc 或 unknown
     *
     * @param downloadUrl downloadUrl
     * @param taskType 任务类别
     * @return String
     */
    public static String getSourceType(String downloadUrl, String taskType) {
        Matcher matcher = MID_PATTERN.matcher(downloadUrl);
        if (!matcher.find()) {
            return DownloadConstants.DOWNLOAD_SOURCE_NORMAL;
        }

        String midStr = matcher.group(1);
        String partNoByUrl = getPartNoByUrl(downloadUrl);
        // Order matters, and no mid means normal whatever the task type. A mid of sup_sw or
        // supe_sw with the SW part number gives sw. Otherwise a soft task gives sw_doc for any
        // mid. Otherwise a doc-style mid gives unknown or doc depending on the part number, and
        // everything else gives normal.
        if (StringUtils.equalsAnyIgnoreCase(midStr, "sup_sw", "supe_sw")
                && StringUtils.equals(partNoByUrl, DownloadHoupConstants.SW_PART_NO)) {
            return DownloadConstants.DOWNLOAD_SOURCE_SW;
        }

        if (StringUtils.equals(taskType, DownloadManageConstants.DOWNLOAD_TASK_SOFT)) {
            return DownloadConstants.DOWNLOAD_SOURCE_SW_DOC;
        }

        if (StringUtils.equalsAnyIgnoreCase(midStr, "sup_doc", "supe_doc", "sup_kb", "gsmid")) {
            if (StringUtils.equals(partNoByUrl, DownloadHoupConstants.UNKNOWN_DOC_PART_NO)) {
                return DownloadConstants.DOWNLOAD_SOURCE_UNKNOWN;
            }

            if (StringUtils.equalsAny(partNoByUrl, DownloadHoupConstants.HWICS_PART_NO,
                    DownloadHoupConstants.HDX_DOC_PART_NO, DownloadHoupConstants.MAIN_DOC_HTML_PART_NO)) {
                return DownloadConstants.DOWNLOAD_SOURCE_DOC;
            }
        }

        return DownloadConstants.DOWNLOAD_SOURCE_NORMAL;
    }

    /**
     * getRealPath
     *
     * @param dirPath dirPath
     * @return String
     */
    public static String getRealPath(String dirPath) {
        if (StringUtils.isBlank(dirPath)) {
            return "";
        }
        Matcher matcher = DIR_PATTERN.matcher(dirPath);
        String realPath = dirPath;
        // find with ^ and $ requires the whole string to match. Otherwise every \ / : * ? " < > |
        // is removed, e.g. "a/b c" becomes "ab c".
        if (!matcher.find()) {
            realPath = dirPath.replaceAll("[\\\\/:\\*?\"<>|]", "");
        }

        // Spaces become underscores in both cases, so "C:\My Data" yields "C:\My_Data" and "ab c"
        // yields "ab_c".
        return realPath.replaceAll(" ", "_");
    }

    /**
     * getSaveType
     *
     * @param downloadUrl downloadUrl
     * @return String
     */
    public static String getSaveType(String downloadUrl) {
        Matcher matcher = SAVE_TYPE_PATTERN.matcher(downloadUrl);
        if (!matcher.find()) {
            return "";
        }

        // group() is the whole match, which the lookbehind has already stripped of "saveType=",
        // e.g. "saveType=p7s&x=1" gives "p7s".
        return matcher.group();
    }

    /**
     * retryGetSha256
     *
     * @param downloadUrl downloadUrl
     * @return String
     */
    public static String retryGetSha256(String downloadUrl) {
        CodeCCUtils.INSTANCE.infoLog(log, "Task downloaded, retry get sha256. {0}", downloadUrl);
        try {
            // A missing header dto, a missing header map or a missing SHA256 entry each yields an
            // empty Optional and thus "". Either caught exception also returns "".
            return Optional.ofNullable(DownloadEnum.getHttpHeadDtoByUrl(downloadUrl))
                    .map(HttpHeaderDto::getHeaders)
                    .map(headers -> headers.get("SHA256"))
                    .orElse("");
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Task end, Network closed.", e);
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Task end, have download exception.", e);
        }

        return "";
    }

    /**
     * getTargetDownloadUrl
     *
     * @param downloadUrl downloadUrl
     * @param partNo partNo
     * @return String
     */
    public static String getTargetDownloadUrl(String downloadUrl, String partNo) {
        // Only the first partNo parameter is replaced. partNo is used as a regex replacement, so
        // "$" or "\" in it are interpreted. Without a match, appendTail copies the url unchanged.
        // Example: "?partNo=ab12&y=1" with "partNo=x002" gives "?partNo=x002&y=1".
        StringBuffer stringBuffer = new StringBuffer();
        Matcher matcher = DownloadSingleUtils.PART_NO_PATTERN.matcher(downloadUrl);
        if (matcher.find()) {
            matcher.appendReplacement(stringBuffer, partNo);
        }
        matcher.appendTail(stringBuffer);

        return stringBuffer.toString();
    }

    /**
     * 获取设置的 byte 大小
     *
     * @return int
     */
    public static int getDownloadBufferSize() {
        // Falls back to 8192 bytes when the setting is missing or fails the numeric check.
        String downloadBufferSize = ConfigServiceHandler.getInstance().get("download.buffer.size");

        int bufferSize = BYTE_DEFAULT_SIZE;
        if (StringUtils.isNumeric(downloadBufferSize)) {
            // A digit string beyond the int range makes parseInt throw NumberFormatException.
            bufferSize = Integer.parseInt(downloadBufferSize);
        }

        return bufferSize;
    }
}
