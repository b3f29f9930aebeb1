/*
 * Checks a tar.gz upload by reading it as a stream and rejecting it when entry names, the file
 * count or the total unpacked size break the limits in a ZipCheckParameter built from the rule and
 * the override properties. checkFileContent stacks a close shield, a GZIP layer and a TAR reader
 * on the input, then parseAndCheckInputStream walks the entries and calls checkFileNum and
 * checkFileTotalSize for each non-directory entry. The whole scan runs under one class-wide lock
 * because the size check reads into a static buffer that every instance shares. Limit breaches
 * raise MultipartCheckException, while unreadable or empty archives raise
 * NotCheckContentException.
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
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.input.CloseShieldInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * tar.gz格式文件checker
 *
 */
public class TargzContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(TargzContentCheck.class);

    /**
     * Resolved once at class load and passed to every entry-name check as the base path.
     */
    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * Scratch buffer used only to drain entry data while counting bytes; its contents are never
     * used, but it is static, so any read of it must hold LOCK.
     */
    private static byte[] dataBuffer = new byte[512];

    /**
     * Class-wide monitor, so only one tar.gz check runs at a time across all instances and
     * threads.
     */
    private static final Object LOCK = new Object();

    @Override
    public void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule, boolean shouldCloseStream, Properties overrideProps)
        throws MultipartCheckException, NotCheckContentException {
        if (checkRule == null) {
            throw new MultipartCheckException("Failed to parse check rules.");
        }
        TarArchiveInputStream input = null;
        ArchiveStreamFactory factory = new ArchiveStreamFactory();

        // dataBuffer为共享的静态缓冲区，读取时需加锁
        synchronized (LOCK) {
            // Entries are read from the GZIP layer. Closing these resources leaves fileContent
            // open; it is closed in finally only when shouldCloseStream says so.
            try (GZIPInputStream gzipInput = new GZIPInputStream(CloseShieldInputStream.wrap(fileContent));
                 ArchiveInputStream inputStream = factory.createArchiveInputStream(ArchiveStreamFactory.TAR, gzipInput)) {
                // The factory is asked for TAR, so this guards the cast below against any other
                // stream type coming back.
                if (!(inputStream instanceof TarArchiveInputStream)) {
                    LOG.error("[WSF-CheckEngine] The input stream type is not tar.gz.");
                    throw new NotCheckContentException("Reading tar.gz file content failed.");
                }

                input = (TarArchiveInputStream) inputStream;
                boolean isTargz = false;

                // A false result means the archive held no entries at all, which is reported as
                // unreadable rather than passed.
                isTargz = parseAndCheckInputStream(checkRule, overrideProps, input);
                if (!isTargz) {
                    LOG.error("[WSF-CheckEngine] The tar.gz file is empty.");
                    throw new NotCheckContentException("Reading tar.gz file content failed.");
                }
            } catch (IOException e) {
                LOG.error("[WSF-CheckEngine] Failed to read the tar.gz file for checking.");
                throw new NotCheckContentException("Reading tar.gz file content failed.", e);
            } finally {
                // Runs on success and on every exception path, so the caller's stream is closed
                // exactly when shouldCloseStream asks for it.
                closeResource(fileContent, shouldCloseStream);
            }
        }
    }

    /**
     * 检查输入的压缩文件
     * @param checkRule checkRule
     * @param overrideProps   重写properties文件配置项
     * @param input   待检测输入文件流
     * @return        返回true或false
     * @throws MultipartCheckException 自定义异常
     * @throws IOException             Io异常
     */
    private boolean parseAndCheckInputStream(BadRequestDefinition checkRule, Properties overrideProps,
                                             TarArchiveInputStream input) throws MultipartCheckException, IOException {
        boolean isTargz = false;
        TarArchiveEntry entry = null;
        // The limits are resolved once per archive, so every entry is checked against the same
        // values.
        ZipCheckParameter checkParameter = new ZipCheckParameter(overrideProps, checkRule);
        int fileNum = 0;
        // A running total across the whole archive, not a per-entry size; it is threaded through
        // each checkFileTotalSize call.
        long totalSize = 0L;
        while ((entry = input.getNextTarEntry()) != null) {
            isTargz = true;
            boolean isDir = entry.isDirectory();
            // Directories are checked by name too, but they add nothing to the file count or the
            // size total.
            FileContentCheckUtil.checkFileName(entry.getName(), isDir, START_PATH, true, checkParameter);
            if (!isDir) {
                fileNum += 1;
                // Only regular entries count, so with a limit of 10 the 11th file entry fails even
                // if directories came before it.
                checkFileNum(fileNum, checkParameter);
                // Reads the current entry's data to its end; this must finish before the next
                // getNextTarEntry call so the byte total covers every entry.
                totalSize = checkFileTotalSize(checkParameter.getMaxSize(), totalSize, input);
            }
        }
        return isTargz;
    }

    /**
     * 关闭连接
     * @param fileContent         文件流
     * @param shouldCloseStream   是否要关闭连接
     */
    private void closeResource(InputStream fileContent, boolean shouldCloseStream) {
        // A failure to close is only logged, so it never hides the result or exception of the
        // check itself.
        if (shouldCloseStream) {
            try {
                fileContent.close();
            } catch (IOException e) {
                LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
            }
        }
    }

    /**
     * 检查文件数量是否有误
     * @param fileNum          文件数量
     * @param checkParameter   检测参数
     * @throws MultipartCheckException  自定义异常
     */
    private void checkFileNum(int fileNum, ZipCheckParameter checkParameter) throws MultipartCheckException {
        // The limit is inclusive: a count equal to the maximum still passes.
        if (fileNum > checkParameter.getMaxFileNum()) {
            LOG.error("[WSF-CheckEngine] Too many files to untargz, the max file number is " + checkParameter.getMaxFileNum());
            throw new MultipartCheckException("Checking tar.gz file numbers failed.");
        }
    }

    /**
     * 检查文件总大小
     * @param maxSize         最大值
     * @param totalSize       总大小
     * @param input           待检测文件流
     * @return                返回总大小
     * @throws MultipartCheckException 自定义异常
     * @throws IOException             Io异常
     */
    private long checkFileTotalSize(long maxSize, long totalSize, TarArchiveInputStream input) throws MultipartCheckException, IOException {
        // Counts the bytes actually read rather than the size in the entry header.
        long res = totalSize;
        int count = -1;
        // TarArchiveInputStream returns -1 at the end of the current entry, so this loop drains
        // one entry. For example, with a limit of 1000 and entries of 600 and 500 bytes, the total
        // reaches 1100 during the second entry and the check fails there, before that entry is
        // fully read.
        while ((count = input.read(dataBuffer, 0, dataBuffer.length)) != -1) {
            res += count;
            if (res > maxSize) {
                LOG.error("[WSF-CheckEngine] File being untared is too big, the max size is: " + maxSize);
                throw new MultipartCheckException("Checking tar.gz file size failed.");
            }
        }
        return res;
    }
}
