/*
 * Turns a document's filter XML, read from a zip entry, into an HTML fragment of big-type blocks
 * holding small-type checkbox links, and writes it under the storage index path. Later calls read
 * those files back into SearchSortDto trees, merge them across all hdx and ics content, and turn
 * filter strings into query conditions. generateFilterHtmlPieces picks one of two XML layouts by
 * resource type through biFunctionMap. Both layouts feed getBigTypeHtml and getTypeHtml, which
 * look up attribute names in xmlNodeAttrMap. update and toggle rework a parsed filter page so that
 * each item shows its hit count and items past the sixth are hidden.
 */
package com.huawei.support.icslite.business.search.dao;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.lucene.config.HdxMetaConfig;
import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryCondition;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.business.search.constant.SearchFilterConstants;
import com.huawei.support.icslite.business.search.dto.SearchSortCommonDto;
import com.huawei.support.icslite.business.search.dto.SearchSortDto;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.xml.sax.SAXException;

/**
 * search filter dao
 *
 */
public enum SearchFilterDaoHandler {
    INSTANCE;

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SearchFilterDaoHandler.class);

    private static final String XML_NODE_ATTR_VALUE = "value";

    /**
     * Keys are the resource type plus a role suffix, e.g. "hdx" + "bigTypeFieldName" gives
     * "field". The values name the XML attribute that holds that value, and only "hdx" and "ics"
     * have entries.
     */
    private final Map<String, String> xmlNodeAttrMap = new HashMap<>();

    /**
     * Picks the HTML builder by converted resource type; only "hdx" and "ics" are registered, so
     * any other type makes generateFilterHtmlPieces return false.
     */
    private final transient Map<String, BiFunction<Element, String, String>> biFunctionMap = new HashMap<>();

    SearchFilterDaoHandler() {
        this.xmlNodeAttrMap.put("hdxbigTypeFieldName", "field");
        this.xmlNodeAttrMap.put("icsbigTypeFieldName", "metanameid");
        this.xmlNodeAttrMap.put("hdxsmallTypeFieldName", "name");
        this.xmlNodeAttrMap.put("icssmallTypeFieldName", "valueid");
        this.xmlNodeAttrMap.put("hdxsmallTypeName", "zh");
        this.xmlNodeAttrMap.put("icssmallTypeName", XML_NODE_ATTR_VALUE);

        this.biFunctionMap.put("hdx", this::getHdxFilterHtmlPieces);
        this.biFunctionMap.put("ics", this::getIcsFilterHtmlPieces);
    }

    /**
     * update big type em
     *
     * @param count per big type filter count
     * @param smallTypeEle elements
     * @param sortCount sort count
     * @return updated count
     */
    public int update(int count, org.jsoup.nodes.Element smallTypeEle, int sortCount) {
        // The small-type element is the link inside the label inside a list item (see
        // getTypeHtml), so two levels up is the li that gets shown, hidden or removed.
        org.jsoup.nodes.Element parentElement = smallTypeEle.parent().parent();
        if (Objects.isNull(parentElement)) {
            return count;
        }
        // A small type with zero hits is dropped entirely and does not add to the running count.
        if (sortCount == 0) {
            parentElement.remove();
            return count;
        }

        // The first six items with hits stay visible; with count 6, the next item gets
        // currentCount 7 and is hidden and tagged more-than-hide.
        int currentCount = count + 1;
        if (currentCount > 6) {
            parentElement.attr("style", "display: none;");
            parentElement.attr("class", "more-than-hide");
        } else {
            parentElement.attr("style", "display: list-item;");
        }

        // The hit count goes both into the tooltip and into a span after the label, e.g. text
        // "Guide" with sortCount 3 gives the title "Guide(3)".
        smallTypeEle.attr("title", smallTypeEle.text() + "(" + sortCount + ")");
        smallTypeEle.parent().append("<span class='span_count'>(" + sortCount + ")</span>");

        // The returned value is the running total to pass into the next call for the same big
        // type.
        return currentCount;
    }

    /**
     * Removes the show-more node when not needed, and the element itself when it has no entries.
     */
    public void toggle(int count, org.jsoup.nodes.Element element) {
        // Above six, update has hidden some items, so the show-more node must stay; otherwise it
        // is removed, and with zero counted items the whole block goes.
        if (count > 6) {
            return;
        }

        org.jsoup.nodes.Element moreElement = element.selectFirst(".showMore");
        if (Objects.nonNull(moreElement)) {
            moreElement.remove();
        }

        if (count == 0) {
            element.remove();
        }
    }

    /**
     * generate filter ele
     *
     * @param docId documentId
     * @param docPath document path
     * @param resPath resId
     * @param resType resType
     * @return isSuccess
     */
    public boolean generateFilterHtmlPieces(String docId, String docPath, String resPath, String resType) {
        // The global filter file is deleted before anything else, so it is gone even when this
        // call later returns false.
        GlobalSearchBusinessDaoHandler.getInstance().deleteGlobalFilterFile();
        try (InputStream inputStream = ZipFilePool.getInputStream(docPath, resPath)) {
            if (Objects.isNull(inputStream)) {
                return false;
            }

            // ics_hdx content uses the hdx XML layout, but the unconverted resType is still passed
            // to the save path, which maps ics_hdx to the global file name under the ics folder.
            String convertResType = StringUtils.equals(resType, "ics_hdx")
                ? "hdx"
                : resType;

            Document document = XmlDom4jUtils.getDocument(inputStream);
            Element rootEle = document.getRootElement();

            BiFunction<Element, String, String> biFunction = this.biFunctionMap.get(convertResType);
            if (Objects.isNull(biFunction)) {
                return false;
            }

            String htmlPieces = biFunction.apply(rootEle, convertResType);
            // A blank result (no search config or no usable big types) writes nothing, yet the
            // method still returns true.
            if (StringUtils.isNotBlank(htmlPieces)) {
                IcsFileUtils.writeFileContent(getNewHtmlSavePath(docId, resType),
                    SearchFilterConstants.FILTER_HEAD_HTML_NODE + htmlPieces);
            }
        } catch (IOException | SAXException | DocumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                "Generate FilterHtml Pieces error, The XML file may be invalid. docId:{0}", e, docId);
            return false;
        }

        return true;
    }

    /**
     * In the hdx layout, each child of <search> names, through its name attribute, a direct child
     * of the root that holds one big type; names with no matching element are dropped.
     */
    private String getHdxFilterHtmlPieces(Element rootElement, String resType) {
        Element searchEle = rootElement.element("search");
        if (searchEle == null) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Not exist search config.");
            return "";
        }

        List<Element> bigTypeElements = searchEle.elements()
            .stream()
            .map(element -> rootElement.element(element.attributeValue("name")))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
        List<String> fieldNames = new ArrayList<>(HdxMetaConfig.INSTANCE.getFieldNames());
        // Big types are ordered by their field attribute's position in the configured field names;
        // a field not in that list gets index -1 and sorts first, and ties keep document order.
        bigTypeElements.sort(Comparator.comparingInt(element -> fieldNames.indexOf(element.attributeValue("field"))));
        StringBuilder stringBuilder = new StringBuilder(300);
        bigTypeElements.forEach(element -> stringBuilder.append(getBigTypeHtml(element, resType)));
        return stringBuilder.toString();
    }

    /**
     * The ics layout lists its big types directly as <bigType> children of the root, kept in
     * document order.
     */
    private String getIcsFilterHtmlPieces(Element rootElement, String resType) {
        StringBuilder stringBuilder = new StringBuilder(300);
        rootElement.elements("bigType")
            .forEach(element -> stringBuilder.append(getBigTypeHtml(element, resType)));
        return stringBuilder.toString();
    }

    private String getBigTypeHtml(Element element, String resType) {
        if (Objects.isNull(element)) {
            return "";
        }

        // The big-type id comes from the field attribute for hdx and from metanameid for ics.
        String bigTypeId = element.attributeValue(this.xmlNodeAttrMap.get(resType + "bigTypeFieldName"));
        List<Element> smallTypeElements = element.elements();

        String smallTypeList = getSmallTypeList(smallTypeElements, resType);
        // A big type whose children all render to nothing yields no block, so no empty heading is
        // written.
        if (StringUtils.isBlank(smallTypeList)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Profile config empty bigType. bigType:{0}", bigTypeId);
            return "";
        }

        // The display name is the sort name for the system language, falling back to the element's
        // name attribute when blank.
        String bigTypeName = HdxMetaConfig.INSTANCE.getSortName(bigTypeId,
            ConfigServiceHandler.getInstance().get("system.lang"));
        bigTypeName = StringUtils.defaultIfBlank(bigTypeName, element.attributeValue("name"));

        // The id and title are encoded for HTML attributes and the visible name for HTML text; the
        // show-more node depends on the raw child count, which includes children that getTypeHtml
        // skipped.
        return String.format("<div class='search-filter-item input-checkbox'><div class='search-filter-title' id='%s' title='%s' onclick='toggle(this)'><span class='titlename'>%s</span></span><span class='toggle-list toggle-list-up'/></div><ul class='search-filter-child'>%s</ul>%s</div>",
            HWEncoder.encodeForHTMLAttribute(bigTypeId),
            HWEncoder.encodeForHTMLAttribute(bigTypeName), HWEncoder.encodeForHTML(bigTypeName), smallTypeList,
            getSmallTypeMoreHtml(smallTypeElements.size()));
    }

    /**
     * Returns the show-more node when there are more than five small types.
     */
    public String getSmallTypeMoreHtml(int smallTypeNums) {
        // E.g. five children give an empty string, and six give the show-more node.
        return (smallTypeNums <= 5) ? "" : SearchFilterConstants.SMALL_TYPE_MORE_HTML_NODE;
    }

    private String getSmallTypeList(List<Element> smallTypeElements, String resType) {
        if (CollectionUtils.isEmpty(smallTypeElements)) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder(300);
        smallTypeElements.forEach(childrenEle -> stringBuilder.append(getTypeHtml(childrenEle, resType)));
        return stringBuilder.toString();
    }

    private String getTypeHtml(Element element, String resType) {
        if (Objects.isNull(element)) {
            return "";
        }

        // The small-type id comes from name for hdx and from valueid for ics; children without it
        // render nothing.
        String smallTypeValueId = element.attributeValue(this.xmlNodeAttrMap.get(resType + "smallTypeFieldName"));
        if (StringUtils.isBlank(smallTypeValueId)) {
            return "";
        }

        // The hdx value "all" (any case) is never listed; parseFilterItem adds "all" on its own
        // when isAll is set.
        if (StringUtils.equals(resType, "hdx")
            && StringUtils.equalsIgnoreCase(smallTypeValueId, "all")) {
            return "";
        }

        String smallTypeValue;
        // hdx entries need a resolvable label or are skipped, while ics entries fall back to their
        // value attribute, then to the id.
        if (StringUtils.equals(resType, "hdx")) {
            smallTypeValue = getHdxSmallTypeName(element, smallTypeValueId, resType);
            if (StringUtils.isBlank(smallTypeValue)) {
                return "";
            }
        } else {
            smallTypeValue = element.attributeValue(this.xmlNodeAttrMap.get(resType + "smallTypeName"));
            smallTypeValue = StringUtils.defaultIfBlank(smallTypeValue, smallTypeValueId);
        }

        // The link's id and title are what getSorts later reads back to build SearchSortDto
        // entries.
        return String.format(Locale.ROOT, "<li %s><label class='inputcheckbox'><input type='checkbox' value='' /><span></span><a id='%s' title='%s' nodetext='%s'>%s</a>%s</label></li>",
            "", HWEncoder.encodeForHTMLAttribute(smallTypeValueId),
            HWEncoder.encodeForHTMLAttribute(smallTypeValue), HWEncoder.encodeForHTMLAttribute(smallTypeValue),
            HWEncoder.encodeForHTML(smallTypeValue), "");
    }

    /**
     * English uses the raw id as its label; other languages try the configured sort name, then the
     * zh attribute, then the value attribute.
     */
    private String getHdxSmallTypeName(Element element, String smallTypeValueId, String resType) {
        String appLang = ConfigServiceHandler.getInstance().get("system.lang");
        if (StringUtils.equals(appLang, "en")) {
            return smallTypeValueId;
        }

        String smallTypeValue = HdxMetaConfig.INSTANCE.getSortName(smallTypeValueId, appLang);
        if (StringUtils.isNotBlank(smallTypeValue)) {
            return smallTypeValue;
        }

        smallTypeValue = element.attributeValue(this.xmlNodeAttrMap.get(resType + "smallTypeName"));
        return StringUtils.defaultIfBlank(smallTypeValue, element.attributeValue(XML_NODE_ATTR_VALUE));
    }

    /**
     * get file path
     */
    public String getHtmlSavePath(String docId, String resType) {
        // Older per-document file name; getSorts reads it only when the newer file does not exist.
        return globalFileName(docId, resType, "searchFilter.html",
            "globalSearchFilter.html");
    }
    public String getNewHtmlSavePath(String docId, String resType) {
        return globalFileName(docId, resType, "searchDocFilter.html",
            "globalSearchDocFilter.html");
    }

    /**
     * Builds indexPath/resType/docId/fileName; for ics_hdx the folder becomes ics and the global
     * name is used, e.g. ("d1", "ics_hdx") with the newer names gives
     * indexPath/ics/d1/globalSearchDocFilter.html.
     */
    public String globalFileName(String docId, String resType, String singleFileName, String globalFileName) {
        String realResType = resType;
        String fileName = singleFileName;
        if (StringUtils.equals(resType, "ics_hdx")) {
            realResType = "ics";
            fileName = globalFileName;
        }

        return IcsLiteStorageInstance.getInstance().getIndexPath() + File.separator + realResType + File.separator + docId
            + File.separator + fileName;
    }

    /**
     * getQueryMetas
     */
    public List<QueryCondition> getQueryMetas(String filters, String metaNamePrefix, boolean isAll) {
        List<QueryCondition> queryConditions = new ArrayList<>();

        // Blank input gives an empty list that callers can still add to.
        if (StringUtils.isBlank(filters)) {
            return queryConditions;
        }

        if (!StringUtils.contains(filters, "||")) {
            parseFilterItem(filters, metaNamePrefix, isAll, queryConditions);
            return queryConditions;
        }

        // E.g. "type$a@b||lang$en" becomes two items, each parsed into its own QueryCondition in
        // input order.
        String[] filterList = filters.split("\\|\\|");
        Arrays.stream(filterList)
            .forEach(filter -> parseFilterItem(filter, metaNamePrefix, isAll, queryConditions));
        return queryConditions;
    }

    // A filter item has the form "bigType$smallType1@smallType2..."
    private void parseFilterItem(String filterItem, String metaNamePrefix, boolean isAll,
        List<QueryCondition> queryConditions) {
        // Items without exactly one "$" part split are skipped, e.g. "type", "type$" or "a$b$c".
        String[] metas = filterItem.split("\\$");
        if (metas.length != 2) {
            return;
        }
        // Values and the meta name are lower-cased with the root locale; e.g. prefix "m_", item
        // "Type$A@B" and isAll true give name "m_type" with values [a, b, all].
        String[] smallTypes = metas[1].split("@");
        List<String> valueList = Arrays.stream(smallTypes)
            .map(StringUtils::toRootLowerCase)
            .collect(Collectors.toList());
        if (isAll) {
            valueList.add("all");
        }
        String metaName = StringUtils.toRootLowerCase(metaNamePrefix + metas[0]);
        queryConditions.add(new QueryCondition(metaName, valueList));
    }

    /**
     * get docSearchSort
     */
    public List<SearchSortDto> getSorts(String docId, String resType) {
        // Prefers the file that generateFilterHtmlPieces writes and falls back to the older
        // searchFilter.html name.
        File file = FileUtils.getFile(this.getNewHtmlSavePath(docId, resType));

        if (!file.exists()) {
            file = FileUtils.getFile(this.getHtmlSavePath(docId, resType));
        }

        if (!file.exists()) {
            return Collections.emptyList();
        }

        org.jsoup.nodes.Document document = null;
        // A read failure is logged and then handled like a missing file, returning an empty list.
        try {
            document = Jsoup.parse(file);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get search sort error.", e);
        }

        if (Objects.isNull(document)) {
            return Collections.emptyList();
        }

        // This attribute selector needs the class attribute to equal this exact string, so blocks
        // with other class tokens are not matched.
        Elements elements = document.select("div[class=search-filter-item input-checkbox]");
        List<SearchSortDto> searchSortDtoList = new ArrayList<>();
        for (org.jsoup.nodes.Element element : elements) {
            Elements bigTypeEle = element.select("div[class=search-filter-title]");
            if (CollectionUtils.isEmpty(bigTypeEle)) {
                continue;
            }

            // Each block becomes one DTO for its title div, holding one child DTO per small-type
            // link; blocks without a title or links are skipped.
            Elements smallTypes = element.select("ul li a");
            if (CollectionUtils.isEmpty(smallTypes)) {
                continue;
            }
            List<SearchSortDto> subSearchSortDtoList = new ArrayList<>();
            smallTypes.forEach(smallType -> subSearchSortDtoList.add(getSearchSortDto(smallType, new ArrayList<>())));
            searchSortDtoList.add(getSearchSortDto((bigTypeEle.get(0)), subSearchSortDtoList));
        }

        return searchSortDtoList;
    }

    private SearchSortDto getSearchSortDto(org.jsoup.nodes.Element element, List<SearchSortDto> subSearchSortDtoList) {
        String sortId = element.attr("id");
        String title = element.attr("title");
        // The stored title is replaced by the sort name for the system language when one exists;
        // jsoup returns decoded attribute values, so both fields are encoded again here.
        String sortName = HdxMetaConfig.INSTANCE.getSortName(sortId,
            ConfigServiceHandler.getInstance().get("system.lang"));
        if (StringUtils.isNotBlank(sortName)) {
            title = sortName;
        }
        return new SearchSortDto(HWEncoder.encodeForHTMLAttribute(sortId), HWEncoder.encodeForHTML(title),
            subSearchSortDtoList);
    }

    /**
     * With both ids present, fills filterFormat with the lower-cased ids and prepends the result
     * to advFilters with "||", e.g. "%s$%s", "Type", "A" and "lang$en" give "type$a||lang$en";
     * otherwise advFilters is returned unchanged.
     */
    public String getFilters(SearchSortCommonDto searchSortCommonDto, String advFilters, String filterFormat) {
        String bigTypeId = searchSortCommonDto.getBigTypeId();
        String smallTypeId = searchSortCommonDto.getSmallTypeId();
        if (StringUtils.isAnyBlank(bigTypeId, smallTypeId)) {
            return advFilters;
        }

        String filters = String.format(Locale.ROOT, filterFormat, StringUtils.toRootLowerCase(bigTypeId),
            StringUtils.toRootLowerCase(smallTypeId));
        return filters + "||" + advFilters;
    }

    /**
     * mergeSearchSort
     */
    public List<SearchSortDto> mergeSorts(List<SearchSortDto> searchSortList) {
        // Big types with the same id are merged into the first DTO: the later DTO's small types
        // are appended and duplicates removed through equals, so the first DTO is changed in
        // place.
        Collection<SearchSortDto> mergeList = searchSortList.stream()
            .collect(Collectors.toMap(SearchSortDto::getId, value -> value, (srcSearchSortDto, targetSearchSortDto)
                -> {
                    srcSearchSortDto.getSmallTypeList().addAll(targetSearchSortDto.getSmallTypeList());
                    srcSearchSortDto.setSmallTypeList(srcSearchSortDto.getSmallTypeList().stream()
                        .distinct().collect(Collectors.toList()));
                    return srcSearchSortDto;
                })).values();

        // toMap gives no ordering, so the result is ordered by each id's position in the
        // configured field names; unknown ids get -1 and come first.
        List<String> fieldNames = new ArrayList<>(HdxMetaConfig.INSTANCE.getFieldNames());
        return mergeList.stream()
            .sorted(Comparator.comparingInt(
                searchSortDto -> fieldNames.indexOf(searchSortDto.getId())))
            .collect(Collectors.toList());
    }

    /**
     * getGlobalSortList
     */
    public List<SearchSortDto> getGlobalSortList() {
        // Sorts are collected for every hdx document and for every ics document, the latter read
        // through ics_hdx, i.e. the global file under the ics folder, then merged into one list.
        List<SearchSortDto> searchSortList = new ArrayList<>();
        HdxContentPoolServiceHandler.getInstance().getAll("", "").forEach(hdxContentDo -> {
            List<SearchSortDto> subSearchSortDtos = SearchFilterDaoHandler.INSTANCE.getSorts(hdxContentDo.getDocId(),
                "hdx");
            searchSortList.addAll(subSearchSortDtos);
        });

        IcsContentPoolServiceHandler.getInstance().getAll("", "").forEach(icsContentDo -> {
            List<SearchSortDto> subSearchSortDtos = SearchFilterDaoHandler.INSTANCE.getSorts(icsContentDo.getDocId(),
                "ics_hdx");
            searchSortList.addAll(subSearchSortDtos);
        });

        return mergeSorts(searchSortList);
    }
}
