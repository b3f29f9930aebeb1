/*
 * Checks an uploaded tar.bz2 stream by layering a bzip2 decoder and a tar reader over the shielded
 * caller stream and walking the entries. Each name goes through FileContentCheckUtil. Each regular
 * file raises the file count and has its data read to add to a running size total, and both are
 * bounded by ZipCheckParameter. A stream with no entries, or one that fails to decode, raises
 * NotCheckContentException, and a limit breach raises MultipartCheckException. Closing the
 * decoders leaves the caller's stream open; it is closed in finally only when closeInputStream is
 * true.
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
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.io.input.CloseShieldInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the content of a tar.bz2 file.
 *
 */
public class TarBzContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(TarBzContentCheck.class);

    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * Scratch space for counting. The bytes read into it are never inspected; only how many
     * arrived matters.
     */
    private static byte[] dataBuffer = new byte[512];

    /**
     * @param fileContent
     *            Check the file content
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
        ZipCheckParameter checkParameter = new ZipCheckParameter(overrideProps, checkRule);
        // The encoding for tar entry names comes from the system property wsf.upload.tarEncoding
        // and falls back to GBK when the property is unset.
        String tarEncoding = System.getProperty("wsf.upload.tarEncoding") == null ? "GBK"
                                                                                  : System.getProperty("wsf.upload.tarEncoding");

        // The bzip2 header is read when this stream is built, so non-bzip2 input fails here with
        // an IOException and ends as NotCheckContentException.
        try (BZip2CompressorInputStream bzip = new BZip2CompressorInputStream(CloseShieldInputStream.wrap(fileContent));
            TarArchiveInputStream input = new TarArchiveInputStream(bzip, tarEncoding)) {
            ArchiveEntry entry = null;
            boolean isTarBz = false;
            int fileNum = 0;
            long totalSize = 0;
            while ((entry = input.getNextEntry()) != null) {
                // Set on the first entry. A stream that decodes but holds no entries is rejected
                // after the loop.
                isTarBz = true;

                boolean isDir = entry.isDirectory();
                FileContentCheckUtil.checkFileName(entry.getName(), isDir, START_PATH, true, checkParameter);

                if (!isDir) {
                    fileNum += 1;
                    // check file's number
                    checkFileNum(fileNum, checkParameter.getMaxFileNum());
                    // The total runs across all entries, so the size limit covers the whole
                    // archive.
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
     * Reads the current entry to its end in 512-byte chunks; the tar stream returns -1 at the
     * entry boundary, not at the end of the archive. With maxSize 1000 and totalSize 600, a
     * 300-byte entry returns 900, while a 500-byte entry fails once the total passes 1000.
     */
    private long checkFileTotalSize(final long maxSize, long totalSize, final TarArchiveInputStream input)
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
     * Called with a count that already includes the current file, so with a maximum of 5 the sixth
     * regular file fails.
     */
    private void checkFileNum(final int fileNum, final int maxFileNum) throws MultipartCheckException {
        if (fileNum > maxFileNum) {
            LOG.error("[WSF-CheckEngine] Too many files to unTarBz, the max file number is " + maxFileNum);
            throw new MultipartCheckException("Checking rar file numbers failed.");
        }
    }

}
