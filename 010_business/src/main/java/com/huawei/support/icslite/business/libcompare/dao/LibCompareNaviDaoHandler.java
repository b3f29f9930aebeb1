package com.huawei.support.icslite.business.libcompare.dao;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.hdx.common.navi.dao.HdxNaviContentDaoHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavPathDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareConstants;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareStatusConstants;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareDocnavDto;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareParamDto;
import com.huawei.support.icslite.business.libcompare.enums.IcsNaviElementCompareEnum;
import com.huawei.support.icslite.business.libcompare.process.helper.LibCompareHelper;
import com.huawei.support.icslite.business.libcompare.util.LibCompareUtils;
import com.huawei.wsf.core.HWEncoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class LibCompareNaviDaoHandler {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibCompareNaviDaoHandler.class);

    /**
     * 生成指定iCS的导航
     *
     * @param docId 文档id
     */
    public static void createIcsNavi(String docId) {
        List<LibCompareDocnavDto> docnavDtos = getLibCompareDocnavDtos(docId);
        if (CollectionUtils.isEmpty(docnavDtos)) {
            return;
        }
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("topics");
        root.addAttribute("status", LibCompareStatusConstants.LIB_COMPARE_INIT);
        for (int i = 0; i < docnavDtos.size(); i++) {
            String position = i + ".";
            Element docNavElement = root.addElement("topic");
            docNavElement.addAttribute("txt", HWEncoder.encodeForHTML(docnavDtos.get(i).getName()));
            docNavElement.addAttribute("position", position);
            docNavElement.addAttribute("id", position);
            docNavElement.addAttribute("docNaviId", docnavDtos.get(i).getDocNaviId());
            docNavElement.addAttribute("pId", "0");
            docNavElement.addAttribute("type", "docnav");
            docNavElement.addAttribute("diffSurface", String.valueOf(LibCompareConstants.NONE_SAME_NODE));
            List<IcsDocnavTreeDto> icsDocnavTreeDtoList = docnavDtos.get(i).getIcsDocnavTreeDtoList();
            if (!CollectionUtils.isEmpty(icsDocnavTreeDtoList)) {
                createCatalogNode(docId, position, new LinkedHashSet<>(icsDocnavTreeDtoList), docNavElement,
                    HWEncoder.encodeForHTML(docnavDtos.get(i).getName()));
            }
        }
        XmlDom4jUtils.writeXml(document, LibCompareUtils.getIcsNaviPath(docId));
    }

    private static void createCatalogNode(String docId, String position, Set<IcsDocnavTreeDto> icsDocnavTreeDtoList,
        Element parentElement, String path) {
        if (CollectionUtils.isEmpty(icsDocnavTreeDtoList)) {
            return;
        }
        for (IcsDocnavTreeDto icsDocnavTreeDto : icsDocnavTreeDtoList) {
            if (StringUtils.equals(icsDocnavTreeDto.getType(), "docCategory")) {
                Element catalogElement = parentElement.addElement("topic");
                catalogElement.addAttribute("txt", HWEncoder.encodeForHTML(icsDocnavTreeDto.getName()));
                catalogElement.addAttribute("position", position + icsDocnavTreeDto.getNavItemPath());
                catalogElement.addAttribute("pId", position);
                catalogElement.addAttribute("id", position + icsDocnavTreeDto.getNavItemPath());
                catalogElement.addAttribute("topicNum", icsDocnavTreeDto.getTopicNum());
                catalogElement.addAttribute("type", "catalog");
                catalogElement.addAttribute("diffSurface", String.valueOf(LibCompareConstants.NONE_SAME_NODE));
                createCatalogNode(docId, position + icsDocnavTreeDto.getNavItemPath(), icsDocnavTreeDto.getIcsPidSet(),
                    catalogElement, path + ">" + HWEncoder.encodeForHTML(icsDocnavTreeDto.getName()));
            } else {
                createPidNodeToCatalog(docId, position, icsDocnavTreeDto, parentElement, path);
            }
        }
    }

    private static void createPidNodeToCatalog(String docId, String pId, IcsDocnavTreeDto icsDocnavTreeDto,
        Element catalogElement, String path) {
        Element pidElement = catalogElement.addElement("topic");
        String encodeName = HWEncoder.encodeForHTML(icsDocnavTreeDto.getName());
        pidElement.addAttribute("txt", encodeName);
        pidElement.addAttribute("position",
            catalogElement.attributeValue("position") + icsDocnavTreeDto.getNavItemPath());
        pidElement.addAttribute("targetPosition", String.valueOf(System.currentTimeMillis()));
        pidElement.addAttribute("pId", pId);
        pidElement.addAttribute("id", icsDocnavTreeDto.getIcsPidDo().getPidId());
        pidElement.addAttribute("docId", icsDocnavTreeDto.getIcsPidDo().getDocId());
        pidElement.addAttribute("type", "pid");
        pidElement.addAttribute("pidPath", path + ">" + encodeName);
        // 默认是没文件
        pidElement.addAttribute("status", LibCompareStatusConstants.PID_COMPARE_STATUS_FINISH);
        pidElement.addAttribute("diffSurface", String.valueOf(LibCompareConstants.NONE_SAME_NODE));
        int defaultDiffValue = addDefaultDiffValueToPidMapper(docId, icsDocnavTreeDto.getIcsPidDo().getPidId());
        pidElement.addAttribute("diffNums", String.valueOf(defaultDiffValue));
    }

    private static List<LibCompareDocnavDto> getLibCompareDocnavDtos(String docId) {
        List<IcsDocnavDto> docNavDoList = IcsDocnavBusinessServiceHandler.getInstance().getDocnavDoList(docId);
        if (CollectionUtils.isEmpty(docNavDoList)) {
            CodeCCUtils.INSTANCE.infoLog(log, "Not get docNav.");
            return Collections.emptyList();
        }
        return docNavDoList.stream().map(item -> {
            LibCompareDocnavDto libCompareDocnavDto = new LibCompareDocnavDto();
            libCompareDocnavDto.setName(item.getDocnavName());
            libCompareDocnavDto.setDocNaviId(item.getDocnavId());
            createDocnavTree(docId, item, libCompareDocnavDto);
            return libCompareDocnavDto;
        }).collect(Collectors.toList());
    }

    private static void createDocnavTree(String docId, IcsDocnavDto icsDocnavDto,
        LibCompareDocnavDto libCompareDocnavDto) {
        List<IcsDocnavPathDto> docNavPaths = IcsDocnavBusinessServiceHandler.getInstance()
            .getDocNavPaths(docId, icsDocnavDto.getDocnavId());
        if (CollectionUtils.isEmpty(docNavPaths)) {
            return;
        }
        Map<String, IcsDocnavTreeDto> icsDocnavTreeDtoMap = new HashMap<>();
        List<IcsDocnavTreeDto> icsDocnavTreeDtoList = new ArrayList<>();
        for (IcsDocnavPathDto icsDocnavPathDto : docNavPaths) {
            IcsDocnavTreeDto icsDocnavTreeDtoItem = createDocnavTreeDto(icsDocnavPathDto);
            if (icsDocnavTreeDtoMap.containsKey(icsDocnavPathDto.getParentItemPath())) {
                IcsDocnavTreeDto icsDocnavTreeDto = icsDocnavTreeDtoMap.get(icsDocnavPathDto.getParentItemPath());
                icsDocnavTreeDto.getIcsPidSet().add(icsDocnavTreeDtoItem);
            } else {
                // 说明是最外层的级别
                icsDocnavTreeDtoList.add(icsDocnavTreeDtoItem);
            }
            icsDocnavTreeDtoMap.put(icsDocnavPathDto.getNavItemPath(), icsDocnavTreeDtoItem);
        }
        // 构建pid
        List<IcsDocnavTreeDto> pidList = IcsDocnavBusinessServiceHandler.getInstance()
            .getNaviPid(docId, icsDocnavDto.getDocnavId(), "");
        if (CollectionUtils.isEmpty(pidList)) {
            return;
        }
        for (IcsDocnavTreeDto icsDocnavTreeDto : pidList) {
            IcsDocnavTreeDto icsDocnavTreeDtoFinal = icsDocnavTreeDtoMap.get(icsDocnavTreeDto.getNavItemPath());
            if (ObjectUtils.isEmpty(icsDocnavTreeDtoFinal)) {
                continue;
            }
            icsDocnavTreeDtoFinal.getIcsPidSet().addAll(CollectionUtils.emptyIfNull(icsDocnavTreeDto.getIcsPidSet()));
        }
        libCompareDocnavDto.setIcsDocnavTreeDtoList(icsDocnavTreeDtoList);
    }

    private static IcsDocnavTreeDto createDocnavTreeDto(IcsDocnavPathDto icsDocnavPathDto) {
        IcsDocnavTreeDto icsDocnavTreeDto = new IcsDocnavTreeDto();
        icsDocnavTreeDto.setNavItemPath(icsDocnavPathDto.getNavItemPath());
        icsDocnavTreeDto.setName(icsDocnavPathDto.getNavItemName());
        icsDocnavTreeDto.setType("docCategory");
        icsDocnavTreeDto.setTopicNum(icsDocnavPathDto.getTopicNum());
        return icsDocnavTreeDto;
    }

    /**
     * 默认把所有都置上差异值
     *
     * @param docId iCS
     * @param pid pidId
     * @return 总差异值，即pid导航中topic节点的数量
     */
    private static int addDefaultDiffValueToPidMapper(String docId, String pid) {
        String pidPath =
            String.format(Locale.ENGLISH, NaviHdxConstants.NAVI_PATH_PRE, IcsLiteStorageAdapter.INSTANCE.getIcsNavPath(),
                docId) + pid + ".xml";
        Document document = XmlDom4jUtils.getDocument(pidPath);
        if (Objects.isNull(document)) {
            CodeCCUtils.INSTANCE.warnLog(log, "[compare] navi of [{0}] not exist.", pid);
            return 0;
        }
        Element rootElement = document.getRootElement();
        // 可以取出有哪些id
        List<Node> topicNodes = rootElement.selectNodes("//topic");
        rootElement.addAttribute("diffNums", String.valueOf(topicNodes.size()));
        for (Node topicNode : topicNodes) {
            Element topicElement = (Element) topicNode;
            List<Node> nodes = topicElement.selectNodes(".//topic");
            topicElement.addAttribute("diffNums", String.valueOf(nodes.size()));
        }
        XmlDom4jUtils.writeXml(document, pidPath);
        return topicNodes.size();
    }

    private static String getTopicsBySax(String path, SaxParseLibNavi parser) {
        if (!Objects.isNull(parser) && HdxNaviContentDaoHandler.parseNav(path, parser)) {
            return parser.getTopicStr();
        }
        return "";
    }

    /**
     * 获取解析后的topic字符串
     *
     * @param strategy 结构
     * @param position 位置
     * @param xmlPath navi文件地址
     * @return parser.getTopicStr() 解析后的内容
     */
    public static String getNaviStr(String strategy, String position, String xmlPath) {
        return getTopicsBySax(xmlPath, new SaxParseLibNavi(strategy, position));
    }

    /**
     * 修改pid对应xml文件的position属性，base节点增加position
     *
     * @param element pid对应xml文件的根节点
     * @param docId 源
     * @param targetDocId 目标
     * @param pidPosition topicsId
     * @param targetPidPosition 目标topicsId
     */
    public static void updatePositionOfPidMapper(Element element, String docId, String targetDocId, String pidPosition,
        String targetPidPosition) {
        if (ObjectUtils.isEmpty(element)) {
            return;
        }
        List<Node> pidNodes = element.selectNodes("//topic");
        pidNodes.forEach(item -> {
            Element topicElement = (Element) item;
            topicElement.addAttribute("position", pidPosition + topicElement.attributeValue("position"));
            String targetPosition = topicElement.attributeValue("targetPosition");
            if (StringUtils.isNotBlank(targetPosition)) {
                topicElement
                    .addAttribute("targetPosition", targetPidPosition + topicElement.attributeValue("targetPosition"));
            } else {
                topicElement.addAttribute("diffSurface", String.valueOf(LibCompareConstants.NONE_SAME_NODE));
            }
            topicElement
                .addAttribute("parentPosition", pidPosition + topicElement.attributeValue("parentPosition"));
            topicElement.addAttribute("txt", HWEncoder.encodeForHTML(topicElement.attributeValue("txt")));
            topicElement.addAttribute("pPosition", pidPosition);
            topicElement.addAttribute("topicDocId", docId);
            topicElement.addAttribute("targetTopicDocId", targetDocId);
            topicElement.addAttribute("pTargetPosition", targetPidPosition);
        });
        element.addAttribute("position", pidPosition);
    }

    /**
     * 开始库对比pid
     *
     * @param libCompareParamDto 库对比参数
     */
    public static void startCompareIcsPid(LibCompareParamDto libCompareParamDto) {
        Document sourceDocument = createCompareNavi(libCompareParamDto.getDocId(), libCompareParamDto.getTargetDocId());
        Document destDocument = createCompareNavi(libCompareParamDto.getTargetDocId(), libCompareParamDto.getDocId());
        if (Objects.isNull(sourceDocument) || Objects.isNull(destDocument)) {
            CodeCCUtils.INSTANCE.warnLog(log, "StartCompareIcsPid, not find navi.xml.");
            return;
        }
        Map<Element, Element> elementMap = new HashMap<>();
        compareDocument(sourceDocument.getRootElement(), destDocument.getRootElement(), elementMap);
        if (MapUtils.isEmpty(elementMap)) {
            sourceDocument.getRootElement().addAttribute("status", LibCompareStatusConstants.LIB_COMPARE_SUCCESS);
            destDocument.getRootElement().addAttribute("status", LibCompareStatusConstants.LIB_COMPARE_SUCCESS);
        }
        XmlDom4jUtils
            .writeXml(sourceDocument, LibCompareUtils.getLibNaviPath(libCompareParamDto.getDocId(), libCompareParamDto
                .getTargetDocId()));
        XmlDom4jUtils
            .writeXml(destDocument, LibCompareUtils.getLibNaviPath(libCompareParamDto.getTargetDocId(), libCompareParamDto
                .getDocId()));
        comparePid(libCompareParamDto, elementMap);
        updateFinishStatus(libCompareParamDto.getDocId(), libCompareParamDto.getTargetDocId());
        updateFinishStatus(libCompareParamDto.getTargetDocId(), libCompareParamDto.getDocId());
    }

    private static void updateFinishStatus(String docId, String targetDocId) {
        String compareNaviPath = LibCompareUtils.getLibNaviPath(docId, targetDocId);
        Document document = XmlDom4jUtils.getDocument(compareNaviPath);
        if (Objects.isNull(document)) {
            CodeCCUtils.INSTANCE
                .warnLog(log, "updateIcsCompareInfo, document is null. naviPath：{0}", compareNaviPath);
            return;
        }
        document.getRootElement().addAttribute("status", LibCompareStatusConstants.LIB_COMPARE_SUCCESS);
        XmlDom4jUtils.writeXml(document, compareNaviPath);
    }

    /**
     * 创建pid的导航
     *
     * @param docId 文档id
     * @param targetDocId 目标文档Id
     * @return Document
     */
    private static Document createCompareNavi(String docId, String targetDocId) {
        String libNaviPath = LibCompareUtils.getLibNaviPath(docId, targetDocId);
        if (!FileUtils.getFile(libNaviPath).exists()) {
            String docNaviPath = LibCompareUtils.getIcsNaviPath(docId);
            if (!FileUtils.getFile(docNaviPath).exists()) {
                CodeCCUtils.INSTANCE.errorLog(log, "getDocument is null, naviPath is {0}", docNaviPath);
                return null;
            }
            try {
                FileUtils.copyFile(FileUtils.getFile(docNaviPath), FileUtils.getFile(libNaviPath));
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(log, "CreateCompareNavi error.", e);
                return null;
            }
        }
        return XmlDom4jUtils.getDocument(libNaviPath);
    }

    private static void compareDocument(Element originRootElement, Element targetRootElement,
        Map<Element, Element> elementMap) {
        List<Element> originElements = originRootElement.elements();
        for (Element element : originElements) {
            String type = element.attributeValue("type");
            if (StringUtils.isBlank(type)) {
                continue;
            }
            IcsNaviElementCompareEnum elementCompareEnum = IcsNaviElementCompareEnum.findByElementType(type);
            if (Objects.isNull(elementCompareEnum)) {
                CodeCCUtils.INSTANCE.errorLog(log,
                    "CompareDocument error : get compare enum is null , this element type is {0}", type);
                continue;
            }
            Element targetElement = elementCompareEnum.getCompareTargetElement(targetRootElement, element);
            if (Objects.isNull(targetElement)) {
                continue;
            }

            int diffSurface;
            if (StringUtils.equalsAny(element.attributeValue("type"), "catalog", "docnav")) {
                diffSurface = 0;
            } else {
                diffSurface = StringUtils.equals(element.attributeValue("txt"), targetElement.attributeValue("txt"))
                    ? 0
                    : 1;
            }

            setDiffAttribute(element, targetElement, diffSurface);

            if (StringUtils.equalsIgnoreCase(type, "pid")) {
                // 记录站点文档ID
                element.addAttribute("status", LibCompareStatusConstants.PID_COMPARE_STATUS_UPDATE_ING);
                element.addAttribute("targetTopicDocId", targetElement.attributeValue("docId"));
                targetElement.addAttribute("status", LibCompareStatusConstants.PID_COMPARE_STATUS_UPDATE_ING);
                targetElement.addAttribute("targetTopicDocId", element.attributeValue("docId"));
                elementMap.put(element, targetElement);
            } else {
                CodeCCUtils.INSTANCE
                    .infoLog(log, "Start compare node:{0}-{1}.", element.attributeValue("txt"), type);
                compareDocument(element, targetElement, elementMap);
            }
        }
    }

    private static void comparePid(LibCompareParamDto libCompareParamDto, Map<Element, Element> elementMap) {
        // 记录站点的附件md5
        Map<String, String> attachmentMd5MapCache = new HashMap<>();
        // 记录指定站点的附件md5
        Map<String, String> targetAttachmentMd5MapCache = new HashMap<>();
        for (Map.Entry<Element, Element> entry : elementMap.entrySet()) {
            // 源导航中的当前元素
            Element srcElement = entry.getKey();
            String pidCompareStatus = srcElement.attributeValue("status");
            if (StringUtils.equalsIgnoreCase(pidCompareStatus, LibCompareStatusConstants.PID_COMPARE_STATUS_FINISH)) {
                continue;
            }
            // 目标导航中的当前元素
            Element destElement = entry.getValue();
            CodeCCUtils.INSTANCE.infoLog(log, "Start compare pid:{0}.", srcElement
                .attributeValue("id"));
            LibCompareParamDto pidCompareParamDto = new LibCompareParamDto();
            pidCompareParamDto.setDocId(srcElement.attributeValue("docId"));
            pidCompareParamDto.setPosition(srcElement.attributeValue("position"));
            pidCompareParamDto.setDocPath(libCompareParamDto.getDocPath());
            pidCompareParamDto
                .setNaviPath(getPidNaviPath(libCompareParamDto.getDocId(),
                    srcElement.attributeValue("id")));
            pidCompareParamDto.setTargetDocId(destElement.attributeValue("docId"));
            pidCompareParamDto.setTargetPosition(destElement.attributeValue("position"));
            pidCompareParamDto.setTargetDocPath(libCompareParamDto.getTargetDocPath());
            pidCompareParamDto
                .setTargetNaviPath(getPidNaviPath(libCompareParamDto.getTargetDocId(),
                    destElement.attributeValue("id")));
            pidCompareParamDto.setResType(LibCompareConstants.RES_TYPE_ICS);
            pidCompareParamDto.setCompareType(LibCompareConstants.ICS_COMPARE_TYPE_LIB);
            pidCompareParamDto.setAttachmentMd5MapCache(attachmentMd5MapCache);
            pidCompareParamDto.setTargetAttachmentMd5MapCache(targetAttachmentMd5MapCache);
            pidCompareParamDto.setAttachmentDiffMap(new HashMap<>());
            pidCompareParamDto.setTargetAttachmentDiffMap(new HashMap<>());
            LibCompareHelper.getInstance().startLibCompare(pidCompareParamDto);
        }
    }

    /**
     * 设置差异相关属性
     *
     * @param element 当前比对元素
     * @param targetElement 比对目标元素
     * @param diffSurface 表面差异 0无差异 1有差异
     */
    private static void setDiffAttribute(Element element, Element targetElement, int diffSurface) {
        element.addAttribute("diffSurface", String.valueOf(diffSurface));
        element.addAttribute("targetPosition", targetElement.attributeValue("position"));
        element.addAttribute("targetTxt", targetElement.attributeValue("txt"));
        targetElement.addAttribute("diffSurface", String.valueOf(diffSurface));
        targetElement.addAttribute("targetPosition", element.attributeValue("position"));
        targetElement.addAttribute("targetTxt", element.attributeValue("txt"));
    }

    /**
     * 获取pid navi路径
     *
     * @param docId 文档Id
     * @param pid topicId
     * @return pid.xml路径
     */
    public static String getPidNaviPath(String docId, String pid) {
        String dirPath =
            String.format(Locale.ENGLISH, NaviHdxConstants.NAVI_PATH_PRE, IcsLiteStorageAdapter.INSTANCE
                .getIcsNavPath(), docId);
        return dirPath + pid + ".xml";
    }
}
