/*
 * Static helpers around Apache Commons Compress ZipFile that open an archive with GBK-decoded
 * entry names, read single entries into memory or a stream, and extract archives to disk.
 * Extraction can cover every entry, one named entry, one sub-directory, or a type-filtered set of
 * entries. The extraction methods open the archive through createZipFile, which yields null
 * instead of throwing, so each one checks for null before iterating getEntries. Copy loops use
 * fixed buffers and sum bytes against MAX_SINGLE_SIZE; the whole-archive, sub-directory and
 * type-filtered paths carry that sum across entries, so the cap applies to everything they extract
 * together. Failures are logged and turned into false, null, -1 or numeric status codes, except an
 * entry escaping the target directory in unZip, which raises IllegalStateException.
 */
package com.huawei.support.icscbb.util.zipfile;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Non-instantiable holder whose static methods share only the constants below and the logger.
 */
public class ZipFileUtils {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ZipFileUtils.class);

    /**
     * Chunk size for readContent and for unzipFile, whose single buffer unzipFileEntry fills up to
     * this many bytes per read.
     */
    private static final Integer BUFFER_SIZE = 1024;

    private static final String CLOSE_BY_INTERRAPTION = "ClosedByInterruptException";

    // 相对文件名，跨目录场景一：linux下的文件名跨目录
    private static final String FILE_NAME_CROSS_DIEECTOR_LINUX = "../";

    // 相对文件名，跨目录场景二：windows下的文件名跨目录
    private static final String FILE_NAME_CROSS_DIEECTOR_WIN = "..\\";

    //已经在zip中读到结尾了
    private static final int EOF = -1;

    /**
     * 4096-byte chunk used by beginToUnzip, unZipForExpectFile and unZipWriteFile.
     */
    private static final int BYTE_LENGTH = 1024 * 4;

    /**
     * Zip entry names use forward slashes, so this, not File.separator, splits paths inside the
     * archive.
     */
    private static final String SEPARATOR = "/";

    /**
     * Charset handed to ZipFile for decoding stored entry names; getEntry lookups match names
     * decoded this way.
     */
    private static final String GBK = "GBK";

    // 压缩包内文件最大个数
    private static final int MAX_FILE_NUM = 500000;

    // 压缩包内单个文件的最大大小
    private static final long MAX_SINGLE_SIZE = 2 * 1024 * 1024 * 1024L;

    // 跳过该文件。
    private static final int SKIP_THIS_FILE = -122312;

    // 解压总大小上限，5*1024*1024*1024L。
    private static final long MAX_TOTAL_SIZE = 5 * 1024 * 1024 * 1024L;


    /**
     * Private so the class is used only through its static methods.
     */
    private ZipFileUtils() {

    }

    /**
     * Opens the archive for random access; returns null when the file is null, absent or
     * unreadable as a zip, and a non-null result must be closed by the caller.
     */
    public static ZipFile createZipFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }

        try {
            return new ZipFile(file, GBK);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "CreateZipFile error, IOException.");
            return null;
        }
    }


    /**
     * Looks up an entry by its exact stored name after turning every backslash into a slash, so
     * "dir\a.txt" finds "dir/a.txt". An absent entry, or one whose compressed size is exactly 0,
     * yields null.
     */
    public static ZipArchiveEntry getZipEntry(ZipFile zipFile, String filePath) {
        if (zipFile == null) {

            return null;
        }
        String termFilePath = filePath;
        if (StringUtils.isNotEmpty(termFilePath)) {
            // The regex matches one backslash and the replacement is a literal slash.
            termFilePath = termFilePath.replaceAll("\\\\", "\\/");

        }
        ZipArchiveEntry zipArchiveEntry = zipFile.getEntry(termFilePath);
        if (zipArchiveEntry == null || zipArchiveEntry.getCompressedSize() == 0L) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Read zip file not exist.");
            return null;
        }
        return zipArchiveEntry;
    }

    /**
     * 获取文件输入流
     *
     * @param zipFile 压缩文件
     * @param filePath 压缩文件中的文件路径
     * @return 文件输入流，获取失败时返回null
     */
    public static InputStream getInput(ZipFile zipFile, String filePath) {
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get Input error,zipFile null.");
            return null;
        }

        if (StringUtils.isBlank(filePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "filePath is empty.");
            return null;
        }

        // Tries the path as given, then fully lower-cased, so "Logs/App.TXT" falls back to
        // "logs/app.txt"; stored names are not lower-cased, so the retry only finds entries stored
        // in lower case.
        ZipArchiveEntry entry = getZipEntry(zipFile, filePath);
        if (entry == null) {
            entry = getZipEntry(zipFile, filePath.toLowerCase(Locale.ENGLISH));
            if (entry == null) {
                return null;
            }
        }

        try {
            // The returned stream belongs to the caller, who must close it.
            return zipFile.getInputStream(entry);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ZipFileUtils getInput IO error.");
            return null;
        }
    }

    /**
     * description : 读取压缩包文件内容并写入输出流
     *
     * @param zipFile 压缩文件
     * @param filePath 压缩文件中的文件路径
     * @param ops 输出流
     */
    public static void readContent(ZipFile zipFile, String filePath, OutputStream ops) {
        if (zipFile == null || StringUtils.isBlank(filePath)) {
            return;
        }

        ZipArchiveEntry zipEntry = getZipEntry(zipFile, filePath);
        if (zipEntry == null || zipEntry.getCompressedSize() == 0) {
            return;
        }

        try (InputStream fis = zipFile.getInputStream(zipEntry)) {
            if (fis != null) {
                int len;
                long totalByte = 0L;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((len = fis.read(buffer)) != EOF) {
                    totalByte += len;
                    // MAX_SINGLE_SIZE is 2 * 1024 * 1024 * 1024L = 2147483648 bytes; the L on the
                    // last factor makes the product long, where the all-int product would
                    // overflow. The chunk that crosses the cap is dropped and copying stops, so
                    // ops receives at most 2147483648 bytes.
                    if (totalByte > MAX_SINGLE_SIZE) {
                        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Zip file is too big, exceed " + MAX_SINGLE_SIZE + "bytes limit");
                        break;
                    }
                    ops.write(buffer, 0, len);
                }
            }

        } catch (FileNotFoundException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "File not found Exception.");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, " Error read file, IOException.", e);
        }
    }

    /**
     * description : 读取压缩包文件内容
     *
     * @param zipFile 压缩文件
     * @param filePath 压缩文件中的文件路径
     * @return 文件内容，读取失败时返回null
     */
    public static byte[] readContent(ZipFile zipFile, String filePath) {
        if (zipFile == null || StringUtils.isBlank(filePath)) {
            return null;
        }

        ZipArchiveEntry zipEntry = getZipEntry(zipFile, filePath);
        if (zipEntry == null || zipEntry.getCompressedSize() == 0) {
            return null;
        }

        try (InputStream fis = zipFile.getInputStream(zipEntry)) {
            if (fis != null) {
                return IOUtils.toByteArray(fis);
            }
        } catch (FileNotFoundException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "File not found Exception.");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Error read file, IOException.");
        }
        return null;
    }

    /**
     * isCheckFileName
     * 判断当前文件名是否符合业务需求
     * <p>
     * 对相对路径进行校验，如果压缩包中的entry对应的路径名字带有../或者..\\，则表示为跨越目录了，此时返回false，
     * 否则解压后会覆盖其它目录下的其它文件。
     * 指定了文件类型时，只有后缀在类型列表中的文件才返回true。
     *
     * @param fileName 文件名
     * @param unzipFileTypes 允许的文件后缀列表
     * @return boolean
     */
    public static boolean isCheckFileName(String fileName, List<String> unzipFileTypes) {
        if (StringUtils.isBlank(fileName) || StringUtils.contains(fileName, FILE_NAME_CROSS_DIEECTOR_LINUX)
                || StringUtils.contains(fileName, FILE_NAME_CROSS_DIEECTOR_WIN)) {
            return false;
        }
        if (!CollectionUtils.isEmpty(unzipFileTypes)) {
            if(!StringUtils.contains(fileName,".")){
                return false;
            }
            String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
            if (StringUtils.isNotBlank(fileSuffix)) {
                if (unzipFileTypes.contains(fileSuffix.toLowerCase(Locale.ENGLISH))) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 解压zip文件到指定目录
     *
     * @param zipFilePath  zip文件绝对路径
     * @param destDirPath  解压后文件输出路径
     * @return boolean 解压成功，则返回true，否则返回false
     */
    public static boolean unZip(String zipFilePath, String destDirPath) {
        boolean isUnZipSuccess;

        try (final ZipFile zipFile = createZipFile(FileUtils.getFile(zipFilePath))) {
            isUnZipSuccess = beginToUnzip(zipFile, destDirPath);

        } catch (final IOException e) {
            isUnZipSuccess = false;
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "unzip process exception.");
        }

        return isUnZipSuccess;
    }

    /**
     * Directory entries only make sure destDirPath exists. File entries are resolved and checked
     * by sanitzeFileName and written through FileUtils.openOutputStream, which creates missing
     * parent directories. The byte total runs across all files, so MAX_SINGLE_SIZE caps the whole
     * extraction, and fileNum counts only files against MAX_FILE_NUM. A limit breach or write
     * error returns false at once and leaves the files already written on disk.
     */
    private static boolean beginToUnzip(ZipFile zipFile, String destDirPath) throws IOException {
        int fileNum = 0;
        long total = 0L;
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "zipFile is null");
            return false;
        }

        Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
        while (entries.hasMoreElements()) {

            ZipArchiveEntry entry = entries.nextElement();
            try (InputStream zis = zipFile.getInputStream(entry)) {
                // An entry without a readable stream is skipped rather than treated as an error.
                if (zis == null) {
                    continue;
                }

                if (entry.isDirectory()) {
                    checkDestDir(destDirPath);
                    continue;
                }

                String validPath = sanitzeFileName(entry.getName(), destDirPath);
                // write file
                try (FileOutputStream fos = FileUtils.openOutputStream(FileUtils.getFile(validPath))) {
                    byte[] bytes = new byte[BYTE_LENGTH];
                    for (int len = zis.read(bytes, 0, BYTE_LENGTH); len != EOF; len = zis.read(bytes, 0, BYTE_LENGTH)) {
                        total += len;
                        if (total > MAX_SINGLE_SIZE) {
                            CodeCCUtils.INSTANCE.errorLog(LOGGER, "File being unzipped is too big.");
                            return false;
                        }

                        fos.write(bytes, 0, len);
                    }
                    // Restores the entry's stored timestamp; a failure is only logged and does not
                    // fail the extraction.
                    if (!FileUtils.getFile(validPath).setLastModified(entry.getTime())) {
                        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Files keep self lastModified time fail when unzip.");
                    }

                    // 文件较多时进行检测
                    fileNum++;
                    // Checked after the file is written, so the 500001st file is already on disk
                    // when false is returned.
                    if (fileNum > MAX_FILE_NUM) {
                        CodeCCUtils.INSTANCE.errorLog(LOGGER, "Too many files to unzip.");
                        return false;
                    }
                    fos.flush();
                } catch (IOException e) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unzip error.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     *
     * 解压相对路径文件到目标文件
     *
     * @param zipFilePath 压缩文件绝对路径
     * @param destDirPath 目标文件绝对路径
     * @param relativeZipFilePath 压缩文件中的相对路径
     * @return 解压成功返回true，否则返回false
     */
    public static boolean unZipForExpectFile(String zipFilePath, String destDirPath, String relativeZipFilePath) {
        boolean isUnZipSuccess = true;
        long total = 0L;
        int lastIndex = relativeZipFilePath.lastIndexOf(SEPARATOR);
        String unZipFileName = relativeZipFilePath.substring(lastIndex + 1);
        String unZipFilePath = destDirPath + File.separator + unZipFileName;
        checkDestDir(destDirPath);

        ZipArchiveEntry entry = null;
        try (final ZipFile zipFile = createZipFile(FileUtils.getFile(zipFilePath))) {
            if (zipFile == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "zipFile is null");
                return false;
            }

            // 获取匹配的文件entry
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                if (StringUtils.equals(entry.getName(), relativeZipFilePath.replaceFirst(SEPARATOR, ""))) {
                    break;
                }
            }
            // With no matching name the loop ends on the last entry, so entry is null only for an
            // empty archive, and the second comparison below catches the no-match case.
            if (entry == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "entry is null");
                return false;
            }

            if (!StringUtils.equals(entry.getName(), relativeZipFilePath.replaceFirst(SEPARATOR, ""))) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "entry not right");
                return false;
            }

            // 解压指定文件
            try ( BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry))
            ) {

                try (BufferedOutputStream bos = new BufferedOutputStream(FileUtils.openOutputStream(FileUtils.getFile(unZipFilePath)))
                ) {

                    byte[] bytes = new byte[BYTE_LENGTH];
                    for (int len = inputStream.read(bytes, 0, BYTE_LENGTH); len != -1; len = inputStream.read(bytes, 0, BYTE_LENGTH)) {
                        total += len;
                        // The cap applies to this single entry; the partial output file stays on
                        // disk when false is returned.
                        if (total > MAX_SINGLE_SIZE) {

                            CodeCCUtils.INSTANCE.errorLog(LOGGER, "unzip file is too big.");
                            return false;
                        }

                        bos.write(bytes, 0, len);
                    }
                    bos.flush();

                }
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unzip error.");
            isUnZipSuccess = false;
        }

        return isUnZipSuccess;
    }

    /**
     * Extracts only entries whose normalised name starts with relativePath, re-rooting each under
     * destDirPath. Each target is canonically checked against destDirPath before anything is
     * created. Directory entries are made with forceMkdir and file entries copied by
     * unZipWriteFile with a running byte total, so MAX_SINGLE_SIZE caps all matched files
     * together.
     */
    public static boolean unZipForExpectDir(String zipFilePath, String destDirPath, String relativePath) {
        checkDestDir(destDirPath);
        try (final ZipFile zipFile = createZipFile(FileUtils.getFile(zipFilePath))) {
            if (zipFile == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "zipFile is null");
                return false;
            }

            long fileSizeCounter = 0L;
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry zipEntry = entries.nextElement();
                String entryName = preProcessEntryName(zipEntry.getName());
                // 选择解压指定路径的文件
                if (!StringUtils.startsWith(entryName, relativePath)) {
                    continue;
                }

                // 获取文件在压缩文件中的相对路径
                String targetUnzipPath = getTargetUnzipPath(destDirPath, relativePath, entryName);
                if (!isWithinDir(targetUnzipPath, destDirPath)) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "File is outside extraction target directory.");
                    return false;
                }
                if (zipEntry.isDirectory()) {
                    FileUtils.forceMkdir(FileUtils.getFile(targetUnzipPath));
                    continue;
                }

                //计算已经解压的文件大小
                long unZipFileSize = unZipWriteFile(zipFile.getInputStream(zipEntry), targetUnzipPath, fileSizeCounter);
                // -1 means the cap was crossed; an I/O error inside unZipWriteFile is logged there
                // and returns the bytes counted so far, so extraction continues.
                if (unZipFileSize == -1L) {
                    return false;
                }
                fileSizeCounter += unZipFileSize;
            }
            return true;

        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unzip relative directory to destination directory error.", e);
            return false;
        }
    }

    /**
     * Strips at most one leading and one trailing slash or platform separator, so "/logs/app/"
     * becomes "logs/app" and can be matched against relativePath.
     */
    private static String preProcessEntryName(String entryName) {
        String tempEntryName = entryName;
        if (StringUtils.startsWithAny(tempEntryName, SEPARATOR, File.separator)) {
            tempEntryName = StringUtils.substring(tempEntryName, 1, tempEntryName.length());
        }
        if (StringUtils.endsWithAny(tempEntryName, SEPARATOR, File.separator)) {
            tempEntryName = StringUtils.substring(tempEntryName, 0, tempEntryName.length() - 1);
        }

        return tempEntryName;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the directory itself counts
     * as inside, and appending the separator keeps "/data/out2" from counting as inside
     * "/data/out".
     */
    private static boolean isWithinDir(String path, String dirPath) throws IOException {
        String canonicalPath = FileUtils.getFile(path).getCanonicalPath();
        String canonicalDir = FileUtils.getFile(dirPath).getCanonicalPath();
        return canonicalPath.equals(canonicalDir) || canonicalPath.startsWith(canonicalDir + File.separator);
    }

    /**
     * Keeps what follows the last occurrence of relativePath in entryName. With relativePath
     * "logs" and entry "logs/app/a.log" the index is 0 and the remainder "/app/a.log", giving
     * destDirPath + separator + "/app/a.log"; java.io.File normalises the doubled separator.
     */
    private static String getTargetUnzipPath(String destDirPath, String relativePath, String entryName) {
        int lastIndex = StringUtils.lastIndexOf(entryName, relativePath);
        String srcZipRelativePath = StringUtils.substring(entryName, lastIndex + relativePath.length());
        return destDirPath + File.separator + srcZipRelativePath;
    }

    /**
     * Copies one entry and closes the given stream, returning this entry's byte count, or -1 once
     * these bytes plus fileSizeCounter (earlier entries) exceed MAX_SINGLE_SIZE. Example: with
     * 2147483000 already counted, a 1000-byte entry reaches 2147484000 > 2147483648 and yields -1,
     * leaving the output file created but incomplete.
     */
    private static long unZipWriteFile(InputStream inputStream, String targetUnzipPath, long fileSizeCounter) {
        long counter = 0L;
        try (BufferedInputStream buffInputStream = new BufferedInputStream(inputStream)) {

            // write file
            try (BufferedOutputStream buffOutputStream = new BufferedOutputStream(FileUtils.openOutputStream(FileUtils.getFile(targetUnzipPath)))) {

                byte[] bytes = new byte[BYTE_LENGTH];
                for (int len = buffInputStream.read(bytes, 0, BYTE_LENGTH); len != -1; len = buffInputStream.read(bytes, 0, BYTE_LENGTH)) {
                    counter += len;
                    if (counter + fileSizeCounter > MAX_SINGLE_SIZE) {

                        CodeCCUtils.INSTANCE.errorLog(LOGGER, "File being unzipped is too big.");
                        return -1L;
                    }

                    buffOutputStream.write(bytes, 0, len);
                }
                // 增加flush，防止缓存未写入文件
                buffOutputStream.flush();
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unzip relative directory to destination directory error.", e);
        }

        return counter;
    }

    /**
     * Creates destDirPath with its parents when absent; a mkdirs failure is only logged and not
     * reported to the caller.
     */
    private static void checkDestDir(String destDirPath) {
        final File dir = FileUtils.getFile(destDirPath);
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "make destination dir fail");
        }
    }

    /**
     * Resolves entryName under intendedDir and returns the canonical path, so "a/../b.txt" becomes
     * intendedDir/b.txt, while a name resolving outside, such as "../x", throws
     * IllegalStateException.
     */
    private static String sanitzeFileName(String entryName, String intendedDir) throws IOException {
        File file = FileUtils.getFile(intendedDir, entryName);
        String canonicalPath = file.getCanonicalPath();

        File iD = FileUtils.getFile(intendedDir);
        String validPath = iD.getCanonicalPath();

        // 必须位于目标目录之内，避免前缀相同的兄弟目录通过校验
        if (canonicalPath.equals(validPath) || canonicalPath.startsWith(validPath + File.separator)) {
            return canonicalPath;
        } else {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
    }

    /**
     * True for an existing directory; otherwise the result of mkdirs, which is false when a
     * regular file occupies the path.
     */
    private static boolean createDirIfNotExist(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs();
    }

    /**
     * 1、解压zipFilePath下的文件到unzipFilePath底下
     * 2、如果isIncludeZipFileName=true,解压到unzipFilePath/zipFileName(不含后缀)下
     * 3、如果isIncludeZipFileName=false,解压到unzipFilePath/下
     */
    public static int unZipByType(String zipFilePath, String unzipFilePath,
                                  boolean isIncludeZipFileName, List<String> unzipFileTypes) {
        // Returns 50100001 when either path is null or empty and 50100002 when the target
        // directory cannot be created; otherwise it returns the code from unzipFile.
        if (StringUtils.isAnyEmpty(zipFilePath, unzipFilePath)) {
            return 50100001;
        }
        File zipFile = FileUtils.getFile(zipFilePath);
        String termUnzipFilePath = getFullUnzipPath(unzipFilePath, isIncludeZipFileName, zipFile);

        File unzipFileDir = FileUtils.getFile(termUnzipFilePath);
        // Any existing target directory is deleted with its content first, so each call starts
        // from an empty directory.
        FileUtils.deleteQuietly(unzipFileDir);
        if (!createDirIfNotExist(unzipFileDir)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Unzip unzipFileDir mkdirs fail.");
            return 50100002;
        }

        return unzipFile(zipFilePath, unzipFileTypes, termUnzipFilePath, zipFile);
    }

    /**
     * Walks the entries with one 1024-byte buffer and one byte total for all written entries. From
     * checkZipFileEntry, 50100004 stops the walk and marks the archive for deletion, and
     * SKIP_THIS_FILE is reset to 50100000 and skips the entry; any other code writes it. A -1
     * total from unzipFileEntry gives 50100005, and a total over MAX_SINGLE_SIZE gives 50100004
     * without deleting the archive. The finally block closes the ZipFile on every path, including
     * the null return.
     */
    private static int unzipFile(String zipFilePath, List<String> unzipFileTypes, String termUnzipFilePath, File zipFile) {
        // 解压成功时返回正确状态码
        int retCode = 50100000;
        //判断是否要删除zip文件,检查到超过2G，则删除zip文件，其他情况都是保留zip文件
        boolean isDelZipFile = false;
        // 解压大小计数器
        long total = 0L;
        // 解压文件数量
        int fileNum = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipFile zip = null;

        try {
            zip = createZipFile(zipFile);
            if (zip == null) {
                return 50100003;
            }

            Enumeration<ZipArchiveEntry> entries = zip.getEntries();
            while (entries.hasMoreElements()) {
                // Counted before the null check and before skipping, so directories and rejected
                // names also count toward the limit of 10 in checkZipFileEntry.
                fileNum += 1;

                ZipArchiveEntry entry = entries.nextElement();
                if (entry == null) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "entry is null.");
                    continue;
                }

                retCode = checkZipFileEntry(entry, fileNum, unzipFileTypes);
                if (retCode == 50100004) {
                    isDelZipFile = true;
                    break;
                } else if (retCode == SKIP_THIS_FILE) {
                    retCode = 50100000;
                    continue;
                }

                File entryFile = getZipEntryFile(termUnzipFilePath, entry.getName());
                total = unzipFileEntry(entryFile, zip, entry, buffer, total);
                if (total == -1L) {
                    retCode = 50100005;
                    break;
                }
                if (total > MAX_SINGLE_SIZE) {
                    retCode = 50100004;
                    break;
                }
            }
            if (isDelZipFile) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "Check file size over 2G to delete, filePath is " + zipFilePath);
                FileUtils.deleteQuietly(zipFile);
            }

        } finally {
            ZipFile.closeQuietly(zip);
        }
        return retCode;
    }

    /**
     * Builds the output file directly from the entry name and deletes anything already at that
     * path; entries reach this only after isCheckFileName has rejected names containing ../ or
     * ..\.
     */
    private static File getZipEntryFile(String termUnzipFilePath, String entryName) {
        String entryFilePath = termUnzipFilePath + File.separator + entryName;
        File entryFile = FileUtils.getFile(entryFilePath);
        if (entryFile.exists()) {
            FileUtils.deleteQuietly(entryFile);
        }

        return entryFile;
    }

    /**
     * Writes one entry and returns bytesRead plus the bytes read now, or -1 on an I/O error. When
     * the running total passes MAX_SINGLE_SIZE the crossing chunk is not written and the over-cap
     * total is returned, which unzipFile turns into 50100004.
     */
    private static long unzipFileEntry(File outputFile, ZipFile zipFile, ZipArchiveEntry entry,
                                       byte[] buffer, long bytesRead) {
        long total = bytesRead;

        try (BufferedOutputStream bos = new BufferedOutputStream(FileUtils.openOutputStream(outputFile));) {
            try (BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry))) {
                int count;
                while ((count = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    total += count;
                    //判断超过2G，则停止循环.break跳出循环，不再后面解压
                    if (total > MAX_SINGLE_SIZE) {
                        break;
                    }
                    bos.write(buffer, 0, count);
                }
                //如果是超大包，则不再flush
                if (total <= MAX_SINGLE_SIZE) {
                    bos.flush();
                }
            }

        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Error unzip file,IOException.", e);
            total = -1L;
        }
        return total;
    }

    /**
     * Gives 50100004 from the 11th entry onward, or when the declared size exceeds
     * MAX_SINGLE_SIZE; an unknown size (-1) never trips this. Directories and names failing
     * isCheckFileName get SKIP_THIS_FILE, and all others 50100000.
     */
    private static int checkZipFileEntry(ZipArchiveEntry entry, int fileNum, List<String> unzipFileTypes) {
        String entryName = entry.getName();
        // 1、如果文件个数超过10个，或单个文件超过MAX_SINGLE_SIZE字节，则停止解压
        // 2、目录和文件名校验不通过的文件跳过
        if (fileNum > 10 || entry.getSize() > MAX_SINGLE_SIZE) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Check file size exceeds 2G or Number over 10"
                    + ", file name is " + entryName);

            return 50100004;
        }

        if (!entry.isDirectory() && isCheckFileName(entryName, unzipFileTypes)) {
            return 50100000;
        } else {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Check file name fail, file name is " + entryName);

            return SKIP_THIS_FILE;
        }
    }

    /**
     * When asked, appends the archive name without its extension: "/tmp/out" with "pkg.zip" gives
     * "/tmp/out" + separator + "pkg". Otherwise unzipFilePath is returned unchanged.
     */
    private static String getFullUnzipPath(String unzipFilePath, boolean isIncludeZipFileName, File zipFile) {
        String termUnzipFilePath = unzipFilePath;
        if (isIncludeZipFileName) {
            String zipFileName = zipFile.getName();
            if (StringUtils.isNotEmpty(zipFileName)) {
                zipFileName = zipFileName.substring(0, zipFileName.lastIndexOf("."));
            }
            termUnzipFilePath = termUnzipFilePath + File.separator + zipFileName;
        }

        return termUnzipFilePath;
    }
}
