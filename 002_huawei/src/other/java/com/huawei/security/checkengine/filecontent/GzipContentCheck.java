package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.util.FileContentCheckUtil;
import com.huawei.security.checkengine.util.ZipCheckParameter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gzip Format content check
 *
 */
public class GzipContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(GzipContentCheck.class);

    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * Scratch space for reads whose bytes are only counted, never inspected; its length matches
     * the 512 passed to read below.
     */
    private static byte[] dataBuffer = new byte[512];

    /**
     * Check the file' suffix, size and name in the gzip input stream.
     *
     * @param fileContent     a file input stream
     * @param checkRule       define whether and what content to check from file name and file content
     * @param closeInputStream whether to close the input stream
     * @throws MultipartCheckException   MultipartCheckException exception
     * @throws NotCheckContentException  NotCheckContentException exception
     */
    @Override
    public void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule,
                                 boolean closeInputStream, Properties overrideProps) throws MultipartCheckException,
            NotCheckContentException {
        if (checkRule == null) {
            throw new MultipartCheckException("Failed to parse check rules.");
        }
        try (GzipCompressorInputStream gzipCompressorInput = new GzipCompressorInputStream(fileContent)) {
            ZipCheckParameter gzipParameter = new ZipCheckParameter(overrideProps, checkRule);
            // always treat it as file
            boolean isDir = false;
            // Gzip has only one file, the entryName is the metadata of the file stored.
            // it is not the real name of the gzip file name
            String filename = gzipCompressorInput.getMetaData().getFilename();
            // A gzip whose header stores no file name is rejected outright instead of being
            // checked under a default name.
            if (filename == null) {
                LOG.error("[WSF-CheckEngine] File name is not match. The file name is: null.");
                throw new MultipartCheckException("Checking file content failed.");
            } else {
                // the metadata name is read as ISO-8859-1, reinterpret it as UTF-8.
                filename = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            // The stored name is checked before any data is decompressed, so a bad name fails
            // without inflating the payload.
            FileContentCheckUtil.checkFileName(filename, isDir, START_PATH, true, gzipParameter);
            //check content of gzip file
            checkFileTotalSize(gzipParameter.getMaxSize(), gzipCompressorInput);
        } catch (IOException e) {
            // Any read failure, including a malformed gzip header, is reported as
            // NotCheckContentException, kept apart from the MultipartCheckException used for rule
            // violations.
            LOG.error("[WSF-CheckEngine] Failed to read the gzip file for checking.");
            throw new NotCheckContentException("Reading gzip file content failed IOException.");
        } finally {
            // Runs on every exit path, including the rule violations thrown inside the try.
            closeResource(fileContent, closeInputStream);
        }
    }

    private void closeResource(InputStream fileContent, boolean closeInputStream) {
        if (closeInputStream) {
            try {
                fileContent.close();
            } catch (IOException e) {
                LOG.error("[WSF-CheckEngine] Failed to close the gzip input stream.");
            }
        }
    }

    /**
     * Counts decompressed bytes and stops as soon as the total passes maxSize, so at most one
     * buffer beyond the limit is inflated. With maxSize 1000 and full 512-byte reads, the second
     * read brings the total to 1024 and throws.
     */
    private void checkFileTotalSize(long maxSize, GzipCompressorInputStream input)
            throws MultipartCheckException, IOException {
        long res = 0;
        int count = -1;
        while ((count = input.read(dataBuffer, 0, 512)) != -1) {
            res += count;
            // The comparison is strict: content of exactly maxSize bytes passes.
            if (res > maxSize) {
                LOG.error("[WSF-CheckEngine] File being ungzip is too big, the max size is: " + maxSize);
                throw new MultipartCheckException("Checking gzip file size failed.");
            }
        }
    }
}
