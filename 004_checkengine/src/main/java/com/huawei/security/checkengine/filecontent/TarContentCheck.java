/*
 * Checks an uploaded tar stream by reading it entry by entry without unpacking anything to disk.
 * Each entry name is checked by FileContentCheckUtil, and each regular file adds to a file count
 * and has its data read into a running byte total. Both limits come from ZipCheckParameter, built
 * from the override properties and the rule. Input that yields no entries or cannot be read raises
 * NotCheckContentException, and exceeding a limit raises MultipartCheckException. The caller's
 * stream is closed in finally only when closeInputStream is true.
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
 * Checks the content of a tar file.
 *
 */
public class TarContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(TarContentCheck.class);

    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * Scratch buffer. Only the number of bytes read into it matters.
     */
    private static byte[] dataBuffer = new byte[512];

    /**
     * @param fileContent
     *            Check the file content
     * @param overrideProps
     *            parameters of checking the file content
     * @throws MultipartCheckException
     *                                     when checking content file failed
     * @throws NotCheckContentException
     *                                     when file content cannot be checked
     */
    @Override
    public void checkFileContent(final InputStream fileContent, final BadRequestDefinition checkRule,
        final boolean closeInputStream, final Properties overrideProps)
        throws MultipartCheckException, NotCheckContentException {
        if (checkRule == null) {
            throw new MultipartCheckException("Failed to parse check rules.");
        }
        ZipCheckParameter checkParameter = new ZipCheckParameter(overrideProps, checkRule);
        // Entry names are decoded with the charset named in wsf.upload.tarEncoding, or with GBK
        // when that property is unset.
        String tarEncoding = System.getProperty("wsf.upload.tarEncoding") == null ? "GBK" : System.getProperty("wsf.upload.tarEncoding");

        // The tar stream is not closed here; fileContent is closed in finally only when requested.
        TarArchiveInputStream input = new TarArchiveInputStream(fileContent, tarEncoding);
        try {
            ArchiveEntry entry = null;
            // Stays false when getNextEntry returns null at once, so empty input or non-tar input
            // that raises no IOException is still rejected.
            boolean isTar = false;
            int fileNum = 0;
            long totalSize = 0;
            while ((entry = input.getNextEntry()) != null) {
                isTar = true;

                boolean isDir = entry.isDirectory();
                // Directories also go through the name check, but they do not count toward the
                // file or size limits.
                FileContentCheckUtil.checkFileName(entry.getName(), isDir, START_PATH, true, checkParameter);

                if (!isDir) {
                    fileNum += 1;
                    // check file's number
                    checkFileNum(fileNum, checkParameter.getMaxFileNum());
                    // Reads this entry's data now so the running total includes every file before
                    // the loop moves to the next entry.
                    totalSize = checkFileTotalSize(checkParameter.getMaxSize(), totalSize, input);
                }
            }
            if (!isTar) {
                LOG.error("[WSF-CheckEngine] The input stream type is not tar.");
                throw new NotCheckContentException("Reading tar file content failed.");
            }
        } catch (IOException e) {
            // IOException covers malformed headers and read failures. The limit exceptions thrown
            // by the checks are not caught here.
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
     * Reads until -1, which the tar stream returns at the end of the current entry, adding each
     * chunk to the total. With maxSize 1000 and totalSize 800, a 150-byte entry returns 950, while
     * a 300-byte entry throws after the chunk that carries the total past 1000.
     */
    private long checkFileTotalSize(final long maxSize, long totalSize, final TarArchiveInputStream input)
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
     * fileNum already counts the current file, so a limit of 3 fails on the fourth regular file.
     */
    private void checkFileNum(final int fileNum, final int maxFileNum) throws MultipartCheckException {
        if (fileNum > maxFileNum) {
            LOG.error("[WSF-CheckEngine] Too many files to untar, the max file number is " + maxFileNum);
            throw new MultipartCheckException("Checking rar file numbers failed.");
        }
    }

}
