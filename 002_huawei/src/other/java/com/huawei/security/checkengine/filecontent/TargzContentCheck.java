/*
 * Checks a gzip-compressed tar upload in a single streaming pass, without extracting it to disk.
 * The input is un-gzipped and opened as a tar archive. Each entry name is checked, and regular
 * files are counted and their bytes summed against configured limits. A breached limit raises
 * MultipartCheckException, while unreadable or entry-less input raises NotCheckContentException.
 * All work runs under one class-wide lock because entry data is drained through a single static
 * buffer. The caller's stream is closed only when shouldCloseStream is true.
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
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：对tar.gz文件内容的检测
 */
public class TargzContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(TargzContentCheck.class);

    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * Scratch buffer that entry bytes are drained into and then discarded, since only the counts
     * matter. It is static, so every instance and thread shares it, which is why reads happen only
     * while LOCK is held.
     */
    private static byte[] dataBuffer = new byte[512];

    private static final Object LOCK = new Object();


    @Override
    public void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule, boolean shouldCloseStream,
            Properties overrideProps)
        throws MultipartCheckException, NotCheckContentException {
        // A null rule fails before the stream is touched, and the finally block is not reached, so
        // the caller's stream stays open in this case.
        if (checkRule == null) {
            throw new MultipartCheckException("Failed to parse check rules.");
        }

        TarArchiveInputStream input = null;
        ArchiveStreamFactory factory = new ArchiveStreamFactory();

        // Serialises all checks across instances so the shared dataBuffer is never filled by two
        // threads at once.
        synchronized (LOCK) {
            // The GZIPInputStream constructor reads the gzip header, so non-gzip input fails here
            // with IOException. Resources close in reverse order, archive first and then gzip, and
            // the gzip close reaches the caller's stream unless shieldStream wrapped it.
            try (GZIPInputStream gzipInput = new GZIPInputStream(shieldStream(fileContent, shouldCloseStream));
                ArchiveInputStream inputStream = factory.createArchiveInputStream("tar", gzipInput)) {
                if (inputStream instanceof TarArchiveInputStream) {
                    input = (TarArchiveInputStream) inputStream;
                } else {
                    LOG.error("[WSF-CheckEngine] The input stream type is not tar.gz.");
                    throw new NotCheckContentException("Reading tar.gz file content failed.");
                }

                boolean isTargz = false;
                isTargz = parseAndCheckInputStream(checkRule, overrideProps, input);

                // An archive with no entries at all, not even directories, is reported as
                // unreadable rather than passing.
                if (!isTargz) {
                    LOG.error("[WSF-CheckEngine] The tar.gz file is empty.");
                    throw new NotCheckContentException("Reading tar.gz file content failed.");
                }
            } catch (IOException | ArchiveException e) {
                LOG.error("[WSF-CheckEngine] Failed to read the tar.gz file for checking.");
                throw new NotCheckContentException("Reading tar.gz file content failed.", e);
            } finally {
                closeResource(fileContent, shouldCloseStream);
            }
        }
    }

    /**
     * Visits entries in archive order and returns true once any entry exists. Counts and sizes are
     * cumulative over the whole archive: with a maximum file number of 2, the third regular file
     * throws. Directories get the name check but add to neither count nor size.
     */
    private boolean parseAndCheckInputStream(BadRequestDefinition checkRule, Properties overrideProps,
            TarArchiveInputStream input) throws MultipartCheckException, IOException {
        boolean isTargz = false;
        TarArchiveEntry entry = null;
        ZipCheckParameter checkParameter = new ZipCheckParameter(overrideProps, checkRule);
        int fileNum = 0;
        long totalSize = 0;

        while ((entry = input.getNextTarEntry()) != null) {
            isTargz = true;
            boolean isDir = entry.isDirectory();
            FileContentCheckUtil.checkFileName(entry.getName(), isDir, START_PATH, true, checkParameter);

            if (!isDir) {
                fileNum++;
                checkFileNum(fileNum, checkParameter);
                // Reading the entry to its end measures the bytes actually stored rather than the
                // size in the header. The running total is threaded back in so the limit applies
                // to all files together.
                totalSize = checkFileTotalSize(checkParameter.getMaxSize(), totalSize, input);
            }
        }

        return isTargz;
    }

    /**
     * When the caller keeps ownership, a FilterInputStream with an empty close() stops the
     * try-with-resources chain from closing the caller's stream.
     */
    private static InputStream shieldStream(InputStream in, boolean shouldCloseStream) {
        if (shouldCloseStream) {
            return in;
        }
        return new FilterInputStream(in) {
            @Override
            public void close() {
            }
        };
    }

    private void closeResource(InputStream fileContent, boolean shouldCloseStream) {
        if (shouldCloseStream) {
            try {
                fileContent.close();
            } catch (IOException e) {
                LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
            }
        }
    }

    private void checkFileNum(int fileNum, ZipCheckParameter checkParameter)
        throws MultipartCheckException {
        if (fileNum > checkParameter.getMaxFileNum()) {
            LOG.error("[WSF-CheckEngine] Too many files to untargz, the max file number is "
                + checkParameter.getMaxFileNum());
            throw new MultipartCheckException("Checking tar.gz file numbers failed.");
        }
    }

    /**
     * Reads the current entry in 512-byte chunks until read returns -1 at the entry's end, adding
     * each count to the running total. It throws as soon as the total exceeds maxSize, so the
     * limit is inclusive: with maxSize 1000 and a prior total of 900, a 100-byte entry passes and
     * a 101-byte one fails.
     */
    private long checkFileTotalSize(long maxSize, long totalSize, TarArchiveInputStream input)
        throws MultipartCheckException, IOException {
        long res = totalSize;
        int count = -1;

        while ((count = input.read(dataBuffer, 0, 512)) != -1) {
            res += count;
            if (res > maxSize) {
                LOG.error("[WSF-CheckEngine] File being untared is too big, the max size is: " + maxSize);
                throw new MultipartCheckException("Checking tar.gz file size failed.");
            }
        }

        return res;
    }
}
