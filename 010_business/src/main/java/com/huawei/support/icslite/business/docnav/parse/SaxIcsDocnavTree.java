/*
 * Walks a navigation XML of navItem, docCategory and doc elements as SAX events and builds three
 * results at once: an HTML string of nested ul/li items, a path record for each navItem and
 * docCategory, and a set of category nodes that collect their doc children. startElement and
 * endElement share a stack of sibling positions, so each element's dotted path, such as 1.2.3.,
 * comes from the positions of its ancestors and of itself. A whole document must be parsed before
 * getNaviTree, getNavPidList and getNaviPathList are read, and nothing here resets the state
 * between documents.
 */
package com.huawei.support.icslite.business.docnav.parse;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.service.impl.IcsPidPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavPathDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.service.IcsDocnavBusinessService;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取nav导航树数据.
 */
public class SaxIcsDocnavTree extends DefaultHandler {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SaxIcsDocnavTree.class);
    /**
     * Categories opened as docCategory or reached by the fallback in setDoc, kept in
     * first-insertion order.
     */
    private final Set<IcsDocnavTreeDto> icsDocnavPidSet = new LinkedHashSet<>();
    /**
     * One path record per navItem or docCategory start, in document order.
     */
    private final List<IcsDocnavPathDto> icsNaviPathList = new LinkedList<>();
    private final IcsDocnavBusinessService icsDocnavBusinessService;
    private final IcsDocnavDo icsDocnavDo;
    /**
     * Position of each open element among its siblings, outermost first; a stack of [1, 2, 3]
     * gives the path 1.2.3.
     */
    private final Stack<Integer> qNameStack = new Stack<>();
    /**
     * Category that doc elements are currently attached to; null outside a docCategory.
     */
    private IcsDocnavTreeDto nowDocCategory = null;
    /**
     * Tree node built for the most recent navItem or docCategory start; setDoc falls back to it
     * when no category is open.
     */
    private IcsDocnavTreeDto lastDocCategory = null;
    /**
     * True right after an li was opened, so the next item start is its first child and must open a
     * ul first.
     */
    private boolean isUlStart = false;
    /**
     * True after an item has closed, so the enclosing item's end must close its ul as well as its
     * li.
     */
    private boolean isUlEnd = false;
    /**
     * Position the next element started at the current level will take, counting from 1.
     */
    private int nowIndex = 1;
    private StringBuilder resultStrBuilder = new StringBuilder();

    public SaxIcsDocnavTree(final IcsDocnavDo icsDocnavDo, final IcsDocnavBusinessService icsIcsDocnavBusinessService) {
        this.icsDocnavDo = icsDocnavDo;
        this.icsDocnavBusinessService = icsIcsDocnavBusinessService;
    }

    @Override
    public void startElement(final String uri, final String name, final String qName, final Attributes atts) {
        // Other element names are ignored and push nothing, so they add no level to any path.
        switch (qName) {
            case "navItem":
                setNavItem(atts);
                break;
            case "docCategory":
                setDocCategory(atts);
                break;
            case "doc":
                setDoc(atts);
                break;
            default:
                break;
        }
    }

    /**
     * 构造navigation节点信息(xml为navItem标签).
     *
     * @param attrs
     */
    private void setNavItem(final Attributes attrs) {
        setNavAndCategory(attrs, "value");
        // Docs directly under a navItem are attached through the fallback in setDoc to
        // lastDocCategory, the node just built for this navItem.
        nowDocCategory = null;
    }

    /**
     * 构造navigation节点信息(xml为docCategory标签).
     *
     * @param attrs
     */
    private void setDocCategory(final Attributes attrs) {
        setNavAndCategory(attrs, "name");
        // createDocCategory has just stored this element's node in lastDocCategory, so this makes
        // it the open category and records it.
        nowDocCategory = lastDocCategory;
        icsDocnavPidSet.add(nowDocCategory);
    }

    private void setNavAndCategory(final Attributes attrs, final String attrName) {
        // Pushes this element's position before the path is built, so the path ends with it;
        // endElement pops it again.
        qNameStack.add(nowIndex);
        String name = attrs.getValue(attrName);
        String topicNum = attrs.getValue("topicNum");
        // Example: a stack of [2, 1] gives item path 2.1. and parent path 2.
        final String itemPath = getItemPath(Arrays.toString(qNameStack.toArray(new Integer[0])));
        String parentItemPath = getParentItemPath(itemPath);
        handleNavItemAndCategory(name, itemPath, parentItemPath, topicNum);
    }

    /**
     * 处理navItem,docCategory标签.
     *
     * @param name
     * @param itemPath
     * @param parentItemPath
     * @param topicNum
     */
    private void handleNavItemAndCategory(final String name, final String itemPath,
                                          final String parentItemPath, final String topicNum) {
        // navItem and docCategory alike get an HTML li and a path record; whether the tree node is
        // kept depends on the caller's use of lastDocCategory.
        createNavItem(name, itemPath, parentItemPath, topicNum);
        createDocCategory(name, itemPath, parentItemPath, topicNum);
    }

    /**
     * 拼接itemPath.
     *
     * @param pathArrayStr
     * @return
     */
    private String getItemPath(final String pathArrayStr) {
        // Turns Arrays.toString output such as [1, 10, 3] into 1.10.3., keeping multi-digit
        // positions whole.
        return pathArrayStr.replace("[", "").replace("]", "").replace(", ", ".") + ".";
    }

    /**
     * 拼接parentItemPath.
     *
     * @param itemPath
     * @return
     */
    private String getParentItemPath(final String itemPath) {
        // Cuts after the second-last dot: for 1.2.3. the last dot is at index 5 and the one before
        // at 3, giving 1.2.; for a top-level 1. there is no earlier dot, so -1 + 1 = 0 yields an
        // empty parent.
        final int lastPointIndex = itemPath.lastIndexOf(".");
        return StringUtils.substring(itemPath, 0, itemPath.lastIndexOf(".", lastPointIndex - 1) + 1);
    }

    /**
     * 新增navItem节点.
     *
     * @param name
     * @param itemPath
     * @param parentItemPath
     * @param topicNum
     */
    private void createNavItem(final String name, final String itemPath,
                               final String parentItemPath, final String topicNum) {
        // Set only when the previous event opened an li, so this item is that li's first child and
        // needs a new ul.
        if (isUlStart) {
            resultStrBuilder.append("<ul>");
        }
        // The attribute written is navItempath and carries the dotted item path.
        resultStrBuilder.append("<li ").append("navItem").append("path").append("='")
                .append(itemPath).append("' >");
        // The name attribute must be present, because a null value fails here. The '&' is escaped
        // first so the entities added afterwards are not escaped again. Text turns spaces into
        // &nbsp;.
        final String newNavItemName = name.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace(" ", "&nbsp;");
        // title属性值使用单引号包裹, 需转义引号等特殊字符
        final String titleName = name.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("'", "&#39;");
        resultStrBuilder.append("<a title='").append(titleName).append("'>").append(newNavItemName).append("</a>");
        final IcsDocnavPathDto icsDocnavPathDto = new IcsDocnavPathDto();
        icsDocnavPathDto.setNavItemName(name);
        icsDocnavPathDto.setNavItemPath(itemPath);
        icsDocnavPathDto.setParentItemPath(parentItemPath);
        icsDocnavPathDto.setTopicNum(topicNum);
        icsNaviPathList.add(icsDocnavPathDto);
        // Marks an li as open with no child closed yet; children of this item count their
        // positions from 1.
        isUlStart = true;
        isUlEnd = false;
        nowIndex = 1;
    }

    /**
     * Builds the tree node but only stores it in lastDocCategory; setDocCategory or setDoc decides
     * whether it enters the result set.
     */
    private void createDocCategory(final String name, final String itemPath,
                                   final String parentItemPath, final String topicNum) {
        final IcsDocnavTreeDto icsDocnavTreeDto = new IcsDocnavTreeDto();
        icsDocnavTreeDto.setType("docCategory");
        icsDocnavTreeDto.setName(name);
        icsDocnavTreeDto.setNavItemPath(itemPath);
        icsDocnavTreeDto.setParentItemPath(parentItemPath);
        icsDocnavTreeDto.setTopicNum(topicNum);
        lastDocCategory = icsDocnavTreeDto;
    }

    /**
     * 设置doc节点数据.
     *
     * @param atts
     */
    private void setDoc(final Attributes atts) {
        // Docs also take a position on the stack, so endElement("doc") can pop it; if the method
        // returns early below, that pop still balances this push.
        qNameStack.add(nowIndex);
        if (nowDocCategory == null) {
            if (lastDocCategory == null) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "SaxIcsDocnavTree error XML for nowIcsDocnavTreeDTO is null.");
                return;
            }
            // xml格式错误时, 直接将上一个docCategory作为doc标签数据的所属节点.
            nowDocCategory = lastDocCategory;
            icsDocnavPidSet.add(nowDocCategory);
        }
        // Any type other than dynamic, including a missing one, is handled as a static doc.
        String type = atts.getValue("type");
        if ("static".equals(type)) {
            setStaticDoc(atts);
        } else if ("dynamic".equals(type)) {
            setDynamicDoc(atts);
        } else {
            setStaticDoc(atts);
        }
    }

    /**
     * 构造doc节点(静态topic或子节点信息, type为其它类型).
     *
     * @param atts
     */
    private void setStaticDoc(final Attributes atts) {
        final String intergrationId = atts.getValue("intergrationid");
        final String projectId = atts.getValue("projectid");
        // A doc whose pid is not found adds no node but still uses up its position.
        final IcsPidDo icsPidDto = getPid(atts.getValue("id"), intergrationId, projectId);
        if (Objects.nonNull(icsPidDto)) {
            addIcsDocnavTreeDto(icsPidDto, intergrationId, projectId);
        }
        // Children nested inside this doc count their positions from 1.
        nowIndex = 1;
    }

    private void addIcsDocnavTreeDto(IcsPidDo icsPidDto, String intergrationId, String projectId) {
        IcsDocnavTreeDto icsDocnavTreeDto = new IcsDocnavTreeDto();
        // The stack top is this doc's own position, so its path is the category path plus one
        // level.
        final String navItemPath = getItemPath(Arrays.toString(qNameStack.toArray(new Integer[0])));
        icsDocnavTreeDto.setParentItemPath(getParentItemPath(navItemPath));
        icsDocnavTreeDto.setNavItemPath(navItemPath);
        icsDocnavTreeDto.setType("doc");
        // Static docs take the pid's name, while dynamic docs take the element's name attribute.
        icsDocnavTreeDto.setName(icsPidDto.getPidName());
        icsDocnavTreeDto.setIcsPidDo(icsPidDto);
        icsDocnavTreeDto.setIntergrationId(intergrationId);
        icsDocnavTreeDto.setProjectid(projectId);
        nowDocCategory.addIcsPid(icsDocnavTreeDto);
    }

    /**
     * 构造动态dynamic节点(include出多个topic).
     *
     * @param atts
     */
    private void setDynamicDoc(final Attributes atts) {
        final String intergrationId = atts.getValue("intergrationid");
        // Defaults to the navigation's own docId; a related library found through the integration
        // id replaces it.
        String targetDocId = icsDocnavDo.getDocId();
        if (StringUtils.isNotBlank(intergrationId)) {
            final String projectId = atts.getValue("projectid");
            Optional<IcsContentDo> icsContentDoOptional = IcsPidPoolServiceHandler.getInstance()
                    .getIcsContentDoByIntegrationId(icsDocnavDo.getDocId(), intergrationId, projectId);
            if (icsContentDoOptional.isPresent()) {
                targetDocId = icsContentDoOptional.get().getDocId();
            } else {
                CodeCCUtils.INSTANCE.warnLog(LOG, "not find relation lib, intergrationId-{0}, "
                        + "default find from main lib[{1}].", new Object[]{intergrationId, targetDocId});
            }
        }
        final String includeMetaValueId = atts.getValue("includemetavalueid");
        if (StringUtils.isBlank(includeMetaValueId)) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "SetDynamicDoc error, includeMetaValueId is null");
            return;
        }
        // Matching pids come back sorted by name.
        final Set<IcsPidDo> icsPidSet = getDynamicDocPid(includeMetaValueId);
        final Set<String> icsPididSet = new LinkedHashSet<>();
        final String name = atts.getValue("name");
        // Takes this doc's own position back off the stack, so the generated entries use it and
        // the positions after it as siblings at the same level.
        nowIndex = qNameStack.pop();
        final String projectId = atts.getValue("projectid");
        // If no pid matches, nowIndex stays unchanged, so the next sibling reuses this doc's
        // position and no gap is left.
        for (final IcsPidDo icsPidDto : icsPidSet) {
            // 与目录树配置的docId相同才加载.
            if (!StringUtils.equalsIgnoreCase(targetDocId, icsPidDto.getDocId())) {
                continue;
            }
            // Skips a pid already added for this doc, keyed by docId and pidId.
            if (!icsPididSet.add(icsPidDto.getDocId() + "," + icsPidDto.getPidId())) {
                continue;
            }
            final IcsDocnavTreeDto icsDocnavTreeDto = new IcsDocnavTreeDto();
            // With this doc's position popped, the stack describes the parent. Example: parent
            // 1.2. and a doc at position 3 that matches two pids give the paths 1.2.3. and 1.2.4.
            // and leave nowIndex at 5.
            final String parentItemPath = getItemPath(Arrays.toString(qNameStack.toArray(new Integer[0])));
            icsDocnavTreeDto.setParentItemPath(parentItemPath);
            icsDocnavTreeDto.setNavItemPath(parentItemPath + nowIndex + ".");
            icsDocnavTreeDto.setType("doc");
            icsDocnavTreeDto.setName(name);
            icsDocnavTreeDto.setIcsPidDo(icsPidDto);
            icsDocnavTreeDto.setProjectid(projectId);
            icsDocnavTreeDto.setIntergrationId(intergrationId);
            nowDocCategory.addIcsPid(icsDocnavTreeDto);
            nowIndex++;
        }
        // Pushes the last used index so endElement("doc") has a value to pop. It pops this value
        // and then adds one, giving the next free index.
        qNameStack.add(nowIndex - 1);
        nowIndex = 1;
    }

    private IcsPidDo getPid(final String pidId, final String integrationId, final String projectId) {
        // With an integration id, a version-related lookup is tried first; an empty result falls
        // back to the plain lookup by the navigation docId.
        if (StringUtils.isNotBlank(integrationId)) {
            IcsPidDo icsPidDto =
                    icsDocnavBusinessService.getPidWithVersionRelation(icsDocnavDo.getDocId(), pidId, integrationId,
                            projectId);
            if (ObjectUtils.isNotEmpty(icsPidDto)) {
                return icsPidDto;
            }
        }
        return icsDocnavBusinessService.getPid(icsDocnavDo.getDocId(), pidId);
    }

    /**
     * 动态获取标签中包含的topic.
     *
     * @param includeMetaValueId
     * @return
     */
    private Set<IcsPidDo> getDynamicDocPid(final String includeMetaValueId) {
        // The comparator never returns 0, so pids that share a name are all kept rather than
        // merged into one, in English collator order.
        Set<IcsPidDo> icsPidSet = new TreeSet<>((o1, o2) -> {
            if (StringUtils.equals(o1.getPidName(), o2.getPidName())) {
                return 1;
            }
            return Collator.getInstance(Locale.ENGLISH).compare(o1.getPidName(), o2.getPidName());
        });
        // Groups split by ';' are intersected and the ids inside a group, split by ',', are
        // united: "a,b;c" keeps pids found for a or b that are also found for c.
        final String[] includeMetaValueIds = includeMetaValueId.trim().split(";");
        for (final String metaValueId : includeMetaValueIds) {
            final String[] metaValueIds = metaValueId.trim().split(",");
            Set<IcsPidDo> icsPidDos = getPidByMetaValueId(metaValueIds);
            // The first group seeds the set; if it or any later intersection comes out empty, an
            // empty set is returned at once.
            if (CollectionUtils.isEmpty(icsPidSet)) {
                icsPidSet.addAll(icsPidDos);
                if (CollectionUtils.isEmpty(icsPidSet)) {
                    return Collections.emptySet();
                }
            } else {
                retainAll(icsPidSet, icsPidDos);
                if (CollectionUtils.isEmpty(icsPidSet)) {
                    return Collections.emptySet();
                }
            }
        }
        return icsPidSet;
    }

    private boolean retainAll(Set<IcsPidDo> icsPidOldSet, Set<IcsPidDo> icsPidDoList) {
        // Entries are matched by pidId only, so a pid from another doc with the same pidId keeps
        // the entry.
        icsPidOldSet.removeIf(icsPidDo -> icsPidDoList.stream()
                .noneMatch(pidDo -> StringUtils.equals(icsPidDo.getPidId(), pidDo.getPidId())));
        return CollectionUtils.isEmpty(icsPidOldSet);
    }

    private Set<IcsPidDo> getPidByMetaValueId(String[] metaValueIds) {
        Set<IcsPidDo> icsPidOldSet = new LinkedHashSet<>();
        String docId = icsDocnavDo.getDocId();
        for (String metaValueId : metaValueIds) {
            // For each id the plain and the version-related matches are merged into one set, and
            // both are queried with the navigation's own docId.
            List<IcsPidDo> icsPidDoList = icsDocnavBusinessService.getPidByMetaValue(docId, metaValueId);
            icsPidDoList.addAll(icsDocnavBusinessService.getPidByMetaValueWithVersionRelation(docId, metaValueId));
            icsPidOldSet.addAll(icsPidDoList);
        }
        return icsPidOldSet;
    }

    @Override
    public void endElement(final String uri, final String name, final String qName) {
        switch (qName) {
            case "navItem":
                // Pops the element's own position and moves one past it, which gives the next
                // sibling's position.
                nowIndex = qNameStack.pop();
                nowIndex++;
                // Closes a ul as well when a child item closed after this one opened; an item with
                // only doc children closes just its li, because docs write no HTML.
                resultStrBuilder.append(isUlEnd ? "</ul></li>" : "</li>");
                isUlStart = false;
                isUlEnd = true;
                // Clearing lastDocCategory keeps docs that come after this navItem from falling
                // back to a node built inside it or for it.
                lastDocCategory = null;
                nowDocCategory = null;
                break;
            case "docCategory":
                nowIndex = qNameStack.pop();
                nowIndex++;
                resultStrBuilder.append(isUlEnd ? "</ul></li>" : "</li>");
                isUlStart = false;
                isUlEnd = true;
                // lastDocCategory is kept, so a doc that follows a closed docCategory falls back
                // to it.
                nowDocCategory = null;
                break;
            case "doc":
                // Docs write no HTML here; only the position moves on.
                nowIndex = qNameStack.pop();
                nowIndex++;
                break;
            default:
                break;
        }
    }

    public String getNaviTree() {
        return resultStrBuilder.toString();
    }

    /**
     * Appends the collected categories to the caller's list instead of returning a new one.
     */
    public void getNavPidList(final List<IcsDocnavTreeDto> naviTreePid) {
        naviTreePid.addAll(this.icsDocnavPidSet);
    }

    /**
     * Appends the path records to the caller's list in document order.
     */
    public void getNaviPathList(final List<IcsDocnavPathDto> naviPathList) {
        naviPathList.addAll(this.icsNaviPathList);
    }
}
