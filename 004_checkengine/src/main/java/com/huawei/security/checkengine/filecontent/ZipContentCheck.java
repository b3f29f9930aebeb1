/*
 * Checks a zip upload by first copying the stream to a temporary file, then scanning that file
 * with one or both zip readers, as chosen by system properties. Each scan checks every entry name,
 * counts non-directory entries against a maximum, and measures each entry's real uncompressed size
 * so that the running total stays within the limit and sizes in the headers can be compared with
 * the actual data. The ZipInputStream scan is off unless its property is "true", and the ZipFile
 * scan is on unless its property is "false"; when both are on they run in sequence. The temporary
 * file is deleted in finally whatever the outcome.
 */
package com.huawei.security.checkengine.filecontent;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.util.FileContentCheckUtil;
import com.huawei.security.checkengine.util.ZipCheckParameter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * zip文件checker
 *
 */
public class ZipContentCheck implements FileContentCheckInterface {
    private static final Logger LOG = LoggerFactory.getLogger(ZipContentCheck.class);

    /**
     * Resolved once at class load and used as the base path for every entry-name check in both
     * scanners.
     */
    private static final String START_PATH = FileContentCheckUtil.getStartPath();

    @Override
    public void checkFileContent(InputStream fileContent, BadRequestDefinition checkRule,
            boolean closeInputStream, Properties overrideProps)
            throws MultipartCheckException, NotCheckContentException {
        if (checkRule == null) {
            // report fail
            throw new NotCheckContentException("Check rules is null.");
        }

        ZipCheckParameter checkParameter = new ZipCheckParameter(overrideProps, checkRule);

        // The file is written before the try block, so a failure while saving is not turned into a
        // read error, and no cleanup runs for it.
        String path = FileContentCheckUtil.saveAsFile(fileContent);
        try {
            // 根据系统属性选择检测方式：ZipInputStream默认关闭，ZipFile默认开启
            if ("true".equalsIgnoreCase(System.getProperty("wsf.zip.check.tool.zipInputStream"))) {
                LOG.info("[WSF-CheckEngine] Check file by [ZipInputStream]");
                checkUseZipInputStream(checkParameter, path);
            }
            if (!"false".equalsIgnoreCase(System.getProperty("wsf.zip.check.tool.zipFile"))) {
                LOG.info("[WSF-CheckEngine] Check file by [ZipFile]");
                checkUseZipFile(checkParameter, path);
            }
        } catch (IOException ex) {
            if ("true".equalsIgnoreCase(System.getProperty("wsf.encrypted.zip.check.skipping"))) {
                LOG.warn("[WSF-CheckEngine] Skip checking the encrypted zip files.");
                return;
            }
            LOG.error("[WSF-CheckEngine] Failed to read the zip file for checking");
            throw new NotCheckContentException("Reading zip file content failed.", ex);
        } finally {
            if (closeInputStream) {
                try {
                    fileContent.close();
                } catch (IOException e) {
                    LOG.error("[WSF-CheckEngine] Failed to close the input stream.");
                }
            }
            // Runs after the stream is closed and on every path, including the early return for
            // skipped encrypted archives.
            FileContentCheckUtil.deleteFile(path);
        }
    }

    private void checkUseZipInputStream(ZipCheckParameter checkParameter, String path)
        throws MultipartCheckException, NotCheckContentException, IOException {
        // GBK is the default name encoding, and the wsf.upload.zipEncoding property replaces it
        // when set.
        String zipEncoding = "GBK";
        if (System.getProperty("wsf.upload.zipEncoding") != null) {
            zipEncoding = System.getProperty("wsf.upload.zipEncoding");
        }

        Charset charset = Charset.forName(zipEncoding);
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(path), charset)) {
            // 检查条目总数量和文件路径合法性
            int fileNum = 0;
            // 是否是zip文件
            boolean isZipped = false;
            // 解压后总大小
            long uncompressedSize = 0;
            // 每次循环检查一个zip文件条目
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                isZipped = true;
                boolean isDir = zipEntry.isDirectory();
                // A "?" in a name, which can come from a name that did not decode cleanly, becomes
                // "_" before the path check.
                String fileName = zipEntry.getName().replace("?", "_");
                // 检查文件名称/路径
                FileContentCheckUtil.checkFileName(fileName, isDir, START_PATH, true, checkParameter);
                if (!isDir) {
                    fileNum += 1;
                    // 检查文件数量
                    checkFileNum(fileNum, checkParameter.getMaxFileNum());
                    long uncompressedMaxSize = checkParameter.getMaxSize();
                    // 检查文件大小，防tampered，不直接读取EntrySize
                    long entrySize = zipEntry.getSize();
                    // Skips one byte past the declared size so extra data shows up as a mismatch.
                    // For example, a header saying 100 with 150 real bytes skips 101, which gives
                    // 101, not 100, and fails. When the size is unknown (-1), it skips up to max +
                    // 1 bytes so an oversized entry pushes the total past the limit.
                    long realEntrySize = zipInputStream.skip(entrySize == -1 ? (uncompressedMaxSize + 1) : (entrySize + 1));
                    uncompressedSize += realEntrySize;
                    checkUncompressedSize(uncompressedSize, uncompressedMaxSize, realEntrySize, entrySize);
                }
            }
            // A file with no local entries, such as one that is not a zip at all, is reported as
            // unreadable.
            if (!isZipped) {
                LOG.error("[WSF-CheckEngine] The input stream type is not zip.");
                throw new NotCheckContentException("Reading zip file content failed.");
            }
        } catch (FileNotFoundException ex) {
            LOG.error("[WSF-CheckEngine] The temp file is deleted.");
            throw new NotCheckContentException("Reading zip file content failed.");
        }
    }

    private void checkUseZipFile(ZipCheckParameter checkParameter, String path)
        throws MultipartCheckException, NotCheckContentException, IOException {
        // ZipFile reads entries through the archive's central directory, while the stream scan
        // above reads the local headers in order.
        try (ZipFile zipFile = new ZipFile(path)) {
            // 检查条目总数量和文件路径合法性
            int fileNum = 0;
            // 是否是zip文件
            boolean isZipped = false;
            // 解压后总大小
            long uncompressedSize = 0;
            // 每次循环检查一个zip文件条目
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                isZipped = true;
                ZipArchiveEntry zipArchiveEntry = entries.nextElement();
                boolean isDir = zipArchiveEntry.isDirectory();
                String fileName = zipArchiveEntry.getName().replace("?", "_");
                // 检查文件名称/路径
                FileContentCheckUtil.checkFileName(fileName, isDir, START_PATH, true, checkParameter);
                if (!isDir) {
                    fileNum += 1;
                    // 检查文件数量
                    checkFileNum(fileNum, checkParameter.getMaxFileNum());
                    long uncompressedMaxSize = checkParameter.getMaxSize();
                    // 检查文件大小，防tampered，不直接读取EntrySize
                    long realEntrySize = getZipEntrySize(zipFile, zipArchiveEntry, uncompressedMaxSize);
                    uncompressedSize += realEntrySize;
                    // The header size is passed as the mark, so a mismatch with the decompressed
                    // count fails the check even when the total is under the limit.
                    checkUncompressedSize(uncompressedSize, uncompressedMaxSize, realEntrySize, zipArchiveEntry.getSize());
                }
            }
            if (!isZipped) {
                LOG.error("[WSF-CheckEngine] The input stream type is not zip.");
                throw new NotCheckContentException("Reading zip file content failed.");
            }
        } catch (IOException e) {
            LOG.error("[WSF-CheckEngine] Failed to read the zip file for checking");
            throw new NotCheckContentException("Reading zip file content failed.", e);
        }
    }

    /**
     * Each single entry is capped at the same limit used for the archive total, and reading stops
     * as soon as that cap is passed, without decompressing the rest.
     */
    private static long getZipEntrySize(ZipFile zipFile, ZipArchiveEntry entry, long uncompressedMaxSize)
        throws MultipartCheckException {
        long size = 0;
        try (BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry))) {
            byte[] buf = new byte[512];
            int length;
            while ((length = bis.read(buf)) != -1) {
                size += length;
                if (size > uncompressedMaxSize) {
                    LOG.error(
                        "[WSF-CheckEngine] Single File being unzipped is too big, the max size is: " + uncompressedMaxSize);
                    throw new MultipartCheckException("Checking zip file size failed.");
                }
            }
        } catch (IOException e) {
            LOG.error("Read zip entry error IOException.");
            throw new MultipartCheckException("Checking zip file size failed.");
        }
        return size;
    }

    /**
     * 检查zip文件解压后总大小
     *
     * @param size
     * @param maxSize
     * @param realSize
     * @param markSize
     * @throws MultipartCheckException
     */
    private void checkUncompressedSize(long size, long maxSize, long realSize, long markSize)
        throws MultipartCheckException {
        // The total is checked first, so an oversized archive is reported as too big rather than
        // as tampered.
        if (size > maxSize) {
            LOG.error("[WSF-CheckEngine] File being unzipped is too big, the max size is: " + maxSize);
            throw new MultipartCheckException("Checking zip file size failed.");
        }
        // Because && binds tighter than ||, this fails when the header size is known and differs
        // from the measured size, or when the header size is negative but not -1. A header of -1
        // alone never fails here.
        if (markSize != -1 && realSize != markSize || markSize < -1) {
            LOG.error("[WSF-CheckEngine] File size is tampered.");
            throw new MultipartCheckException("Checking zip file size failed.");
        }
    }

    /**
     * 检查文件数量是否有误
     *
     * @param fileNum
     * @param maxFileNum
     * @throws MultipartCheckException
     */
    private void checkFileNum(int fileNum, int maxFileNum) throws MultipartCheckException {
        // The limit is inclusive: with a maximum of 5, the sixth non-directory entry fails.
        if (fileNum > maxFileNum) {
            LOG.error("[WSF-CheckEngine] Too many files to unzip, the max file number is {}", maxFileNum);
            throw new MultipartCheckException("Checking zip file numbers failed.");
        }
    }

}
