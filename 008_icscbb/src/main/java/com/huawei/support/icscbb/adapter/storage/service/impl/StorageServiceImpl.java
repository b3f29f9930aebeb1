/*
 * Writes, reads and deletes files on NAS storage and opens or reads entries of zip archives,
 * returning an empty string, null or false after logging instead of throwing, except where opening
 * a zip throws IOException. Path arguments containing ".." are rejected before
 * FilenameUtils.normalize runs, and reads, deletes and zip opening also require
 * IcsFileUtils.isInSecureDir. Writes land under the current NAS root plus the model under a fresh
 * UUID name, then writeFile and delFile call backupData to mirror the change onto the backup mount
 * point when the NAS write switch is on. The Hwics readers retry an entry name in lowercase and
 * refuse entries whose decompressed content exceeds the size limit.
 */
package com.huawei.support.icscbb.adapter.storage.service.impl;

import com.huawei.support.basicconfigservice.helper.SysconfigHelper;
import com.huawei.support.cbb.util.uuid.UUIDUtils;
import com.huawei.support.icscbb.adapter.storage.adapter.NasManager;
import com.huawei.support.icscbb.adapter.storage.constant.CommonConstants;
import com.huawei.support.icscbb.adapter.storage.service.StorageService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.stereotype.Service;

/**
 * StorageService实现类
 */
@Service
public class StorageServiceImpl implements StorageService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(StorageServiceImpl.class);

    /**
     * Limit of 1,073,741,824 bytes (1 GiB); isTooLarge counts into an int and stops at most one
     * 1024-byte buffer past this, far below Integer.MAX_VALUE, so the counter cannot overflow.
     */
    private static final int MAX_SINGLE_FILE_SIZE = 1024 * 1024 * 1024;

    /**
     * Checked as a plain substring on the raw argument before normalization, so any name holding
     * two dots in a row is refused as well, such as "a..b.txt".
     */
    private static final String ILLEGAL_CHAR = "..";

    /**
     * Anchored with ^, so find() only succeeds when the normalized path starts with resources, a
     * slash or backslash, infocenter_service and another separator followed by at least one
     * character.
     */
    private static final Pattern KEY_PATH =
        Pattern.compile("^resources(\\/|\\\\)infocenter_service(\\/|\\\\).+");

    /**
     * Returns the NAS-built path, not the caller's path, so callers must keep the returned value
     * to find the stored file again; an empty string means nothing was written.
     */
    @Override
    public String writeFile(String model, String filePathArg, InputStream inputStream) {
        if (org.apache.commons.lang3.StringUtils.isAnyBlank(model, filePathArg) || (inputStream == null)
            || Strings.CS.contains(filePathArg, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Illegal parameter or Illegal filePathArg");
            return "";
        }

        // 规范文件路径
        String filePath = FilenameUtils.normalize(filePathArg);
        // 去除文件名中非法字符，无论是写文件还是导入还是其他方式调用到该函数，文件名中含用户传入的边界字符都不会成功
        filePath = replaceAllIllegalCharactor(filePath);

        // 组装文件路径
        String wholePath = makeWholePath(model, filePath);

        if (org.apache.commons.lang3.StringUtils.isBlank(wholePath)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "WholePath fail");
            return "";
        }
        try {
            // copyInputStreamToFile creates missing parent directories; the backup gets the
            // canonical path so that replacing the master mount point prefix matches the resolved
            // location.
            File file = FileUtils.getFile(wholePath);
            FileUtils.copyInputStreamToFile(inputStream, file);
            backupData(file.getCanonicalPath(), CommonConstants.OPERATION_TYPE_ADD);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Nas write failed, filePath = {0}", e, wholePath);
            // An empty path is returned when the copy fails.
            return "";

        } finally {
            // The caller's stream is closed here whether the copy succeeds or fails, so it cannot
            // be reused after this call.
            IOUtils.closeQuietly(inputStream);
        }

        return wholePath;

    }

    /**
     * The writeFile interface
     *
     * @param model the model name
     * @param filePathArg the filePath
     * @param readFilePathArg the readFilePath
     * @return the write file path
     */
    @Override
    public String writeFile(String model, String filePathArg, String readFilePathArg) {
        // 合法性校验
        if (org.apache.commons.lang3.StringUtils.isAnyBlank(model, filePathArg, readFilePathArg)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Illegal parameter");
            return "";
        }
        if (Strings.CS.contains(filePathArg, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal filePathArg");
            return "";
        }
        // 规范文件路径
        String filePath = FilenameUtils.normalize(filePathArg);

        // 去除文件名中非法字符
        filePath = replaceAllIllegalCharactor(filePath);

        // The source path gets the same ".." and secure-directory checks as reads, and isFileExits
        // also refuses directories.
        if (Strings.CS.contains(readFilePathArg, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal readFilePathArg");
            return "";
        }
        String readFilePath = FilenameUtils.normalize(readFilePathArg);

        if (!IcsFileUtils.isInSecureDir(readFilePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "RealFilePath is not in secure directory.");
            return "";
        }

        if (!isFileExits(readFilePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "No such file");
            return "";
        }

        FileInputStream openInputStream = null;
        try {
            openInputStream = FileUtils.openInputStream(FileUtils.getFile(readFilePath));
            // Delegates with the already normalized and sanitized target path; the stream overload
            // normalizes and sanitizes it again, which leaves such a path unchanged, and it closes
            // the stream itself, so the second closeQuietly below has nothing left to do.
            return writeFile(model, filePath, openInputStream);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal readFilePath");
        } finally {
            IOUtils.closeQuietly(openInputStream);
        }
        return "";
    }

    @Override
    public void backupData(String filePath, String operationType) {
        // Does nothing unless both arguments are present, the write switch equals the ON constant,
        // and both the current and backup NAS paths are non-blank.
        if (StringUtils.isAnyBlank(filePath, operationType)) {
            return;
        }
        try {
            // 读配置
            String nasWriteSwitch = SysconfigHelper.getStringValueWithCache(CommonConstants.ICS_WEB_NAS_WRITE_SWITCH);
            if (!Strings.CS.equals(nasWriteSwitch, CommonConstants.ICS_WEB_NAS_WRITE_SWITCH_ON)) {
                return;
            }

            String masterMountPoint = NasManager.getCurrentNasPath();
            String slaveMountPoint = NasManager.getBackupNasPath();
            if (StringUtils.isAnyBlank(masterMountPoint, slaveMountPoint)) {
                return;
            }

            // Canonicalized again because delFile passes a normalized but not canonical path.
            String canonicalPath = FileUtils.getFile(filePath).getCanonicalPath();
            syncNasByMountPointInfo(canonicalPath, masterMountPoint, slaveMountPoint, operationType);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetCanonicalPath or backupNas failed.", e);
        }

    }

    /**
     * Returns an open stream the caller must close, or null when the path is rejected, is a
     * directory, is missing or cannot be opened.
     */
    @Override
    public InputStream readFile(String filePathArg) {
        if (org.apache.commons.lang3.StringUtils.isBlank(filePathArg)
            || Strings.CS.contains(filePathArg, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Illegal filePathArg", new Exception("Illegal filePathArg"));
            return null;
        }

        // 规范文件路径
        String filePath = FilenameUtils.normalize(filePathArg);

        if (!IcsFileUtils.isInSecureDir(filePath)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Illegal readFilePath");
            return null;
        }

        if (!isFileExits(filePath)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "The file don't exits;");
            return null;
        }

        File file = FileUtils.getFile(filePath);
        try {
            return FileUtils.openInputStream(file);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Get inputStream fail", e);
        }
        return null;

    }


    /**
     * 从压缩包以inputStream的形式读取文件
     *
     * @param zipFile  压缩包文件对象
     * @param inZipPath 压缩包中的文件路径
     * @return 压缩包中文件的inputStream
     */
    @Override
    public InputStream readFileFromZip(ZipFile zipFile, String inZipPath) {
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal zipFile parameter");
            return null;
        }

        if (org.apache.commons.lang3.StringUtils.isBlank(inZipPath) || Strings
            .CS.contains(
            inZipPath, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal inZipPath");
            return null;
        }

        String inZipPathNormalize = FilenameUtils.normalize(inZipPath);

        // ZipFileUtils.getInput looks up the normalized entry name; the result is wrapped in a
        // buffer and must be closed by the caller.
        java.io.InputStream input = ZipFileUtils.getInput(zipFile, inZipPathNormalize);
        if (input == null) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "InZipPath: {0}", inZipPathNormalize);
            CodeCCUtils.INSTANCE.errorLog(LOG, "Can't get InputStream");
            return null;
        }
        return new java.io.BufferedInputStream(input);
    }

    @Override
    public InputStream readFileFromJdkZip(java.util.zip.ZipFile zipFile, String inZipPath) {
        if (zipFile == null) {
            return null;
        }
        if (StringUtils.isBlank(inZipPath)) {
            return null;
        }
        // Unlike the other zip readers there is no ".." check or normalization; backslashes become
        // forward slashes because zip entry names use "/", so "doc\\a.xml" is looked up as
        // "doc/a.xml".
        ZipEntry entry = zipFile.getEntry(inZipPath.replaceAll("\\\\", "/"));
        if (entry == null) {
            return null;
        }
        try {
            java.io.InputStream input = zipFile.getInputStream(entry);
            if (input == null) {
                return null;
            }
            return new java.io.BufferedInputStream(input);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Failed to get file inputStream.", e);
        }

        return null;
    }

    @Override
    public InputStream readFileFromHwics(String hdxfFileInfo, ZipFile zipFile, String inZipPath,
                                         boolean multiRecord) {
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal Hwics zipFile parameter");
            return null;
        }

        if (org.apache.commons.lang3.StringUtils.isBlank(inZipPath) || Strings
            .CS.contains(
            inZipPath, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal inZipPath");
            return null;
        }

        String inZipPathNormalize = FilenameUtils.normalize(inZipPath);

        ZipArchiveEntry entry = ZipFileUtils
            .getZipEntry(zipFile, inZipPathNormalize);
        // Exact name first, then the English-locale lowercase form, e.g. "Doc/Index.XML" is
        // retried as "doc/index.xml"; the size check below reports the path as passed, not the
        // lowercased one.
        if (entry == null) {
            // 如果查找不到，转换成小写再查找
            entry = ZipFileUtils.getZipEntry(zipFile, inZipPathNormalize.toLowerCase(Locale.ENGLISH));
            if (entry == null) {
                return null;
            }
        }

        // 检查单个文件大小是否过大
        if (checkFileSize(hdxfFileInfo, inZipPathNormalize, zipFile, entry, multiRecord)) {
            return null;
        }

        try {
            // checkFileSize already read the whole entry through its own stream, so this opens a
            // second, fresh stream from the start; the entry is decompressed twice and the caller
            // closes this one.
            return zipFile.getInputStream(entry);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "StorageService zipFile.getInputStream IO error.", e);
            return null;
        }
    }

    /**
     * Adds one rule before readFileFromHwics: on hosts other than Windows a path under
     * resources/infocenter_service is refused; the null zipFile check happens in the delegate.
     */
    @Override
    public InputStream readFileFromHwicsSafely(String hdxFileInfo, ZipFile zipFile, String inZipPath,
                                               boolean multiRecord) {
        if (org.apache.commons.lang3.StringUtils.isBlank(inZipPath) || Strings
            .CS.contains(
            inZipPath, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal inZipPath");
            return null;
        }
        String inZipPathNormalize = FilenameUtils.normalize(inZipPath);
        Matcher matcher = KEY_PATH.matcher(inZipPathNormalize);
        if (isIllegalPath(inZipPathNormalize, matcher)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal inZipPath;{0}", inZipPathNormalize);
            CodeCCUtils.INSTANCE.infoLog(LOG, "Should not start with {0}", KEY_PATH.pattern());
            return null;
        }
        return readFileFromHwics(hdxFileInfo, zipFile, inZipPathNormalize, multiRecord);
    }

    private boolean isIllegalPath(String inZipPath, Matcher matcher) {
        // The path counts as illegal only on non-Windows hosts, and only when it matches KEY_PATH.
        boolean isWindows = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows");
        // os.name is lowercased with the English locale, so any value containing "windows" in any
        // letter case disables the KEY_PATH rule.
        return !isWindows && matcher.find();
    }

    /**
     * Measures the real decompressed length by reading the entry rather than trusting the size
     * stored in the archive, and returns as soon as the running total passes the limit: exactly 1
     * GiB passes, one more byte fails. A read error also counts as too large, so the caller
     * refuses the entry.
     */
    private boolean isTooLarge(ZipFile zipFile, ZipArchiveEntry entry) {
        int size = 0;
        byte[] buffer = new byte[1024];
        try (BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry))) {
            int readBytes = 0;
            while ((readBytes = inputStream.read(buffer, 0, buffer.length)) != -1) {
                size += readBytes;
                if (size > MAX_SINGLE_FILE_SIZE) {
                    return true;
                }
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Read single file failure", e);
            return true;
        }
        return false;
    }

    /**
     * True means refuse the entry; hdxFileInfo and multiRecord are used only in the log message.
     */
    private boolean checkFileSize(String hdxFileInfo, String inZipPath, ZipFile zipFile,
                                  ZipArchiveEntry entry, boolean multiRecord) {
        if (isTooLarge(zipFile, entry)) {
            CodeCCUtils.INSTANCE.errorLog(
                LOG,
                "The single file is too big, hdxFileInfo is {0}, inZipPath is {1}, multiRecord is {2}",
                hdxFileInfo,
                inZipPath,
                multiRecord);
            return true;
        }
        return false;
    }

    /**
     * exists() is also true for directories, and FileUtils.deleteQuietly removes a directory
     * recursively; the backup copy is deleted only when the local delete reports success.
     */
    @Override
    public boolean delFile(String filePathArg) {
        if (org.apache.commons.lang3.StringUtils.isBlank(filePathArg)
            || Strings.CS.contains(filePathArg, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal filePathArg");
            return false;
        }

        // 规范文件路径
        String filePath = FilenameUtils.normalize(filePathArg);

        if (!IcsFileUtils.isInSecureDir(filePath)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Illegal filepath");
            return false;
        }

        if (!FileUtils.getFile(filePath).exists()) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "the file don't exits;");
            return false;
        }

        boolean isSuccess = FileUtils.deleteQuietly(FileUtils.getFile(filePath));
        if(isSuccess){
            backupData(filePath,CommonConstants.OPERATION_TYPE_DELETE);
        }
        return isSuccess;
    }

    private boolean isFileExits(String filePath) {
        File file = FileUtils.getFile(filePath);
        // Both conditions must hold: the path is not a directory, and IcsFileUtils.isExist reports
        // it as present.
        return !file.isDirectory() && IcsFileUtils.isExist(filePath);

    }

    /**
     * The original file name is replaced by a new UUID that keeps only the text after the last
     * dot, so "archive.tar.gz" keeps "gz" and a name without a dot gets no extension. With root
     * "/nas", model "img" and filePath "/a/photo.png" on a "/" system, the result is
     * "/nas/img/a/<uuid>.png"; the directory part of filePath is appended right after the model,
     * so it needs a leading separator to start a new directory.
     */
    private String makeWholePath(String model, String filePath) {
        //获取NAS根路径
        String nasRootPath = NasManager.getCurrentNasPath();
        StringBuffer wholePath = new StringBuffer();
        wholePath.append(nasRootPath).append(File.separator).append(model);

        String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
        if (fileName.lastIndexOf(".") == -1) {
            fileName = UUIDUtils.getUUID();
        } else {
            String fileExtention = fileName.substring(fileName.lastIndexOf(".") + 1);
            fileName = UUIDUtils.getUUID() + "." + fileExtention;
        }
        String tempFilePath = filePath.substring(0, filePath.lastIndexOf(File.separator) + 1) + fileName;

        wholePath.append(tempFilePath);

        return wholePath.toString();
    }

    /**
     * 替换所有非法字符
     *
     * @param filePath filePath
     *
     * @return 返回值
     */
    private String replaceAllIllegalCharactor(String filePath) {
        // Each character outside the allowed set becomes "#". The set holds ASCII word characters,
        // both slashes, CJK U+4E00 to U+9FA5 and the listed punctuation, so "a b?.txt" becomes
        // "a#b#.txt".
        return filePath.replaceAll("[^\\w\\\\/\\-_~:\\u4e00-\\u9fa5#\\.,\\(\\)\\[\\]\\{\\}\\$\\%\\&@\\^'+;]", "#");
    }

    /**
     * 创建一个ZipFile对象
     *
     * @param filePath 文件路径
     * @return 创建的ZipFile对象
     * @throws IOException IO异常
     */
    @Override
    public ZipFile getZipFile(String filePath) throws IOException {
        if (org.apache.commons.lang3.StringUtils.isBlank(filePath) || Strings
            .CS.contains(filePath, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal filePath");
            return null;
        }

        // The secure-directory check uses the normalized form, while the File below is built from
        // filePath as passed.
        String normalize = FilenameUtils.normalize(filePath);

        if (!IcsFileUtils.isInSecureDir(normalize)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal filePath");
            return null;
        }

        File file = FileUtils.getFile(filePath);
        if (file != null && file.exists()) {
            // Entry names that lack the UTF-8 flag are decoded as GBK; close the archive with
            // closeZipFileQuietly.
            return ZipFile.builder().setCharset("GBK").setFile(file).get();
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Create zipFile does not exist");
            return null;
        }
    }

    /**
     * 创建zipFile对象
     *
     * @param filePath 路径
     *
     * @return 返回值
     *
     * @throws IOException 可能抛出的异常
     */
    @Override
    public java.util.zip.ZipFile getJdkZipFile(String filePath) throws IOException {
        // Same checks as getZipFile but returns a java.util.zip.ZipFile, also decoding entry names
        // as GBK; null means rejected or missing.
        java.util.zip.ZipFile zipFile = null;
        if (org.apache.commons.lang3.StringUtils.isBlank(filePath) || Strings
            .CS.contains(filePath, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal filePath");
            return zipFile;
        }

        String normalize = FilenameUtils.normalize(filePath);

        if (!IcsFileUtils.isInSecureDir(normalize)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal filePath");
            return null;
        }

        File file = FileUtils.getFile(filePath);
        if (file != null && file.exists()) {
            zipFile = new java.util.zip.ZipFile(file, Charset.forName("GBK"));
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Create zipFile does not exist");
            return null;
        }
        return zipFile;
    }

    /**
     * 关闭ZipFile
     *
     * @param zipFile zipFile对象
     */
    @Override
    public void closeZipFileQuietly(ZipFile zipFile) {
        // Only logs a null archive; ZipFile.closeQuietly accepts null, so the call below is still
        // made.
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "ZipFile object is empty");
        }
        ZipFile.closeQuietly(zipFile);
    }

    /**
     * replaceFirst treats master as a regular expression and slave as a replacement string, so "."
     * or "$" in them is interpreted; with master "/mnt/a" and slave "/mnt/b", "/mnt/a/img/x.png"
     * maps to "/mnt/b/img/x.png".
     */
    private void syncNasByMountPointInfo(String filePath, String master, String slave,String type) {
        try {
            // 将主挂载点路径替换为备挂载点路径，得到备份目标文件

            File srcFile = FileUtils.getFile(filePath);
            String desFilePath = filePath.replaceFirst(master, slave);
            File desFile = FileUtils.getFile(desFilePath);
            // Any type other than the add constant is handled as a delete.
            if (Strings.CS.equals(type, CommonConstants.OPERATION_TYPE_ADD)) {
                //校验文件是否存在。存在则同步。
                if (!srcFile.exists()) {
                    CodeCCUtils.INSTANCE.infoLog(LOG, "CreateDesFile failed. srcFile not exist.");
                    return;
                }
                // Only regular files are copied, and FileUtils.copyFile creates the backup's
                // parent directories as needed.
                if(srcFile.isFile()){
                    FileUtils.copyFile(srcFile, desFile);
                }

            } else {
                //校验文件是否存在。不存在则同步。
                if (srcFile.exists()) {
                    CodeCCUtils.INSTANCE.infoLog(LOG, "DeleteDesFile failed. srcFile exist.");
                    return;
                }
                if (desFile.exists()) {
                    FileUtils.forceDelete(desFile);
                } else {
                    CodeCCUtils.INSTANCE.infoLog(LOG, "deleteDesFile failed. desFile not exist.");
                }

            }


        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "SyncNasByMountPointInfo error！", e);
        }

    }

}
