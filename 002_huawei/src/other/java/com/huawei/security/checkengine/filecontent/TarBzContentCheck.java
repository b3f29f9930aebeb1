/*
 * Unpacks a bzip2-compressed tar stream in one pass, reading entry names as GBK. Each entry name
 * goes through FileContentCheckUtil.checkFileName. Each non-directory entry is counted against the
 * file-number limit and its data is read through a scratch buffer to add up the decompressed size.
 * If no entry is found, the input is treated as not being tar.bz2. Read errors become
 * NotCheckContentException and limit breaches become MultipartCheckException.
 */
package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.util.FileContentCheckUtil;
import com.huawei.security.checkengine.util.ZipCheckParameter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tar BZ Format content check
 *
 */
public class TarBzContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(TarBzContentCheck.class);

    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * Static and shared by all calls; its contents are never used, since only the byte counts
     * returned by read matter.
     */
    private static byte[] dataBuffer = new byte[512];

    /**
     * Check the file's suffix, size and name in the tarBz input stream.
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
        // Built before any stream is opened, so its construction is not inside the IOException
        // handler below.
        ZipCheckParameter checkParameter = new ZipCheckParameter(overrideProps, checkRule);
        // convert bzip stream to tar stream.
        try (
                BZip2CompressorInputStream bzip =
                        new BZip2CompressorInputStream(new FilterInputStream(fileContent) {
                            // Closing the tar and bzip2 streams at the end of the try also closes
                            // this wrapper, and this no-op stops that from reaching fileContent.
                            @Override
                            public void close() {
                                // The caller's stream is closed in the finally block only when requested.
                            }
                        });
                TarArchiveInputStream input =
                        new TarArchiveInputStream(bzip, "GBK")) {
            ArchiveEntry entry = null;
            // Set by the first entry; a stream that decodes but yields no entries leaves it false.
            boolean isTarBz = false;
            int fileNum = 0;
            long totalSize = 0;
            while ((entry = input.getNextEntry()) != null) {
                isTarBz = true;
                boolean isDir = entry.isDirectory();
                FileContentCheckUtil.checkFileName(entry.getName(), isDir, START_PATH, true, checkParameter);
                if (!isDir) {
                    fileNum++;
                    // Checked after the increment and before the entry's data is read, so an
                    // excess file fails without being decompressed.
                    checkFileNum(fileNum, checkParameter.getMaxFileNum());
                    // Running total across all files; directories add nothing.
                    totalSize = checkFileTotalSize(checkParameter.getMaxSize(), totalSize, input);
                }
            }
            if (!isTarBz) {
                LOG.error("[WSF-CheckEngine] The input stream type is not TarBz.");
                throw new NotCheckContentException("Reading TarBz file content failed.");
            }
        } catch (IOException e) {
            LOG.error("[WSF-CheckEngine] Failed to read the TarBz file for checking.");
            throw new NotCheckContentException("Reading TarBz file content failed.", e);
        } finally {
            if (closeInputStream) {
                try {
                    fileContent.close();
                } catch (IOException e) {
                    LOG.error("[WSF-CheckEngine] Failed to close the tarBz input stream.");
                }
            }
        }
    }

    /**
     * Reads the current entry until the tar stream returns -1 at its end. Example: maxSize 1000, a
     * previous total of 900 and an entry of 200 bytes give 1100 after the first read, which fails.
     */
    private long checkFileTotalSize(long maxSize, long totalSize, TarArchiveInputStream input)
            throws IOException, MultipartCheckException {
        long result = totalSize;
        int count = -1;
        while ((count = input.read(dataBuffer, 0, 512)) != -1) {
            result += count;
            if (result > maxSize) {
                LOG.error("[WSF-CheckEngine] File being untarbzed is too big, the max size is: " + maxSize);
                throw new MultipartCheckException("Checking rar file size failed.");
            }
        }
        return result;
    }

    /**
     * Fails once fileNum passes maxFileNum; equal counts are allowed.
     */
    private void checkFileNum(int fileNum, int maxFileNum) throws MultipartCheckException {
        if (fileNum > maxFileNum) {
            LOG.error("[WSF-CheckEngine] Too many files to unTarBz, the max file number is " + maxFileNum);
            throw new MultipartCheckException("Checking rar file numbers failed.");
        }
    }
}
