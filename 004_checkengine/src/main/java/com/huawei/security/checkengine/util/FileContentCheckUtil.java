/*
 * Validates archive entry names before extraction and copies uploaded streams to a temporary file.
 * checkFileName turns backslashes into slashes, resolves the entry against the extraction
 * directory with canonical paths, then runs the containment, total-length, depth,
 * per-segment-length and name-pattern checks in that order, each throwing MultipartCheckException
 * on the first violation. getValidateTempPath resolves java.io.tmpdir once and caches it in a
 * static field, and saveAsFile writes into that directory using a timestamp plus a shared atomic
 * counter for unique names. The getFile helpers reject null or empty names with
 * NullPointerException before building File objects.
 */
package com.huawei.security.checkengine.util;

import com.huawei.security.checkengine.exception.MultipartCheckException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FileContentCheckUtil
 */
public final class FileContentCheckUtil {
    /**
     * VIRTURL_TARGET_PATH_FOR_CHECK_FILENAME
     */
    public static final String VIRTURL_TARGET_PATH_FOR_CHECK_FILENAME = "/virtual/target/path/for/check/filename";

    /**
     * NO_TEMPORARY_PATH_STR
     */
    private static final String NO_TEMPORARY_PATH_STR = "[WSF-CheckEngine] Failed to get temporary dir path.";

    private static final String TEMP_DIR1 = "temp";

    private static final String TEMP_DIR2 = "Temp";

    private static final String TMP_DIR1 = "tmp";

    private static final String TMP_DIR2 = "Tmp";

    /**
     * Copy buffer size for saveAsFile; each pass writes only readCount bytes, so a short last read
     * is not padded.
     */
    private static final int BUFFER = 512;

    private static final Logger LOG = LoggerFactory.getLogger(FileContentCheckUtil.class);

    /**
     * Shared by every saveAsFile call; getAndIncrement gives each call a distinct suffix, so two
     * calls in the same millisecond still get different names such as tmp_<millis>_0 and
     * tmp_<millis>_1.
     */
    private static AtomicInteger counter = new AtomicInteger(0);

    /**
     * Set only after every check in getValidateTempPath passes; once set, later calls return it
     * without re-reading the system properties or re-checking the directory.
     */
    private static String validateTempPath;

    private FileContentCheckUtil() {
    }

    /**
     * checkFileName
     *
     * @param entryName :压缩文件名
     * @param targetDir :待解压目录
     * @return 解压后的文件路径
     * @throws IOException             IO异常
     * @throws MultipartCheckException 解压缩异常
     */
    public static String checkFileName(String entryName, String targetDir)
            throws IOException, MultipartCheckException {
        // Convenience form: treats the entry as a file, enforces containment in targetDir, and
        // uses the limits of a freshly constructed ZipCheckParameter.
        return checkFileName(entryName, false, targetDir, true, new ZipCheckParameter());
    }

    /**
     * checkFileName
     *
     * @param entryName       :压缩文件名
     * @param isDir           是否是路径名
     * @param targetDir       :待解压目录
     * @param doTargetCheck   :do the Target Check
     * @param checkParameters :检测参数
     * @return 解压后的文件路径
     * @throws IOException             IO异常
     * @throws MultipartCheckException 解压缩异常
     */
    public static String checkFileName(String entryName, boolean isDir, String targetDir, boolean doTargetCheck,
                                       ZipCheckParameter checkParameters) throws IOException, MultipartCheckException {
        // 统一路径分隔符并拆分各级目录名
        String entryNameCopy = entryName.replace('\\', '/');
        // String.split drops trailing empty strings, so a folder entry "dir/" yields ["dir"] and
        // its last element is the folder name, while "/" yields an empty array, which
        // checkNameValue handles separately; a leading slash keeps an empty first element, as "/a"
        // gives ["", "a"].
        String[] directoryNames = entryNameCopy.split("/");

        // 待解压目录
        String targetPath = getFile(targetDir).getCanonicalPath();

        // 文件目录
        String filePath = getFile(targetDir, entryName).getCanonicalPath();

        // 目录限制检测
        checkPathLimit(targetPath, filePath, doTargetCheck);

        // 文件名长度检测
        checkPathLength(checkParameters.getMaxPathLen(), entryNameCopy);

        // 文件深度检测
        checkPathDepth(checkParameters.getMaxPathDepth(), entryNameCopy);

        // 文件名称长度检测
        checkDirectoryNameLength(checkParameters.getMaxFileNameLen(), directoryNames);

        // 名称值检测
        checkNameValue(checkParameters.getValidFolderName(), checkParameters.getValidFileName(), directoryNames,
                isDir);

        // The returned path is canonical, so ".." segments are already resolved; the length, depth
        // and name checks above work on the entry name itself, not on this path.
        return filePath;
    }

    /**
     * Counts how many times the substring appears in the larger string.
     *
     * @param str the string to search in
     * @param sub the substring to count
     * @return the number of non-overlapping occurrences, 0 if either input is empty
     */
    public static int countMatches(String str, String sub) {
        // The guard returns 0 before the loop; an empty sub must not reach the loop, since indexOf
        // would keep returning the same index and idx += 0 would never advance.
        if (EmptyUtils.isEmpty(str) || EmptyUtils.hasLength(sub) == false) {
            return 0;
        }
        int count = 0;
        int idx = 0;
        while ((idx = str.indexOf(sub, idx)) != -1) {
            count++;
            // Skipping the whole match gives non-overlapping counts: countMatches("aaaa", "aa")
            // returns 2, not 3.
            idx += sub.length();
        }
        return count;
    }

    /**
     * Removes only a regular file; a missing path or a directory is left alone, and a failed
     * delete is logged rather than thrown. A null or empty name throws NullPointerException
     * through getFile.
     */
    public static void deleteFile(String fileName) {
        File file = FileContentCheckUtil.getFile(fileName);
        if (file.exists() && file.isFile() && !file.delete()) {
            LOG.error("[WSF-CheckEngine] Failed to delete temp file.");
        }
    }

    public static String getStartPath() {
        return VIRTURL_TARGET_PATH_FOR_CHECK_FILENAME;
    }

    public static String getValidateTempPath() throws MultipartCheckException {
        // Lazy initialization: the first successful call resolves java.io.tmpdir to its canonical
        // path; every failing call leaves the field null and throws, so the next call tries again.
        if (validateTempPath == null) {
            // 指定临时目录路径
            String tmpDir = System.getProperty("java.io.tmpdir");
            if (EmptyUtils.isEmpty(tmpDir)) {
                LOG.error("[WSF-CheckEngine] Failed to get temporary dir path." +
                        "; java.io.tmpdir is not defined, or empty.");
                throw new MultipartCheckException(NO_TEMPORARY_PATH_STR);
            }

            File tempPathFile = getFile(tmpDir);
            String path;

            // 获取临时目录的规范路径
            try {
                path = tempPathFile.getCanonicalPath();
            } catch (IOException ex) {
                validateTempPath = null;
                LOG.error("[WSF-CheckEngine] Failed to get temporary dir path." +
                        "; java.io.tmpdir may set with wrong value.");
                throw new MultipartCheckException(NO_TEMPORARY_PATH_STR, ex);
            }
            // isDirectory is checked on the File built from the raw property value, so a missing
            // path or a regular file fails here even when its canonical path could be computed.
            if (!tempPathFile.isDirectory()) {
                validateTempPath = null;
                LOG.error("[WSF-CheckEngine] Failed to get temporary dir path.," +
                        " make sure java.io.tmpdir is a directory.");

                throw new MultipartCheckException(NO_TEMPORARY_PATH_STR);
            }
            // tempDirCheck为true时，不检查临时目录路径是否以tmp|Tmp|temp|Temp结尾
            String tempDirCheck = System.getProperty("tempDirCheck");
            // Only the exact, case-sensitive string "true" disables the suffix check; without it,
            // a canonical path such as /var/tmp passes while /data/cache throws.
            if (!"true".equals(tempDirCheck)) {
                if (!(path.endsWith(TEMP_DIR1) || path.endsWith(TEMP_DIR2)
                        || path.endsWith(TMP_DIR1) || path.endsWith(TMP_DIR2))) {
                    validateTempPath = null;
                    LOG.error("[WSF-CheckEngine] Failed to get temporary dir path.," +
                            " make sure java.io.tmpdir specified temp directory end with tmp|Tmp|temp|Temp name.");

                    throw new MultipartCheckException(NO_TEMPORARY_PATH_STR);
                }
            }
            validateTempPath = path;
        }
        return validateTempPath;
    }

    /**
     * Copies the whole stream into a new file in the validated temp directory and returns that
     * file's canonical path; the stream is read to its end but not closed here, so closing it
     * stays with the caller. An invalid temp directory, an unresolvable path or a write failure
     * all end in MultipartCheckException.
     */
    public static String saveAsFile(InputStream fileContent)
            throws MultipartCheckException {
        // 文件内容转存到临时文件
        File tmpFile = getFile(getValidateTempPath() + File.separator + "tmp_" + System.currentTimeMillis()
                + "_" + counter.getAndIncrement());

        // The path is resolved before the file is opened so the catch block below has a name to
        // delete if writing fails partway.
        String path;
        try {
            // 获取临时文件的规范路径
            path = tmpFile.getCanonicalPath();
        } catch (IOException ex) {
            LOG.error("[WSF-CheckEngine] Failed to get temp file CanonicalPath.");
            throw new MultipartCheckException("Failed to get temp file CanonicalPath", ex);
        }

        try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
            // 解析缓冲区大小
            byte[] data = new byte[BUFFER];

            int readCount;
            while ((readCount = fileContent.read(data)) != -1) {
                fos.write(data, 0, readCount);
            }
            return path;
        } catch (IOException ex) {
            // A partly written file is deleted only when cleanTempFileSwitch is "true" in any
            // letter case; otherwise it stays in the temp directory.
            if ("true".equalsIgnoreCase(System.getProperty("cleanTempFileSwitch"))) {
                deleteFile(path);
            }
            LOG.error("[WSF-CheckEngine] Failed to save the input stream.");
            throw new MultipartCheckException("Failed to save the input stream.", ex);
        }
    }

    /**
     * Passes when the canonical entry path equals the target or lies under it after a separator:
     * for target /t, both /t and /t/a pass, but /tx/a fails because it does not start with "/t/".
     * With doTargetCheck false nothing is checked.
     */
    private static void checkPathLimit(String targetPath, String filePath, boolean doTargetCheck)
            throws MultipartCheckException {
        // 目标目录本身或其下的路径才合法，避免同前缀的兄弟目录通过检测
        String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;
        if (doTargetCheck && !filePath.equals(targetPath) && !filePath.startsWith(targetPrefix)) {
            LOG.error("[WSF-CheckEngine] File is outside extraction target directory.");
            throw new MultipartCheckException("Checking file content failed.");
        }
    }

    private static void checkPathLength(int maxPathLen, String entryName) throws MultipartCheckException {
        // A limit of zero or below disables the check; with a limit of 10, an entry name of 11
        // characters fails. Length is counted on the slash-normalized name in UTF-16 chars.
        if (maxPathLen > 0) {
            if (entryName.length() > maxPathLen) {
                LOG.error("[WSF-CheckEngine] File path is too long. The max path length is: {}.", maxPathLen);
                throw new MultipartCheckException("Checking file content failed.");
            }
        }
    }

    private static void checkPathDepth(int maxPathDepth, String entryName) throws MultipartCheckException {
        // Depth is the number of slashes: "a/b/c.txt" has depth 2, so it passes a limit of 2 and
        // fails a limit of 1; backslashes count too because the caller already turned them into
        // slashes.
        if (maxPathDepth > 0) {
            if (countMatches(entryName, "/") > maxPathDepth) {
                LOG.error("[WSF-CheckEngine] File path is too deep. The max path depth is: {}.", maxPathDepth);
                throw new MultipartCheckException("Checking file content failed.");
            }
        }
    }

    private static void checkDirectoryNameLength(int maxFileNameLen, String[] directoryNames)
            throws MultipartCheckException {
        // A non-positive limit skips the loop; otherwise every segment, including an empty one
        // from a leading or doubled slash, is compared with the limit.
        if (maxFileNameLen <= 0) {
            return;
        }
        for (String directoryName : directoryNames) {
            if (directoryName.length() > maxFileNameLen) {
                LOG.error("[WSF-CheckEngine] File/Folder name is too long." +
                        " The max length for file/folder name is: {}.", maxFileNameLen);
                throw new MultipartCheckException("Checking file content failed.");
            }
        }
    }

    private static void checkNameValue(Pattern zippedValidFolderName, Pattern zippedValidFileName,
                                       String[] directoryNames, boolean isDir) throws MultipartCheckException {
        // An empty segment array comes from names made only of slashes, such as "/"; such entries
        // pass only when the system property wsf.empty.folder.check.skipping is "true" in any
        // letter case.
        if (EmptyUtils.isEmpty(directoryNames)) {
            if ("true".equalsIgnoreCase(System.getProperty("wsf.empty.folder.check.skipping"))) {
                LOG.warn("[WSF-CheckEngine] The folder name is empty and no file exists. Skip the check.");
                return;
            }
            LOG.error("[WSF-CheckEngine] The folder name is empty and no file exists. Check failed.");
            throw new MultipartCheckException("Checking file content failed.");
        }

        // Only the last segment is matched, so for "a/b/c.txt" the file pattern sees "c.txt" and
        // the parent folder names are not tested here. matches() requires the whole segment to fit
        // the pattern, and a null pattern disables that check.
        String fileName = directoryNames[directoryNames.length - 1];
        if ((!isDir) && zippedValidFileName != null && !zippedValidFileName.matcher(fileName).matches()) {
            LOG.error("[WSF-CheckEngine] File name is not match." +
                            " The valid file name pattern is: {}.",
                    LogUtils.cleanLog(zippedValidFileName.pattern()));
            throw new MultipartCheckException("Checking file content failed.");
        }
        if (isDir && zippedValidFolderName != null && !zippedValidFolderName.matcher(fileName).matches()) {
            LOG.error("[WSF-CheckEngine] Folder name is not matched." +
                            " The valid folder name pattern is: {}.",
                    LogUtils.cleanLog(zippedValidFolderName.pattern()));
            throw new MultipartCheckException("Checking file content failed.");
        }
    }

    /**
     * Rejects null or empty names with NullPointerException before any File is built.
     */
    public static File getFile(String filename) {
        checkFileName(filename);
        return new File(filename);
    }

    /**
     * Both parts are checked the same way, and the child is then resolved against the parent as a
     * File.
     */
    public static File getFile(String parentName, String childName) {
        checkFileName(parentName);
        checkFileName(childName);

        return new File(new File(parentName), childName);

    }

    private static void checkFileName(String filename) {
        if (filename == null || filename.isEmpty()) {
            throw new NullPointerException("filename is null or filename is empty, please check your input.");
        }
    }

}
