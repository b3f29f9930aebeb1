/*
 * Decompresses an uploaded gzip stream and checks the single file it carries against a rule. The
 * name stored in the gzip header is validated through FileContentCheckUtil, then the decompressed
 * bytes are counted against the maximum size from ZipCheckParameter. Read or format errors become
 * NotCheckContentException, and a bad name or a size breach becomes MultipartCheckException. The
 * gzip stream cannot close the caller's stream, which is closed afterward only when
 * closeInputStream is true.
 */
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
import org.apache.commons.io.input.CloseShieldInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the content of a gzip file.
 *
 */
public class GzipContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(GzipContentCheck.class);

    /**
     * Root path passed to every file name check, read once when the class loads.
     */
    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * @param fileContent
     *            Check the file content
     * @param checkRule
     *            the checkRule defined
     * @param closeInputStream
     *            whether to close fileContent after checking
     * @param overrideProps
     *            parameters of checking the file content
     * @throws MultipartCheckException
     *             when checking content file failed
     * @throws NotCheckContentException
     *             when file content cannot be checked
     */
    @Override
    public void checkFileContent(final InputStream fileContent, final BadRequestDefinition checkRule,
        final boolean closeInputStream, final Properties overrideProps)
        throws MultipartCheckException, NotCheckContentException {
        if (checkRule == null) {
            throw new MultipartCheckException("Failed to parse check rules.");
        }

        // If this system property is "skip" (in any case), a missing header name is allowed and
        // the name check is turned off; the size check still runs.
        boolean isSkip = "skip".equalsIgnoreCase(System.getProperty("wsf.gzip.filename.check.method"));

        // Try with resource to close the gzip stream after used; fileContent is closed in finally
        // only when closeInputStream says so.
        try (GzipCompressorInputStream gzipCompressorInput = new GzipCompressorInputStream(
            CloseShieldInputStream.wrap(fileContent))) {

            ZipCheckParameter gzipParameter = new ZipCheckParameter(overrideProps, checkRule);
            // A gzip stream holds one file, so its name is always checked as a file, never as a
            // directory.
            boolean isDir = false;

            String filename = gzipCompressorInput.getMetaData().getFilename();
            if (filename != null) {
                // The library decodes the header name as ISO-8859-1, which maps each byte to one
                // char, so getBytes gives back the raw header bytes, which are then decoded again
                // as UTF-8.
                filename = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            } else {
                if (!isSkip) {
                    LOG.error("[WSF-CheckEngine] File name is not match. The file name is: null.");
                    throw new MultipartCheckException("Checking file content failed.");
                }

                LOG.warn("[WSF-CheckEngine] The file name is: null. Skip to check .gz fileName.");
            }
            if (!isSkip) {
                FileContentCheckUtil.checkFileName(filename, isDir, START_PATH, true,
                    gzipParameter);
            }
            // Runs after the name check, so a bad name fails before any data is decompressed.
            checkFileTotalSize(gzipParameter.getMaxSize(), gzipCompressorInput);

        } catch (IOException e) {
            // Only IOException is caught here, such as a malformed gzip header.
            // MultipartCheckException from the checks passes through unchanged, and the finally
            // block still runs.
            LOG.error("[WSF-CheckEngine] Failed to read the gzip file for checking.");
            throw new NotCheckContentException("Reading gzip file content failed IOException.");
        } finally {
            closeResource(fileContent, closeInputStream);
        }

    }

    private void closeResource(final InputStream fileContent, boolean closeInputStream) {
        if (closeInputStream) {
            try {
                fileContent.close();
            } catch (IOException e) {
                LOG.error("[WSF-CheckEngine] Failed to close the gzip input stream.");
            }
        }
    }

    /**
     * Reads the decompressed data in 512-byte chunks and keeps a running total, failing as soon as
     * the total passes maxSize, so at most one chunk past the limit is read. With maxSize 1000,
     * two full reads give 1024 and fail on the second chunk, while a 900-byte file reaches -1 with
     * no error.
     */
    private void checkFileTotalSize(final long maxSize, final GzipCompressorInputStream input)
        throws MultipartCheckException, IOException {
        long res = 0;

        int count = -1;

        final int dataBufferLength = 512;

        byte[] dataBuffer = new byte[dataBufferLength];

        while ((count = input.read(dataBuffer, 0, dataBufferLength)) != -1) {
            res += count;
            if (res > maxSize) {
                LOG.error("[WSF-CheckEngine] File being ungzip is too big, the max size is: " + maxSize);
                throw new MultipartCheckException("Checking gzip file size failed.");
            }

        }
    }
}
