/*
 * Reads and rewrites the application's upgrade version XML under the app root directory, loads
 * JSON files by paths relative to that root, and cleans up upgrade working directories.
 * getAppUpgradeData and rebuildIcsliteDocument use the same file path, so a document loaded by the
 * first can be edited through updateAppUpgradeXml and saved back in place. Every path is built
 * from IcsCommonServiceHandler's app root directory. Failures are logged rather than thrown, so
 * callers get no signal beyond the return value.
 */
package com.huawei.support.icslite.upgrader.service;

import com.alibaba.fastjson.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.upgrader.constant.UpgraderConstants;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 升级工具逻辑层
 */
public class UpgraderService {
    /**
     * 证书结尾
     */
    public static final String CERT_PEM_CONTENT_TAIL = "-----END CERTIFICATE-----";

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(UpgraderService.class);


    /**
     * 获取应用升级版本信息文档
     *
     * @return 应用升级版本信息文档
     */
    public static Document getAppUpgradeData() {
        String filePath = IcsCommonServiceHandler.getInstance().getAppRootDir() + CommonConstants.APP_UPGRADE_PATH;
        return XmlDom4jUtils.getDocument(filePath);
    }

    /**
     * 更新版本信息文件
     *
     * @param document 升级包版本信息
     * @param version 版本号
     * @param publishTime 更新时间
     * @param origin 调用方
     */
    public static void updateAppUpgradeXml(Document document, String version, String publishTime,
        String origin) {
        // Any null document or blank argument stops the update before anything is written, so the
        // file on disk keeps its old values.
        if (document == null || StringUtils.isAnyBlank(version, publishTime, origin)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to update the application upgrade XML file.");
            return;
        }

        // Only the ICSLITE origin is handled; any other origin returns without changing or saving
        // the document.
        if (UpgraderConstants.SOFT_VERSION_ORIGIN_ICSLITE.equals(origin)) {
            rebuildIcsliteDocument(document, version, publishTime);
        }
    }

    /**
     * Edits the document in place and then writes it to the file getAppUpgradeData reads,
     * overwriting it.
     */
    private static void rebuildIcsliteDocument(Document document, String version, String publishTime) {
        Element rootElement = document.getRootElement();
        List<Element> elements = rootElement.elements();
        // Only direct children of the root are scanned, so a software element nested deeper keeps
        // its old values.
        for (Element element : elements) {
            QName elementName = element.getQName();
            if (elementName == null
                || !StringUtils.equals(UpgraderConstants.UPGRADE_TAG_SOFTWARE, elementName.getName())) {
                continue;
            }
            List<Attribute> attributes = element.attributes();
            // Only attributes that already exist are updated; when the software element has no
            // version or publish-time attribute, none is added.
            for (Attribute attr : attributes) {
                QName qName = attr.getQName();
                if (attr.getQName() == null) {
                    continue;
                }
                String attrName = qName.getName();
                if (StringUtils.equals(attrName, UpgraderConstants.UPGRADE_TAG_VERSION)) {
                    attr.setValue(version);
                }
                if (StringUtils.equals(attrName, UpgraderConstants.UPGRADE_TAG_PUBLISHTIME)) {
                    attr.setValue(publishTime);
                }
            }
        }
        // The write happens even when no software element matched, in which case the file is
        // rewritten unchanged.
        String filePath = IcsCommonServiceHandler.getInstance().getAppRootDir() + CommonConstants.APP_UPGRADE_PATH;
        XmlDom4jUtils.writeXml(document, filePath);
    }

    /**
     * 获取json数据
     *
     * @param path json的相对路径
     * @return json数据
     */
    public static JSONObject getJsonData(String path) {
        // The path argument is appended to the app root as is, so it must start with a separator.
        String jsonData = IcsFileUtils.readFileContent(IcsCommonServiceHandler.getInstance().getAppRootDir() + path,
            null);
        // A missing file and an empty file are treated the same, and callers get an empty object
        // rather than null.
        if (StringUtils.isBlank(jsonData)) {
            // 读取文件失败
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to read the JSON file.");
            return new JSONObject();
        }
        return JSONObject.parseObject(jsonData);
    }

    /**
     * 删除temp目录和下载文件夹内的文件
     *
     * @param softVersion 升级版本号
     * @param zipFileName 下载的升级包文件名
     */
    public static void deleteRelativeDir(String softVersion, String zipFileName) {
        // Both names are needed to build the paths below, so nothing is deleted unless both are
        // non-blank.
        if (StringUtils.isBlank(softVersion) || StringUtils.isBlank(zipFileName)) {
            return;
        }

        // 删除已解压，未删除的temp目录文件
        File tempDir = FileUtils.getFile(
            IcsCommonServiceHandler.getInstance().getAppRootDir() + UpgraderConstants.APP_UPGRADE_TEMP_DIR);
        // Each of the three deletions has its own try block, so a failure is logged and the later
        // directories are still removed.
        try {
            IcsFileUtils.deleteFile(tempDir);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "delete temp directory failed.");
        }


        //删除已经下载的升级包
        File downloadDir = FileUtils
            .getFile(IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "upgrade"
                + File.separator + softVersion);
        try {
            IcsFileUtils.deleteFile(downloadDir);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "delete temp download directory failed.");
        }

        //删除临时的升级包备份数据
        File oldVerisionDir = FileUtils.getFile(
            IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator + "upgrade" + File.separator
                + UpgraderConstants.DELETE_BACKUP_OLDVERSION);
        try {
            IcsFileUtils.deleteFile(oldVerisionDir);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "delete temp oldversion directory failed.");
        }
    }

}
