/*
 * Checks an uploaded RAR archive by copying the stream to a temporary file, opening it with junrar
 * and walking every entry header. Each entry name goes through FileContentCheckUtil. Each
 * non-directory entry counts toward the file limit and is extracted into a counting sink that
 * keeps no data, so the summed uncompressed size can be compared with the maximum. Empty,
 * encrypted or unreadable archives raise NotCheckContentException and limit breaches raise
 * MultipartCheckException, while RAR5 input can be let through by an override flag. The temporary
 * file is deleted in finally, and the caller's stream is closed only on request.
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
 * Checks the content of a rar file.
 *
 */
public class RarContentCheck implements FileContentCheckInterface {

    private static final Logger LOG = LoggerFactory.getLogger(RarContentCheck.class);

    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    /**
     * Override key. When its value parses as true, an unsupported RAR5 archive passes with a
     * warning instead of failing.
     */
    private static final String MISSED_RAR_V5 = "missedRarV5";

    /**
     * @param fileContent fileContent
     * @param checkRule checkRule
     * @param closeInputStream closeInputStream
     * @param overrideProps parameters of checking the file content
     * @throws MultipartCheckException MultipartCheckException
     * @throws NotCheckContentException NotCheckContentException
     */
    @Override
    public void checkFileContent(final InputStream fileContent, final BadRequestDefinition checkRule,
            final boolean closeInputStream, final Properties overrideProps)
            throws MultipartCheckException, NotCheckContentException {
        if (checkRule == null) {
            throw new MultipartCheckException("Failed to parse check rules.");
        }
        // save rar content to a temporary file, which is deleted when checking ends
        String filename = FileContentCheckUtil.saveAsFile(fileContent);

        try (InputStream rarAsStream = Files.newInputStream(Paths.get(filename));
                Archive archive = new Archive(rarAsStream)) {
            // Must run before the loop. It rejects an empty archive or an encrypted first entry
            // and returns the first header, which starts the walk.
            FileHeader fileHeader = checkFileHeader(archive);
            ZipCheckParameter checkParameter = new ZipCheckParameter(overrideProps, checkRule);
            int fileNum = 0;
            long totalSize = 0;
            // nextFileHeader returns null after the last entry, which ends the loop. Directories
            // get a name check but no count or size check.
            while (fileHeader != null) {
                boolean isDir = fileHeader.isDirectory();
                checkFileName(fileHeader, checkParameter, isDir);
                if (!isDir) {
                    fileNum += 1;
                    // check file's number
                    if (fileNum > checkParameter.getMaxFileNum()) {
                        LOG.error("[WSF-CheckEngine] Too many files to unrar, the max file number is "
                                + checkParameter.getMaxFileNum());
                        throw new MultipartCheckException("Checking rar file numbers failed.");
                    }
                    // totalSize carries across entries, so the limit applies to the whole archive,
                    // not to each file.
                    totalSize = checkFileTotalSize(checkParameter.getMaxSize(), totalSize, archive, fileHeader);
                }
                fileHeader = archive.nextFileHeader();
            }
        } catch (UnsupportedRarV5Exception ex) {
            if (!Boolean.parseBoolean(overrideProps.getProperty(MISSED_RAR_V5))) {
                throw new NotCheckContentException("rar file version is Not supported.", ex);
            }
            LOG.warn("[WSF-CheckEngine] rar file version is Not supported.");
        } catch (RarException | IOException ex) {
            LOG.error("[WSF-CheckEngine] Failed to read the rar file for checking.");
            throw new NotCheckContentException("Reading rar file failed.", ex);
        } finally {
            closeInputStream(fileContent, closeInputStream, filename);
        }
    }

    /**
     * Returns the first file header; fails if the archive is empty or the
     * first entry is encrypted.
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

    private void checkFileName(final FileHeader fileHeader, final ZipCheckParameter checkParameter, boolean isDir)
            throws IOException, MultipartCheckException {
        String entryPath;
        // Unicode headers carry the name in the wide field, and others use the plain name string.
        // Both are trimmed before the check.
        if (fileHeader.isUnicode()) {
            entryPath = fileHeader.getFileNameW().trim();
        } else {
            entryPath = fileHeader.getFileNameString().trim();
        }
        FileContentCheckUtil.checkFileName(entryPath, isDir, START_PATH, true, checkParameter);
    }

    /**
     * Extracts one entry into an AvailableSpaceOutputStream sized to the space left and returns
     * the new running total. With maxSize 100 and totalSize 60, 40 bytes remain: a 30-byte entry
     * returns 90, while a 50-byte entry makes the sink throw when its count passes 40.
     */
    private long checkFileTotalSize(final long maxSize, long totalSize, Archive archive, final FileHeader fileHeader)
            throws MultipartCheckException {
        long result = totalSize;
        long availableSpace = maxSize - totalSize;
        // A total already at the limit fails before extraction, because any further byte would go
        // past it.
        if (availableSpace <= 0) {
            LOG.error("[WSF-CheckEngine] File being unrared is too big, the max size is: " + maxSize);
            throw new MultipartCheckException("Checking rar file size failed.");
        }
        // try with resource closes the counting output stream
        try (AvailableSpaceOutputStream asOutputStream = new AvailableSpaceOutputStream(availableSpace)) {
            archive.extractFile(fileHeader, asOutputStream);
            // Read inside the try block because close resets the count to zero, so reading it
            // after the resource closes would add nothing.
            result += asOutputStream.getSize();
            if (result > maxSize) {
                LOG.error("[WSF-CheckEngine] File being unrared is too big, the max size is: " + maxSize);
                throw new MultipartCheckException("Checking rar file size failed.");
            }
        } catch (RarException e) {
            // Extraction errors reported as RarException are turned into a size-check failure, not
            // a read failure.
            LOG.error("[WSF-CheckEngine] Fail to extract the file from rar stream.");
            throw new MultipartCheckException("Checking rar file size failed.", e);
        }
        return result;
    }

    private void closeInputStream(final InputStream fileContent, final boolean closeInputStream, final String filename) {
        if (closeInputStream) {
            try {
                fileContent.close();
            } catch (IOException e) {
                LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
            }
        }
        // Runs whatever the flag, so the temporary copy is removed on success and on every
        // exception path.
        FileContentCheckUtil.deleteFile(filename);
    }

    /**
     * exception will be thrown if get over-length data
     */
    static class AvailableSpaceOutputStream extends OutputStream {
        /**
         * Counts bytes written and throws them away. Once count passes maxLength, every write
         * method throws IOException.
         */
        private long count = 0;
        private long maxLength = 0;

        AvailableSpaceOutputStream(long availableSpaceLength) {
            this.maxLength = availableSpaceLength;
            this.count = 0;
        }

        /*
         * resets the written count
         */
        @Override
        public void close() {
            // Because of this reset, getSize returns 0 once the try-with-resources block has
            // closed the stream.
            this.count = 0;
        }

        @Override
        public void flush() {
        }

        /**
         * 
         * get the count of write
         * 
         * @return count
         */
        public long getSize() {
            return count;
        }

        @Override
        public void write(byte[] data) throws IOException {
            // Delegates so that both array forms share one counting path.
            write(data, 0, data.length);
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            // The count is raised before the test, so a write that would cross the limit fails as
            // a whole. With maxLength 40 and count 35, writing 10 bytes makes 45 and throws.
            count += len;
            if (count > maxLength) {
                throw new IOException("Have more than max length.");
            }
        }

        @Override
        public void write(final int byt) throws IOException {
            count++;
            if (count > maxLength) {
                throw new IOException("Have more than max length.");
            }
        }
    }
}
