/*
 * Carries out the file-level steps of upgrade, backup and rollback. getFileInfo reads the
 * file-info XML from the upgrade temp directory into FileInfoDto entries. fileReplaceOperate then
 * applies each entry between a source tree and a target tree. For each entry it checks the
 * relative path, deletes the target, and copies or deletes depending on replaceType and the
 * entry's operationType. The class also holds small helpers for the Swing look-and-feel and for
 * removing the upgrade operation record.
 */
package com.huawei.support.icslite.upgrader.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.upgrader.constant.UpgraderConstants;
import com.huawei.support.icslite.upgrader.dto.FileInfoDto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 升级工具文件操作工具类
 */
public class FileOperateUtil {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(FileOperateUtil.class);

    /**
     * Only static helpers, so instances are blocked.
     */
    private FileOperateUtil() {
    }

    /**
     * 执行升级、备份、回滚过程中的文件拷贝操作
     *
     * @param resource      原始路径
     * @param appPath       目标路径
     * @param fileInfos     要处理的文件列表
     * @param replaceType   文件替换操作（0:升级 1、2:备份或回滚）
     * @throws IOException 文件操作时的异常
     */
    public static void fileReplaceOperate(String resource, String appPath, List<FileInfoDto> fileInfos,
                                          String replaceType) throws IOException {
        for (FileInfoDto fileInfoDto : fileInfos) {
            String relativePath = fileInfoDto.getRelativePath();
            String pathType = fileInfoDto.getPathType();
            String operationType = fileInfoDto.getOperationType();
            // Runs before any path is built, so an entry that climbs out of resource or appPath
            // fails before its target is touched.
            checkRelativePath(relativePath);

            // For example, resource "/tmp/up" and relativePath "lib/a.jar" give
            // "/tmp/up/lib/a.jar", and the target is built from appPath the same way.
            String orgin = resource + File.separator + relativePath;
            String target = appPath + File.separator + relativePath;
            File file = FileUtils.getFile(target);
            // The target is cleared for every replaceType before copying, so copies never merge
            // with old content. A replaceType matching none of the branches below leaves the
            // target removed.
            IcsFileUtils.deleteFile(file);

            // 备份或回滚时将原始文件拷贝到目标路径
            if (StringUtils.equalsAny(replaceType, UpgraderConstants.FILE_REPLACE_TYPE_BACKUP,
                UpgraderConstants.FILE_REPLACE_TYPE_ROLLBACK)) {
                backupAndRollbackFile(orgin, pathType, target);
            }

            // 拷贝临时区文件至程序安装路径下
            if (StringUtils.equals(replaceType, UpgraderConstants.FILE_REPLACE_TYPE_UPGRADE)) {
                upgradeFile(orgin, pathType, target, operationType);

                CodeCCUtils.INSTANCE.infoLog(LOGGER, "upgrade the {0} file successfully.", relativePath);
            }
        }
    }

    /**
     * 校验相对路径不包含上级目录引用
     *
     * @param relativePath 相对路径
     * @throws IOException 路径包含上级目录引用时抛出
     */
    private static void checkRelativePath(String relativePath) throws IOException {
        if (relativePath == null) {
            return;
        }
        for (String name : relativePath.split("[\\\\/]")) {
            if ("..".equals(name)) {
                throw new IOException("Invalid relative path in file list.");
            }
        }
    }

    /**
     * 备份、回滚过程中的文件拷贝操作
     *
     * @param orgin         原始路径
     * @param pathType      文件路径类型
     * @param target        目标文件
     * @throws IOException 文件操作时的异常
     */
    private static void backupAndRollbackFile(String orgin, String pathType, String target) throws IOException {
        File srcFile = FileUtils.getFile(orgin);
        if (!srcFile.exists()) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER,
                    "backup or rollback,resource file {0} doesn't exist.", srcFile.getName());
            return;
        }
        // pathType picks a directory copy or a single-file copy. An unknown pathType copies
        // nothing.
        if (UpgraderConstants.FILEINFO_TAG_DIR_MARK.equals(pathType)) {
            IcsFileUtils.copyDirectory(orgin, target);
        }
        if (UpgraderConstants.FILEINFO_TAG_FILE_MARK.equals(pathType)) {
            IcsFileUtils.copyFile(orgin, target);
        }
    }

    /**
     * 升级过程中的文件处理操作
     *
     * @param orgin         原始路径
     * @param pathType      文件路径类型
     * @param target        目标文件
     * @param operationType 文件操作类型
     * @throws IOException  文件操作时的异常
     */
    private static void upgradeFile(String orgin, String pathType, String target, String operationType)
            throws IOException {
        if (StringUtils.equals(operationType, UpgraderConstants.FILEINFO_TAG_REPLACE)) {
            if (StringUtils.equals(pathType, UpgraderConstants.FILEINFO_TAG_DIR_MARK)) {
                IcsFileUtils.copyDirectory(orgin, target);
            }
            if (StringUtils.equals(pathType,UpgraderConstants.FILEINFO_TAG_FILE_MARK)) {
                IcsFileUtils.copyFile(orgin, target);
            }
        }

        File file = FileUtils.getFile(target);
        // The exists check keeps the delete from running on a path that is not there.
        if (StringUtils.equals(operationType, UpgraderConstants.FILEINFO_TAG_DELETE)) {
            if (file.exists()) {
                FileUtils.deleteDirectory(file);
            }
        }
    }

    /**
     * 取xml中的文件信息
     *
     * @param version     升级包版本
     * @param replaceType 文件替换操作（为3时跳过exclude节点和no-check-file）
     * @return xml中的文件信息
     */
    public static List<FileInfoDto> getFileInfo(String version, String replaceType) {
        if (StringUtils.isBlank(version)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER,
                "Failed to obtain the current software version information. The version information is empty.");
            // The empty-list returns mean callers never receive null, so a loop over the result
            // simply does nothing.
            return ListUtils.emptyIfNull(null);
        }
        List<FileInfoDto> fileInfos = new ArrayList<FileInfoDto>();
        // 获取升级文件信息
        Document fileData = getFileData();
        if (fileData == null) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Failed to obtain the update file data information.");
            return ListUtils.emptyIfNull(null);
        }
        Element rootElement = fileData.getRootElement();
        List<Element> elements = rootElement.elements();
        for (Element element : elements) {
            QName qname = element.getQName();
            if (qname == null) {
                continue;
            }
            Iterator<Element> elementIterator = element.elementIterator();
            // 循环element
            while (elementIterator.hasNext()) {
                Element elem = elementIterator.next();
                QName childQname = elem.getQName();
                if (childQname == null) {
                    continue;
                }
                // In check mode, everything under an exclude group and every no-check-file entry
                // is left out, so only files meant to be verified remain.
                if ((StringUtils.equals(replaceType,UpgraderConstants.FILE_REPLACE_TYPE_CHECK)
                    && (StringUtils.equals(qname.getName(), UpgraderConstants.FILEINFO_TAG_EXCLUDE)
                    || StringUtils.equals(childQname.getName(), UpgraderConstants.FILEINFO_TAG_NO_CHECK)))) {
                    // 替换类型为3时跳过exclude节点和no-check-file
                } else {
                    // 文件对象
                    FileInfoDto fileInfoDto;
                    String strChildQname = childQname.getName();
                    String strParentQname = qname.getName();
                    fileInfoDto = getFileInfoDtoList(strChildQname, strParentQname, elem);
                    // The group decides the operation: include and bin entries are copied in,
                    // exclude entries are deleted, and entries in any other group keep an unset
                    // operationType.
                    if (StringUtils.equalsAny(qname.getName(), UpgraderConstants.FILEINFO_TAG_INCLUDE,
                        UpgraderConstants.FILEINFO_TAG_BIN)) {
                        fileInfoDto.setOperationType(UpgraderConstants.FILEINFO_TAG_REPLACE);
                    }
                    if (StringUtils.equals(qname.getName(), UpgraderConstants.FILEINFO_TAG_EXCLUDE)) {
                        fileInfoDto.setOperationType(UpgraderConstants.FILEINFO_TAG_DELETE);
                    }
                    fileInfos.add(fileInfoDto);
                }
            }
        }

        return fileInfos;
    }

    /**
     * 获取文件升级数据
     *
     * @return 文件升级数据
     */
    public static Document getFileData() {
        String filePath = IcsCommonServiceHandler.getInstance().getAppRootDir() + UpgraderConstants.APP_UPGRADE_TEMP_DIR
                + UpgraderConstants.APP_UPGRADE_FILEINFO_PATH;
        return XmlDom4jUtils.getDocument(filePath);
    }

    /**
     * 将FileInfoDto格式化
     *
     * @param strChildQname  子名称
     * @param strParentQname 父名称
     * @param childElement   child元素
     * @return FileInfoDto
     */
    private static FileInfoDto getFileInfoDtoList(String strChildQname, String strParentQname, Element childElement) {

        FileInfoDto fileInfoDto = new FileInfoDto();

        if (StringUtils.equals(strChildQname, UpgraderConstants.FILEINFO_TAG_DIR)) {
            if (StringUtils.equals(strParentQname, UpgraderConstants.FILEINFO_TAG_BIN)) {
                fileInfoDto.setRelativePath(File.separator + "bin" + File.separator + childElement.getText());
            } else {
                fileInfoDto.setRelativePath(childElement.getText());
            }
            fileInfoDto.setPathType(UpgraderConstants.FILEINFO_TAG_DIR_MARK);
        }
        if (StringUtils.equalsAny(strChildQname, UpgraderConstants.FILEINFO_TAG_FILE,
            UpgraderConstants.FILEINFO_TAG_NO_CHECK)) {
            if (StringUtils.equals(strParentQname, UpgraderConstants.FILEINFO_TAG_BIN)) {
                fileInfoDto.setRelativePath(File.separator + "bin" + File.separator + childElement.getText());
            } else {
                fileInfoDto.setRelativePath(childElement.getText());
            }
            fileInfoDto.setPathType(UpgraderConstants.FILEINFO_TAG_FILE_MARK);
        }
        return fileInfoDto;
    }

    /**
     * 设置系统界面风格
     */
    public static void setWindowsUiStyle() {
        // On failure the error is logged and Swing keeps its default look-and-feel.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | UnsupportedLookAndFeelException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "set UI style error.", e);
        }
    }

    /**
     * 删除升级操作记录文件
     *
     * @return 删除成功返回true
     */
    public static boolean deleteUpgradeFile() {
        String path = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "upgrade" + File.separator + "upgradeOperate.txt";
        File file = FileUtils.getFile(path);
        boolean isDel = true;
        try {
            IcsFileUtils.deleteFile(file);
        } catch (IOException e) {
            isDel = false;
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "delete UpgradeOperate.txt failed");
        }
        return isDel;
    }
}
