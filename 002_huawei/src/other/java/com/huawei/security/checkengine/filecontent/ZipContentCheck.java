/*
 * Checks an uploaded zip archive by first copying the stream to a temporary file, because ZipFile
 * reads the archive's central directory and needs a file path. Each entry name listed there is
 * checked. Each non-directory entry is counted, fully decompressed to measure its real size
 * against per-entry and total limits, and that size is compared with the one the archive declares.
 * Limit breaches raise MultipartCheckException, and an unopenable or entry-less archive raises
 * NotCheckContentException. A finally block deletes the temporary file and closes the caller's
 * stream when requested.
 */
package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.util.FileContentCheckUtil;
import com.huawei.security.checkengine.util.ZipCheckParameter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：对zip文件内容的检测
 */
public class ZipContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(ZipContentCheck.class);

    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * 检测zip文件内容
     *
     * @param fileContent a {@link java.io.InputStream} object and it must not be null
     * @param checkRule BadRequestDefinition, contains the check rules
     * @param closeInputStream true will close input inputStream, false will do nothing
     * @param overrideProps overrides for the check parameters
     * @throws com.huawei.security.checkengine.exception.MultipartCheckException if there is exception when scan
     * @throws com.huawei.security.checkengine.exception.NotCheckContentException if the check rule is missing or the zip file can not be read
     */
    @Override
    public void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule, boolean closeInputStream,
            Properties overrideProps)
        throws MultipartCheckException, NotCheckContentException {
        if (checkRule == null) {
            throw new NotCheckContentException("Check rules is null.");
        }

        ZipCheckParameter checkParameter = new ZipCheckParameter(overrideProps, checkRule);

        // The returned path is also what the finally block deletes once checking ends.
        String path = FileContentCheckUtil.saveAsFile(fileContent);
        try (ZipFile zipFile = new ZipFile(path)) {
            int fileNum = 0;
            long uncompressedSize = 0L;
            boolean isZipped = false;

            for (Enumeration<ZipArchiveEntry> enumeration = zipFile.getEntries(); enumeration.hasMoreElements(); ) {
                isZipped = true;
                ZipArchiveEntry zipArchiveEntry = enumeration.nextElement();
                boolean isDir = zipArchiveEntry.isDirectory();
                // Only the name given to the check has each '?' replaced by '_'. The entry itself
                // is still read under its original name.
                String fileName = zipArchiveEntry.getName().replace("?", "_");
                FileContentCheckUtil.checkFileName(fileName, isDir, START_PATH, true, checkParameter);

                if (!isDir) {
                    fileNum++;
                    checkFileNum(fileNum, checkParameter.getMaxFileNum());

                    // The same maxSize bounds each single entry inside getZipEntrySize and also
                    // the running total across entries.
                    long uncompressedMaxSize = checkParameter.getMaxSize();
                    long realEntrySize = getZipEntrySize(zipFile, zipArchiveEntry, uncompressedMaxSize);
                    uncompressedSize += realEntrySize;
                    // Example with maxSize 1000: entries measuring 600 and then 500 each pass the
                    // per-entry limit, but the total of 1100 fails here.
                    checkUncompressedSize(uncompressedSize, uncompressedMaxSize, realEntrySize,
                        zipArchiveEntry.getSize());
                }
            }

            // Reached when the central directory lists no entries at all.
            if (!isZipped) {
                LOG.error("[WSF-CheckEngine] The input stream type is not zip.");
                throw new NotCheckContentException("Reading zip file content failed.");
            }
        } catch (IOException e) {
            LOG.error("[WSF-CheckEngine] Failed to read the zip file for checking");
            throw new NotCheckContentException("Reading zip file content failed.", e);
        } finally {
            if (closeInputStream) {
                try {
                    fileContent.close();
                } catch (IOException e) {
                    LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
                }
            }

            FileContentCheckUtil.deleteFile(path);
        }
    }

    /**
     * Decompresses the entry through a 512-byte buffer and counts the bytes, throwing as soon as
     * the count passes uncompressedMaxSize. Read errors during decompression are reported as a
     * failed check (MultipartCheckException), not as unreadable content.
     */
    private static long getZipEntrySize(ZipFile zipFile, ZipArchiveEntry entry, long uncompressedMaxSize)
        throws MultipartCheckException {
        long size = 0;
        int buffSize = 512;
        try (BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry))) {
            byte[] buf = new byte[buffSize];
            int length = 0;
            while ((length = bis.read(buf)) != -1) {
                size += length;
                if (size > uncompressedMaxSize) {
                    LOG.error("[WSF-CheckEngine] Single File being unzipped is too big, the max size is: "
                        + uncompressedMaxSize);
                    throw new MultipartCheckException("Checking zip file size failed.");
                }
            }
        } catch (IOException e) {
            LOG.error("Read zip entry error IOException.");
            throw new MultipartCheckException("Checking zip file size failed.");
        }
        return size;
    }

    /**
     * The total limit is inclusive, like the per-entry limit in getZipEntrySize. With maxSize 100,
     * a total of 100 bytes passes.
     */
    private void checkUncompressedSize(long size, long maxSize, long realSize, long markSize)
        throws MultipartCheckException {
        if (size > maxSize) {
            LOG.error("[WSF-CheckEngine] File being unzipped is too big, the max size is: " + maxSize);
            throw new MultipartCheckException("Checking zip file size failed.");
        }

        // markSize is the size the archive declares, and -1 means unknown, so the comparison is
        // skipped. Any other negative value is rejected. Example: declared 200, decompressed 150
        // fails.
        if (((markSize != -1) && (realSize != markSize)) || (markSize < -1)) {
            LOG.error("[WSF-CheckEngine] File size is tampered.");
            throw new MultipartCheckException("Checking zip file size failed.");
        }
    }

    /**
     * Called after the counter is incremented, so a maxFileNum of 3 allows exactly three files and
     * the fourth throws.
     */
    private void checkFileNum(int fileNum, int maxFileNum) throws MultipartCheckException {
        if (fileNum > maxFileNum) {
            LOG.error("[WSF-CheckEngine] Too many files to unzip, the max file number is {}", maxFileNum);
            throw new MultipartCheckException("Checking zip file numbers failed.");
        }
    }
}
