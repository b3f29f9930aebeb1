/*
 * Downloads the signature file that belongs to a download url and writes it to filePath, making at
 * most three attempts. The constructor resolves the url once through getRealUrl. call repeats
 * download until it succeeds, pausing 500 ms and deleting the partial file after each failure.
 * download builds the signature url with getDownloadUrlByPath, which either appends an extension
 * or rewrites the partNo parameter, depending on the url's host and on filePath's ending. call
 * returns "success" or the DownloadCode.ERROR code, so the Callable can be submitted through
 * DownloadSingleUtils.executeDownloadVerifyThread.
 */
package com.huawei.support.icslite.business.download.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.constant.UrlDataConstants;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.download.constant.DownloadHoupConstants;
import com.huawei.support.icslite.business.download.enums.DownloadEnum;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.download.attr.DownloadCode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * VerifyFileDownloadThread
 */
public class VerifyFileDownloadThread implements Callable<String> {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VerifyFileDownloadThread.class);

    private static final int RETRY_DOWNLOAD_VERIFY = 3;

    private String downloadUrl;
    private final String filePath;

    /**
     * Kept on the instance and never reset, so calling call again on the same object starts from
     * the attempts already spent.
     */
    private int failedCount = 0;

    /**
     * VerifyFileDownloadThread
     *
     * @param downloadUrl downloadUrl
     * @param filePath filePath
     */
    public VerifyFileDownloadThread(String downloadUrl, String filePath) {
        this.downloadUrl = DownloadManangeUtils.getRealUrl(downloadUrl);
        this.filePath = filePath;
    }

    @Override
    public String call() throws Exception {
        while (failedCount < RETRY_DOWNLOAD_VERIFY) {
            if (download()) {
                return "success";
            } else {
                try {
                    TimeUnit.MILLISECONDS.sleep(500L);
                } catch (InterruptedException e) {
                    CodeCCUtils.INSTANCE.errorLog(log, "Download verify file retry, interrupted.", e);
                }

                // 删除失败的文件
                if (!DownloadManangeUtils.deleteFile(FileUtils.getFile(filePath))) {
                    CodeCCUtils.INSTANCE.errorLog(log, "Delete verify file has error, please manual delete, {0}",
                            filePath);
                    // A leftover file that cannot be removed stops all further attempts, and the
                    // error code is returned at once.
                    break;
                }
            }
            failedCount++;
        }

        return DownloadCode.ERROR.getDownloadCode();
    }

    private boolean download() {
        String verifyFileUrl = getDownloadUrlByPath(DownloadSingleUtils.isMatchTypeDownloadUrl(downloadUrl,
                UrlDataServiceHandler.getInstance().getDomainByScene(UrlDataConstants.HOUP_DOMAIN_KEY)));
        // The output file is opened before the null check, so filePath is created or emptied even
        // when no stream comes back. The false result then makes call delete it.
        try (InputStream inputStream = DownloadEnum.getInputStreamByUrl(verifyFileUrl);
             FileOutputStream out = new FileOutputStream(filePath)) {
            if (Objects.isNull(inputStream)) {
                CodeCCUtils.INSTANCE.errorLog(log, "Download verify file can not get inputStream.");
                return false;
            }

            IOUtils.copyLarge(inputStream, out);
            return true;
        } catch (DownloadException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Download verify file has exception.", e);
            return false;
        }
    }

    private String getDownloadUrlByPath(boolean isOldHoupUrl) {
        // A filePath ending in ".asc" gets the .asc signature url, and any other ending gets the
        // p7s one.
        if (StringUtils.endsWith(filePath, ".asc")) {
            if (isOldHoupUrl) {
                return downloadUrl + ".asc";
            } else {
                String partNoByUrl = DownloadSingleUtils.getPartNoByUrl(downloadUrl);

                // Keeps the whole url except its first partNo parameter, which is swapped for the
                // derived one.
                return DownloadSingleUtils.getTargetDownloadUrl(downloadUrl, getPgpSignFilePartNo(partNoByUrl));
            }
        } else {
            if (isOldHoupUrl) {
                return downloadUrl + ".p7s";
            } else {
                return DownloadSingleUtils.getTargetDownloadUrl(downloadUrl, "partNo=x002");
            }
        }
    }

    private String getPgpSignFilePartNo(String partNoByUrl) {
        // Without a partNo the url has nothing to replace, so getTargetDownloadUrl returns it
        // unchanged and the empty string is never inserted.
        if (StringUtils.isBlank(partNoByUrl)) {
            return "";
        }

        if (StringUtils.equalsAny(partNoByUrl, DownloadHoupConstants.SW_PART_NO,
                DownloadHoupConstants.UNKNOWN_DOC_PART_NO)) {
            return "partNo=x001";
        }

        // Inserts "x" after the first character, e.g. "ab12" becomes "partNo=axb12".
        return "partNo=" + partNoByUrl.charAt(0) + "x" + partNoByUrl.substring(1);
    }
}
