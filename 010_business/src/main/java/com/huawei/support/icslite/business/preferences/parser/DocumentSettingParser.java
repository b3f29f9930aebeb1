/*
 * Reads and edits the XML document-path settings file under the application root. Its root
 * element, document, holds libinfo children for extra library directories and one libfiles child
 * whose libfile children list document file paths, each with id and libpath attributes. Every
 * public method is static synchronized on the class, so read-modify-write cycles cannot interleave
 * inside one JVM. Add methods go through getDocument, which first creates the file with an empty
 * root if needed, then append an element and rewrite the whole file. Delete methods remove the
 * first matching element and write only when something was removed.
 */
package com.huawei.support.icslite.business.preferences.parser;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.business.preferences.dto.DocumentSettingDto;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 文档路径 Parser方法集
 *
 */
public class DocumentSettingParser {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(DocumentSettingParser.class);

    /**
     * libinfo elements sit directly under the root, and libfile elements sit inside the libfiles
     * container.
     */
    private static final String TAG_LIBINFO = "libinfo";

    private static final String TAG_LIB_FILES = "libfiles";

    private static final String TAG_LIB_FILE = "libfile";

    private static final String ATTRIBUTE_ID = "id";

    private static final String ATTRIBUTE_LIBPATH = "libpath";

    private static final String SETTINGS_FILE_ROOT = "document";

    /**
     * Worked out once when the class is initialised, so IcsCommonServiceHandler must already give
     * the application root dir at that point, and later changes to it are not seen.
     */
    private static final String DOCUMENT_SETTING_FILE_PATH =
            IcsCommonServiceHandler.getInstance().getAppRootDir() + CommonConstants.APP_DOCUMENT_DIR_SETTING;

    private DocumentSettingParser() {
    }

    /**
     * 获取初始化时的xml文档路径或其他地址
     *
     * @return 其他地址数据
     */
    public static synchronized List<DocumentSettingDto> parseLibDirectorySetting() {
        // When XmlDom4jUtils.getDocument gives no document, the result is an empty immutable list,
        // so callers cannot add to it.
        Document document = XmlDom4jUtils.getDocument(DOCUMENT_SETTING_FILE_PATH);
        if (document == null) {
            return Collections.emptyList();
        }
        Element root = document.getRootElement();
        // These are all direct children, including the libfiles container, and the tag check below
        // skips everything that is not libinfo.
        List<Element> elements = root.elements();
        List<DocumentSettingDto> documentSettingDtos = new ArrayList<>();
        for (Element element : elements) {
            QName tagName = element.getQName();
            if (tagName == null || !StringUtils.equals(tagName.getName(), TAG_LIBINFO)) {
                continue;
            }
            // A libinfo element missing id or libpath still gives an entry, with that field left
            // unset.
            DocumentSettingDto icsSettingDto = getDocumentSettingDto(element, ATTRIBUTE_ID);
            documentSettingDtos.add(icsSettingDto);
        }
        return documentSettingDtos;
    }

    /**
     * The id argument is the attribute name matched for the id. Every attribute is checked against
     * both names, and any other attribute is ignored.
     */
    private static DocumentSettingDto getDocumentSettingDto(Element element, String id) {
        DocumentSettingDto icsSettingDto = new DocumentSettingDto();
        List<Attribute> attributes = element.attributes();
        for (Attribute attribute : attributes) {
            QName qName = attribute.getQName();
            if (qName == null) {
                continue;
            }
            String attrName = qName.getName();
            String attrValue = attribute.getValue();
            if (StringUtils.equals(attrName, id)) {
                icsSettingDto.setId(attrValue);
            }
            if (StringUtils.equals(attrName, ATTRIBUTE_LIBPATH)) {
                icsSettingDto.setLibPath(attrValue);
            }
        }
        return icsSettingDto;
    }

    /**
     * 获取xml中的文档文件路径
     *
     * @return 文档文件路径数据
     */
    public static synchronized Set<String> parseLibFileSetting() {
        // LinkedHashSet keeps file order and drops repeats, so libfile paths /a, /b, /a give {/a,
        // /b}. Each Optional step ends in an empty set when the file, root or libfiles container
        // is absent.
        Set<String> libFilePaths = new LinkedHashSet<>();
        // the setting file may not exist yet
        Optional.ofNullable(XmlDom4jUtils.getDocument(DOCUMENT_SETTING_FILE_PATH))
                .map(Document::getRootElement)
                .map(element -> element.element(TAG_LIB_FILES))
                .map(Element::elements)
                .ifPresent(elements -> elements.forEach(
                        element -> getLibFilePathSetting(element).ifPresent(
                                documentSettingDto -> libFilePaths.add(documentSettingDto.getLibPath()))
                ));

        return libFilePaths;
    }

    /**
     * 保存新增其他地址的路径到配置文件
     *
     * @param documentSettingDto 其他地址数据实体
     */
    public static synchronized void addLibDirectoryPathSetting(DocumentSettingDto documentSettingDto) {
        // Nothing happens when the path is blank or the file cannot be read. Unlike file paths,
        // directory entries get no duplicate check here, so the same libPath can be added twice
        // with different ids.
        getDocument(documentSettingDto).ifPresent(document -> {
            Element root = document.getRootElement();
            Element newIcsDirElement = root.addElement(TAG_LIBINFO);
            newIcsDirElement.addAttribute(ATTRIBUTE_LIBPATH, documentSettingDto.getLibPath());
            newIcsDirElement.addAttribute(ATTRIBUTE_ID, documentSettingDto.getId());
            XmlDom4jUtils.writeXml(document, DOCUMENT_SETTING_FILE_PATH);
        });
    }

    /**
     * 保存文档文件路径到配置文件中
     *
     * @param documentSettingDto 文档文件地址实体
     */
    public static synchronized void addLibFilePathSetting(DocumentSettingDto documentSettingDto) {
        // Works only when getDocument yields a document, that is for a non-blank path and a
        // readable or newly created file.
        getDocument(documentSettingDto).ifPresent(document -> {
            if (Objects.isNull(document)) {
                return;
            }
            // This reads the file again from disk in a separate parse. Calling another
            // synchronized method here is allowed because the class monitor is reentrant. The
            // duplicate test is an exact, case-sensitive string match.
            Set<String> libFilePathSet = parseLibFileSetting();
            if (libFilePathSet.contains(documentSettingDto.getLibPath())) {
                return;
            }
            // xml写入
            setElementAttr(documentSettingDto, document);
        });
    }

    /**
     * The first libfiles element is reused, or one is created on the first file path, so entries
     * stay grouped in a single container.
     */
    private static void setElementAttr(DocumentSettingDto documentSettingDto, Document document) {
        Element root = document.getRootElement();
        Element rootDiv = root.element(TAG_LIB_FILES);
        if (Objects.isNull(rootDiv)) {
            rootDiv = root.addElement(TAG_LIB_FILES);
        }
        Element newLibFileElement = rootDiv.addElement(TAG_LIB_FILE);
        newLibFileElement.addAttribute(ATTRIBUTE_LIBPATH, documentSettingDto.getLibPath());
        newLibFileElement.addAttribute(ATTRIBUTE_ID, documentSettingDto.getId());
        XmlDom4jUtils.writeXml(document, DOCUMENT_SETTING_FILE_PATH);
    }

    /**
     * Returns empty for a blank libPath or an unreadable file. If the file does not exist, it is
     * first written with just the root element and then parsed again.
     */
    private static Optional<Document> getDocument(DocumentSettingDto documentSettingDto) {
        if (StringUtils.isBlank(documentSettingDto.getLibPath())) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Other libPath is blank.");
            return Optional.empty();
        }
        File file = FileUtils.getFile(DOCUMENT_SETTING_FILE_PATH);
        if (!file.exists()) {
            createSettingXml(DOCUMENT_SETTING_FILE_PATH);
        }
        Document document = XmlDom4jUtils.getDocument(DOCUMENT_SETTING_FILE_PATH);
        if (document == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get DocumentSetting error.");
            return Optional.empty();
        }
        return Optional.of(document);
    }

    /**
     * A fresh settings file holds only the document root element, and the libinfo and libfiles
     * children are added later.
     */
    private static void createSettingXml(String filePath) {
        Document document = DocumentHelper.createDocument();
        document.addElement(SETTINGS_FILE_ROOT);
        XmlDom4jUtils.writeXml(document, filePath);
    }

    /**
     * 删除xml中其他地址配置
     *
     * @param id 其他地址的uuid
     * @return if exec successful
     */
    public static synchronized boolean deleteLibDirectorySetting(String id) {
        // Matches the id attribute against libinfo elements that sit directly under the root.
        return deleteLibPathSetting(id, TAG_LIBINFO, false);
    }

    /**
     * 删除xml中的文档文件路径
     *
     * @param libPath 文档文件路径
     * @return if exec successful
     */
    public static synchronized boolean deleteLibFileSetting(String libPath) {
        // Matches the libpath attribute against the children of the libfiles container. Any child
        // in there is compared, whatever its tag.
        return deleteLibPathSetting(libPath, TAG_LIB_FILES, true);
    }

    /**
     * Children of libfiles that are not libfile elements are left out of the parsed set.
     */
    private static Optional<DocumentSettingDto> getLibFilePathSetting(Element element) {
        QName tagName = element.getQName();
        if (tagName == null) {
            return Optional.empty();
        }
        if (!StringUtils.equals(tagName.getName(), TAG_LIB_FILE)) {
            return Optional.empty();
        }

        return Optional.of(getDocumentSettingDto(element, ATTRIBUTE_ID));
    }

    /**
     * The deleteElement argument is the value to match. isFilePath chooses between the libfiles
     * container with libpath matching and root-level elementName elements with id matching.
     */
    private static synchronized boolean deleteLibPathSetting(String deleteElement, String elementName,
            boolean isFilePath) {
        //获取配置文件document对象
        Document document = XmlDom4jUtils.getDocument(DOCUMENT_SETTING_FILE_PATH);
        if (document == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get DocumentSetting error.");
            return false;
        }
        Element root = document.getRootElement();
        List<Element> elements;
        if (isFilePath) {
            Element rootDiv = root.element(elementName);
            if (Objects.isNull(rootDiv)) {
                // A missing libfiles container counts as success with nothing to delete, and the
                // file is not written.
                return true;
            }
            elements = rootDiv.elements();
        } else {
            //获取根节点下的指定元素
            elements = root.elements(elementName);
        }
        // An empty element list returns false, so it is handled differently from a missing
        // container.
        if (CollectionUtils.isEmpty(elements)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Element of DocumentSetting is blank.");
            return false;
        }
        boolean isDeleteSuccess = false;
        // Only the first match is removed. If two libinfo elements share an id, the second one
        // stays until the next call.
        for (Element element : elements) {
            Attribute attribute;
            if (isFilePath) {
                attribute = element.attribute(ATTRIBUTE_LIBPATH);
            } else {
                attribute = element.attribute(ATTRIBUTE_ID);
            }
            //判断属性key的值
            if (attribute == null || !StringUtils.equals(deleteElement, attribute.getValue())) {
                continue;
            }
            // For directory entries, the path that gets logged is read from the libpath attribute,
            // because the match was made on id.
            String deletePath = isFilePath ? attribute.getValue() : element.attribute(ATTRIBUTE_LIBPATH).getValue();
            //删除当前节点
            element.getParent().remove(element);
            //记录删除的路径
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Delete the document path: [{0}].", deletePath);
            isDeleteSuccess = true;
            break;
        }
        // The file is rewritten only after a removal, so a failed match leaves it untouched.
        if (isDeleteSuccess) {
            //将最新数据写入到配置文件
            XmlDom4jUtils.writeXml(document, DOCUMENT_SETTING_FILE_PATH);
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Write the newest data to DocumentSetting.");
        }
        return isDeleteSuccess;
    }
}
