/*
 * Checks a RAR upload by first copying the stream to a temporary file with
 * FileContentCheckUtil.saveAsFile, then opening that file with the junrar Archive and walking its
 * headers one by one. Each entry name goes through FileContentCheckUtil.checkFileName. Each
 * non-directory entry counts toward the file-number limit and is extracted into
 * AvailableSpaceOutputStream, which only counts bytes, so the running decompressed total can be
 * held against the size limit without storing any data. Empty archives, an encrypted first entry
 * and read failures become NotCheckContentException, while limit breaches become
 * MultipartCheckException.
 */
package com.huawei.security.checkengine.filecontent;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.exception.UnsupportedRarV5Exception;
import com.github.junrar.rarfile.FileHeader;
import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.util.FileContentCheckUtil;
import com.huawei.security.checkengine.util.ZipCheckParameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rar Format content check
 *
 */
public class RarContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(RarContentCheck.class);

    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * Key looked up in overrideProps; when its value parses as true, a RAR version the library
     * rejects as unsupported is let through with a warning instead of failing the check.
     */
    private static final String MISSED_RAR_V5 = "missedRarV5";

    /**
     * Check the file' suffix, size and name in the rar input stream.
     *
     * @param fileContent     a file input stream
     * @param checkRule       define whether and what content to check from file name and file content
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
        // Saved before the try so that filename is in scope in the finally block, where the
        // temporary copy is deleted.
        String filename = FileContentCheckUtil.saveAsFile(fileContent);
        try (InputStream rarAsStream = Files.newInputStream(Paths.get(filename));
             Archive archive = new Archive(rarAsStream)) {
            // Rejects empty archives and also consumes the first header, so the loop starts from
            // it and then advances with nextFileHeader until null.
            FileHeader fileHeader = checkFileHeader(archive);
            ZipCheckParameter checkParameter = new ZipCheckParameter(overrideProps, checkRule);
            int fileNum = 0;
            long totalSize = 0;
            while (fileHeader != null) {
                boolean isDir = fileHeader.isDirectory();
                checkFileName(fileHeader, checkParameter, isDir);
                if (!isDir) {
                    fileNum++;
                    // Only files are counted, and the test runs after the increment: with a limit
                    // of 3, the fourth file fails before it is extracted.
                    if (fileNum > checkParameter.getMaxFileNum()) {
                        LOG.error("[WSF-CheckEngine] Too many files to unrar, the max file number is "
                                + checkParameter.getMaxFileNum());
                        throw new MultipartCheckException("Checking rar file numbers failed.");
                    }
                    // totalSize carries across entries; each call returns the new running total,
                    // which becomes the base for the next file.
                    totalSize = checkFileTotalSize(checkParameter.getMaxSize(), totalSize, archive, fileHeader);
                }
                fileHeader = archive.nextFileHeader();
            }
        } catch (UnsupportedRarV5Exception ex) {
            // A missing key or any value other than "true" (ignoring case) makes parseBoolean
            // return false, so the unsupported version is reported as NotCheckContentException.
            if (Boolean.parseBoolean(overrideProps.getProperty(MISSED_RAR_V5))) {
                LOG.warn("[WSF-CheckEngine] rar file version is Not supported.");
                return;
            }
            throw new NotCheckContentException("rar file version is Not supported.", ex);
        } catch (RarException | IOException ex) {
            LOG.error("[WSF-CheckEngine] Failed to read the rar file for checking.");
            throw new NotCheckContentException("Reading rar file failed.", ex);
        } finally {
            // Runs for every outcome once the try is entered, including the early return for an
            // unsupported version.
            closeInputStream(fileContent, closeInputStream, filename);
        }
    }

    /**
     * Only the first header's encryption flag is checked here; later entries are not tested for
     * encryption.
     */
    private FileHeader checkFileHeader(Archive archive) throws NotCheckContentException {
        if (archive.getFileHeaders().isEmpty()) {
            LOG.error("[WSF-CheckEngine] Failed to read the file, the rar file is empty.");
            throw new NotCheckContentException("Reading rar file content failed.");
        }
        FileHeader fileHeader = archive.nextFileHeader();
        if (fileHeader != null && fileHeader.isEncrypted()) {
            LOG.error("[WSF-CheckEngine] Can't read entry's content, it's encrypted.");
            throw new NotCheckContentException("Reading rar file content failed.");
        }
        return fileHeader;
    }

    private void checkFileName(FileHeader fileHeader, ZipCheckParameter checkParameter, boolean isDir)
            throws IOException, MultipartCheckException {
        String entryPath;
        // Support the Chinese name
        if (fileHeader.isUnicode()) {
            // Unicode-flagged headers use the wide name so that non-ASCII names reach the check
            // intact; both forms are trimmed, so surrounding spaces never affect it.
            entryPath = (fileHeader.getFileNameW()).trim();
        } else {
            entryPath = (fileHeader.getFileNameString()).trim();
        }
        FileContentCheckUtil.checkFileName(entryPath, isDir, START_PATH, true, checkParameter);
    }

    /**
     * Measures one entry by extracting it into a counting sink capped at the space left. Example:
     * maxSize 1000 and totalSize 700 give a cap of 300; an entry of 250 bytes returns 950.
     */
    private long checkFileTotalSize(long maxSize, long totalSize, Archive archive, FileHeader fileHeader)
            throws MultipartCheckException {
        long result = totalSize;
        long availableSpace = maxSize - totalSize;
        // Zero means earlier entries used the budget exactly, so any further file, even an empty
        // one, is rejected.
        if (availableSpace <= 0) {
            LOG.error("[WSF-CheckEngine] File being unrared is too big, the max size is: " + maxSize);
            throw new MultipartCheckException("Checking rar file size failed.");
        }
        // The size is read inside the block because close() on this stream resets the count to
        // zero.
        try (AvailableSpaceOutputStream asOutputStream = new AvailableSpaceOutputStream(availableSpace);) {
            archive.extractFile(fileHeader, asOutputStream);
            result += asOutputStream.getSize();
            // Catches an overrun even if extraction finishes without the sink throwing.
            if (result > maxSize) {
                LOG.error("[WSF-CheckEngine] File being unrared is too big, the max size is: " + maxSize);
                throw new MultipartCheckException("Checking rar file size failed.");
            }
        } catch (RarException e) {
            LOG.error("[WSF-CheckEngine] Fail to extract the file from rar stream.");
            // Any RarException raised during extraction, including one that follows the sink
            // exceeding its cap, is reported as a size failure rather than a read failure.
            throw new MultipartCheckException("Checking rar file size failed.", e);
        }
        return result;
    }

    /**
     * The caller's stream is closed only on request, but the temporary file is always deleted.
     */
    private void closeInputStream(InputStream fileContent, boolean closeInputStream, String filename) {
        if (closeInputStream) {
            try {
                fileContent.close();
            } catch (IOException e) {
                LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
            }
        }
        FileContentCheckUtil.deleteFile(filename);
    }

    @SuppressWarnings("PMD.MissingStaticMethodInNonInstantiatableClass")
    static class AvailableSpaceOutputStream extends OutputStream {
        private long count = 0L;

        private long maxLength = 0L;

        AvailableSpaceOutputStream(long length) {
            this.maxLength = length;
            this.count = 0;
        }

        @Override
        public void close() {
            // Resets the tally, so getSize must be called before closing.
            this.count = 0;
        }

        @Override
        public void flush() {
        }

        public long getSize() {
            return count;
        }

        @Override
        public void write(byte[] data) throws IOException {
            write(data, 0, data.length);
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            count += len;
            if (count > maxLength) {
                throw new IOException("Have more than max length.");
            }
        }

        @Override
        public void write(int b) throws IOException {
            count++;
            if (count > maxLength) {
                throw new IOException("Have more than max length.");
            }
        }
    }
}
