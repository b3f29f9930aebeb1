/*
 * Reads the software version XML under the application root into a SoftwareDto. getSoftwareInfo
 * builds the file path, parses it, and copies six attributes from the first non-null child of the
 * root element, using getAttrValue to turn absent values into empty strings.
 */
package com.huawei.support.icslite.common.resources.software.info;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.resources.software.dto.SoftwareDto;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Software information.
 *
 */
public class SoftwareInfo {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SoftwareInfo.class);

    private SoftwareInfo() {
    }

    /**
     * Collect software information.
     *
     * @param appDir Root Directory
     * @return SoftwareDto
     */
    public static SoftwareDto getSoftwareInfo(String appDir) {
        // APP_UPGRADE_PATH starts with a separator, so appDir is expected without a trailing one:
        // C:\ICSLite gives C:\ICSLite\conf\softwareVersion.xml.
        String filePath = appDir + CommonConstants.APP_UPGRADE_PATH;
        Document softwareInfoDoc = XmlDom4jUtils.getDocument(filePath);
        if (softwareInfoDoc == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The software information entity is empty.");
            // Callers must handle null here; a root with no children instead yields a DTO whose
            // fields are never set.
            return null;
        }
        Element rootElement = softwareInfoDoc.getRootElement();
        List<Element> elements = rootElement.elements();
        SoftwareDto upgradeDto = new SoftwareDto();
        for (Element element : elements) {
            if (element == null) {
                continue;
            }
            upgradeDto.setSoftName(getAttrValue(element, CommonConstants.SOFTWARE_TAG_NAME));
            upgradeDto.setSoftVersion(getAttrValue(element, CommonConstants.SOFTWARE_TAG_VERSION));
            upgradeDto.setPublishTime(getAttrValue(element, CommonConstants.SOFTWARE_TAG_PUBLISHTIME));
            upgradeDto.setSoftDesc(getAttrValue(element, CommonConstants.SOFTWARE_TAG_DESC));
            upgradeDto.setEndTime(getAttrValue(element, "endTime"));
            upgradeDto.setLastCountYear(getAttrValue(element, "lastCountYear"));
            // Only the first entry is read, and any later ones are ignored.
            break;
        }
        return upgradeDto;
    }

    private static String getAttrValue(Element element, String attrName) {
        // Missing, empty or whitespace-only attributes become "", so the fields set above are
        // never null.
        return StringUtils.defaultIfBlank(element.attributeValue(attrName), "");
    }
}
