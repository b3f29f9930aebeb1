/*
 * Opens zip archives and reads or extracts their entries, checking file counts, byte totals and
 * entry paths along the way. createZipFile builds the commons-compress ZipFile that the lookup,
 * read and extract methods use. getZipEntry and getInput find a single entry, and the two
 * readContent overloads copy one entry into a stream or a byte array. unZip, unZipForExpectFile,
 * unZipForExpectDir and unZipByType each open the archive, walk its entries and stream bytes to
 * disk through private copy helpers. Those helpers count bytes against a 2 GiB cap that is shared
 * by all files of one call. createZipFileByCharset instead returns a JDK ZipFile, retrying with
 * ISO-8859-1 when UTF-8 fails.
 */
package com.huawei.support.icscbb.util.zipfile;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.constant.CommonConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.lang.Nullable;
import org.springframework.util.CollectionUtils;

/**
 * ZipFileUtils
 *
 */
public class ZipFileUtils {
    /**
     * Shared logger; every message in this class goes through CodeCCUtils.INSTANCE with this
     * logger instead of calling it directly.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ZipFileUtils.class);

    /**
     * BUFFER_SIZE
     */
    private static final Integer BUFFER_SIZE = 1024;

    private static final String CLOSE_BY_INTERRAPTION = "ClosedByInterruptException";

    /**
     * zip 文件名称注入 FILE_NAME_CROSS_DIEECTOR_LINUX
     */
    private static final String FILE_NAME_CROSS_DIEECTOR_LINUX = "../";

    /**
     * zip 文件名称注入 FILE_NAME_CROSS_DIEECTOR_WIN
     */
    private static final String FILE_NAME_CROSS_DIEECTOR_WIN = "..\\";

    /**
     * EOF
     */
    private static final int EOF = -1;

    /**
     * BYTE_LENGTH
     */
    private static final int BYTE_LENGTH = 4096;

    /**
     * Zip entry names use '/' whatever the platform, so entry-name parsing splits on this rather
     * than on File.separator.
     */
    private static final String SEPARATOR = "/";

    /**
     * charset
     */
    private static final String GBK = "GBK";

    /**
     * MAX_FILE_NUM
     */
    private static final int MAX_FILE_NUM = 500000;

    /**
     * 压缩文件限制为2G
     */
    private static final long MAX_SINGLE_SIZE = 2048 * 1024 * 1024L;

    /**
     * Private sentinel returned by checkZipFileEntry to mean "skip this entry". unzipFile compares
     * the result with FILE_UNZIP_FILE_OVER_2G first and then with this value, so the two must
     * differ.
     */
    private static final int SKIP_THIS_FILE = -122312;
    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    private ZipFileUtils() {
    }

    /**
     * maxtotalsize of zip,currently set to 5G and you can change it based on your
     * need.
     */
    private static final long MAX_TOTAL_SIZE = 5120 * 1024 * 1024L;

    /**
     * createZipFile
     *
     * @param file file
     * @return ZipFile
     */
    public static ZipFile createZipFile(File file) {
        // A null or missing file gives null without any log. beginToUnzip, unZipForExpectFile,
        // unZipForExpectDir and unzipFile all check for that null.
        if (file == null || !file.exists()) {
            return null;
        }
        ZipFile zipFile = null;
        // Entry names are decoded as GBK, so later getEntry lookups compare against GBK-decoded
        // names.
        try {
            // 指定编码
            zipFile = ZipFile.builder().setCharset(GBK).setFile(file).get();
        } catch (IOException e) {
            // An unreadable or malformed archive is logged and null is returned, so callers see a
            // corrupt file the same way as a missing one.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create zipFile error.", e);
        }
        // The caller owns the returned ZipFile and must close it; the unzip methods here do so
        // with try-with-resources or closeQuietly.
        return zipFile;
    }


    /**
     * Looks up an entry by exact name after turning every backslash into '/', so "dir\\a.txt" is
     * searched as "dir/a.txt". A null or empty path is passed to getEntry unchanged. It returns
     * null, with an info log, when the entry is absent or reports a compressed size of 0, so such
     * entries count as missing.
     */
    public static ZipArchiveEntry getZipEntry(ZipFile zipFile, String filePath) {
        if (zipFile == null) {
            return null;
        }

        String termFilePath = filePath;
        if (StringUtils.isNotEmpty(termFilePath)) {
            //replace "\\" to "/"
            termFilePath = termFilePath.replaceAll("\\\\", "\\/");
        }

        ZipArchiveEntry zipArchiveEntry = zipFile.getEntry(termFilePath);
        if (zipArchiveEntry == null || zipArchiveEntry.getCompressedSize() == 0) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Read zip file not exist.");
            return null;
        }
        return zipArchiveEntry;
    }

    /**
     * getInput
     *
     * @param zipFile  zipFile
     * @param filePath filePath
     * @return InputStream
     */
    public static InputStream getInput(ZipFile zipFile, String filePath) {
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get Input error,zipFile null.");
            return null;
        }
        if (StringUtils.isBlank(filePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "FilePath is empty.");
            return null;
        }

        // Tries the path as given and then its English lower-case form, so "Docs/Readme.TXT" can
        // still match a stored "docs/readme.txt". A stored name containing upper-case letters is
        // only found by the first, exact try.
        ZipArchiveEntry entry = getZipEntry(zipFile, filePath);
        if (entry == null) {
            entry = getZipEntry(zipFile, filePath.toLowerCase(Locale.ENGLISH));
            if (entry == null) {
                return null;
            }
        }

        try {
            // The caller owns the returned stream and must close it; it reads from the zipFile,
            // which has to stay open meanwhile.
            return zipFile.getInputStream(entry);
        } catch (IOException e) {
            // The exception is logged without its cause and null is returned, the same result as a
            // missing entry.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ZipFileUtils getInput IO error.");
        }

        return null;
    }

    /**
     * read zip file content.
     *
     * @param zipFile  zipFile
     * @param filePath filePath
     * @param ops      ops
     */
    public static void readContent(ZipFile zipFile, String filePath, OutputStream ops) {
        // Copies the entry into ops in 1024-byte chunks while counting bytes. ops is neither
        // flushed nor closed here; that stays with the caller.
        if (zipFile == null || StringUtils.isBlank(filePath)) {
            return;
        }

        ZipArchiveEntry zipEntry = getZipEntry(zipFile, filePath);
        if (zipEntry == null || zipEntry.getCompressedSize() == 0) {
            return;
        }

        try (InputStream fis = zipFile.getInputStream(zipEntry)) {
            if (fis == null) {
                return;
            }
            long totalByte = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                totalByte += len;
                // The count is checked before each chunk is written. Once it passes 2 GiB (2048 *
                // 1024 * 1024 = 2147483648 bytes), the method logs and returns normally, and the
                // earlier chunks are already in ops.
                if (totalByte > MAX_SINGLE_SIZE) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "Zip file is too big, exceed {0} bytes limit",
                            MAX_SINGLE_SIZE);
                    return;
                }
                ops.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first; only
            // the log text differs.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "File not found Exception.");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, " Error read file, IOException.", e);
        }
    }

    /**
     * read zip file content.
     *
     * @param zipFile  zipFile
     * @param filePath filePath
     */
    @Nullable
    public static byte[] readContent(ZipFile zipFile, String filePath) {
        // Bad arguments, a missing entry, a null stream and read errors each yield a new empty
        // array, so an empty result looks the same as a failure.
        if (zipFile == null || StringUtils.isBlank(filePath)) {
            return new byte[0];
        }

        ZipArchiveEntry zipEntry = getZipEntry(zipFile, filePath);
        if (zipEntry == null || zipEntry.getCompressedSize() == 0) {
            return new byte[0];
        }

        try (InputStream fis = zipFile.getInputStream(zipEntry)) {
            if (fis != null) {
                // IOUtils.toByteArray reads the whole entry into memory; this overload applies no
                // byte cap.
                return IOUtils.toByteArray(fis);
            }
        } catch (FileNotFoundException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "File not found Exception.");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Error read file, IOException.");
        }
        return new byte[0];
    }


    /**
     * 检查entry 的文件名称是否合法
     *
     * @param fileName       fileName
     * @param unzipFileTypes unzip file types
     * @return 合法返回true
     */
    public static boolean isCheckFileName(String fileName, List<String> unzipFileTypes) {

        // A blank name is rejected before any pattern test.
        if (StringUtils.isBlank(fileName)) {
            return false;
        }

        // .. 文件名称漏洞注入
        if (Strings.CS.contains(fileName, FILE_NAME_CROSS_DIEECTOR_LINUX) || Strings.CS.contains(fileName,
                FILE_NAME_CROSS_DIEECTOR_WIN) || "..".equals(fileName)
                || Strings.CS.endsWithAny(fileName, "/..", "\\..")) {
            // Rejects a name that contains "../" or "..\\", equals "..", or ends in "/.." or
            // "\\..". For example, "a/../b.txt" and "x/.." fail, while "a..b.txt" passes.
            return false;
        }

        // not set unzip file type
        if (CollectionUtils.isEmpty(unzipFileTypes)) {
            // With no type list, every name that passed the ".." tests is accepted, including
            // names without an extension.
            return true;
        }

        // A type list is given, so a name without any dot cannot match and is rejected.
        if (!Strings.CS.contains(fileName, ".")) {
            return false;
        }

        // The suffix keeps its dot and starts at the last dot, so "pkg/a.tar.GZ" yields ".GZ",
        // which is lower-cased to ".gz". List entries therefore have to be lower case with a
        // leading dot. A dot in a directory counts too: "v1.2/readme" yields ".2/readme".
        String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
        return StringUtils.isNotBlank(fileSuffix) && unzipFileTypes.contains(fileSuffix.toLowerCase(Locale.ENGLISH));
    }

    /**
     * 解压zipfile到指定目录下
     *
     * @param zipFilePath path of the zip file
     * @param destDirPath dest path
     * @return 成功为true
     */
    public static boolean unZip(String zipFilePath, String destDirPath) {
        // When createZipFile returns null, try-with-resources skips the close and beginToUnzip
        // reports false. An IOException from beginToUnzip or from closing the archive is logged
        // and becomes false.
        boolean isUnZipSuccess = true;
        try (ZipFile zipFile = createZipFile(FileUtils.getFile(zipFilePath))) {
            isUnZipSuccess = beginToUnzip(zipFile, destDirPath);
        } catch (IOException e) {
            isUnZipSuccess = false;
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unzip process exception.", e);
        }
        return isUnZipSuccess;
    }

    /**
     * beginToUnzip
     *
     * @param zipFile     zipFile
     * @param destDirPath destDirPath
     * @return boolean
     */
    @SuppressWarnings("squid:S3776")
    private static boolean beginToUnzip(ZipFile zipFile, String destDirPath) throws IOException {
        // Walks the entries in archive order, opening each entry's stream first and skipping
        // entries whose stream is null.
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ZipFile is null");
            return false;
        }
        int fileNum = 0;
        long total = 0;
        Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
        while (entries.hasMoreElements()) {
            ZipArchiveEntry entry = entries.nextElement();
            try (InputStream zis = zipFile.getInputStream(entry)) {
                if (zis == null) {
                    continue;
                }
                // A directory entry only makes sure destDirPath itself exists. Subdirectories
                // appear when doUnzip opens a file under them, because FileUtils.openOutputStream
                // creates missing parent directories.
                if (entry.isDirectory()) {
                    checkDestDir(destDirPath);
                } else {
                    // Only file entries count toward the 500000 limit. The check fires on the
                    // 500001st file, after the earlier files are already on disk.
                    fileNum += 1;
                    //文件数量大于50w
                    if (fileNum > MAX_FILE_NUM) {
                        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Too many files to unzip.");
                        return false;
                    }

                    // The name is resolved to a canonical path under destDirPath before any bytes
                    // are written, so a name such as "../x" is refused before a file is created.
                    String validPath = sanitzeFileName(entry.getName(), destDirPath);
                    try {
                        // total carries across files, so the 2 GiB cap in doUnzip covers the sum
                        // of all extracted files, not each one. For example, two 1.5 GiB files
                        // fail during the second.
                        total = doUnzip(zis, validPath, total);
                    } catch (IOException e) {
                        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unzip error.", e);
                        return false;
                    }
                    // Copying the entry time is best effort: a failure is only logged at info
                    // level.
                    if (!FileUtils.getFile(validPath).setLastModified(entry.getTime())) {
                        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Files keep self lastModified time fail when unzip.");
                    }
                    // An entry made on Unix keeps its mode, so launchers keep their run bit.
                    if ((entry.getUnixMode() & 0777) != 0
                        && FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
                        // For example, mode 0755 gives owner read/write/execute plus read/execute
                        // for group and others. This replaces the permissions the file got when it
                        // was created.
                        Files.setPosixFilePermissions(Paths.get(validPath), toPermissions(entry.getUnixMode()));
                    }
                }
            }
        }

        return true;
    }


    /**
     * Shifting 0400 right by the enum ordinal walks the nine bits in order. Ordinal 0 tests 0400
     * (owner read), ordinal 2 tests 0100 (owner execute) and ordinal 8 tests 01 (others execute).
     * Bits above 0777, such as file-type bits, are never tested.
     */
    private static Set<PosixFilePermission> toPermissions(int unixMode) {
        // PosixFilePermission lists owner, group and others' read, write and execute from 0400 down.
        Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
        for (PosixFilePermission permission : PosixFilePermission.values()) {
            if ((unixMode & (0400 >> permission.ordinal())) != 0) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    /**
     * doUnzip
     *
     * @param inputStream input
     * @param filePath    filepath
     * @param size        size
     * @return long
     * @throws IOException
     */
    private static long doUnzip(InputStream inputStream, String filePath, long size) throws IOException {
        // Takes the running total of earlier files and returns it plus this file's length. The
        // target file is created or truncated. Passing the 2 GiB cap throws, and that exception is
        // what makes beginToUnzip stop and report false.
        long tempTotalSize = size;
        try (FileOutputStream fos = FileUtils.openOutputStream(FileUtils.getFile(filePath))) {
            byte[] bytes = new byte[BYTE_LENGTH];
            for (int len = inputStream.read(bytes, 0, BYTE_LENGTH); len != -1; len = inputStream.read(bytes, 0,
                    BYTE_LENGTH)) {
                tempTotalSize += len;

                if (tempTotalSize > MAX_SINGLE_SIZE) {
                    throw new IOException("The total size of decompressed files exceeds the upper limit.");
                }
                fos.write(bytes, 0, len);
            }
            fos.flush();
        }
        return tempTotalSize;
    }

    /**
     * unZipForExpectFile
     *
     * @param zipFilePath         zipFilePath
     * @param destDirPath         destDirPath
     * @param relativeZipFilePath relativeZipFilePath
     * @return boolean
     */
    @SuppressWarnings("squid:S3776")
    public static boolean unZipForExpectFile(String zipFilePath, String destDirPath, String relativeZipFilePath) {
        boolean isUnZipSuccess = true;
        //获得当前指定文件的总的大小
        AtomicLong total = new AtomicLong(0);
        //目标文件名取相对路径中最后一个/之后的部分
        int lastIndex = relativeZipFilePath.lastIndexOf(SEPARATOR);
        // The output name is the text after the last '/', so "/conf/app.xml" is written to
        // destDirPath/app.xml. Without any '/', lastIndex is -1 and the whole path is used.
        String unZipFileName = relativeZipFilePath.substring(lastIndex + 1);
        String unZipFilePath = destDirPath + File.separator + unZipFileName;

        //确保写入文件目录存在
        checkDestDir(destDirPath);

        // After the search loop, entry holds the match, or the last entry when nothing matched;
        // the name test below rejects the no-match case. replaceFirst removes one '/', so callers
        // pass the path with a leading slash: "/conf/app.xml" is compared as "conf/app.xml".
        ZipArchiveEntry entry = null;
        try (ZipFile zipFile = createZipFile(FileUtils.getFile(zipFilePath))) {
            if (zipFile == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "ZipFile is null");
                return false;
            }
            //找到待拷贝的文件
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                if (Strings.CS.equals(entry.getName(), relativeZipFilePath.replaceFirst(SEPARATOR, ""))) {
                    break;
                }
            }
            // entry stays null only when the archive has no entries at all.
            if (entry == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Entry is null");
                return false;
            }
            if (!Strings.CS.equals(entry.getName(), relativeZipFilePath.replaceFirst(SEPARATOR, ""))) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Entry not right");
                return false;
            }
            //开始写入文件
            if (writeUnzipFile(zipFile, entry, unZipFilePath, total)) {
                return false;
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unzip error.");
            isUnZipSuccess = false;
        }
        return isUnZipSuccess;
    }

    /**
     * 解压写入文件
     *
     * @param zipFile        zipFile
     * @param entry          entry
     * @param unZipFilePath  unZipFilePath
     * @param total          total
     * @return Boolean
     * @throws IOException
     */
    private static boolean writeUnzipFile(ZipFile zipFile, ZipArchiveEntry entry, String unZipFilePath, AtomicLong total)
            throws IOException {
        // Streams the single entry to unZipFilePath, adding each chunk to total before writing it.
        // Once total passes 2 GiB, it returns true without writing that chunk. After a complete
        // copy it returns false. IOExceptions go up to unZipForExpectFile.
        try (BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
             BufferedOutputStream bos =
                     new BufferedOutputStream(FileUtils.openOutputStream(FileUtils.getFile(unZipFilePath)))) {
            byte[] bytes = new byte[BYTE_LENGTH];
            for (int len = inputStream.read(bytes, 0, BYTE_LENGTH); len != -1; len = inputStream.read(bytes, 0,
                    BYTE_LENGTH)) {
                // 每次写入一个文件，都判断文件大小有没有超过2G
                long totalNow = total.addAndGet(len);
                if (totalNow > MAX_SINGLE_SIZE) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unzip file is too big.");
                    return true;
                }
                bos.write(bytes, 0, len);
            }
            bos.flush();
        }
        return false;
    }

    /**
     * 提取zip包内部的相对路径下的文件和文件夹到目标目录下,目标目录需要自己指定
     *
     * @param zipFilePath zip包路径
     * @param destDirPath 目标目录
     * @param relativePath zip包内部的路径
     * @return boolean
     */
    @SuppressWarnings("squid:S3776")
    public static boolean unZipForExpectDir(String zipFilePath, String destDirPath, String relativePath) {
        //确保写入文件目录存在
        checkDestDir(destDirPath);

        // Extracts entries whose normalized name lies under relativePath into destDirPath,
        // dropping the relativePath prefix. An entry that would resolve outside destDirPath is
        // skipped with a log and is not treated as a failure.
        try (ZipFile zipFile = createZipFile(FileUtils.getFile(zipFilePath))) {
            if (zipFile == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "ZipFile is null");
                return false;
            }

            // fileSizeCounter sums the bytes of files already written, so the 2 GiB cap in
            // unZipWriteFile covers all files together.
            long fileSizeCounter = 0;
            //找到待拷贝路径的文件
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry zipEntry = entries.nextElement();
                String entryName = preProcessEntryName(zipEntry.getName());

                //只处理相对路径下的文件
                if (!isUnderRelativePath(entryName, relativePath)) {
                    continue;
                }

                //获得需要写入的文件路径或者文件夹路径
                String targetUnzipPath = getTargetUnzipPath(destDirPath, relativePath, entryName);
                if (!isInsideDir(targetUnzipPath, destDirPath)) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "File is outside extraction target directory.");
                    continue;
                }

                //文件夹创建，文件写入
                if (zipEntry.isDirectory()) {
                    // forceMkdir creates the directory and any missing parents, and throws if a
                    // file already sits at that path.
                    FileUtils.forceMkdir(FileUtils.getFile(targetUnzipPath));
                } else {
                    // unZipWriteFile closes the entry stream through its BufferedInputStream
                    // wrapper. Its EOF (-1) result means either the size cap or an I/O error, and
                    // it aborts the whole extraction with earlier files left in place.
                    long unZipFileSize = unZipWriteFile(zipFile.getInputStream(zipEntry), targetUnzipPath, fileSizeCounter);
                    if (unZipFileSize == EOF) {
                        return false;
                    }
                    //统计写入的总的文件的大小
                    fileSizeCounter += unZipFileSize;
                }

            }
            return true;
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unzip relative directory to destination directory error.", e);
            return false;
        }
    }

    /**
     * 预处理zip文件中的文件或文件名称
     *
     * @param entryName zip 文件中的文件名称
     * @return entryName
     */
    private static String preProcessEntryName(String entryName) {
        // Strips at most one leading and one trailing separator ('/' or the platform separator),
        // so "/web/css/" becomes "web/css" and a lone "/" becomes empty.
        String tempEntryName = entryName;
        //处理文件或文件名称前有""/"或者"\"符号异常情况
        if (Strings.CS.startsWithAny(tempEntryName, SEPARATOR, File.separator)) {
            tempEntryName = StringUtils.substring(tempEntryName, 1, tempEntryName.length());
        }
        if (Strings.CS.endsWithAny(tempEntryName, SEPARATOR, File.separator)) {
            tempEntryName = StringUtils.substring(tempEntryName, 0, tempEntryName.length() - 1);
        }
        return tempEntryName;
    }

    /**
     * Accepts a name only on a path-segment boundary. With relativePath "web", both "web" and
     * "web/a.js" match, but "webapp/a.js" does not. An empty relativePath matches every name, and
     * a relativePath ending in a separator relies on the prefix test alone.
     */
    private static boolean isUnderRelativePath(String entryName, String relativePath) {
        if (!Strings.CS.startsWith(entryName, relativePath)) {
            return false;
        }
        if (entryName.length() == relativePath.length() || StringUtils.isEmpty(relativePath)
                || Strings.CS.endsWithAny(relativePath, SEPARATOR, File.separator)) {
            return true;
        }
        char next = entryName.charAt(relativePath.length());
        return next == '/' || next == File.separatorChar;
    }

    /**
     * 获得需要拷贝的目标文件（文件夹）路径
     *
     * @param destDirPath  目标路径
     * @param relativePath 相对路径
     * @param entryName    zip名称
     * @return targetUnzipPath
     */
    private static boolean isInsideDir(String path, String dirPath) throws IOException {
        // Compares canonical paths, so ".." segments and symbolic links are resolved before the
        // check. Appending the separator stops "/data/out2" from matching the directory
        // "/data/out". The directory itself also counts as inside.
        String canonicalDir = FileUtils.getFile(dirPath).getCanonicalPath();
        String canonicalPath = FileUtils.getFile(path).getCanonicalPath();
        return canonicalPath.equals(canonicalDir) || canonicalPath.startsWith(canonicalDir + File.separator);
    }

    private static String getTargetUnzipPath(String destDirPath, String relativePath, String entryName) {
        // Cuts the entry name after the first occurrence of relativePath. Callers pass only names
        // that start with it, so that occurrence is at index 0. With an empty relativePath, the
        // whole name is kept.
        int lastIndex = Strings.CS.indexOf(entryName, relativePath);
        String srcZipRelativePath = StringUtils.substring(entryName, lastIndex + relativePath.length());
        return destDirPath + File.separator + srcZipRelativePath ;
    }

    /**
     * 解压写入文件
     *
     * @param inputStream      输入
     * @param targetUnzipPath  目标路径
     * @param fileSizeCounter  文件大小累加值
     */
    private static long unZipWriteFile(InputStream inputStream, String targetUnzipPath, long fileSizeCounter) {
        // counter holds only this file's bytes and is returned as its size; the cap test adds the
        // earlier total that was passed in. For example, with 2 GiB minus 100 bytes already
        // written, this file fails once its own count passes 100.
        long counter = 0L;
        try (BufferedInputStream buffInputStream = new BufferedInputStream(inputStream);
             BufferedOutputStream buffOutputStream =
                     new BufferedOutputStream(FileUtils.openOutputStream(FileUtils.getFile(targetUnzipPath)))) {
            byte[] bytes = new byte[BYTE_LENGTH];
            for (int len = buffInputStream.read(bytes, 0, BYTE_LENGTH); len != -1;
                 len = buffInputStream.read(bytes, 0, BYTE_LENGTH)) {
                // 每次写入一个文件，都判断文件总大小有没有超过2G
                counter += len;
                if ((counter + fileSizeCounter) > MAX_SINGLE_SIZE) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "File being unzipped is too big.");
                    // Returns -1, the same value as EOF, so the caller's single EOF check also
                    // covers the size cap.
                    return -1;
                }
                buffOutputStream.write(bytes, 0, len);
            }
            buffOutputStream.flush();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unzip relative directory to destination directory error.", e);
            return EOF;
        }
        // On an IOException the error is logged and -1 is returned, as for the size limit.
        return counter;
    }

    /**
     * @param destDirPath destDirPath
     */
    private static void checkDestDir(String destDirPath) {
        // Creates destDirPath with any missing parents. A failed mkdirs is only logged, and
        // callers carry on regardless.
        File dir = FileUtils.getFile(destDirPath);
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Make destination dir fail");
        }
    }

    /**
     * 检查文件名称是否合法
     *
     * @param entryName  entryName
     * @param intendedDir intendedDir
     * @return String
     * @throws IOException
     */
    private static String sanitzeFileName(String entryName, String intendedDir) throws IOException {
        // Resolves the entry under intendedDir and canonicalizes both paths. The result must start
        // with the directory plus a separator, so intendedDir "/out" with entry "a/../../etc/x"
        // resolves to "/etc/x" and is refused. An entry that resolves to the directory itself is
        // refused too. The canonical path returned here is the one doUnzip writes to.
        File file = FileUtils.getFile(intendedDir, entryName);
        String canonicalPath = file.getCanonicalPath();
        File targetFile = FileUtils.getFile(intendedDir);
        String validPath = targetFile.getCanonicalPath();
        if (canonicalPath.startsWith(validPath + File.separator)) {
            return canonicalPath;
        } else {
            // This is an IOException, so unZip catches it and returns false.
            throw new IOException("File is outside extraction target directory.");
        }
    }

    /**
     * cerate directory if not exsit
     *
     * @param dir dir
     * @return boolean
     */
    private static boolean createDirIfNotExist(File dir) {
        // Returns false when a non-directory file already sits at the path, since mkdirs then
        // fails.
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs();
    }

    /**
     * 根据白名单解压zip文件
     * unzip zip file by white list
     *
     * @param zipFilePath     压缩包文件路径
     * @param unzipFilePath   要解压到哪里
     * @param isIncludeZipFileName     是否以压缩包文件名作为父目录进行解压
     * @return 执行结果码
     */
    @SuppressWarnings("squid:S3776")
    public static int unZipByType(String zipFilePath, String unzipFilePath, boolean isIncludeZipFileName,
                                  List<String> unzipFileTypes) {
        // Both paths must be non-empty. A null or empty one returns FILE_UNZIP_FILEPATH_NULL
        // before anything on disk is touched.
        if (StringUtils.isAnyEmpty(zipFilePath, unzipFilePath)) {
            return CommonConstants.FILE_UNZIP_FILEPATH_NULL;
        }
        File zipFile = FileUtils.getFile(zipFilePath);
        // With isIncludeZipFileName set, the archive's base name becomes a subdirectory:
        // "/in/pkg.zip" extracted into "/out" gives "/out/pkg".
        String termUnzipFilePath = getFullUnzipPath(unzipFilePath, isIncludeZipFileName, zipFile);
        // 创建解压目录
        File unzipFileDir = FileUtils.getFile(termUnzipFilePath);
        // Anything already at the target path is deleted first, so each call starts from an empty
        // directory and earlier content there is lost.
        FileUtils.deleteQuietly(unzipFileDir);
        if (!createDirIfNotExist(unzipFileDir)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Unzip unzipFileDir mkdirs fail.");
            return CommonConstants.FILE_UNZIP_MKDIR_ERROR;
        }
        //开始解压文件
        return unzipFile(zipFilePath, unzipFileTypes, termUnzipFilePath, zipFile);
    }

    @SuppressWarnings("squid:S3776")
    private static int unzipFile(String zipFilePath, List<String> unzipFileTypes, String termUnzipFilePath,
                                 File zipFile) {
        // fileNum counts every entry, including directories and skipped entries, and
        // checkZipFileEntry compares it with FILE_IN_ZIP_MAX_NUM.
        int retCode = CommonConstants.FILE_UNZIP_SUCCESS;
        ZipFile zip = null;  //压缩包文件
        boolean isDelZipFile = false;
        long total = 0;  //解压文件后的总大小

        int fileNum = 0;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            zip = createZipFile(zipFile);
            if (zip == null) {
                return CommonConstants.FILE_UNZIP_ZIPFILE_NULL;
            }
            Enumeration<ZipArchiveEntry> entries = zip.getEntries();
            while (entries.hasMoreElements()) {//循环读取压缩文件中的所有实体
                fileNum++;
                ZipArchiveEntry entry = entries.nextElement();
                if (entry == null) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "Entry is null.");
                    continue;
                }
                // Going over the count limit or the declared-size limit stops the loop, and the
                // archive file itself is deleted after the loop. A skipped entry resets retCode,
                // so the final result is never left at the sentinel.
                retCode = checkZipFileEntry(entry, fileNum, unzipFileTypes);
                if (retCode == CommonConstants.FILE_UNZIP_FILE_OVER_2G) {
                    isDelZipFile = true;
                    break;
                } else if (retCode == SKIP_THIS_FILE) {
                    retCode = CommonConstants.FILE_UNZIP_SUCCESS;
                    continue;
                }
                //删除zip包中同名文件
                File entryFile = getZipEntryFile(termUnzipFilePath, entry.getName());
                //解压每个文件
                total = unzipFileEntry(entryFile, zip, entry, buffer, total);
                if (total == EOF) {
                    retCode = CommonConstants.FILE_UNZIP_FILE_SAVE_ERROR;
                    break;
                }
                // 每次解压一个文件，都判断文件大小有没有超过2G
                if (total > MAX_SINGLE_SIZE) {
                    retCode = CommonConstants.FILE_UNZIP_FILE_OVER_2G;
                    break;
                }
            }
            if (isDelZipFile) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "Check file size over 2G to delete, filePath is " + zipFilePath);
                //删除该压缩包文件
                FileUtils.deleteQuietly(zipFile);
            }
        } finally {
            // The finally block closes the archive on every path, including the early return.
            ZipFile.closeQuietly(zip);
        }
        return retCode;
    }

    /**
     * get file in zip entry
     *
     * @param termUnzipFilePath zip解压所指定的地址
     * @param entryName zip entry name
     * @return file of entry
     */
    private static File getZipEntryFile(String termUnzipFilePath, String entryName) {
        // Deletes any file or directory already at the entry's path, so the new write starts
        // empty. FileUtils.deleteQuietly removes directories recursively and ignores failures.
        String entryFilePath = termUnzipFilePath + File.separator + entryName;
        // 创建指定文件路径的文件
        File entryFile = FileUtils.getFile(entryFilePath);
        if (entryFile.exists()) {
            FileUtils.deleteQuietly(entryFile);
        }
        return entryFile;
    }

    /**
     * 解压文件
     *
     * @param outputFile -解压后的文件
     * @param zipFile -压缩包文件
     * @param entry -zip实体
     * @param buffer -缓存
     * @param bytesRead 总的解压大小
     *
     * @return 返回总的解压大小
     */
    private static long unzipFileEntry(File outputFile, ZipFile zipFile, ZipArchiveEntry entry, byte[] buffer,
                                   long bytesRead) {
        // Adds each chunk to the running total before writing it. The chunk that pushes the total
        // past 2 GiB is dropped and the loop stops, returning the overflowing total so that
        // unzipFile sees total > MAX_SINGLE_SIZE. buffer is the caller's single 1024-byte array,
        // reused for every entry.
        int count;
        long total = bytesRead;
        try (BufferedOutputStream bos = new BufferedOutputStream(FileUtils.openOutputStream(outputFile));
             BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry))) {
            // 读写文件
            while ((count = bis.read(buffer, 0, BUFFER_SIZE)) != EOF) {
                total += count;
                //解压文件后的总大小大于2G不继续解压
                if (total > MAX_SINGLE_SIZE) {
                    break;
                }
                bos.write(buffer, 0, count);
            }
            if (total <= MAX_SINGLE_SIZE) {
                bos.flush();
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Error unzip file,IOException.", e);
            // EOF (-1) replaces the total, so the caller cannot tell how many bytes were written
            // before the error.
            total = EOF;
        }
        return total;
    }

    /**
     * 校验解压的子文件
     *
     * @param entry -zip实体
     * @param fileNum -文件序号（10）
     * @param unzipFileTypes -文件类型web常用文件
     *
     * @return 返回 检查结果码
     */
    private static int checkZipFileEntry(ZipArchiveEntry entry, int fileNum, List<String> unzipFileTypes) {
        // 检查子文件大小是否大于2G，写死2G字节，不可配
        String entryName = entry.getName();
        // 检查文件数量不多于10个
        if (fileNum > CommonConstants.FILE_IN_ZIP_MAX_NUM || entry.getSize() > MAX_SINGLE_SIZE) {
            // Both the count limit and a declared uncompressed size over 2 GiB give
            // FILE_UNZIP_FILE_OVER_2G. getSize() is the size stored in the archive; an unknown
            // size of -1 passes here, so the byte count in unzipFileEntry becomes the guard.
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Check file size exceeds 2G or Number over 10, file name is " + entryName);
            return CommonConstants.FILE_UNZIP_FILE_OVER_2G;
        }

        // 排除文件夹及包含路径注入的压缩文件
        if (!entry.isDirectory() && isCheckFileName(entryName, unzipFileTypes)) {
            // Directories and names that fail isCheckFileName are skipped rather than treated as
            // errors, so an archive with no accepted file still reports success.
            return CommonConstants.FILE_UNZIP_SUCCESS;
        } else {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Check file name fail, file name is " + entryName);
            return SKIP_THIS_FILE;
        }
    }

    /**
     * get full unzipped path
     *
     * @param unzipFilePath 文件路径
     * @param isIncludeZipFileName 是否带文件名
     * @param zipFile 压缩包文件
     * @return 全路径
     */
    private static String getFullUnzipPath(String unzipFilePath, boolean isIncludeZipFileName, File zipFile) {
        // Drops only the last extension: "a.tar.gz" gives "a.tar", and a name without a dot is
        // used whole.
        String termUnzipFilePath = unzipFilePath;
        if (isIncludeZipFileName) {
            String zipFileName = zipFile.getName();
            if (StringUtils.isNotEmpty(zipFileName) && zipFileName.contains(".")) {
                zipFileName = zipFileName.substring(0, zipFileName.lastIndexOf("."));
            }
            termUnzipFilePath = termUnzipFilePath + File.separator + zipFileName;
        }
        return termUnzipFilePath;
    }

    /**
     * createZipFileByCharset
     *
     * @param file file
     * @return java.util.zip.ZipFile
     */
    public static java.util.zip.ZipFile createZipFileByCharset(File file) throws IOException {
        // Entry names are decoded as UTF-8 first. If opening fails, the archive is reopened with
        // ISO-8859-1, which maps every byte to a character, so names that are not valid UTF-8 can
        // still be read.
        java.util.zip.ZipFile zipFile = null;
        String path = null;
        try {
            path = file.getCanonicalPath();
            zipFile = new java.util.zip.ZipFile(file, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0} : get zipFile using UTF_8 failed, "
                    + "try to get again using ISO_8859_1.", e, path);

            if (zipFile != null) {
                zipFile.close();
            }

            // If the retry also fails, getIsoZipFile logs and returns null instead of throwing.
            zipFile = getIsoZipFile(file);
        }

        return zipFile;
    }

    /**
     * Returns null after logging when the archive cannot be opened. The caller owns a non-null
     * result and must close it.
     */
    private static java.util.zip.ZipFile getIsoZipFile(File file) throws IOException {
        java.util.zip.ZipFile zipFile = null;
        String path = null;
        try {
            path = file.getCanonicalPath();
            zipFile = new java.util.zip.ZipFile(file, StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0} get zipFile using ISO_8859_1 failed.", e, path);
            if (zipFile != null) {
                zipFile.close();
            }
        }
        return zipFile;
    }
}
