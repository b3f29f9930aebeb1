/*
 * Reads an XML settings document from the given path and collects each libpath attribute found on
 * libinfo elements directly under the root. Each value is turned into a canonical file path, and
 * it is kept only when it is non-blank and DocumentSettingServiceHandler does not already report
 * it as an existing lib path. The result is the list of old app paths that are not yet registered.
 */
package com.huawei.support.icslite.business.oldapppathmanage.utils;

import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.business.oldapppathmanage.dto.OldAppPathDto;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 旧的app路径管理的工具类
 * 
 */
public class OldAppPathUtils {

    /**
     * Only the static method is meant to be used, so instances are not created.
     */
    private OldAppPathUtils() {
    }

    /**
     * 解析文档
     * 
     * @param appRootDir:
     *            app目录
     * @return List<OldAppPathDto> :旧app目录实体
     */
    public static List<OldAppPathDto> parseSettingDocument(String appRootDir) {
        // 构建Document
        Document document = XmlDom4jUtils.getDocument(appRootDir);
        // 判断是否存在，不存在直接返回空
        if (document == null) {
            // An empty mutable list is returned instead of null, so callers can iterate the result
            // without a null check.
            return new ArrayList<OldAppPathDto>();
        }
        // 构造对象
        List<OldAppPathDto> oldAppPathDtoList = new ArrayList<OldAppPathDto>();
        // 获取根节点
        Element rootElement = document.getRootElement();
        // 获取根节点下所有的节点
        List<Element> elements = rootElement.elements();
        String canonicalPath;
        OldAppPathDto oldAppPathDto;
        // 只处理libinfo节点
        for (Element element : elements) {
            QName tagName = element.getQName();
            // Only direct children of the root are scanned, so libinfo elements nested deeper are
            // ignored; the match uses the local name, so a namespace prefix does not matter.
            if (tagName == null || !"libinfo".equals(tagName.getName())) {
                continue;
            }
            // 获取节点的所有属性
            List<Attribute> attributes = element.attributes();
            // 获取libPath
            for (Attribute attr : attributes) {
                // 获取节点属性key
                QName qName = attr.getQName();
                if (qName == null || !"libpath".equals(qName.getName())) {
                    continue;
                }
                // 获取libPath的值
                canonicalPath = IcsFileUtils.getCanonicalPath(FileUtils.getFile(attr.getValue()));
                // 为空则跳过
                if (StringUtils.isBlank(canonicalPath)) {
                    // A blank canonical path produces no entry.
                    continue;
                }
                // 库路径已存在则跳过
                if (DocumentSettingServiceHandler.getInstance().isExistsLibPath(canonicalPath)) {
                    // The check is made only against already registered paths, not against this
                    // list, so two libinfo elements with the same path both add an entry.
                    continue;
                }
                // 构造实体
                oldAppPathDto = new OldAppPathDto();
                oldAppPathDto.setOldAppPath(canonicalPath);
                // 添加实体到临时变量中
                oldAppPathDtoList.add(oldAppPathDto);
            }
        }
        return oldAppPathDtoList;
    }

}
