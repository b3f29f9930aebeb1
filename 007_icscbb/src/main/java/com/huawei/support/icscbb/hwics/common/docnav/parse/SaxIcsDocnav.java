/*
 * Turns one navigation XML document into a single IcsDocnavDo through SAX callbacks. startElement
 * handles an element before pushing its name onto a stack, so the stack top is then the parent.
 * Filter elements count only under a FILTERS parent, and relation rows only come from elements
 * whose parent is FILTER_WITH_RELATIONS. The DOCNAV element supplies id and name, and an id
 * already in the caller's list aborts the parse. endElement pops the stack, and getIcsDocnav hands
 * back the filled object after parsing.
 */
package com.huawei.support.icscbb.hwics.common.docnav.parse;

import com.huawei.support.icscbb.hwics.common.docnav.constant.IcsDocnavConstants;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 描述: doNav类SAX解析器.
 *
 */
public class SaxIcsDocnav extends DefaultHandler implements IcsDocnavConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SaxIcsDocnav.class);

    /**
     * Exclusive upper bound of the numbered meta attribute pairs read per relation row, so
     * suffixes 1 to 4 are read.
     */
    private static final int META_INDEX = 5;

    /**
     * Initial capacity of each relation map. A row holds the title plus eight meta entries, nine
     * in all, which stays under the resize threshold of 12 at the default 0.75 load factor.
     */
    private static final int MAP_SIZE = 16;

    /**
     * Names of the currently open elements. While startElement runs, the top is the parent of the
     * element being started.
     */
    private final Stack<String> qNameStack = new Stack<>();

    private final IcsDocnavDo icsDocnavDo = new IcsDocnavDo();
    /**
     * These two lists are the record's own lists, so rows added here appear directly in the object
     * that getIcsDocnav returns.
     */
    private final List<Map<String, String>> filterList = icsDocnavDo.getFilterList();
    private final List<String> docnaviIdList;
    private final List<Map<String, String>> filterRelationsList = icsDocnavDo.getFilterRelationsList();

    /**
     * 构造并初始化doNav解析器.
     *
     * @param docnaviIdList docnavi包id列表
     */
    public SaxIcsDocnav(final List<String> docnaviIdList) {
        this.docnaviIdList = docnaviIdList;
    }

    /**
     * 描述：开始解析doNav文件中
     *
     * @throws SAXException 当解析过程中发生异常抛出异常
     */
    @Override
    public void startElement(final String uri, final String name, final String qName, final Attributes atts)
            throws SAXException {

        switch (qName) {
            case IcsDocnavConstants.DOCNAV:
                setDocnav(atts);
                break;
            case IcsDocnavConstants.FILTER:
                setFilter(atts);
                break;
            case IcsDocnavConstants.FILTERS:
            case IcsDocnavConstants.FILTER_WITH_RELATION:
                setFilterRelation(atts);
                break;
            case IcsDocnavConstants.FILTER_WITH_RELATIONS:
            default:
                break;
        }
        // Pushing after the dispatch is what lets setFilter and setFilterRelation see the parent
        // element on the stack top.
        qNameStack.add(qName);
    }

    /**
     * 描述：结束解析doNav文件中
     *
     * @param uri 名称空间的URI
     * @param name 元素的名称
     * @param eleName 元素的qName
     */
    @Override
    public void endElement(final String uri, final String name, final String eleName) {
        // The pop keeps the stack in step with nesting; the switch after it takes no action for
        // any element.
        qNameStack.pop();
        switch (eleName) {
            case IcsDocnavConstants.FILTERS:
            case IcsDocnavConstants.DOCNAV:
            case IcsDocnavConstants.FILTER:
            case IcsDocnavConstants.FILTER_WITH_RELATIONS:
            case IcsDocnavConstants.FILTER_WITH_RELATION:
            default:
                break;
        }
    }

    /**
     * 描述：结束解析doNav文件中
     */
    @Override
    public void endDocument() {
        icsDocnavDo.setbUse(true);
    }

    private void setDocnav(final Attributes atts) throws SAXException {
        final String docnaviId = atts.getValue(IcsDocnavConstants.DOCNAV_ID);

        // A duplicate id throws SAXException, which ends the whole parse rather than skipping this
        // element. A missing attribute yields null, and null is then stored as the id.
        if (docnaviIdList.contains(docnaviId)) {
            throw new SAXException("docnaviIdList have same docnaviId :" + docnaviId);
        }
        icsDocnavDo.setDocnavId(docnaviId);
        final String docnaviName = atts.getValue(IcsDocnavConstants.DOCNAV_NAME);
        icsDocnavDo.setDocnavName(docnaviName);
    }

    private void setFilter(final Attributes atts) {
        if (IcsDocnavConstants.FILTERS.equals(qNameStack.peek())) {
            final Map<String, String> filterMap = new LinkedHashMap<>();
            final String metanameId = atts.getValue(IcsDocnavConstants.FILTER_METANAME_ID);
            filterMap.put(IcsDocnavConstants.FILTER_METANAME_ID, metanameId);
            final String name = atts.getValue(IcsDocnavConstants.FILTER_NAME);
            filterMap.put(IcsDocnavConstants.FILTER_NAME, name);
            final String topicfilter = atts.getValue(IcsDocnavConstants.FILTER_TOPICFILTER);
            filterMap.put(IcsDocnavConstants.FILTER_TOPICFILTER, topicfilter);
            final String nometanamepolicy = atts.getValue(IcsDocnavConstants.FILTER_NOMETANAMEPOLICY);
            filterMap.put(IcsDocnavConstants.FILTER_NOMETANAMEPOLICY, nometanamepolicy);
            final String metaValueIdlist = atts.getValue(IcsDocnavConstants.FILTER_METAVALUEIDLIST);
            // A filter without a metaname id is logged and dropped, even though its other
            // attributes were already read.
            if (metanameId == null) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "setTag error. metanameId : null.");
                return;
            }

            filterMap.put(IcsDocnavConstants.META_LIST, metaValueIdlist);
            filterList.add(filterMap);
        }
    }

    private void setFilterRelation(final Attributes atts) {
        if (IcsDocnavConstants.FILTER_WITH_RELATIONS.equals(qNameStack.peek())) {
            final Map<String, String> filterRelationsMap = new LinkedHashMap<>(MAP_SIZE);
            final String title = atts.getValue(IcsDocnavConstants.TITLE);
            filterRelationsMap.put(IcsDocnavConstants.TITLE, title);
            // With META_INDEX at 5 this reads pairs 1 to 4. An absent attribute is stored as a
            // null value, so every row carries the same keys.
            for (int i = 1; i < META_INDEX; i++) {
                final String metaNameId = IcsDocnavConstants.META_NAME_ID + i;
                final String metaValueIdList = IcsDocnavConstants.META_VALUE_ID_LIST + i;
                final String metaNameIdValue = atts.getValue(metaNameId);
                final String metaValueIdListValue = atts.getValue(metaValueIdList);
                filterRelationsMap.put(metaNameId, metaNameIdValue);
                filterRelationsMap.put(metaValueIdList, metaValueIdListValue);
            }
            filterRelationsList.add(filterRelationsMap);
        }
    }

    /**
     * <p>
     * 描述：获得解析出的doNav对象
     * </p>
     *
     * @return doNav对象
     */
    public IcsDocnavDo getIcsDocnav() {
        return this.icsDocnavDo;
    }
}
