/*
 * Builds the navigation XML for one synced directory by a depth-first walk of its tree, and can
 * also list the relative path of every supported entry. generateNavi collects topic elements in a
 * shared StringBuilder and appends it to the save file whenever it reaches MAXLENGTH. It then
 * appends the closing tag and finally inserts the XML declaration and the opening topics element
 * at the front, because nodeNum (the file count) is known only after the walk. pageNum, fileSumNum
 * and preName carry state across recursive calls and are never reset, so a second run on the same
 * instance continues the numbering. Any write error sets isWriteFailed, which decides what
 * generateNavi returns.
 */
package com.huawei.support.icslite.business.virtualfolder.handler;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.serviceimpl.VfIndexBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.constant.VirtualFolderNaviConstants;
import com.huawei.support.icslite.business.virtualfolder.dto.NaviBaseContentDo;
import com.huawei.support.icslite.business.virtualfolder.dto.XmlGenerateMappingEnum;
import com.huawei.support.icslite.business.virtualfolder.util.VirtualFolderUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * 生成导航文件
 */
public class VfNaviGenerateHandler {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VfNaviGenerateHandler.class);

    /**
     * Measured in characters, not bytes; endCreateTopic flushes xmlSb to disk once the buffer
     * reaches this length.
     */
    private static final int MAXLENGTH = 10000;

    private static final String TOPIC_START = "<topic ";

    private static final String TOPIC_END = "</topic>";

    private static final int FIRST_DIRECTORY_LEVEL = 1;

    /**
     * The root itself is checked at this level and its direct children at FIRST_DIRECTORY_LEVEL;
     * each deeper level adds one.
     */
    private static final int ROOT_DIRECTORY_LEVEL = 0;

    /**
     * Holds only the part of the body not yet flushed. generateNavi creates it, so the
     * topic-building helpers need that call to run first.
     */
    private StringBuilder xmlSb;

    private String docId;

    /**
     * 同步的根目录，作为遍历的起点
     */
    private String rootDirectoryPath;

    private String savePath;

    /**
     * Name of the node built just before the current one in walk order; empty for the first node.
     */
    private String preName = StringUtils.EMPTY;

    /**
     * Counts files only, not folders; written as nodeNum in the header.
     */
    private int fileSumNum = 0;

    /**
     * One-based sequence over every node, file or folder, in the order the walk visits them.
     */
    private int pageNum = 0;

    /**
     * Set by either write helper on any failure and never cleared.
     */
    private boolean isWriteFailed = false;

    /**
     * 生成导航文件
     *
     * @param docId             同步目录Id
     * @param rootDirectoryPath 同步的根目录，作为遍历的起点
     * @param type              是否创建全新的导航文件 0：否，1：是
     */
    public VfNaviGenerateHandler(String docId, String rootDirectoryPath, String type) {
        this.docId = docId;
        this.rootDirectoryPath = rootDirectoryPath;
        // A type equal to VF_NAVI_CREATE_TYPE writes to the NAVI_SAVE_PATH_TEMPLATE file. Any
        // other value, null included, writes to NEW_NAVI_SAVE_PATH_TEMPLATE.
        this.savePath = StringUtils.equals(type, VirtualFolderNaviConstants.VF_NAVI_CREATE_TYPE)
            ? String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId)
            : String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NEW_NAVI_SAVE_PATH_TEMPLATE, docId);
    }

    /**
     * Leaves every field unset. On such an instance generateNavi returns false at the blank-root
     * check, while getAllFilesInVf sets the root it needs itself.
     */
    public VfNaviGenerateHandler() {
    }

    /**
     * 生成导航文件
     *
     * @return 是否生成成功
     */
    public boolean generateNavi() {
        if (StringUtils.isBlank(rootDirectoryPath)) {
            CodeCCUtils.INSTANCE.errorLog(log, "GenerateNavi rootDirectoryPath is blank.");
            return false;
        }
        File saveFile = FileUtils.getFile(savePath);
        // Every chunk is written in append mode, so an old file must be removed first; otherwise
        // the new body would be added after the old content.
        if (saveFile.exists() && !FileUtils.deleteQuietly(saveFile)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Navi xml is already exists and delete fail : {0}.", savePath);
            return false;
        }

        // 检查根目录是否支持生成导航
        File rootDirectoryFile = FileUtils.getFile(rootDirectoryPath);
        boolean isSupportedTopic = VirtualFolderUtils.isSupportedTopic(rootDirectoryFile, ROOT_DIRECTORY_LEVEL);
        if (!isSupportedTopic) {
            CodeCCUtils.INSTANCE.errorLog(log, "Path is not support : {0}.", rootDirectoryPath);

            // 删除可能存在的导航文件
            File naviXmlFile = FileUtils.getFile(String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId));
            if (naviXmlFile.exists() && !FileUtils.deleteQuietly(naviXmlFile)) {
                CodeCCUtils.INSTANCE.errorLog(log, "Navi xml is exists and delete fail : {0}.", savePath);
            }

            File indexNaviXmlFile = FileUtils
                .getFile(String.format(Locale.ENGLISH, VirtualFolderNaviConstants.VIRTUAL_FOLDER_INDEX_NAVI_XML, docId));
            // deleteIndex is called only when the index navi file exists.
            if (indexNaviXmlFile.exists()) {
                VfIndexBusinessHandler.getInstance().deleteIndex(docId);

                CodeCCUtils.INSTANCE.infoLog(log, "Delete index because now not supported topic and old index exists,docId: {0}.", docId);
            }
            return false;
        }

        xmlSb = new StringBuilder();
        // listFiles returns null when the root cannot be listed. The recursive generateNavi
        // returns at once on null, so only the closing tag and the header would be written.
        File[] files = rootDirectoryFile.listFiles(file -> VirtualFolderUtils.isSupportedTopic(file, FIRST_DIRECTORY_LEVEL));
        generateNavi(files, StringUtils.EMPTY, FIRST_DIRECTORY_LEVEL);
        // Appends the unflushed remainder plus the closing tag. At this point the file still has
        // no header.
        this.writerContent(savePath, xmlSb.append("</topics>").toString(), true);

        // 传入总节点数
        this.writeRootContent();
        // Any failed chunk write, directory creation or header insert makes this false, even
        // though a partial file may remain on disk.
        return !isWriteFailed;
    }

    /**
     * 获取该磁盘同步目录下的所有支持的文件目录
     *
     * @param vfPath 同步目录
     * @return 该磁盘同步目录下的所有支持的文件目录
     */
    public Set<String> getAllFilesInVf(String vfPath) {
        // Stored because getSupportFilePaths trims this prefix from each canonical path.
        rootDirectoryPath = vfPath;
        Set<String> allFiles = new HashSet<>();

        // 检查根目录是否支持
        File rootDirectoryFile = FileUtils.getFile(rootDirectoryPath);
        boolean isSupportedTopic = VirtualFolderUtils.isSupportedTopic(rootDirectoryFile, ROOT_DIRECTORY_LEVEL);
        if (!isSupportedTopic) {
            CodeCCUtils.INSTANCE.errorLog(log, "Path is not support : {0}.", rootDirectoryPath);
            // An unsupported root gives an empty set, not null.
            return allFiles;
        }
        File[] files = rootDirectoryFile.listFiles(file -> VirtualFolderUtils.isSupportedTopic(file, FIRST_DIRECTORY_LEVEL));
        this.getSupportFilePaths(files, FIRST_DIRECTORY_LEVEL, allFiles);
        return allFiles;
    }

    /**
     * 递归生成导航文件
     *
     * @param files          文件列表
     * @param parentPosition 父文件位置
     * @param level          当前层
     */
    private void generateNavi(File[] files, String parentPosition, int level) {
        // 最多生成6层导航
        if (level > VirtualFolderNaviConstants.MAX_DIRECTORY_LEVEL || files == null) {
            return;
        }

        // Positions are one-based dotted paths. Top-level entries get "1", "2" and so on, and the
        // third entry under "2" gets "2.3". Entry order is whatever listFiles returns, which is
        // not sorted.
        for (int index = 0; index < files.length; index++) {
            File currentFile = files[index];
            String currentPosition = StringUtils.isBlank(parentPosition) ? String.valueOf(index + 1) : parentPosition + "." + (index + 1);

            // 获取节点信息
            NaviBaseContentDo topicTreeNode = this.getTopicTreeNode(currentFile, currentPosition);

            // 开始创建节点
            startCreateTopic(topicTreeNode);

            // 如果当前节点为文件
            if (currentFile.isFile()) {
                // 记录文件数
                fileSumNum++;
            } else {
                // The recursion runs between the start and end of the folder's topic, so its
                // children nest inside the folder's element. A folder at MAX_DIRECTORY_LEVEL is
                // still emitted, but the recursive call returns at the level check, so its element
                // stays empty.
                generateNavi(currentFile.listFiles(file -> VirtualFolderUtils.isSupportedTopic(file, level + 1)), currentPosition, level + 1);
            }

            // 结束创建节点
            this.endCreateTopic();
        }
    }

    /**
     * 获取所有支持的文件路径
     *
     * @param files    文件列表
     * @param level    当前层
     * @param allFiles 记录某磁盘同步目录下所有支持的文件路径
     */
    private void getSupportFilePaths(File[] files, int level, Set<String> allFiles) {
        // listFiles gives null for a path it cannot list.
        if (files == null) {
            return;
        }
        for (int index = 0; index < files.length; index++) {
            File currentFile = files[index];
            // Strips the root prefix by length. With root /data/vf and file /data/vf/a/b.doc the
            // url is /a/b.doc. This requires the canonical path to begin with rootDirectoryPath.
            String topicUrl = StringUtils.substring(IcsFileUtils.getCanonicalPath(currentFile), rootDirectoryPath.length());
            allFiles.add(VirtualFolderUtils.encodeForXmlAttr(topicUrl));

            // 如果当前节点为文件，无需递归
            if (currentFile.isFile()) {
                continue;
            }
            // This walk has no MAX_DIRECTORY_LEVEL check; how deep it goes depends only on what
            // isSupportedTopic accepts at each level.
            getSupportFilePaths(currentFile.listFiles(file -> VirtualFolderUtils.isSupportedTopic(file, level + 1)), level + 1, allFiles);
        }
    }

    /**
     * 获取文件信息
     *
     * @param topicFile 节点文件
     * @param position  当前位置
     * @return NaviBaseContentDo
     */
    private NaviBaseContentDo getTopicTreeNode(File topicFile, String position) {
        String topicUrl = StringUtils.substring(IcsFileUtils.getCanonicalPath(topicFile), rootDirectoryPath.length());
        // Incremented before use, so the first node gets page 1.
        pageNum++;
        NaviBaseContentDo naviBaseContentDo = NaviBaseContentDo.builder()
            .position(position)
            .topicDocId(docId)
            .docId(docId)
            .topicId(VirtualFolderUtils.getVfTopicId(topicUrl))
            .name(topicFile.getName())
            .topicUrl(topicUrl)
            .pageNum(String.valueOf(pageNum))
            .preName(preName)
            .isFolder(IcsFileUtils.isFile(topicFile) ? "0" : "1")
            .build();
        // Updated after the node is built, so each node carries its predecessor's name, even
        // across levels. For example, a folder's first child gets the folder's own name.
        preName = topicFile.getName();
        return naviBaseContentDo;
    }

    /**
     * 开始创建节点
     *
     * @param topicTreeNode 节点对象
     */
    private void startCreateTopic(NaviBaseContentDo topicTreeNode) {
        xmlSb.append(TOPIC_START);
        // Attributes are written into the open tag here; child topics and the closing tag are
        // added later by generateNavi.
        handlerTopicAttrAppend(topicTreeNode);
        xmlSb.append(">");
    }

    /**
     * 结束创建节点
     */
    private void endCreateTopic() {
        xmlSb.append(TOPIC_END);
        // 如果存储的字符串长度大于某个阈值则写入到文本中
        if (xmlSb.length() >= MAXLENGTH) {
            writerContent(savePath, xmlSb.toString(), true);
            xmlSb.setLength(0);
        }
    }

    /**
     * 处理节点属性
     *
     * @param tempTopic 节点属性
     */
    private void handlerTopicAttrAppend(NaviBaseContentDo tempTopic) {
        // Writes one attribute per XmlGenerateMappingEnum constant, in declaration order, with
        // each value escaped by encodeForXmlAttr. A trailing space is left before the closing
        // bracket.
        for (XmlGenerateMappingEnum xmlGenerateMappingEnum : XmlGenerateMappingEnum.values()) {
            xmlSb.append(xmlGenerateMappingEnum.getAttrKeyWhenCreate())
                .append("=\"")
                .append(VirtualFolderUtils.encodeForXmlAttr(xmlGenerateMappingEnum.getAttributeValue(tempTopic)))
                .append("\" ");
        }
    }

    /**
     * 将指定内容的字符串写入指定文件路径下
     *
     * @param path             文件路径
     * @param content          写入的内容
     * @param shouldAppendFlag 真：追加内容；假：重新写入
     */
    private void writerContent(String path, String content, boolean shouldAppendFlag) {
        File file = FileUtils.getFile(path);
        if (file == null) {
            return;
        }
        File parentFile = file.getParentFile();
        // Write failures here are logged and make generateNavi return false.
        if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(log, "FileUtil writeFileContent fail.");
            isWriteFailed = true;
            return;
        }
        // Each call opens, writes and closes the file. Append mode keeps the earlier chunks; false
        // would truncate the file.
        try (BufferedWriter fileWriter = new BufferedWriter(
            new OutputStreamWriter(FileUtils.openOutputStream(file, shouldAppendFlag), StandardCharsets.UTF_8))) {
            fileWriter.write(content);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "FileUtil writeFileContent error.", e);
            isWriteFailed = true;
        }
    }

    /**
     * 写入根目录参数
     */
    private void writeRootContent() {
        // With three files this writes <topics nodeNum="3"> after the declaration. The text is
        // placed at offset 0, ahead of everything already written.
        this.writeContentFromPosition(savePath,
            String.format(Locale.ENGLISH, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics nodeNum=\"%d\">", fileSumNum), 0);
    }

    /**
     * 在文件中某个位置写入字符串
     *
     * @param path     文件路径
     * @param content  写入内容
     * @param position 写入位置
     */
    private void writeContentFromPosition(String path, String content, int position) {
        if (StringUtils.isAnyBlank(content, path)) {
            return;
        }

        try (RandomAccessFile naviXmlFile = new RandomAccessFile(path, "rw")) {
            // The whole file is read into memory so it can be written back after the inserted
            // header.
            byte[] buffer = new byte[(int) naviXmlFile.length()];
            int readNaviXmlNum = naviXmlFile.read(buffer);
            // A short read skips the insert, leaving the file without its header. This is logged
            // and makes generateNavi return false.
            if (readNaviXmlNum == naviXmlFile.length()) {
                byte[] insertBytes = content.getBytes(StandardCharsets.UTF_8);
                // 从指定位置写入内容
                naviXmlFile.seek(position);
                naviXmlFile.write(insertBytes);
                // 再写入源文件内容
                naviXmlFile.seek(insertBytes.length);
                // The old content goes at insertBytes.length, directly after the header, because
                // the only caller passes position 0. The file grows by exactly the header's byte
                // length.
                naviXmlFile.write(buffer);
            } else {
                CodeCCUtils.INSTANCE.errorLog(log, "WriteContentFromPosition read file error, the path is {0}", path);
                isWriteFailed = true;
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "WriteContentFromPosition ioException.", e);
            isWriteFailed = true;
        }
    }
}
