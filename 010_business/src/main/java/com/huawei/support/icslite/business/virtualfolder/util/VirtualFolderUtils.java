/*
 * Static helpers for the virtual-folder feature. At class load a static block fills a
 * code-to-message table from i18n resources, and getVfResult later turns a code into a two-entry
 * result map for the front end. updateNavi swaps a newly built navigation file over the old one,
 * and copyNaviToIndex copies a navigation file to a second path. isSupportedTopic walks a
 * directory tree recursively to decide whether a node leads to readable documents. Office-cache
 * paths combine the document id with a SHA-256 hex of the file's relative path.
 */
package com.huawei.support.icslite.business.virtualfolder.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.virtualfolder.constant.VfFileI18nConstants;
import com.huawei.support.icslite.business.virtualfolder.constant.VirtualFolderNaviConstants;
import com.huawei.support.icslite.common.utils.FileResourceUtils;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.virtualfolder.constant.VirtualFolderConstants;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

public class VirtualFolderUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VirtualFolderUtils.class);

    /**
     * Written only by the static block below; after that, getVfResult only reads it.
     */
    private static final Map<String, String> VF_ERROR_CODE_MAP = new HashMap<>();

    private static final String VF_CODE = "vfCode";

    private static final String VF_MESSAGE = "vfMessage";

    /**
     * Matched as suffixes against the upper-cased name, so "a.pdf" and "A.PDF" both match; the
     * entries carry no dot.
     */
    private static final String[] SUPPORT_DOC_TYPE = {"PDF", "HTM", "HTML", "TXT", "ZIP", "DOC",
            "DOCX", "DOCM", "PPT", "PPTX", "PPTM", "XLS", "XLSX", "XLSM", "XLSB", "CHM"};

    /**
     * 功能描述:
     * 0：成功
     * -1：不支持的文件格式
     * -2：未选择文件
     * -3：字符超长
     * -4：磁盘空间不足
     * -5：存在相同文档
     */
    static {
        // Each message is looked up once, when the class loads, not on every getVfResult call.
        VF_ERROR_CODE_MAP.put(VirtualFolderConstants.NORMAL_CODE, "");
        VF_ERROR_CODE_MAP.put(VirtualFolderConstants.NAVI_ERROR, I18nResources.INSTANCE.getValueByKey(
            VfFileI18nConstants.VIR_FOLDER_MENU_BUTTON_ADD_ERROR_TIP_UNSUPPORTED_FORMAT));
        VF_ERROR_CODE_MAP.put(VirtualFolderConstants.NETWORK_PATH_ERROR, I18nResources.INSTANCE.getValueByKey(
            VfFileI18nConstants.VIR_FOLDER_MENU_BUTTON_ADD_ERROR_TIP_NO_SELECTED));
        VF_ERROR_CODE_MAP.put(VirtualFolderConstants.PATH_LONGER_ERROR, I18nResources.INSTANCE.getValueByKey(
            VfFileI18nConstants.VIR_FOLDER_MENU_BUTTON_ADD_ERROR_TIP_CHARACTER_SUPER_LONG));
        VF_ERROR_CODE_MAP.put(VirtualFolderConstants.DISK_SPACE_INSUFFICIENT_ERROR, I18nResources.INSTANCE
            .getValueByKey(VfFileI18nConstants.VIR_FOLDER_MENU_BUTTON_ADD_ERROR_TIP_DISK_SPACE_NOT_ENOUGH));
        VF_ERROR_CODE_MAP.put(VirtualFolderConstants.EXIST_VF_ERROR, I18nResources.INSTANCE.getValueByKey(
            VfFileI18nConstants.VIR_FOLDER_MENU_BUTTON_ADD_ERROR_TIP_REPEATED));
    }

    /**
     * 功能描述:拼接返回给前端的错误码、错误信息
     */
    public static Map<String, String> getVfResult(String code, String path) {
        Map<String, String> map = new HashMap<>();
        map.put(VF_CODE, code);
        // A code not put into the table gives a null message.
        String message = VF_ERROR_CODE_MAP.get(code);
        // Only for the disk-space code is path used: the stored message serves as a String.format
        // template, filled with the disk name taken from path.
        if (StringUtils.equals(code, VirtualFolderConstants.DISK_SPACE_INSUFFICIENT_ERROR)) {
            message = String.format(Locale.ROOT, message, FileResourceUtils.getDiskName(path));
        }
        map.put(VF_MESSAGE, message);
        return map;
    }

    /**
     * 用新导航文件替换旧导航文件
     */
    public static boolean updateNavi(String docId) {
        // Both paths come from the same docId, so the new file and the old file belong to the same
        // document.
        String naviPath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId);
        String newNaviPath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NEW_NAVI_SAVE_PATH_TEMPLATE, docId);
        // The old file is deleted before the rename because File.renameTo can fail on some
        // platforms when the target exists; if the delete fails, the method returns false and the
        // rename is not tried.
        if (FileUtils.getFile(naviPath).exists() && !FileUtils.deleteQuietly(FileUtils.getFile(naviPath))) {
            CodeCCUtils.INSTANCE.errorLog(log, "{0} : UpdateNavi delete navi error", naviPath);
            return false;
        }
        // By this point the old file is already gone, so a failed rename leaves the content only
        // under the new path.
        boolean isRenamed = FileUtils.getFile(newNaviPath).renameTo(FileUtils.getFile(naviPath));
        if (!isRenamed) {
            CodeCCUtils.INSTANCE.errorLog(log, "{0} : UpdateNavi rename error", naviPath);
            return false;
        }
        return true;
    }

    /**
     * 将导航文件拷贝一份到指定路径
     */
    public static boolean copyNaviToIndex(String naviPath, String indexNaviPath) {
        // A missing source returns false without touching the target.
        if (!FileUtils.getFile(naviPath).exists()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Copy navi xml but not exits, naviPath is {0}", naviPath);
            return false;
        }
        try {
            // Commons IO copyFile overwrites an existing target file.
            FileUtils.copyFile(FileUtils.getFile(naviPath), FileUtils.getFile(indexNaviPath));
        } catch (IOException e) {
            // The IOException is logged and turned into false, so callers see only the boolean.
            CodeCCUtils.INSTANCE.errorLog(log, "Copy navi to indexNavi error, the naviPath is {0},indexNaviPath is {1}", e, naviPath,
                    indexNaviPath);
            return false;
        }
        CodeCCUtils.INSTANCE.infoLog(log, "Copy navi to indexNavi success, the naviPath is {0},indexNaviPath is {1}", naviPath,
                indexNaviPath);
        return true;
    }

    /**
     * XML属性参数转义
     */
    public static String encodeForXmlAttr(String attr) {
        // Null, empty and whitespace-only values all become "", so whitespace is never encoded.
        if (StringUtils.isBlank(attr)) {
            return "";
        }
        return HWEncoder.encodeForXMLAttribute(attr);
    }

    /**
     * 判断文件节点是否是合法的可读文件
     *
     * @param naviFile 导航文件
     * @param level 节点深度
     * @return boolean
     */
    public static boolean isSupportedTopic(File naviFile, int level) {
        // This reads as !((isDirectory && parent is null) || !isHidden): a hidden node is rejected
        // unless it is a directory with no parent. For example, a hidden file "x.pdf" returns
        // false here.
        if (!(naviFile.isDirectory() && Objects.isNull(naviFile.getParent()) || !naviFile.isHidden())) {
            return false;
        }
        // 目录层级超过6级
        if (level > VirtualFolderNaviConstants.MAX_DIRECTORY_LEVEL) {
            return false;
        }
        // A file is accepted on its name suffix alone; its contents are not checked.
        if (naviFile.isFile()) {
            if (StringUtils.endsWithAny(StringUtils.toRootUpperCase(naviFile.getName()), SUPPORT_DOC_TYPE)) {
                return true;
            }
            // 存在不支持文档格式阅读的文件
            return false;
        }
        // A directory at exactly the maximum level is rejected, because anything inside it would
        // be one level deeper.
        if (level == VirtualFolderNaviConstants.MAX_DIRECTORY_LEVEL) {
            return false;
        }
        // listFiles returns null on an I/O error; ArrayUtils.isEmpty treats null and an empty
        // array alike, so both give false.
        File[] displayFiles = naviFile.listFiles(file -> !file.isHidden());
        if (ArrayUtils.isEmpty(displayFiles)) {
            return false;
        }
        // Only names are tested, so a visible subdirectory whose name ends in a supported suffix
        // also counts.
        boolean isSure = Arrays.stream(displayFiles).anyMatch(file ->
                StringUtils.endsWithAny(StringUtils.toRootUpperCase(file.getName()), SUPPORT_DOC_TYPE));
        if (isSure) {
            return true;
        }
        // Only when no direct child matches does the search recurse into subdirectories, stopping
        // at the first true. Example: level 0 containing only sub/doc.txt; no direct match, so sub
        // is checked at level 1, and doc.txt matches.
        return Arrays.stream(displayFiles).filter(IcsFileUtils::isDirectory)
                .anyMatch(file -> isSupportedTopic(file, level + 1));
    }

    /**
     * 功能描述: 获取虚拟文件夹的OfficeCache文件路径
     *
     * @param docId            树ID
     * @param fileRelativePath 文件的相对路径
     * @return 返回虚拟文件夹相关内容的OfficeCache文件路径
     */
    public static String getOfficeCacheFilePath(String docId, String fileRelativePath) throws IOException {
        // Both values are inserted into the template with Locale.ENGLISH, so the path does not
        // depend on the default locale.
        return String.format(Locale.ENGLISH, VirtualFolderNaviConstants.VIRTUAL_FOLDER_OFFICE_CACHE, docId, getVfTopicId(fileRelativePath));
    }

    /**
     * 根据相对路径获取vfTopId
     */
    public static String getVfTopicId(String fileRelativePath) {
        // The same relative path always gives the same 64-character lowercase hex id.
        return DigestUtils.sha256Hex(fileRelativePath);
    }
}
