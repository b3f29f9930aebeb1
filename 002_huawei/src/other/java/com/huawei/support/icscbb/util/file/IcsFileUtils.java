/*
 * Static file helpers built on commons-io. They extract suffixes, read and write UTF-8 text,
 * resolve canonical paths and check that they stay under a given directory, and delete files along
 * with emptied parent directories. They also copy files, detect a stream's charset with ICU, and
 * read byte ranges. Most methods catch IOException, log it, and return an empty string, null or
 * false, so callers must check the result; copyFile, copyDirectory and deleteFile throw instead.
 * The directory checks share isWindows, which uses os.name read once at class load; on Windows
 * both isInSecureDir overloads accept any path that resolves.
 */
package com.huawei.support.icscbb.util.file;

import com.huawei.support.cbb.util.io.IoCloseUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * File操作公共类
 */
public class IcsFileUtils {
    private IcsFileUtils() {
    }

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsFileUtils.class);

    /**
     * Upper bound on canonical path length, applied by isFile and isDirectory.
     */
    private static final int MAX_LENGTH = 255;

    /**
     * Always false, so copyFile and copyDirectory give targets a new modification time instead of
     * the source's.
     */
    private static boolean isPreserveFileDate = false;

    private static String osName = System.getProperty("os.name");

    /**
     * 安全Dir
     */
    private static final List<String> SECURE_DIR = Collections.unmodifiableList(Arrays.asList("/dm/storageservice/ops",
                                                                                             "/tctHome/hedexhome"));

    /**
     * saas 图片类型
     */
    private static final List<String> SAAS_IMAGE_TYPES = Collections.unmodifiableList(
            Arrays.asList(".PNG", ".png", ".JPG", ".jpg", ".GIF", ".gif"));

    /**
     * 取得文件规范路径
     *
     * @param file 文件
     * @return String 文件规范路径
     */
    public static String getCanonicalPath(File file) {
        // Returns "" instead of throwing when canonicalization fails. isFile and isDirectory treat
        // "" as failure.
        String path = "";
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "FileUtil getCanonicalPath error.");
        }
        return path;
    }

    /**
     * 取得文件后戳
     *
     * @param file 文件
     * @return String 文件后戳
     */
    public static String getFileSuffix(File file) {
        if (file != null && !file.isDirectory()) {
            String fileName = file.getName();
            if (StringUtils.isBlank(fileName)) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "fileName is empty");
                return "";
            }
            // Uses the first dot and keeps it, so "a.tar.gz" gives ".tar.gz" and ".bashrc" gives
            // ".bashrc".
            int dotIndex = fileName.indexOf(".");
            if (dotIndex < 0) {
                return "";
            }
            return fileName.substring(dotIndex);
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "file is null or directory");
            return "";
        }
    }

    /**
     * 根据文件路径获取文件后戳
     *
     * @param filePath 文件路径
     * @return String 文件后戳
     */
    public static String getFileSuffix(String filePath) {
        // A blank path is rejected here, before a File is built.
        if (StringUtils.isBlank(filePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "file path is empty");
            return "";
        }
        File file = FileUtils.getFile(filePath);
        return getFileSuffix(file);
    }

    /**
     * 根据文件名获取文件后戳
     *
     * @param fileName 文件名
     * @return String 文件后戳
     */
    public static String getFileSuffixByFileName(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "file name is empty");
            return "";
        }
        // Drops the dot. With no dot, indexOf gives -1, the start becomes 0, and the whole name is
        // returned: "report" gives "report", "a.tar.gz" gives "tar.gz".
        return fileName.substring(fileName.indexOf(".") + 1);
    }

    /**
     * 取得文件内容
     *
     * @param path 路径
     * @param tag  分隔符
     * @return String 内容
     */
    public static String readFileContent(String path, String tag) {
        // A blank tag joins lines with nothing between them.
        String tempTag = tag;
        if (StringUtils.isBlank(tempTag)) {
            tempTag = "";
        }
        File file = FileUtils.getFile(path);
        StringBuffer stringBuffer = new StringBuffer();
        try (InputStream inputStream = FileUtils.openInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(inputStreamReader)) {
            String tempStr;
            while ((tempStr = reader.readLine()) != null) {
                // readLine strips line endings, and the tag follows every line, including the
                // last. Lines "a" and "b" with tag "," give "a,b,".
                stringBuffer.append(tempStr).append(tempTag);
            }
            return stringBuffer.toString();
        } catch (FileNotFoundException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0} is not found.", file.getName());
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0} read error.", file.getName());
        }

        // Reached only after an exception, so it returns whatever lines were read before the
        // failure.
        return stringBuffer.toString();
    }

    /**
     * 写入文件
     *
     * @param strFilename 文件路径
     * @param strBuffer   文件内容
     */
    public static void writeFileContent(String strFilename, String strBuffer) {
        // Missing parent directories are created first. If that fails, nothing is written.
        File file = FileUtils.getFile(strFilename);
        String parent = file.getAbsoluteFile().getParent();
        File parentFile = FileUtils.getFile(parent);
        if (!parentFile.exists()) {
            boolean isMkdirs = parentFile.mkdirs();
            if (!isMkdirs) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "FileUtil writeFileContent fail.");
                return;
            }
        }
        // FileOutputStream truncates an existing file, so the old content is replaced rather than
        // appended to.
        try (BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
                "UTF-8"))) {
            fileWriter.write(strBuffer);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "FileUtil writeFileContent error.");
        }
    }

    /**
     * 获取验证路径
     *
     * @param targetDir   目录
     * @param requestFile 文件
     * @return String 路径
     */
    public static String validateFilePath(String targetDir, String requestFile) {
        String result = null;
        try {
            // The name is joined to the directory and canonicalized, which resolves ".." and
            // symbolic links before the prefix test.
            File file = FileUtils.getFile(targetDir, requestFile);
            String canonicalPath = file.getCanonicalPath();
            // A plain string-prefix test, so targetDir is expected in canonical form with a
            // trailing separator. For "/data/app/" plus "../etc/x", the canonical "/data/etc/x"
            // fails and null is returned.
            if (canonicalPath.startsWith(targetDir)) {
                result = canonicalPath;
            }
        } catch (IOException ex) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "validate path error.");
        }
        return result;
    }

    /**
     * 解析验证路径
     *
     * @param validatePath 待验证路径
     * @return String 路径
     */
    public static String parseValidatePath(String validatePath) {
        String appDir = null;
        // A blank path gives null.
        if (StringUtils.isNotBlank(validatePath)) {
            File file = FileUtils.getFile(validatePath);
            String targetDir = file.getParent();
            String requestFile = file.getName();
            // The parent is not canonicalized. "/opt/app/../x.txt" gives targetDir "/opt/app/../",
            // but the canonical "/opt/x.txt" does not start with it, so the result is null.
            targetDir += File.separator;
            appDir = validateFilePath(targetDir, requestFile);
        }
        return appDir;
    }

    /**
     * 删除文件
     *
     * @param validatePath 待验证文件路径
     * @return boolean true/false
     */
    public static boolean delFile(String validatePath) {
        // Starts true, so a missing path or a directory returns true after only logging. False
        // means a delete of a regular file was attempted and failed.
        boolean isDelete = true;
        File file = FileUtils.getFile(validatePath);
        if (file.isFile()) {
            isDelete = file.delete();
            if (!isDelete) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "del File error, filename: " + file.getName());
            }
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "del File error, is not file, filename: " + file.getName());
        }
        return isDelete;
    }

    /**
     * 删除文件或目录,文件路径需要为文件夹或文件路径，并没有做应用目录匹配判断，删除技术快递文件时，appPath需要填
     *
     * @param file    待验证文件
     * @param appPath 技术快递 应用路径
     * @return boolean true/false
     */
    public static boolean delFileOrDir(File file, String appPath) {
        boolean isDelete = true;
        // A null file counts as already deleted.
        if (file == null) {
            return isDelete;
        }

        // The queue never holds more than one entry. After each deletion, the parent is queued
        // only if it is now empty.
        Queue<File> queue = new LinkedList<>();
        queue.add(file);
        while (!queue.isEmpty()) {
            File queueFile = queue.poll();
            // deleteQuietly removes directories recursively and reports failure as false instead
            // of throwing.
            isDelete = FileUtils.deleteQuietly(queueFile);
            if (!isDelete) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "delete file fail. filename:" + queueFile.getName());
            }
            File parentFile = queueFile.getParentFile();
            if (parentFile == null) {
                return isDelete;
            }
            String parentPath = getCanonicalPath(parentFile);
            // The walk continues only while the parent lies under appPath. A blank appPath stops
            // it after the first deletion. Appending a separator to both sides lets appPath itself
            // pass, so it is deleted too once empty.
            if (StringUtils.isBlank(appPath) || !StringUtils.startsWith(parentPath + File.separator,
                    StringUtils.appendIfMissing(appPath, File.separator))) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "not app dir, not handle.");
                return isDelete;
            }
            File[] listFiles = parentFile.listFiles();
            // A null listing also counts as empty. With appPath "/apps/x", deleting
            // "/apps/x/a/b.txt" also removes "a" and then "/apps/x" if each becomes empty, and
            // stops at "/apps".
            if (ArrayUtils.isEmpty(listFiles)) {
                queue.add(parentFile);
            }
        }
        // Reached when a parent still has entries. The result reflects only the most recent
        // deletion attempt.
        return isDelete;
    }

    /**
     * 文件是否存在
     *
     * @param path 文件路径
     * @return 是否存在 true / false
     */
    public static boolean isExist(String path) {
        // A blank path gives false before the file system is checked.
        if (StringUtils.isBlank(path)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "path is empty");
            return false;
        }
        File file = FileUtils.getFile(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param file 文件
     * @return 是否存在 true / false
     */
    public static boolean isFile(File file) {
        // True only for an existing regular file whose canonical path has at most 255 characters.
        // A 256-character path gives false.
        if (file == null) {
            return false;
        }
        if (!file.isFile()) {
            return false;
        }
        String path = getCanonicalPath(file);
        if ("".equals(path)) {
            return false;
        }

        // 文件路径不超过255个字符
        if (path.length() > MAX_LENGTH) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "The file path contains more than 255 characters.");
            return false;
        }
        return true;
    }

    /**
     * 判断文件是否在安全目录下
     *
     * @param path 文件路径
     * @return 是否在指的目录下 true / false
     */
    public static boolean isInSecureDir(String path) {
        // Canonicalizes first, so ".." segments and links cannot move a path into a secure
        // directory by name alone.
        if (StringUtils.isBlank(path)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "path is empty");
            return false;
        }
        File file = FileUtils.getFile(path);
        try {
            String canonicalPath = file.getCanonicalPath();
            if (StringUtils.isBlank(canonicalPath)) {
                return false;
            }
            if (isWindows()) {
                return true;
            }

            for (String prefix : SECURE_DIR) {
                // Accepts the root itself or anything below it. The separator keeps
                // "/tctHome/hedexhome2" from matching "/tctHome/hedexhome".
                if (canonicalPath.equals(prefix) || canonicalPath.startsWith(prefix + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "getCanonicalPath fail");
            return false;
        }
        return false;
    }

    /**
     * 判断文件是否在指定目录下
     *
     * @param path      文件路径
     * @param secureDir 安全路径
     * @return 是否在指的目录下 true / false
     */
    public static boolean isInSecureDir(String path, String secureDir) {
        // Same check with a caller-supplied directory. Blank arguments give false.
        if (StringUtils.isAnyBlank(path, secureDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "path or secureDir is empty.");
            return false;
        }
        File file = FileUtils.getFile(path);
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "getCanonicalPath fail", e);
            return false;
        }
        if (StringUtils.isBlank(canonicalPath)) {
            return false;
        }
        if (isWindows()) {
            return true;
        }
        // With secureDir "/data", this accepts "/data" and "/data/a" but not "/database".
        // secureDir is compared as given, so it should already be canonical.
        if (StringUtils.startsWith(canonicalPath + File.separator,
                StringUtils.appendIfMissing(secureDir, File.separator))) {
            return true;
        }
        return false;
    }

    /**
     * 判断文件夹是否存在
     *
     * @param file 文件
     * @return 是否存在 true / false
     */
    public static boolean isDirectory(File file) {
        // Directory counterpart of isFile, with the same 255-character limit but no log message on
        // rejection.
        if (file == null) {
            return false;
        }
        if (!file.isDirectory()) {
            return false;
        }
        String path = getCanonicalPath(file);
        if ("".equals(path)) {
            return false;
        }
        return path.length() <= MAX_LENGTH;
    }

    /**
     * 拷贝资源文件
     *
     * @param resource 资源路径
     * @param target   目标路径
     * @throws IOException 拷贝时发生I/O错误
     */
    public static void copyFile(String resource, String target) throws IOException {
        File srcFile = FileUtils.getFile(resource);
        File tarFile = FileUtils.getFile(target);
        // commons-io creates missing parent directories of the target and overwrites an existing
        // target file.
        FileUtils.copyFile(srcFile, tarFile, isPreserveFileDate);
    }

    /**
     * 拷贝资源文件夹
     *
     * @param srcDir 资源路径
     * @param tarDir 目标路径
     * @throws IOException 拷贝时发生I/O错误
     */
    public static void copyDirectory(String srcDir, String tarDir) throws IOException {
        File srcFile = FileUtils.getFile(srcDir);
        File tarFile = FileUtils.getFile(tarDir);
        // Copies into tarDir, merging with anything already there.
        FileUtils.copyDirectory(srcFile, tarFile, isPreserveFileDate);
    }

    /**
     * 删除文件
     *
     * @param file 待删除文件
     * @throws IOException I/O错误
     */
    public static void deleteFile(File file) throws IOException {
        // A null or missing file is a no-op. Otherwise forceDelete removes directories recursively
        // and throws if anything cannot be deleted.
        if (file == null || !file.exists()) {
            return;
        }
        FileUtils.forceDelete(file);
    }

    /**
     * 获取流中字符串编码类型
     *
     * @param inStream 要获取编码的流
     * @return 字符串编码类型
     */
    public static CharsetMatch getCharsetMatch(InputStream inStream) {
        CharsetMatch charsetMatch = null;
        // Returns null for a null stream and when reading the sample fails. detect may also return
        // null.
        if (inStream == null) {
            return charsetMatch;
        }

        // mark/reset needs a BufferedInputStream
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inStream);

        CharsetDetector charsetDetector = new CharsetDetector();

        try {
            // The detector reads a sample and resets the buffered stream. The returned match can
            // later hand out a reader over that same stream, which getContentFromStream relies on.
            charsetDetector.setText(bufferedInputStream);
            charsetMatch = charsetDetector.detect();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Can not get charset matcher from input stream.");
        }
        return charsetMatch;
    }

    /**
     * 获取文件的内容
     *
     * @param filePath 文件名称
     * @param start    起始位置
     * @param len      长度
     * @return 文件内容
     */
    public static byte[] getFileBytes(String filePath, long start, int len) {
        // Returns null if the path cannot be canonicalized, the file cannot be opened, or start is
        // at or past the end of the file.
        byte[] bytes = null;
        File file = FileUtils.getFile(filePath);
        Path path = null;
        int numRead = 0;
        try {
            path = Paths.get(file.getCanonicalPath());
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "file.getCanonicalPath fail.");
            return bytes;
        }
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ)) {
            // Only the bytes actually read are returned. A negative len throws
            // IllegalArgumentException, which is not caught.
            ByteBuffer buffer = ByteBuffer.allocate(len);
            if (channel != null) {
                // A single positional read, so fewer than len bytes may come back. For a 10-byte
                // file, start 8 and len 5 give 2 bytes.
                numRead = channel.read(buffer, start);
                if (numRead != -1) {
                    bytes = Arrays.copyOf(buffer.array(), numRead);
                }
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "get bytes fail.");
        }
        return bytes;
    }

    /**
     * 获取文件分隔符 目前只考虑windows和linux环境
     *
     * @return 文件分隔符
     */
    public static String getFileSeparator() {
        if (isWindows()) {
            // The literal is two backslash characters, which as a regular expression matches one
            // backslash.
            return "\\\\";
        }
        return "/";
    }

    /**
     * 判断上传图片是否为指定的类型
     *
     * @param picFileName::图片文件名称
     * @return 是否为指定的类型 true / false
     */
    public static boolean isCheckPicName(String picFileName) {
        if (StringUtils.isBlank(picFileName)) {
            return false;
        }
        // Uses the last dot, so "a.jpg.exe" is judged by ".exe" and rejected.
        int dotIndex = picFileName.lastIndexOf(".");
        if (dotIndex < 0) {
            return false;
        }
        String fileSuffix = picFileName.substring(dotIndex);
        if (StringUtils.isNotEmpty(fileSuffix) && SAAS_IMAGE_TYPES.contains(fileSuffix)) {
            return true;
        }
        return false;
    }

    /**
     * 取得路径的规范路径，失败时返回原路径
     *
     * @param filePath 文件路径
     * @return String 规范路径
     */
    public static String getCanonicalPath(String filePath) {
        // Unlike the File overload, it falls back to the input path instead of "" when
        // canonicalization fails.
        String tempPath = filePath;
        File file = FileUtils.getFile(tempPath);
        if (file != null) {
            try {
                tempPath = file.getCanonicalPath();
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "getCanonicalPath fail.");
            }
        }
        return tempPath;
    }

    /**
     * get String from InputStream
     *
     * @param inputStream inputStream
     * @return String
     */
    public static String getContentFromStream(InputStream inputStream) {
        // Detects the charset first and then reads the whole stream through the matching reader.
        // The result is an empty string if detection gives nothing or reading fails.
        CharsetMatch charsetMatch = IcsFileUtils.getCharsetMatch(inputStream);
        Reader reader = null;
        String content = "";
        try {
            if (charsetMatch != null) {
                reader = charsetMatch.getReader();
            }
            if (reader == null) {
                return content;
            }
            content = IOUtils.toString(reader);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Can't get content from input stream.");
            return content;
        } finally {
            // Runs on every path, including the early return when no reader was obtained.
            IoCloseUtil.closeQuietly(reader);
        }
        return content;
    }

    private static boolean isWindows() {
        // A case-insensitive substring test on os.name as it was read at class load.
        return osName.toLowerCase(Locale.ENGLISH).contains("windows");
    }

}
