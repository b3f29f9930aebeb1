/*
 * Reads the application version from the upgrade XML file under the application root and keeps it
 * in a static field for later calls.
 */
package com.huawei.support.icslite.business.preferences.util;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * description: icslite版本号相关
 */
public class LiteInfoUtil {
    /**
     * Cached version. A blank value means it has not been read yet or was not found, so the next
     * call reads the file again. The synchronized getter keeps concurrent calls from racing on
     * this field.
     */
    private static String version;

    private static final String UPGRADE_TAG_SOFTWARE = "software";

    private static final String UPGRADE_TAG_VERSION = "version";

    private LiteInfoUtil() {
    }

    /**
     * 获取当前icslite版本号
     *
     * @return version
     */
    public static synchronized String getVersion() {
        // 版本号获取逻辑，从upgrade.xml获取，再存入缓存中
        if (StringUtils.isNotBlank(version)) {
            return version;
        }
        // Reset to empty so that a missing file, an unparsable document or a missing software
        // element yields "".
        version = "";
        String upgradePath = getUpgradePath();
        File file = FileUtils.getFile(upgradePath);
        if (file.exists()) {
            Document document = XmlDom4jUtils.getDocument(file);
            if (document != null) {
                Element rootElement = document.getRootElement();
                Element software = rootElement.element(UPGRADE_TAG_SOFTWARE);
                // Takes the version attribute of the first software child of the root; if that
                // attribute is absent, the stored value becomes null.
                Optional.ofNullable(software).ifPresent(el -> version = el.attributeValue(UPGRADE_TAG_VERSION));
            }
        }
        return version;
    }

    private static String getUpgradePath() {
        return IcsCommonServiceHandler.getInstance().getAppRootDir() + CommonConstants.APP_UPGRADE_PATH;
    }
}
