/*
 * Finds and names the numbered navigation XML files of a document inside its navigation directory.
 * A file name is a prefix, "newnavi" or "md5_newnavi", then an optional number, then an extension.
 * getNaviPath lists the files that match, keeps the one with the highest number and passes it to a
 * FilePathHandle callback. The current-path methods return that file unchanged. The new-path
 * methods return the same prefix with the number one higher, so each write goes to a fresh file
 * that deleteOldFile can later remove or keep.
 */
package com.huawei.support.icslite.business.hdx.navi.handle;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 导航xml文件路径处理
 */
public class HdxNaviPathHandle {
    private static final String NEW_MD5_NAVI = "md5_newnavi";

    /**
     * Like NaviHdxConstants.NEW_NAVIXML_PATH, this is a format pattern filled with the storage
     * navigation path and the document id.
     */
    private static final String NEW_MD5_NAVIXML_PATH = NaviHdxConstants.NAVI_PATH_PRE + "md5_newnavi.xml";

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxNaviPathHandle.class);

    private HdxNaviPathHandle() {
    }

    /**
     * HdxNaviPathHandle实例
     *
     * @return HdxNaviPathHandle
     */
    public static HdxNaviPathHandle getInstance() {
        return HdxNaviPathHandleHolder.INSTANCE;
    }

    /**
     * 获取导航new.xml路径
     *
     * @param docId       文档id
     * @param handle      FilePathHandle
     * @param pathKeyName pathKeyName
     * @return xml路径
     */
    public String getNaviPath(String docId, FilePathHandle handle, String pathKeyName) {
        // This formatted default path is the result when the directory is missing or no file
        // matches.
        String newNavXmlPath = String.format(Locale.ENGLISH, pathKeyName,
                IcsLiteStorageAdapter.INSTANCE.getNavPath(), docId);
        String dirPath = String.format(Locale.ENGLISH, NaviHdxConstants.NAVI_PATH_PRE,
                IcsLiteStorageAdapter.INSTANCE.getNavPath(), docId);
        File dir = FileUtils.getFile(dirPath);
        // If the directory is absent or is a plain file, the default path is returned without
        // listing anything.
        if (!dir.exists() || dir.isFile()) {
            return newNavXmlPath;
        }
        String[] list = getFileList(dir, pathKeyName);
        if (ArrayUtils.isNotEmpty(list)) {
            // File.list gives no ordering guarantee, so the entry with the highest number is taken.
            String prefix = StringUtils.equals(pathKeyName, NaviHdxConstants.NEW_NAVIXML_PATH) ? "newnavi" : NEW_MD5_NAVI;
            String name = list[0];
            for (String item : list) {
                // For newnavi.xml, newnavi2.xml and newnavi10.xml the numbers are 0, 2 and 10, so
                // newnavi10.xml is chosen. On a tie the entry found first stays.
                if (getNaviNum(item, prefix) > getNaviNum(name, prefix)) {
                    name = item;
                }
            }
            newNavXmlPath = handle.getPath(dirPath, name);
        }
        return newNavXmlPath;
    }

    private int getNaviNum(String name, String prefix) {
        // newnavi.xml counts as 0, and a suffix that is no number as -1.
        String num = StringUtils.substringBeforeLast(name, ".").substring(prefix.length());
        // Example: newnavi12.xml becomes newnavi12, then 12. Digits are capped at nine so parseInt
        // cannot overflow, and a ten-digit suffix counts as -1.
        return num.isEmpty() ? 0 : num.matches("[0-9]{1,9}") ? Integer.parseInt(num) : -1;
    }

    private String[] getFileList(File dir, String pathKeyName) {
        // Names are compared in lower case, so NewNavi3.XML also matches. The dot must come after
        // the first character. The "newnavi" prefix never matches md5_newnavi files, because those
        // begin with "md5_".
        return dir.list((file, name) -> {
            String fileName = name.toLowerCase(Locale.ENGLISH);
            return fileName.indexOf('.') > 0 && fileName.startsWith(StringUtils
                    .equals(pathKeyName, NaviHdxConstants.NEW_NAVIXML_PATH) ? "newnavi" : NEW_MD5_NAVI);
        });
    }

    /**
     * 获取新的new.xml路径
     *
     * @param docId 文档id
     * @return xml路径
     */
    public String getNewXmlPath(String docId) {
        return getNewNaviXmlPath(docId, "newnavi", NaviHdxConstants.NEW_NAVIXML_PATH);
    }

    /**
     * 获取新的md5_new.xml路径
     *
     * @param docId 文档id
     * @return xml路径
     */
    public String getNewMd5XmlPath(String docId) {
        return getNewNaviXmlPath(docId, NEW_MD5_NAVI, NEW_MD5_NAVIXML_PATH);
    }

    private String getNewNaviXmlPath(String docId, String key, String pathKey) {
        String keyName = key;
        // The callback derives the next name from the highest file: newnavi5.xml gives
        // newnavi6.xml, and newnavi.xml gives newnavi1.xml because an empty suffix counts as 1.
        return getNaviPath(docId, (dirPath, name) -> {
            int endIndex = name.lastIndexOf(".");
            int pathNum = 1;
            if (keyName.length() <= endIndex) {
                String num = name.substring(keyName.length(), endIndex);
                pathNum = StringUtils.isBlank(num) ? 1 : (Integer.parseInt(num) + 1);
            }
            String newName = keyName + pathNum + ".xml";
            return dirPath + newName;
        }, pathKey);
    }

    /**
     * 获取new.xml路径
     *
     * @param docId 文档id
     * @return xml路径
     */
    public String getCurrentXmlPath(String docId) {
        // Returns the highest-numbered existing newnavi file, or the default pattern path when
        // none exists.
        return getNaviPath(docId, (dirPath, name) -> dirPath + name, NaviHdxConstants.NEW_NAVIXML_PATH);
    }

    /**
     * 获取md5_new.xml路径
     *
     * @param docId 文档id
     * @return xml路径
     */
    public String getCurrentMd5XmlPath(String docId) {
        // Same lookup as getCurrentXmlPath, but for the md5_newnavi files.
        return getNaviPath(docId, (dirPath, name) -> dirPath + name, NEW_MD5_NAVIXML_PATH);
    }

    /**
     * 删除旧导航文件
     *
     * @param docId    文档id
     * @param oldPath  旧路径
     * @param newPath  新路径
     */
    public void deleteOldFile(String docId, String oldPath, String newPath) {
        // Equal paths mean the file to drop is also the file to keep, so nothing is deleted.
        if (StringUtils.equals(oldPath, newPath)) {
            return;
        }
        File naviFile = FileUtils.getFile(oldPath);
        // deleteQuietly returns false instead of throwing, including when the file is absent. A
        // failure is therefore only logged.
        if (FileUtils.deleteQuietly(naviFile)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Delete oldnavifile success. docId:{0}", docId);
        } else {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Delete oldnavifile failed. docId:{0}", docId);
        }
    }

    /**
     * FilePathHandle
     */
    public interface FilePathHandle {
        /**
         * 获取路径
         *
         * @param dirPath 文件目录
         * @param name    文件名
         * @return 文件路径
         */
        String getPath(String dirPath, String name);
    }

    /**
     * Same lazy holder pattern as HdxNaviHandler, giving one shared instance.
     */
    private static class HdxNaviPathHandleHolder {
        private static final HdxNaviPathHandle INSTANCE = new HdxNaviPathHandle();
    }
}
