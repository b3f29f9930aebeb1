/*
 * Reads a plain tar stream directly from the caller's input, decoding entry names as GBK. Each
 * entry name goes through FileContentCheckUtil.checkFileName. Each non-directory entry is counted
 * against the file-number limit and its data is read through a scratch buffer to add up its size.
 * If no entry is found, the input is treated as not being tar. Read errors become
 * NotCheckContentException and limit breaches become MultipartCheckException.
 */
package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.util.FileContentCheckUtil;
import com.huawei.security.checkengine.util.ZipCheckParameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tar Format content check
 *
 */
public class TarContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(TarContentCheck.class);

    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * Static and shared by all calls; only the byte counts from read are used, never the bytes
     * themselves.
     */
    private static byte[] dataBuffer = new byte[512];

    /**
     * Check the file's suffix, size and name in the tar input stream.
     *
     * @param fileContent    a file input stream
     * @param checkRule      define whether and what content to check from file name and file content
     * @param closeInputStream whether to close the input stream
     * @throws MultipartCheckException   MultipartCheckException exception
     * @throws NotCheckContentException  NotCheckContentException exception
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    @Override
    public void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule,
                                 boolean closeInputStream, Properties overrideProps) throws MultipartCheckException,
            NotCheckContentException {
        if (checkRule == null) {
            throw new MultipartCheckException("Failed to parse check rules.");
        }
        ZipCheckParameter checkParameter = new ZipCheckParameter(overrideProps, checkRule);
        try {
            // Not opened in try-with-resources, so this wrapper is never closed; the underlying
            // stream is closed only in the finally block, and only when requested.
            TarArchiveInputStream input = new TarArchiveInputStream(fileContent, "GBK");
            ArchiveEntry entry = null;
            // Becomes true with the first entry; input that yields no entries is reported as not
            // being tar.
            boolean isTar = false;
            int fileNum = 0;
            long totalSize = 0;
            while ((entry = input.getNextEntry()) != null) {
                isTar = true;
                boolean isDir = entry.isDirectory();
                // TarArchiveEntry implements ArchiveEntry.
                FileContentCheckUtil.checkFileName(entry.getName(), isDir, START_PATH, true, checkParameter);
                if (!isDir) {
                    fileNum++;
                    // Runs before the entry's data is read, so an excess file is rejected without
                    // reading it.
                    checkFileNum(fileNum, checkParameter.getMaxFileNum());
                    totalSize = checkFileTotalSize(checkParameter.getMaxSize(), totalSize, input);
                }
            }
            if (!isTar) {
                LOG.error("[WSF-CheckEngine] The input stream type is not tar.");
                throw new NotCheckContentException("Reading tar file content failed.");
            }
        } catch (IOException e) {
            LOG.error("[WSF-CheckEngine] Failed to read the tar file for checking.");
            throw new NotCheckContentException("Reading tar file content failed.", e);
        } finally {
            if (closeInputStream) {
                try {
                    fileContent.close();
                } catch (IOException e) {
                    LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
                }
            }
        }
    }

    /**
     * Adds the current entry's bytes to the running total, stopping at -1, which marks the end of
     * that entry. Example: maxSize 1000, prior total 600 and a 300-byte entry return 900.
     */
    private long checkFileTotalSize(long maxSize, long totalSize, TarArchiveInputStream input)
            throws MultipartCheckException, IOException {
        long result = totalSize;
        int count = -1;
        while ((count = input.read(dataBuffer, 0, 512)) != -1) {
            result += count;
            if (result > maxSize) {
                LOG.error("[WSF-CheckEngine] File being untared is too big, the max size is: " + maxSize);
                throw new MultipartCheckException("Checking rar file size failed.");
            }
        }
        return result;
    }

    /**
     * A count equal to the limit passes; only a larger one fails.
     */
    private void checkFileNum(int fileNum, int maxFileNum) throws MultipartCheckException {
        if (fileNum > maxFileNum) {
            LOG.error("[WSF-CheckEngine] Too many files to untar, the max file number is " + maxFileNum);
            throw new MultipartCheckException("Checking rar file numbers failed.");
        }
    }
}
