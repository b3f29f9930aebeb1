/*
 * Compares two navigation trees of topics, marks each matched topic pair with how it differs, and
 * saves both marked-up trees. startLibCompare loads each tree. HDX trees come from a prepared md5
 * file; other trees come from their navigation file, with md5 attributes filled in first when too
 * few exist. compareDocument then matches children level by level, by txt and then by url, and
 * handlerLeafDocument scores each pair. Each identical pair lowers diffNums on the ancestors of
 * both nodes, and the root gets topic count minus identical pairs. The parameter DTO is shared
 * scratch state: its attachment diff maps are replaced for every pair.
 */
package com.huawei.support.icslite.business.libcompare.process.helper;

import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.business.hdx.navi.handle.HdxNaviPathHandle;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareConstants;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareStatusConstants;
import com.huawei.support.icslite.business.libcompare.dao.LibCompareNaviDaoHandler;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareParamDto;
import com.huawei.support.icslite.business.libcompare.util.LibCompareUtils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.lang.Nullable;

/**
 * 库对比具体实现类
 */
public class LibCompareHelper {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibCompareHelper.class);

    private LibCompareHelper() {
    }

    /**
     * Holder idiom: the instance is built when LibCompareHelperHolder is first loaded, which
     * happens on the first call, and the JVM runs that class initialisation once.
     */
    public static LibCompareHelper getInstance() {
        return LibCompareHelperHolder.INSTANCE;
    }

    /**
     * Load both trees, compare them, then write root and navigation counts. Both process files are
     * written only after the compare, so they carry the target attributes and diffSurface values
     * set during matching.
     */
    public void startLibCompare(LibCompareParamDto libCompareParamDto) {
        // 获取docId的文档树
        Document document = getDocument(libCompareParamDto.getDocId(),
                libCompareParamDto.getDocPath(), libCompareParamDto.getNaviPath(), libCompareParamDto.getResType());
        // 获取targetDocId的文档树
        Document targetDocument = getDocument(libCompareParamDto.getTargetDocId(),
                libCompareParamDto.getTargetDocPath(), libCompareParamDto.getTargetNaviPath(),
                libCompareParamDto.getResType());
        // If either tree is missing, return before anything is written, so neither side ends up
        // half updated.
        if (Objects.isNull(document) || Objects.isNull(targetDocument)) {
            CodeCCUtils.INSTANCE.errorLog(log, "After create xml, Document is null!!");
            return;
        }
        Element rootElement = document.getRootElement();
        Element targetRootElement = targetDocument.getRootElement();
        // 对比两个文档树，获取相同节点数
        int sameNodeNums = compareDocument(rootElement, targetRootElement, libCompareParamDto);
        // 计算差异结果
        List<Node> topicNodes = document.selectNodes("//topic");
        // Counts every topic in the whole tree, not just the root's children. Example: 10 topics
        // and 7 identical pairs give diffNums "3".
        int diffNums = topicNodes.size() - sameNodeNums;
        // 添加diffNums属性值
        rootElement.addAttribute("diffNums", String.valueOf(diffNums));

        List<Node> targetTopicNodes = targetDocument.selectNodes("//topic");
        // The same identical-pair count is subtracted on the target side, because each identical
        // pair holds one topic from each tree.
        int targetDiffNums = targetTopicNodes.size() - sameNodeNums;
        targetRootElement.addAttribute("diffNums", String.valueOf(targetDiffNums));
        // Only the ICS resource type updates the position mappers and the shared navigation trees;
        // other types only write the two process files below.
        if (StringUtils.equalsIgnoreCase(libCompareParamDto.getResType(), LibCompareConstants.RES_TYPE_ICS)) {
            // 更新docId和targetDocId的mapper文件
            LibCompareNaviDaoHandler.updatePositionOfPidMapper(rootElement, libCompareParamDto.getDocId(),
                    libCompareParamDto.getTargetDocId(), libCompareParamDto.getPosition(),
                    libCompareParamDto.getTargetPosition());
            LibCompareNaviDaoHandler.updatePositionOfPidMapper(targetRootElement, libCompareParamDto.getTargetDocId(),
                    libCompareParamDto.getDocId(), libCompareParamDto.getTargetPosition(),
                    libCompareParamDto.getPosition());
            // Runs after both mapper updates and receives the two diff counts computed above.
            updateCompareNavi(libCompareParamDto, diffNums, targetDiffNums);
        }
        // 写docId的xml文件
        XmlDom4jUtils.writeXml(document, LibCompareUtils.getCompareProcessSavePath(
                libCompareParamDto.getDocId(), libCompareParamDto.getTargetDocId(), libCompareParamDto.getPosition(),
                libCompareParamDto));
        // 写targetDocId的xml文件
        XmlDom4jUtils.writeXml(targetDocument, LibCompareUtils.getCompareProcessSavePath(
                libCompareParamDto.getTargetDocId(), libCompareParamDto.getDocId(),
                libCompareParamDto.getTargetPosition(), libCompareParamDto));
    }

    /**
     * Writes the finish status and diff counts into the two navigation trees built for this
     * document pair. The second tree's path swaps docId and targetDocId.
     */
    private void updateCompareNavi(LibCompareParamDto libCompareParamDto, int diffNums, int targetDiffNums) {
        // 获取导航树
        String icsNaviPath = LibCompareUtils.getLibNaviPath(libCompareParamDto.getDocId(),
                libCompareParamDto.getTargetDocId());
        Document sourceDocument = XmlDom4jUtils.getDocument(icsNaviPath);
        // A missing navigation tree on either side stops the method before any write, so the two
        // navigation files stay consistent with each other.
        if (Objects.isNull(sourceDocument)) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetDocument is null, naviPath is {0}", new Object[]{icsNaviPath});
            return;
        }
        // 根据以上文件，获取导航树
        String targetIcsNaviPath = LibCompareUtils.getLibNaviPath(libCompareParamDto.getTargetDocId(),
                libCompareParamDto.getDocId());
        Document destDocument = XmlDom4jUtils.getDocument(targetIcsNaviPath);
        if (Objects.isNull(destDocument)) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetDocument is null, naviPath is {0}",
                    new Object[]{targetIcsNaviPath});
            return;
        }

        // 更新导航树status和差异个数
        if (StringUtils.equalsIgnoreCase(libCompareParamDto.getCompareType(),
                LibCompareConstants.ICS_COMPARE_TYPE_LIB)) {
            updateCompareInfo(sourceDocument, libCompareParamDto.getPosition(), diffNums);
            updateCompareInfo(destDocument, libCompareParamDto.getTargetPosition(), targetDiffNums);
        }
        // 重新写导航树
        XmlDom4jUtils.writeXml(sourceDocument, icsNaviPath);
        // Both navigation files are written back even when the compare type is not the library
        // type; in that case this method changed nothing in them.
        XmlDom4jUtils.writeXml(destDocument, targetIcsNaviPath);
    }

    /**
     * Finds the topic whose position attribute equals the given position and sets its status to
     * finish along with its diff count. If no topic matches, it only logs a warning.
     */
    private void updateCompareInfo(Document sourceDocument, String position, int diffNums) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("position", position);
        Element element = LibCompareUtils.selectSingleNodeFromDom(sourceDocument.getRootElement(),
                "//topic", conditions);
        if (element == null) {
            CodeCCUtils.INSTANCE.warnLog(log, "updateCompareInfo, not find element of {0}", new Object[]{position});
            return;
        }
        element.addAttribute("status", LibCompareStatusConstants.PID_COMPARE_STATUS_FINISH);
        element.addAttribute("diffNums", String.valueOf(diffNums));
    }

    /**
     * Returns null for a blank naviPath, or when the loader yields no document. HDX resources take
     * the md5 document path instead.
     */
    @Nullable
    private Document getDocument(String docId, String docPath, String naviPath, String resType) {
        if (StringUtils.equalsIgnoreCase(resType, "HDX")) {
            return getMd5Document(docId, docPath, naviPath);
        }

        if (StringUtils.isBlank(naviPath)) {
            return null;
        }
        Document document = XmlDom4jUtils.getDocument(naviPath);
        // 检查md5信息，缺失时补充后重新读取
        boolean checkMd5 = checkAndUpdateMd5Info(docPath, naviPath, document);
        // addIcsPidMd5Info changes its own freshly loaded copy and saves it to disk, so the copy
        // held here lacks the new md5 attributes and must be read again.
        if (checkMd5) {
            document = XmlDom4jUtils.getDocument(naviPath);
        }
        return document;
    }

    /**
     * Regenerates md5 data when the number of nodes with an md5 attribute is not greater than the
     * number with a url attribute. Example: 3 url nodes and 3 md5 nodes give 3 < 4, so it
     * regenerates. Returns true only when the file was rewritten.
     */
    private boolean checkAndUpdateMd5Info(String docPath, String naviPath, Document document) {
        if (Objects.isNull(document)) {
            return false;
        }
        Element root = document.getRootElement();
        if (countNodesWithAttribute(root, "md5") < countNodesWithAttribute(root, "url") + 1) {
            return addIcsPidMd5Info(docPath, naviPath);
        }
        return false;
    }

    /**
     * Reads the navigation file again, adds md5 and hrefMd5 to every descendant of the root, and
     * saves it to the same path. Returns false if either path is blank or the file cannot be read.
     */
    private boolean addIcsPidMd5Info(String docPath, String naviPath) {
        if (StringUtils.isAnyBlank(docPath, naviPath)) {
            return false;
        }
        Document document = XmlDom4jUtils.getDocument(naviPath);
        if (Objects.isNull(document)) {
            return false;
        }
        Element rootElement = document.getRootElement();
        addIcsPidMd5InfoRecursion(docPath, naviPath, rootElement);
        XmlDom4jUtils.writeXml(document, naviPath);
        return true;
    }

    /**
     * Children are handled before their parent's own attributes are set. The element passed in as
     * root never gets md5 attributes itself; only its descendants do.
     */
    private void addIcsPidMd5InfoRecursion(String docPath, String naviPath, Element rootElement) {
        if (CollectionUtils.isEmpty(rootElement.elements())) {
            return;
        }
        List<Element> elements = rootElement.elements();
        for (Element element : elements) {
            if (!CollectionUtils.isEmpty(element.elements())) {
                addIcsPidMd5InfoRecursion(docPath, naviPath, element);
            }
            String url = element.attributeValue("url");
            if (StringUtils.isBlank(url)) {
                CodeCCUtils.INSTANCE.warnLog(log, "Not find url, can't get md5. pidPath:{0}",
                        new Object[]{naviPath});
                // An empty md5 is still written, so the node counts as having the attribute in
                // countNodesWithAttribute.
                element.addAttribute("md5", "");
                continue;
            }
            // The url is resolved under "resources/" inside docPath. The contentMd5 entry becomes
            // md5 and the hrefMd5 entry becomes hrefMd5.
            Map<String, String> fileMd5 = IcsNaviUtil.getFileMd5(docPath, "resources/" + url);
            element.addAttribute("md5", fileMd5.get("contentMd5"));
            element.addAttribute("hrefMd5", fileMd5.get("hrefMd5"));
        }
    }

    /**
     * Recursively counts the element and all its descendant elements that carry the named
     * attribute. Returns 0 for an empty element or an empty attribute name.
     */
    public int countNodesWithAttribute(Element element, String attributeName) {
        if (ObjectUtils.isEmpty(element) || StringUtils.isEmpty(attributeName)) {
            return 0;
        }

        int count = 0;
        if (element.attribute(attributeName) != null) {
            count++;
        }

        for (Element child : element.elements()) {
            count += countNodesWithAttribute(child, attributeName);
        }

        return count;
    }

    /**
     * 进行MD5值检查，如果不存在则会进行导航树更新
     * 然后再返回md5 document
     *
     * @return 返回md5 document
     */
    @Nullable
    private Document getMd5Document(String docId, String docPath, String naviPath) {
        if (StringUtils.isAnyBlank(docId, docPath, naviPath)) {
            return null;
        }
        String xmlPath = HdxNaviPathHandle.getInstance().getCurrentMd5XmlPath(docId);
        if (StringUtils.isBlank(xmlPath)) {
            return null;
        }
        // The md5 navigation file is created on demand the first time this docId is compared, then
        // read from xmlPath.
        if (!FileUtils.getFile(xmlPath).exists()) {
            CompareNaviHelper.getInstance().createCompareNavi(docId, docPath, naviPath);
        }
        return XmlDom4jUtils.getDocument(xmlPath);
    }

    /**
     * 对比文档的文档树，进行结构化文档的处理
     *
     * @param originRootElement 文档对象
     * @param targetRootElement 目标文档对象
     * @param libCompareParamDto 库对比参数Dto
     * @return 相同节点数， 返回int类型
     */
    private int compareDocument(Element originRootElement, Element targetRootElement,
        LibCompareParamDto libCompareParamDto) {
        // Only direct element children are compared here. Deeper levels are reached through the
        // recursive call below, once a pair has been matched.
        List<Element> originElements = originRootElement.elements();

        // 生成哈希表，提高查找效率
        // 重复过滤时，保留前一个映射关系
        Map<String, Element> searchElementMap = targetRootElement.elements()
            .stream()
            .flatMap(targetElement -> Stream.of(
                // 第一个流：使用 txt 属性生成 AbstractMap.SimpleEntry
                new AbstractMap.SimpleEntry<>(targetElement.attributeValue("txt"), targetElement),
                // 第二个流：使用 url 属性生成 AbstractMap.SimpleEntry
                new AbstractMap.SimpleEntry<>(targetElement.attributeValue("url"), targetElement)))
            .collect(Collectors.toMap(
                AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue, (v1, v2) -> v1));

        int sameNodeNums = 0;
        // The previous matched target position is kept per level, so the order check compares
        // siblings only.
        String prePosition = "";
        for (Element element : originElements) {
            // A match on txt is preferred; the url is tried only when no target carries that txt.
            Element targetElement = searchElementMap.get(element.attributeValue("txt"));
            if (targetElement == null) {
                targetElement = searchElementMap.get(element.attributeValue("url"));
            }
            // Unmatched children add nothing to the same-node count, so they stay counted in
            // diffNums.
            if (targetElement == null) {
                continue;
            }
            // 统计相同节点数
            sameNodeNums += handlerLeafDocument(element, targetElement, prePosition, libCompareParamDto);
            // Set from the target side, so a later sibling that matches an earlier target position
            // is flagged as moved.
            prePosition = targetElement.attributeValue("position");
            // Recurse only when both sides have content; otherwise the subtree is not walked.
            if (element.hasContent() && targetElement.hasContent()) {
                sameNodeNums += compareDocument(element, targetElement, libCompareParamDto);
            }
        }
        return sameNodeNums;
    }

    /**
     * Builds a difference score for one matched pair. A txt change adds 1, a content change adds
     * 2, and an order change adds DIFF_SEQUENCE. A score of zero counts the pair as identical and
     * returns 1.
     */
    private int handlerLeafDocument(Element element, Element targetElement, String prePosition,
        LibCompareParamDto libCompareParamDto) {
        String resType = libCompareParamDto.getResType();
        int surface = 0;
        String txt = element.attributeValue("txt");
        String targetTxt = targetElement.attributeValue("txt");
        if (!StringUtils.equals(txt, targetTxt)) {
            surface++;
        }

        int contentDiff = 0;
        if (!StringUtils.equals(element.attributeValue("md5"), targetElement.attributeValue("md5"))) {
            contentDiff = 2;
        }

        // The maps are reset so that a pair which skips the attachment check writes empty maps,
        // not the previous pair's results.
        libCompareParamDto.setAttachmentDiffMap(new HashMap<>());
        libCompareParamDto.setTargetAttachmentDiffMap(new HashMap<>());
        // For ICS, hrefs and attachments are checked only when md5 already matches; a content diff
        // stays at 2 either way.
        if (StringUtils.equalsIgnoreCase(resType, LibCompareConstants.RES_TYPE_ICS) && contentDiff == 0) {
            contentDiff = getContentDiffByHrefAndAttachment(element, targetElement, libCompareParamDto);
        }
        surface += contentDiff;

        // Example: the previous matched target was "1.3" and this target is "1.2". Since 2 < 3,
        // the pair is marked as reordered. The check is skipped for the first match at each level.
        if (StringUtils.equalsIgnoreCase(resType, LibCompareConstants.RES_TYPE_ICS)
            && StringUtils.isNotBlank(prePosition)) {
            int currentTargetNumOfLastLevel = getNumOfLastLevel(targetElement.attributeValue("position"));
            int numOfLastLevel = getNumOfLastLevel(prePosition);
            if (currentTargetNumOfLastLevel < numOfLastLevel) {
                surface += LibCompareConstants.DIFF_SEQUENCE;
            }
        }

        // 存入目标主题的属性值
        setTargetAttr(element, targetElement, String.valueOf(surface),
            String.valueOf(libCompareParamDto.getAttachmentDiffMap()));
        // Both nodes get the same score, but each keeps its own side's attachment diff map,
        // written in map string form.
        setTargetAttr(targetElement, element, String.valueOf(surface),
            String.valueOf(libCompareParamDto.getTargetAttachmentDiffMap()));

        // Each identical pair lowers diffNums on every ancestor of both nodes.
        if (surface == 0) {
            decreasesSameNode(element.getParent());
            decreasesSameNode(targetElement.getParent());
            return 1;
        }
        return 0;
    }

    /**
     * Returns 2 if hrefMd5 differs or the attachments differ, otherwise 0.
     */
    private int getContentDiffByHrefAndAttachment(Element element, Element targetElement,
        LibCompareParamDto libCompareParamDto) {
        Map<String, String> attachmentMd5MapCache = libCompareParamDto.getAttachmentMd5MapCache();
        Map<String, String> targetAttachmentMd5MapCache = libCompareParamDto.getTargetAttachmentMd5MapCache();
        // If either cache is absent on the DTO, both are replaced with new maps that exist only
        // for this call.
        if (attachmentMd5MapCache == null || targetAttachmentMd5MapCache == null) {
            attachmentMd5MapCache = new HashMap<>();
            targetAttachmentMd5MapCache = new HashMap<>();
        }

        int contentDiff = 0;
        if (!StringUtils.equals(element.attributeValue("hrefMd5"), targetElement.attributeValue("hrefMd5"))) {
            contentDiff = 2;
        }
        // Attachments are always hashed, even after an href mismatch, because isAttachmentEqual
        // must fill the per-attachment diff maps on the DTO.
        Map<String, String> attachmentMd5Map = getAttachmentMd5Map(element,
            attachmentMd5MapCache, libCompareParamDto.getDocPath());
        Map<String, String> targetAttachmentMd5Map = getAttachmentMd5Map(targetElement,
            targetAttachmentMd5MapCache, libCompareParamDto.getTargetDocPath());
        if (!isAttachmentEqual(libCompareParamDto, attachmentMd5Map, targetAttachmentMd5Map)) {
            contentDiff = 2;
        }
        return contentDiff;
    }

    private static Map<String, String> getAttachmentMd5Map(Element element,
        Map<String, String> attachmentMd5MapCache, String docPath) {
        String topicPath = element.attributeValue("url");
        Map<String, String> attachmentMd5Map = IcsNaviUtil.getAttachmentMd5Map(docPath,
            "resources/" + topicPath, attachmentMd5MapCache);
        // New hashes are added to the caller's cache so that later lookups within the same cache
        // can reuse them.
        attachmentMd5MapCache.putAll(attachmentMd5Map);
        return attachmentMd5Map;
    }

    /**
     * Checks both directions and stores the per-attachment diff maps on the DTO. The result is
     * true only if no attachment is missing or changed on either side and the sortMd5String
     * entries are equal.
     */
    private boolean isAttachmentEqual(LibCompareParamDto libCompareParamDto,
        Map<String, String> attachmentMd5Map, Map<String, String> targetAttachmentMd5Map) {
        Map<String, Integer> attachmentDiffMap = new HashMap<>();
        Map<String, Integer> targetAttachmentDiffMap = new HashMap<>();
        // The non-short-circuit & makes the reverse pass always run, so attachments that exist
        // only in the target are recorded too.
        boolean isEqual = isMd5Equal(attachmentMd5Map, targetAttachmentMd5Map,
            attachmentDiffMap, targetAttachmentDiffMap)
            & isMd5Equal(targetAttachmentMd5Map, attachmentMd5Map,
            targetAttachmentDiffMap, attachmentDiffMap);
        // Identical attachment hashes in a different order still count as a difference, because
        // sortMd5String is compared separately.
        if (isEqual && !StringUtils.equals(attachmentMd5Map.get("sortMd5String"),
            targetAttachmentMd5Map.get("sortMd5String"))) {
            isEqual = false;
        }
        libCompareParamDto.setAttachmentDiffMap(attachmentDiffMap);
        libCompareParamDto.setTargetAttachmentDiffMap(targetAttachmentDiffMap);
        return isEqual;
    }

    /**
     * Codes are 0 for the same hash, 1 for a changed hash (set on both maps) and 2 for missing on
     * the other side (set on the first map only). Keys already recorded are skipped. Example:
     * source {a=x} and target {a=x, b=y} give a=0, then the reverse pass gives b=2 and returns
     * false. An empty map yields true.
     */
    private static boolean isMd5Equal(Map<String, String> md5Map, Map<String, String> targetMd5Map,
        Map<String, Integer> attachmentDiffMap, Map<String, Integer> targetAttachmentDiffMap) {
        return md5Map.entrySet()
            .stream()
            .filter(
                entry -> !Objects.equals(entry.getKey(), "sortMd5String"))
            .filter(entry -> !attachmentDiffMap.containsKey(entry.getKey()))
            .map(entry -> {
                String key = entry.getKey();
                String value = entry.getValue();
                if (targetMd5Map.containsKey(key)) {
                    boolean matches = StringUtils.equals(value, targetMd5Map.get(key));
                    attachmentDiffMap.put(key, matches ? 0 : 1);
                    targetAttachmentDiffMap.put(key, matches ? 0 : 1);
                    return matches;
                } else {
                    attachmentDiffMap.put(key, 2);
                    return false;
                }
            })
            // 使用归约操作检查所有元素是否都相等
            .reduce(true, (a, b) -> a && b);
    }

    /**
     * Returns the number after the last dot, so "2.3.5" gives 5. It returns -1 when the split
     * gives null or the last part is not an integer.
     */
    private int getNumOfLastLevel(String prePosition) {
        String[] prePositions = StringUtils.split(prePosition, ".");
        if (Objects.isNull(prePositions)) {
            return -1;
        }
        try {
            return Integer.parseInt(prePositions[prePositions.length - 1]);
        } catch (NumberFormatException exception) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetNumOfLastLevel error.", exception);
            return -1;
        }
    }

    /**
     * Copies the partner node's url, topicDocId, position and txt onto the element under
     * target-prefixed names, along with the score and the diff map text.
     */
    private void setTargetAttr(Element element, Element targetElement,
        String surface, String attachmentDiffMap) {
        element.addAttribute("targetUrl", targetElement.attributeValue("url"));
        element.addAttribute("targetTopicDocId", targetElement.attributeValue("topicDocId"));
        element.addAttribute("targetPosition", targetElement.attributeValue("position"));
        element.addAttribute("targetTxt", targetElement.attributeValue("txt"));
        element.addAttribute("diffSurface", surface);
        element.addAttribute("attachmentDiffMap", attachmentDiffMap);
    }

    /**
     * Walks up to the top of the tree and lowers each numeric diffNums attribute that is above
     * zero by 1. A missing, zero or non-numeric value is left unchanged, but the walk still
     * continues.
     */
    private void decreasesSameNode(Element element) {
        if (element == null) {
            return;
        }
        Attribute diffNumsAttr = element.attribute("diffNums");
        if (Objects.nonNull(diffNumsAttr) && StringUtils.isNumeric(diffNumsAttr.getValue())
            && Integer.parseInt(diffNumsAttr.getValue()) > 0) {
            diffNumsAttr.setValue(String.valueOf(Integer.parseInt(diffNumsAttr.getValue()) - 1));
        }
        decreasesSameNode(element.getParent());
    }

    /**
     * Holds the single instance; the private constructor leaves this class as the only place that
     * creates it.
     */
    private static class LibCompareHelperHolder {
        private static final LibCompareHelper INSTANCE = new LibCompareHelper();
    }
}
