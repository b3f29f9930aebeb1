/*
 * Static helpers for the file system: reading and writing UTF-8 text, getting suffixes, checking
 * paths against allowed directories, deleting, copying, reading byte ranges and detecting
 * charsets. Where I/O can fail, most methods log the failure and return a fallback such as "",
 * null or false; copyFile, copyDirectory and deleteFile instead declare IOException. The path
 * checks canonicalise first and add a trailing separator on both sides before comparing. The
 * Windows test relies on os.name, which is read once when the class loads.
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
import java.io.Closeable;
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
import org.apache.commons.lang3.Strings;

/**
 * File相关公共类
 *
 * 能够处理文件的静态类
 */
public class IcsFileUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsFileUtils.class);

    /**
     * Limit on canonical path length used by isFile and isDirectory, so any path of 256 characters
     * or more is rejected.
     */
    private static final int MAX_LENGTH = 255;

    /**
     * 涉及安全管理等目录的目录列表
     */
    private static final List<String> SECURE_DIR =
            Collections.unmodifiableList(Arrays.asList
                    ("/dm/storageservice/ops", "/tctHome/hedexhome"));

    /**
     * SaaS定制场景支持的图片类别
     */
    private static final List<String> SAAS_IMAGE_TYPES =
            Collections.unmodifiableList(Arrays.asList
                    (".PNG", ".png", ".JPG", ".jpg", ".GIF", ".gif"));

    // 是否保存文件时间
    private static boolean isPreserveFileDate = false;

    /**
     * Read once at class load; isWindows lower-cases it and looks for the substring windows.
     */
    private static String osName = System.getProperty("os.name");

    private IcsFileUtils() {
        // 隐藏构造器
    }

    /**
     * 得到文件的绝对路径
     *
     * @param file 文件
     * @return 文件的绝对路径
     */
    public static String getCanonicalPath(File file) {
        // Stays "" when canonicalisation fails, and isFile and isDirectory treat that "" as
        // invalid.
        String path = "";
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "FileUtil getCanonicalPath error.");
        }
        return path;
    }

    /**
     * 得到文件后缀
     *
     * @param file 文件
     * @return 文件后缀名 如返回 ".jar"
     */
    public static String getFileSuffix(File file) {
        if ((file == null) || (file.isDirectory())) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "File is null or directory");
            return "";
        }

        String fileName = file.getName();

        if (StringUtils.isBlank(fileName)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "FileName is empty");
            return "";
        }

        // The first dot decides, so archive.tar.gz gives .tar.gz and a name such as .bashrc is
        // returned whole.
        int dotIndex = fileName.indexOf(".");
        if (dotIndex < 0) {
            return "";
        }
        return fileName.substring(dotIndex);
    }

    /**
     * 得到文件后缀
     *
     * @param filePath 文件路径
     * @return 文件后缀
     */
    public static String getFileSuffix(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "File path is empty");
            return "";
        }

        // Delegates to the File overload, so a path that names an existing directory also gives
        // "".
        File file = FileUtils.getFile(filePath);
        return getFileSuffix(file);
    }

    /**
     * 得到文件后缀
     *
     * @param fileName 文件名
     * @return 文件后缀名（不含"."），如返回 "jar"
     */
    public static String getFileSuffixByFileName(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "File name is empty");
            return "";
        }

        // With no dot, indexOf returns -1 and substring(0) returns the whole name, so readme gives
        // readme while lib.tar.gz gives tar.gz.
        return fileName.substring(fileName.indexOf(".") + 1);
    }

    /**
     * 读取一个文件内容，并返回一个字符串
     *
     * @param path 文件路径
     * @param tag  换行符
     * @return 读取内容的String
     */
    public static String readFileContent(String path, String tag) {
        String tempTag = tag;
        // A blank separator, null included, becomes "", so the lines are then joined with nothing
        // between them.
        if (StringUtils.isBlank(tempTag)) {
            tempTag = "";
        }

        File file = FileUtils.getFile(path);
        StringBuffer stringBuffer = new StringBuffer();
        try (InputStream inputStream = FileUtils.openInputStream(file);
             InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(inputStreamReader)) {

            String tempStr = "";
            // readLine strips line endings, and the tag is added after every line including the
            // last: lines a and b with tag \n give a\nb\n.
            while ((tempStr = reader.readLine()) != null) {
                stringBuffer.append(tempStr).append(tempTag);
            }
        } catch (FileNotFoundException e) {
            // Errors are logged and the text read so far is returned, so a missing file and an
            // empty file both give "".
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0} is not found.", file.getName());
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "{0} read error.", file.getName());
        }

        return stringBuffer.toString();

    }

    /**
     * 自定义方法写文件内容
     *
     * @param strFilename 文件名
     * @param strBuffer   文件写内容
     */
    public static void writeFileContent(String strFilename, String strBuffer) {

        File file = FileUtils.getFile(strFilename);
        // The absolute form gives a bare name such as out.txt a parent, namely the working
        // directory.
        String parent = file.getAbsoluteFile().getParent();
        File parentFile = FileUtils.getFile(parent);
        if (!parentFile.exists()) {

            // 目录不存在则创建
            boolean isMkdirs = parentFile.mkdirs();
            // If the directory chain cannot be created, the method logs and returns without
            // writing anything.
            if (!isMkdirs) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "FileUtil writeFileContent fail.");
                return;
            }
        }

        // FileOutputStream is opened without append, so an existing file is truncated and replaced
        // by strBuffer.
        try (BufferedWriter fileWriter =
                     new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));) {
            fileWriter.write(strBuffer);

        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "FileUtil writeFileContent error.");
        }
    }

    /**
     * 验证访问的文件是否是合法的路径
     *
     * @param targetDir   合法的目录
     * @param requestFile 待验证文件
     * @return 规范化后的文件路径
     */
    public static String validateFilePath(String targetDir, String requestFile) {
        // Stays null when the resolved path falls outside targetDir or when canonicalisation
        // fails.
        String result = null;
        try {
            // 保证路径是以{targetDir}开头的。是可用的路径
            File file = FileUtils.getFile(targetDir, requestFile);
            String canonicalPath = file.getCanonicalPath();
            // The separator added to both sides stops matches on sibling names: with targetDir
            // /data/app, /data/app/x and /data/app itself pass, but /data/app2/x, reached through
            // ../app2/x, fails.
            if (Strings.CS.startsWith(canonicalPath + File.separator,
                    Strings.CS.appendIfMissing(targetDir, File.separator))) {
                result = canonicalPath;
            }
        } catch (IOException ex) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Validate path error.", ex);
        }
        return result;
    }


    /**
     * 解析出实际目录，并验证目录
     *
     * @param validatePath 待解析的路径
     * @return 实际路径
     */
    public static String parseValidatePath(String validatePath) {
        String appDir = null;
        if (StringUtils.isNotBlank(validatePath)) {
            File file = FileUtils.getFile(validatePath);
            // 得到父目录，作为合法目录
            String targetDir = file.getParent();
            String requestFile = file.getName();
            targetDir += File.separator;
            appDir = validateFilePath(targetDir, requestFile);
        }
        return appDir;
    }

    /**
     * 删除文件
     *
     * @param validatePath 文件路径
     * @return boolean 删除文件成不成功
     */
    public static boolean delFile(String validatePath) {
        boolean isDelete = true;

        File file = FileUtils.getFile(validatePath);
        // Only regular files are deleted; a directory or a missing path is logged and left as it
        // is.
        if (file.isFile()) {
            isDelete = file.delete();
            if (!isDelete) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Del File error, filename: {0}", file.getName());
            }
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "del File error, is not file, filename: {0}", file.getName());
        }

        return isDelete;
    }

    /**
     * 删除文件/文件夹，并逐级删除项目目录内因此变空的父目录
     *
     * @param file    待删除的文件/文件夹
     * @param appPath 项目目录
     * @return 删除成功与否
     */
    public static boolean delFileOrDir(File file, String appPath) {
        boolean isDelete = true;

        if (file == null) {
            return isDelete;
        }

        // 将本文件夹入队列
        Queue<File> queue = new LinkedList<>();
        // The queue climbs upward and never descends: each pass deletes one entry and may then
        // queue that entry's parent.
        queue.add(file);

        while (queue.isEmpty() == false) {
            File queueFile = queue.poll();

            // 不管是文件还是文件夹均直接删除
            isDelete = FileUtils.deleteQuietly(queueFile);
            // deleteQuietly deletes a directory with everything in it and returns false instead of
            // throwing; isDelete keeps only the latest result, and that result is returned.
            if (!isDelete) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "delete file fail. filename: {0}", queueFile.getName());
            }

            File parentFile = queueFile.getParentFile();
            if (parentFile == null) {
                return isDelete;
            }

            // The parent is compared in canonical form with trailing separators, so with appPath
            // /app, deleting /app/a/b/f.txt can then remove /app/a/b and /app/a as each one
            // becomes empty. A blank appPath stops the climb after the first deletion.
            String parentPath = getCanonicalPath(parentFile);

            // 父目录不在项目目录内时不再处理
            if (StringUtils.isBlank(appPath) ||
                    (Strings.CS.startsWith(parentPath + File.separator,
                            Strings.CS.appendIfMissing(appPath, File.separator)) == false)) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Not app dir, not handle.");
                return isDelete;
            }

            // 父目录为空时入队列，随后删除
            File[] listFiles = parentFile.listFiles();
            // An empty listing queues the parent for deletion on the next pass; if any entry
            // remains, the queue runs dry and the climb ends.
            if (ArrayUtils.isEmpty(listFiles)) {
                queue.add(parentFile);
            }
        }

        return isDelete;
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件路径
     * @return true or false
     */
    public static boolean isExist(String path) {
        if (StringUtils.isBlank(path)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Path is empty");
            return false;
        }

        // 若目录存在,则返回
        File file = FileUtils.getFile(path);
        // Also true for directories, not only for files.
        if (file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否为合法普通文件
     *
     * @param file 待校验文件
     * @return true or false
     */
    public static boolean isFile(File file) {
        if (file == null) {
            return false;
        }

        if (!file.isFile()) {
            return false;
        }

        // 判断路径长度
        String path = getCanonicalPath(file);
        // An empty string here means getCanonicalPath(File) could not resolve the path.
        if ("".equals(path)) {
            return false;
        }

        if (path.length() > MAX_LENGTH) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "The file path contains more than 255 characters.");
            return false;
        }
        return true;
    }

    /**
     * 判断文件路径是否位于产品的安全目录内
     *
     * @param path 待校验路径
     * @return true or false
     */
    public static boolean isInSecureDir(String path) {
        if (StringUtils.isBlank(path)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Path is empty");
            return false;
        }

        File file = FileUtils.getFile(path);
        try {
            String canonicalPath = file.getCanonicalPath();
            if (StringUtils.isBlank(canonicalPath)) {
                return false;
            }

            // 如果是win系统，就直接认为是符合条件的
            if (isWindows()) {
                return true;
            }

            for (String prefix : SECURE_DIR) {
                // Matching the exact directory, or the directory plus a separator, accepts
                // /tctHome/hedexhome/doc and rejects /tctHome/hedexhome2.
                if (canonicalPath.equals(prefix) || canonicalPath.startsWith(prefix + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "getCanonicalPath fail");
        }

        return false;
    }

    /**
     * 判断文件路径是否位于产品指定的安全目录内
     *
     * @param path      待校验路径
     * @param secureDir 指定安全目录
     * @return true or false
     */
    public static boolean isInSecureDir(String path, String secureDir) {
        if (StringUtils.isAnyBlank(path, secureDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "path or secureDir is empty.");
            return false;
        }
        File file = FileUtils.getFile(path);
        String canonicalPath = "";
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "getCanonicalPath fail", e);
            return false;
        }
        if (StringUtils.isBlank(canonicalPath)) {
            return false;
        }

        // 如果是windows系统，就不做校验
        if (isWindows()) {
            return true;
        }

        // Uses the same trailing-separator comparison as validateFilePath; secureDir is not
        // canonicalised, so it only matches when it is passed in canonical form.
        if (Strings.CS.startsWith(canonicalPath + File.separator,
                Strings.CS.appendIfMissing(secureDir, File.separator))) {
            return true;
        }

        return false;
    }

    /**
     * 判断文件路径是否为目录
     *
     * @param file 文件
     * @return true or false 如果是目录 true,否则false
     */
    public static boolean isDirectory(File file) {
        // Works like isFile, but for directories: the path must exist as a directory, resolve
        // canonically and be at most 255 characters long.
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

        return path.length() > MAX_LENGTH ? false : true;
    }

    /**
     * 拷贝文件
     *
     * @param resource 源文件
     * @param target   目标文件
     * @throws IOException 当输入输出异常时抛出
     */
    public static void copyFile(String resource, String target) throws IOException {
        File srcFile = FileUtils.getFile(resource);
        File tarFile = FileUtils.getFile(target);
        // isPreserveFileDate is false, so the copy gets the time of copying as its modification
        // time, not the source's.
        FileUtils.copyFile(srcFile, tarFile, isPreserveFileDate);
    }

    /**
     * 拷贝文件夹
     *
     * @param srcDir 原始文件夹
     * @param tarDir 备份文件夹
     * @throws IOException 当输入输出异常时抛出
     */
    public static void copyDirectory(String srcDir, String tarDir) throws IOException {
        File srcFile = FileUtils.getFile(srcDir);
        File tarFile = FileUtils.getFile(tarDir);
        // Commons IO merges into an existing tarDir: files with the same names are overwritten and
        // other files are kept.
        FileUtils.copyDirectory(srcFile, tarFile, isPreserveFileDate);
    }

    /**
     * 删除文件
     *
     * @param file 待删除的文件
     * @throws IOException 当输入输出异常时抛出
     */
    public static void deleteFile(File file) throws IOException {
        if (file != null && file.exists()) {
            // forceDelete removes directories recursively and throws IOException if anything
            // cannot be removed; a null or missing file is skipped without error.
            FileUtils.forceDelete(file);
        }
    }

    /**
     * 获取编码信息
     *
     * @param inStream 输入流
     * @return CharsetMatch
     */
    public static CharsetMatch getCharsetMatch(InputStream inStream) {
        CharsetMatch charsetMatch = null;

        if (inStream == null) {
            return charsetMatch;
        }

        // CharsetDetector.setText(InputStream) needs mark and reset, which the BufferedInputStream
        // wrapper provides.
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inStream);
        CharsetDetector charsetDetector = new CharsetDetector();
        try {
            charsetDetector.setText(bufferedInputStream);
            // detect returns the best-scoring match, or null when no charset fits.
            charsetMatch = charsetDetector.detect();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Can not get charset matcher from input stream.");
        }

        return charsetMatch;
    }

    /**
     * 从文件指定位置读取指定长度的字节
     * 需要读的是文件的path或者对应的canonicalPath
     *
     * @param filePath 需要读的文件的路径
     * @param start    需要读的开始位置
     * @param len      需要读的长度
     * @return byte[]类型的结果数组
     */
    public static byte[] getFileBytes(String filePath, long start, int len) {
        byte[] bytes = null;
        File file = FileUtils.getFile(filePath);

        Path path = null;
        try {
            path = Paths.get(file.getCanonicalPath());
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "file.getCanonicalPath fail.");
            return bytes;
        }

        int numRead = 0;
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ)) {
            // A negative len makes allocate throw IllegalArgumentException, and that exception is
            // not caught here.
            ByteBuffer buffer = ByteBuffer.allocate(len);

            if (channel == null) {
                return bytes;
            }

            // A positional read does not move the channel and may return fewer than len bytes:
            // reading a 10-byte file with start 8 and len 4 gives 2 bytes, and copyOf trims the
            // array to that count.
            numRead = channel.read(buffer, start);
            // -1 means start is at or past the end of the file, and null is returned.
            if (numRead == -1) {
                return bytes;
            }

            bytes = Arrays.copyOf(buffer.array(), numRead);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "get bytes fail.");
        }

        return bytes;
    }

    /**
     * 获取可用于正则表达式的目录分隔符，windows下为转义后的"\\"
     *
     * @return 获取目录分割符
     */
    public static String getFileSeparator() {
        if (isWindows()) {
            // In source, the four backslashes are two characters, a regex escape that matches a
            // single backslash.
            return "\\\\";
        } else {
            return "/";
        }
    }

    /**
     * 校验图片名称是否符合规范
     *
     * @param picFileName 图片名称
     * @return true 如果文件后缀在SAAS_IMAGE_TYPES列表中;
     * 否则 false
     */
    public static boolean isCheckPicName(String picFileName) {
        if (StringUtils.isBlank(picFileName)) {
            return false;
        }
        // The last dot decides and the list is case-sensitive: photo.v2.png passes, while
        // photo.Png and archive.png.zip fail.
        int dotIndex = picFileName.lastIndexOf(".");
        if (dotIndex < 0) {
            return false;
        }
        String fileSuffix = picFileName.substring(dotIndex);
        return StringUtils.isNotEmpty(fileSuffix) && SAAS_IMAGE_TYPES.contains(fileSuffix);
    }

    /**
     * 得到文件的绝对路径
     *
     * @param filePath 文件路径
     * @return 文件的绝对路径
     */
    public static String getCanonicalPath(String filePath) {
        // Returns the input unchanged when canonicalisation fails, whereas the File overload
        // returns "".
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
     * 从输入流中获取内容
     *
     * @param inputStream 输入流
     * @return 内容
     */
    public static String getContentFromStream(InputStream inputStream) {
        // Detection reads ahead in the buffered wrapper and resets it; getReader then decodes the
        // same stream from its start in the detected charset.
        CharsetMatch charsetMatch = IcsFileUtils.getCharsetMatch(inputStream);
        Reader reader = null;
        String content = "";
        try {
            if (charsetMatch != null) {
                reader = charsetMatch.getReader();
            }
            // If no charset was detected, the result is "".
            if (reader == null) {
                return content;
            }
            content = IOUtils.toString(reader);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Can't get content from input stream.");
        } finally {
            // Closing the reader also closes the caller's stream under it, so the stream cannot be
            // read again afterwards.
            IoCloseUtil.closeQuietly(new Closeable[]{reader});
        }
        return content;
    }

    private static boolean isWindows() {
        return osName.toLowerCase(Locale.ENGLISH).contains("windows");
    }

}
