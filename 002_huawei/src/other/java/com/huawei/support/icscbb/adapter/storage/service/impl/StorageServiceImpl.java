/*
 * Stores, reads and deletes files under a NAS root and reads entries from zip archives, checking
 * each path argument before it touches the file system. Write paths are rejected if they contain
 * "..", are normalized, have disallowed characters replaced by "#", and get a random UUID file
 * name under the current NAS root and a model directory. Read and delete paths must also pass
 * IcsFileUtils.isInSecureDir. After a successful write or delete, backupData asks syncCephService
 * to mirror the change from the master to the backup mount point, but only when the NAS write
 * switch is on. Failures are logged and returned as an empty string, null or false, except that
 * the two zip-opening methods let IOException through.
 */
package com.huawei.support.icscbb.adapter.storage.service.impl;

import com.huawei.support.basicconfigservice.helper.SysconfigHelper;
import com.huawei.support.cbb.util.uuid.UUIDUtils;
import com.huawei.support.icscbb.adapter.storage.adapter.NasManager;
import com.huawei.support.icscbb.adapter.storage.service.StorageService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.huawei.support.synccephservice.service.SyncCephService;
import com.huawei.tools.commonlib.exception.ServiceException;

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
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton with no per-call state; the only mutable dependency is the injected sync
 * service, so calls do not depend on each other's order.
 */
@Service
public class StorageServiceImpl implements StorageService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(
            StorageServiceImpl.class);

    /**
     * 1GB
     */
    private static final int MAX_SINGLE_FILE_SIZE = 1024 * 1024 * 1024;
    /**
     * Matched as a plain substring anywhere in the argument, so a name such as "a..b.txt" is
     * rejected too, not only "../" traversal segments.
     */
    private static final String ILLEGAL_CHAR = "..";

    // resources/infocenter_service 路径
    private static final Pattern KEY_PATH =
            Pattern.compile("^resources(\\/|\\\\)infocenter_service(\\/|\\\\).+");

    /**
     * Performs the master-to-backup NAS sync in backupData; it is never called when the write
     * switch is off or a mount point is blank.
     */
    @Autowired
    private SyncCephService syncCephService;

    @Override
    public String writeFile(String model, String filePathArg, InputStream inputStream) {
        // A null or blank model or path returns an empty string before the stream is touched, so
        // in this case the caller still owns the stream.
        if (StringUtils.isAnyBlank(model, filePathArg) || inputStream == null
                || StringUtils.contains(filePathArg, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "illegal parameter or Illegal filePathArg");
            return StringUtils.EMPTY;
        }
        // FilenameUtils.normalize collapses "." segments and duplicate separators and converts
        // separators to the system separator, which makeWholePath relies on when it splits on
        // File.separator.
        String filePath = FilenameUtils.normalize(filePathArg);
        filePath = replaceAllIllegalCharactor(filePath);
        // The caller's file name is discarded here: only its directory part and extension survive,
        // and the returned path is the only way to find the stored file again.
        String wholePath = makeWholePath(model, filePath);
        if (StringUtils.isBlank(wholePath)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "wholePath fail");
            return StringUtils.EMPTY;
        }

        try {
            File file = FileUtils.getFile(wholePath);
            // Creates any missing parent directories and overwrites an existing file at the same
            // path.
            FileUtils.copyInputStreamToFile(inputStream, file);

            // Backup uses the canonical path so that the mount-point prefixes compared by the sync
            // service match the real location.
            backupData(file.getCanonicalPath(), "add");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "nas write failed, filePath = " + wholePath, e);
            return StringUtils.EMPTY;
        } finally {
            // The stream is closed here on both success and IOException, so callers must not reuse
            // it after a call that reaches this point.
            IOUtils.closeQuietly(inputStream);
        }
        return wholePath;
    }

    @Override
    public String writeFile(String model, String filePathArg, String readFilePathArg) {
        if (StringUtils.isAnyBlank(model, filePathArg, readFilePathArg)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Illegal parameter");
            return StringUtils.EMPTY;
        }

        // 检查是否目录穿越
        if (StringUtils.contains(filePathArg, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal filePathArg");
            return StringUtils.EMPTY;
        }
        String filePath = FilenameUtils.normalize(filePathArg);
        filePath = replaceAllIllegalCharactor(filePath);

        if (StringUtils.contains(readFilePathArg, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal readFilePathArg");
            return StringUtils.EMPTY;
        }
        String readFilePath = FilenameUtils.normalize(readFilePathArg);

        // The source file must sit in a secure directory, while the target path is confined
        // instead by makeWholePath, which prefixes it with the NAS root.
        if (!IcsFileUtils.isInSecureDir(readFilePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "realdFilePath is not in secure directory.");
            return StringUtils.EMPTY;
        }

        // A directory or a missing path both fail here, because isFileExits accepts only
        // non-directories.
        if (!isFileExits(readFilePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "no such file");
            return StringUtils.EMPTY;
        }

        FileInputStream openInputStream = null;
        try {
            openInputStream = FileUtils.openInputStream(FileUtils.getFile(readFilePath));
            // Delegates to the stream variant, which normalizes and sanitizes filePath again and
            // closes the stream itself; its result, an empty string or the stored path, is
            // returned unchanged.
            return writeFile(model, filePath, openInputStream);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal readFilePath");
            return StringUtils.EMPTY;
        } finally {
            IOUtils.closeQuietly(openInputStream);
        }
    }

    @Override
    public void backupData(String filePath, String operationType) {
        // Missing arguments and a disabled switch both return silently, so callers cannot tell
        // whether a backup happened.
        if (StringUtils.isAnyBlank(filePath, operationType)) {
            return;
        }
        try {
            // The switch value is cached by SysconfigHelper, and only the exact string "on"
            // enables syncing.
            String nasWriteSwitch =
                    SysconfigHelper.getStringValueWithCache("ics.web.nas.write.switch");
            if (!StringUtils.equals(nasWriteSwitch, "on")) {
                return;
            }

            String masterMountPoint = NasManager.getCurrentNasPath();
            String slaveMountPoint = NasManager.getBackupNasPath();
            if (StringUtils.isAnyBlank(masterMountPoint, slaveMountPoint)) {
                return;
            }

            // On a delete the file is already gone, and getCanonicalPath still resolves a path for
            // a file that does not exist.
            String canonicalPath = FileUtils.getFile(filePath).getCanonicalPath();
            // Only success is logged; a false result from the sync service is dropped without a
            // message.
            if (syncCephService.syncNasByMountPointInfo(canonicalPath, masterMountPoint, slaveMountPoint, operationType)) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "backupnas success.");
            }
        } catch (ServiceException e) {
            // ServiceException and IOException are logged and swallowed, so a failed backup never
            // undoes or fails the write or delete that triggered it.
            CodeCCUtils.INSTANCE.errorLog(LOG, "backupnas failed.");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getCanonicalPath or backupnas failed.");
        }
    }


    @Override
    public InputStream readFile(String filePathArg) {
        String filePath = null;
        if (StringUtils.isBlank(filePathArg) || StringUtils.contains(filePathArg, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Illegal filePathArg",
                    new Exception("Illegal filePathArg"));
            return null;
        }
        filePath = FilenameUtils.normalize(filePathArg);
        if (!IcsFileUtils.isInSecureDir(filePath)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "illegal readFilePath");
            return null;
        }

        if (!isFileExits(filePath)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "the file dos't exits;");
            return null;
        }

        File file = FileUtils.getFile(filePath);
        try {
            // The caller owns the returned stream and must close it; every failure path above
            // returns null instead of throwing.
            return FileUtils.openInputStream(file);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "get inputstream fail");
            return null;
        }
    }

    @Override
    public InputStream readFileFromZip(ZipFile zipFile, String inZipPath) {
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal zipFile parameter");
            return null;
        }
        if (StringUtils.isBlank(inZipPath) || StringUtils.contains(inZipPath, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal inZipPath");
            return null;
        }

        String inZipPathNormalize = FilenameUtils.normalize(inZipPath);

        // Entry lookup is left to ZipFileUtils; null means the entry is absent or could not be
        // opened, and the normalized name is logged to help trace it.
        InputStream input = ZipFileUtils.getInput(zipFile, inZipPathNormalize);
        if (input == null) {
            CodeCCUtils.INSTANCE
                    .infoLog(LOG, "inZipPath:" + inZipPathNormalize);
            CodeCCUtils.INSTANCE.errorLog(LOG, "can't get InputStream;");
            return null;
        }
        // Wrapped for buffering; closing the wrapper closes the underlying entry stream.
        return new BufferedInputStream(input);
    }

    @Override
    public InputStream readFileFromJdkZip(java.util.zip.ZipFile zipFile, String inZipPath) {
        if (zipFile == null) {
            return null;
        }
        if (StringUtils.isBlank(inZipPath)) {
            return null;
        }
        // Zip entry names use "/", so a Windows-style "a\b.txt" is looked up as "a/b.txt"; unlike
        // the other readers, this method does not reject or normalize "..".
        ZipEntry entry = zipFile.getEntry(inZipPath.replaceAll("\\\\", "/"));
        if (entry == null) {
            return null;
        }
        try {
            InputStream input = zipFile.getInputStream(entry);
            if (input == null) {
                return null;
            }
            return new BufferedInputStream(input);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Failed to get file inputstream.");
            return null;
        }
    }

    @Override
    public InputStream readFileFromHwics(String hdxfFileInfo, ZipFile zipFile, String inZipPath,
                                         boolean multiRecord) {
        if (zipFile == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal Hwics zipFile parameter");
            return null;
        }
        if (StringUtils.isBlank(inZipPath) || StringUtils.contains(inZipPath, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal inZipPath");
            return null;
        }

        String inZipPathNormalize = FilenameUtils.normalize(inZipPath);
        // Looks up the exact name first; for example "Img/A.PNG" is tried as given and, if absent,
        // retried below as "img/a.png".
        ZipArchiveEntry nasFileInfo = ZipFileUtils.getZipEntry(zipFile, inZipPathNormalize);

        // 获取的时候把文件路径都改为小写
        if (nasFileInfo == null) {
            nasFileInfo = ZipFileUtils
                    .getZipEntry(zipFile, inZipPathNormalize.toLowerCase(Locale.ENGLISH));

            // 如果上面那个都没有取到就不找了
            if (nasFileInfo == null) {
                return null;
            }
        }

        // The size check reads the whole entry once through its own stream, and only if it passes
        // is a fresh stream opened below. A 1,073,741,825-byte entry therefore returns null.
        if (checkFileSize(hdxfFileInfo, inZipPathNormalize, zipFile, nasFileInfo, multiRecord)) {
            return null;
        }

        try {
            // Returned unbuffered; the caller must close it, and it stays valid only while zipFile
            // is open.
            return zipFile.getInputStream(nasFileInfo);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "StorageService zipFile.getInputStream IO error.");
            return null;
        }

    }

    @Override
    public InputStream readFileFromHwicsSafely(String hdxfFileInfo, ZipFile zipFile,
                                               String inZipPath, boolean multiRecord) {
        if (StringUtils.isBlank(inZipPath) || StringUtils.contains(inZipPath, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal inZipPath");
            return null;
        }

        String inZipPathNormalize = FilenameUtils.normalize(inZipPath);
        // Normalization runs before matching, so on a Unix system "resources\infocenter_service\x"
        // becomes "resources/infocenter_service/x" and is still caught.
        Matcher matcher = KEY_PATH.matcher(inZipPathNormalize);
        if (isIllegalPath(inZipPathNormalize, matcher)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal inZipPath;{}" + inZipPathNormalize);
            CodeCCUtils.INSTANCE.infoLog(LOG, "should not start with " + KEY_PATH.pattern());
            return null;
        }
        // A null zipFile is rejected by readFileFromHwics rather than here, and the
        // already-normalized path is passed on.
        return readFileFromHwics(hdxfFileInfo, zipFile, inZipPathNormalize, multiRecord);
    }

    /**
     * Always false on Windows. Elsewhere it is true only when the path starts with
     * resources/infocenter_service followed by "/" or "\".
     */
    private boolean isIllegalPath(String inZipPath, Matcher matcher) {
        // 判断操作系统是不是 windows
        boolean isWindows =
                System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows");
        return isWindows ? false : matcher.find();
    }

    private boolean isTooLarge(ZipFile zipFile, ZipArchiveEntry nasFileInfo) {
        // An int is wide enough here because the loop stops as soon as the sum passes 2^30, so the
        // sum stays below 2^30 + 1024.
        int sumFileSize = 0;
        int fileSize = -1;
        byte[] buf = new byte[1024];

        try (BufferedInputStream inputStream =
                     new BufferedInputStream(zipFile.getInputStream(nasFileInfo))) {
            // Reads in 1024-byte chunks, so a 3000-byte entry is read as 1024 + 1024 + 952 bytes,
            // totalling 3000, well under the limit.
            while ((fileSize = inputStream.read(buf, 0, buf.length)) != -1) {
                sumFileSize += fileSize;
                if (sumFileSize > MAX_SINGLE_FILE_SIZE) {
                    return true;
                }
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "read single file failure");
            // A read failure counts as too large, so an unreadable entry is refused rather than
            // handed to the caller.
            return true;
        }
        return false;
    }

    private boolean checkFileSize(String hdxFileInfo, String inZipPath, ZipFile zipFile,
                                  ZipArchiveEntry nasFileInfo, boolean multiRecord) {
        // Returns true to mean reject; the HDXF info and multiRecord flag are used only in the log
        // message.
        if (isTooLarge(zipFile, nasFileInfo)) {
            CodeCCUtils.INSTANCE
                    .errorLog(LOG, "The single file is too big, hdxFileInfo is " + hdxFileInfo
                            + ", inZipPath is " + inZipPath + ", multiRecord is " + multiRecord);
            return true;
        }
        return false;
    }

    @Override
    public boolean delFile(String filePathArg) {
        String filePath = null;
        if (StringUtils.isBlank(filePathArg) || StringUtils.contains(filePathArg, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal filePathArg");
            return false;
        }

        filePath = FilenameUtils.normalize(filePathArg);
        if (!IcsFileUtils.isInSecureDir(filePath)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Illegal filepath");
            return false;
        }

        // Unlike the read methods, this check also accepts a directory, and
        // FileUtils.deleteQuietly removes a directory together with its contents.
        if (!FileUtils.getFile(filePath).exists()) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "the file dos't exits;");
            return false;
        }

        // deleteQuietly reports failure as false instead of throwing, and only a successful delete
        // is mirrored to the backup NAS.
        boolean isSuccess = FileUtils.deleteQuietly(FileUtils.getFile(filePath));
        if (isSuccess) {
            backupData(filePath, "delete");
        }
        return isSuccess;
    }

    private boolean isFileExits(String filePath) {
        File file = FileUtils.getFile(filePath);
        // Both tests must hold: the path is not a directory and IcsFileUtils.isExist reports it as
        // present.
        if (!file.isDirectory() && IcsFileUtils.isExist(filePath)) {
            return true;
        }
        return false;
    }

    private String makeWholePath(String model, String filePath) {
        // For example, a root "/nas", model "doc" and path "/img/a.png" give
        // "/nas/doc/img/<uuid>.png". This works because the normalized path starts with a
        // separator, which joins cleanly after the model.
        String nasRootPath = NasManager.getCurrentNasPath();
        StringBuffer wholePath = new StringBuffer();
        wholePath.append(nasRootPath).append(File.separator).append(model);

        // With no separator, lastIndexOf returns -1 and +1 turns it into 0, so the whole path is
        // taken as the file name.
        String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);

        if (fileName.lastIndexOf(".") == -1) {
            fileName = UUIDUtils.getUUID();
        } else {
            // Only the text after the last dot is kept, so "x.tar.gz" is stored as "<uuid>.gz",
            // and a name with no dot gets a bare UUID.
            String fileExtention = fileName.substring(fileName.lastIndexOf(".") + 1);
            fileName = UUIDUtils.getUUID() + "." + fileExtention;
        }

        String tempFilePath =
                filePath.substring(0, filePath.lastIndexOf(File.separator) + 1) + fileName;

        wholePath.append(tempFilePath);
        return wholePath.toString();
    }

    private String replaceAllIllegalCharactor(String filePath) {
        String regExp = "[^\\w\\\\/\\-_~:\\u4e00-\\u9fa5#\\.,\\(\\)\\[\\]\\{\\}\\$\\%\\&@\\^'+;]";
        return filePath.replaceAll(regExp, "#");
    }

    @Override
    public ZipFile getZipFile(String filePath) throws IOException {
        if (StringUtils.isBlank(filePath) || StringUtils.contains(filePath, ILLEGAL_CHAR)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal filePath");
            return null;
        }
        String normalize = FilenameUtils.normalize(filePath);
        if (!IcsFileUtils.isInSecureDir(normalize)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal filePath");
            return null;
        }
        File file = FileUtils.getFile(filePath);

        // Entry names are decoded as GBK. The caller owns the returned ZipFile and should release
        // it with closeZipFileQuietly, and an IOException from opening a corrupt archive reaches
        // the caller.
        if (file != null && file.exists()) {
            return new ZipFile(file, "GBK");
        }
        CodeCCUtils.INSTANCE.errorLog(LOG, "create zipfile does not exist");

        return null;
    }

    @Override
    public java.util.zip.ZipFile getJdkZipFile(String filePath) throws IOException {
        java.util.zip.ZipFile zipFile = null;
        if (StringUtils.isBlank(filePath) || StringUtils.contains(filePath, ILLEGAL_CHAR)) {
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
            // Same checks as getZipFile but returns a JDK ZipFile, which is what
            // readFileFromJdkZip expects; entry names are again decoded as GBK.
            return new java.util.zip.ZipFile(file, Charset.forName("GBK"));
        }
        CodeCCUtils.INSTANCE.errorLog(LOG, "create zipfile does not exist");

        return null;
    }

    @Override
    public void closeZipFileQuietly(ZipFile zipFile) {
        if (zipFile == null) {
            // A null archive is only logged, and the call still falls through to closeQuietly.
            CodeCCUtils.INSTANCE.errorLog(LOG, "zipFile object is empty");
        }
        ZipFile.closeQuietly(zipFile);

    }
}
