/*
 * Builds one page of the portal catalog as an HTML string. getCatalogPageInfo fetches the
 * navigation nodes and parses the optional tag filters, then passes each node to filterCatalog,
 * which keeps category nodes with matching entries, counts them into the shared CatalogPageInfo
 * and copies only those inside the page window into a result list. getPidListHtml renders that
 * list, escaping text for HTML and call arguments with encodeForJsString, and adds a Word download
 * icon when an entry's properties name a file that passes the path and archive checks. The handler
 * holds no mutable state and is reached through a lazily created singleton.
 */
package com.huawei.support.icslite.business.ics.portal.service.impl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.business.ics.portal.constant.IcsPortalConstants;
import com.huawei.support.icslite.business.ics.portal.dto.CatalogPageInfo;
import com.huawei.support.icslite.business.ics.portal.dto.IcsPortalDto;
import com.huawei.support.icslite.business.ics.portal.service.IcsPortalBusiness;
import com.huawei.support.icslite.common.utils.ZipUtils;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;

/**
 * 资料平台服务接口实现类
 */
public class IcsPortalBusinessHandler implements IcsPortalBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(IcsPortalBusinessHandler.class);
    private static final int BUF_SIZE_1000 = 1000;
    private static final int BUF_SIZE_200 = 200;
    private static final int BUF_SIZE_100 = 100;
    /**
     * Lets Jackson convert a tag value already known to be a List into a List<String>.
     */
    private static final TypeReference<List<String>> LIST_STRING_REFERENCE = new TypeReference<List<String>>() {
    };
    private static final String PID_ITEM_CLASS = "pid-item";
    /**
     * Six non-breaking spaces used as the link text when the HTML-encoded entry name is blank,
     * which keeps the anchor from being empty.
     */
    private static final String PID_NAME_IS_BLANK = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
    /**
     * Filled with the docId and the Word file's relative path; the result is then escaped as a
     * JavaScript string.
     */
    private static final String ICS_ORIGINAL_FILE_DOWNLOAD = "ics/pages/download/%s/resources/%s";
    private static final String TIPS_WORD_DOWNLOAD = "portal.pid.word.download";

    private IcsPortalBusinessHandler() {
    }

    /**
     * IcsPortalBusinessHandler 单例类获取
     *
     * @return IcsPortalBusinessHandler 单例类
     */
    public static IcsPortalBusinessHandler getInstance() {
        return IcsPortalBusinessHandlerHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first initialized, on the first
     * getInstance call, and the JVM runs that initialization only once even under concurrent
     * calls.
     */
    private static class IcsPortalBusinessHandlerHolder {
        private static final IcsPortalBusinessHandler INSTANCE = new IcsPortalBusinessHandler();
    }

    @Override
    public CatalogPageInfo getCatalogPageInfo(IcsPortalDto icsPortalDto) {
        int pageIndex = icsPortalDto.getPageIndex();
        int pageSize = icsPortalDto.getPageSize();
        CatalogPageInfo pageInfo = new CatalogPageInfo(pageIndex, pageSize);
        String docId = icsPortalDto.getDocId();
        String tabId = icsPortalDto.getTabId();
        String navItemPath = icsPortalDto.getNavItemPath();
        // When no nodes come back, the page info keeps its window, zero totals and empty HTML.
        List<IcsDocnavTreeDto> icsDocnavTreeDtos = IcsDocnavBusinessServiceHandler.getInstance()
                .getNaviPid(docId, tabId, navItemPath);
        if (CollectionUtils.isEmpty(icsDocnavTreeDtos)) {
            return pageInfo;
        }
        // The LinkedHashMap keeps the order in which the parsed filter map yields its entries, and
        // getQmsParam later uses that order for its output.
        Map<String, Object> mapFilter = new LinkedHashMap<>(0);
        String filterParam = icsPortalDto.getFilters();
        if (StringUtils.isNotBlank(filterParam)) {
            mapFilter.putAll(JsonUtils.stringToMap(filterParam));
        }
        List<IcsDocnavTreeDto> resultList = new ArrayList<>(BUF_SIZE_100);
        // The collected list is discarded; the stream runs only so that filterCatalog appends
        // page-window catalogs to resultList and adds to the totals in pageInfo. Because the
        // stream is sequential, this happens in the navigation service's order.
        icsDocnavTreeDtos.stream().filter(icsDocnavTreeDto ->
                filterCatalog(icsDocnavTreeDto, mapFilter, resultList, pageInfo))
                .collect(Collectors.toList());
        // The qms string is the same for every entry on the page and is passed into each entry's
        // open call.
        pageInfo.setHtmlPieces(getPidListHtml(tabId, getQmsParam(docId, tabId, mapFilter), resultList));
        return pageInfo;
    }



    /**
     * 过滤目录下的条目
     *
     * @param icsDocnavTreeDto 目录条目集合
     * @param filterMap 过滤条件
     * @param resultList 过滤后的结果集
     * @param pageInfo 分页对象
     * @return 是否有效过滤目录
     */
    private boolean filterCatalog(final IcsDocnavTreeDto icsDocnavTreeDto,
                                  final Map<String, Object> filterMap,
                                  final List<IcsDocnavTreeDto> resultList,
                                  CatalogPageInfo pageInfo) {
        // 过滤掉pid
        if (!StringUtils.equals(icsDocnavTreeDto.getType(), IcsPortalConstants.DOC_CATEGORY)) {
            // Only category nodes are counted; nodes of any other type at this level are skipped.
            return false;
        }
        // 目录下所有条目
        Set<IcsDocnavTreeDto> icsDocnavTreeDtos = icsDocnavTreeDto.getIcsPidSet();
        // With an empty filter map, filterTreeDto keeps every entry of the category.
        List<IcsDocnavTreeDto> resultSet = icsDocnavTreeDtos.stream()
                .filter(icsDocNavTreeDTO -> filterTreeDto(filterMap, icsDocNavTreeDTO))
                .collect(Collectors.toList());
        // A category with no matching entries is neither counted nor shown.
        if (CollectionUtils.isEmpty(resultSet)) {
            return false;
        }
        // The totals count every matching category and entry, including those off the current
        // page.
        pageInfo.addTotalCatalogNum(1);
        pageInfo.addTotalPidsNum(resultSet.size());
        // After the increment, totalCatalogNum is this category's 1-based position among matching
        // categories, and the category is kept only when start < position <= end. With start 10
        // and end 20, the 11th to 20th matching categories are kept. Returning true for skipped
        // ones only affects the discarded stream result.
        if (pageInfo.getTotalCatalogNum() <= pageInfo.getStart() || pageInfo.getTotalCatalogNum() > pageInfo.getEnd()) {
            return true;
        }
        // A new node holding only the matched entries is built, so the node returned by the
        // navigation service keeps its full entry set.
        IcsDocnavTreeDto newIcsDocnavTreeDto = new IcsDocnavTreeDto();
        newIcsDocnavTreeDto.setName(icsDocnavTreeDto.getName());
        newIcsDocnavTreeDto.setType(icsDocnavTreeDto.getType());
        newIcsDocnavTreeDto.setNavItemPath(icsDocnavTreeDto.getNavItemPath());
        for (IcsDocnavTreeDto item : resultSet) {
            newIcsDocnavTreeDto.addIcsPid(item);
        }
        resultList.add(newIcsDocnavTreeDto);
        return true;
    }

    /**
     * 对条目进行过滤
     *
     * @param filterMap 过滤条件
     * @param icsDocNavTreeDto 条目
     * @return 是否符合过滤条件
     */
    private boolean filterTreeDto(final Map<String, Object> filterMap, final IcsDocnavTreeDto icsDocNavTreeDto) {
        // No filters means every entry matches.
        if (MapUtils.isEmpty(filterMap)) {
            return true;
        }
        IcsPidDo icsPidDto = icsDocNavTreeDto.getIcsPidDo();
        String tagsJson = icsPidDto.getTagsJson();
        // Invalid or empty tag JSON leaves no tags, so any filter rejects the entry.
        Map<String, Object> tagsMap = JsonUtils.isValid(tagsJson)
                ? JsonUtils.stringToMap(tagsJson) : new HashMap<>();
        if (MapUtils.isEmpty(tagsMap)) {
            return false;
        }
        // All filters must match: each key must exist in the tags with a list value that contains
        // the filter value. For the filter {os: linux}, tags {os: [linux, unix]} pass, while tags
        // {os: linux} as a plain string fail because values stays empty.
        for (Map.Entry<String, Object> it : filterMap.entrySet()) {
            List<String> values = new ArrayList<>();
            if (!tagsMap.containsKey(it.getKey())) {
                return false;
            }
            if (tagsMap.get(it.getKey()) instanceof List) {
                Object mapVal = tagsMap.get(it.getKey());
                if (mapVal instanceof List) {
                    values = new ObjectMapper().convertValue(mapVal, LIST_STRING_REFERENCE);
                }
            }
            if (CollectionUtils.isEmpty(values) || !values.contains(it.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据docNavTreeDto获取pid列表的html块
     *
     * @param tabId tabId
     * @param qms 过滤条件
     * @param icsDocnavTreeDtos docNavTreeDto集合
     * @return 转换后的html字符串
     */
    private String getPidListHtml(final String tabId, final String qms, final List<IcsDocnavTreeDto> icsDocnavTreeDtos) {
        // A page with no catalogs gives empty HTML, the same as the constructor's default.
        if (CollectionUtils.isEmpty(icsDocnavTreeDtos)) {
            return "";
        }
        StringBuilder allStringBuilder = new StringBuilder(BUF_SIZE_1000);
        for (IcsDocnavTreeDto icsDocnavTreeDto : icsDocnavTreeDtos) {
            Set<IcsDocnavTreeDto> resultSet = icsDocnavTreeDto.getIcsPidSet();
            StringBuilder stringBuilder = new StringBuilder(BUF_SIZE_200);
            stringBuilder.append(IcsPortalConstants.CATALOG_TEMPLATE_START);
            // The name is escaped once for the title attribute and once for the visible text. The
            // count is this catalog's matched entries, including any that are not of type doc and
            // are skipped below.
            stringBuilder.append(String.format(Locale.ENGLISH, IcsPortalConstants.CATALOG_TEMPLATE_INFO,
                    HWEncoder.encodeForHTMLAttribute(icsDocnavTreeDto.getName()),
                    HWEncoder.encodeForHTML(icsDocnavTreeDto.getName()),
                    resultSet.size()));
            stringBuilder.append(IcsPortalConstants.CATALOG_TEMPLATE_PIDLIST_START);
            for (IcsDocnavTreeDto item : resultSet) {
                // Only entries of type doc are rendered.
                if (!IcsPortalConstants.DOC.equals(item.getType())) {
                    continue;
                }
                IcsPidDo icsPidDo = item.getIcsPidDo();
                isWordInPid(icsPidDo);
                String itemPidId = icsPidDo.getPidId();
                // The path is the same for every entry of the catalog, because it depends only on
                // tabId and the catalog's navItemPath.
                String itemPath = getPath(tabId, icsDocnavTreeDto.getNavItemPath());
                // Keeps the part before the first space, so a value of the form "D T" gives "D"; a
                // blank value gives an empty string.
                String issueDate = StringUtils.defaultIfBlank(icsPidDo.getIssueDate(), StringUtils.EMPTY).split(" ")[0];
                // The three openIcsTopicPage arguments go through encodeForJsString because they
                // sit inside quoted JavaScript strings in an onclick attribute; the name uses the
                // HTML encoders.
                stringBuilder.append(String.format(Locale.ENGLISH, IcsPortalConstants.CATALOG_TEMPLATE_PIDLIST_ITEM,
                        PID_ITEM_CLASS,
                        encodeForJsString(itemPath),
                        encodeForJsString(itemPidId),
                        encodeForJsString(qms),
                        HWEncoder.encodeForHTMLAttribute(icsPidDo.getPidName()),
                        StringUtils.defaultIfBlank(HWEncoder.encodeForHTML(icsPidDo.getPidName()),
                                PID_NAME_IS_BLANK),
                        HWEncoder.encodeForHTML(issueDate)));

                // The order matters: download icon, the close of the pid_view div, the issue-date
                // block that also closes the h3, then the close of the item div.
                stringBuilder.append(createWordDownloadHtml(icsPidDo));
                stringBuilder.append(IcsPortalConstants.DIV_CLOSE);
                stringBuilder.append(String.format(Locale.ENGLISH, IcsPortalConstants.ISSUE_DATE_TEMPLATE,
                        HWEncoder.encodeForHTML(issueDate)));
                stringBuilder.append(IcsPortalConstants.DIV_CLOSE);
            }
            stringBuilder.append(IcsPortalConstants.CATALOG_TEMPLATE_PIDLIST_END);
            stringBuilder.append(IcsPortalConstants.CATALOG_TEMPLATE_END);
            allStringBuilder.append(stringBuilder);
        }
        return allStringBuilder.toString();
    }

    /**
     * 组装word下载图标的html代码
     *
     * @param icsPidDo pid条目
     * @return 下载器html代码
     */
    private String createWordDownloadHtml(final IcsPidDo icsPidDo) {
        // The file check runs before the URL is built, so the icon appears only for files that
        // isExistWord found.
        if (!isWordInPid(icsPidDo)) {
            return "";
        }
        String docId = icsPidDo.getDocId();
        String wordRelativePath = getWordPath(icsPidDo);
        String downloadUrl = String.format(Locale.ENGLISH, ICS_ORIGINAL_FILE_DOWNLOAD, docId, wordRelativePath);
        // The URL is escaped as a JavaScript string because it becomes the downLoadOriginalFile
        // argument inside the onclick attribute.
        return String.format(Locale.ENGLISH, IcsPortalConstants.WORD_IN_PID_DOWNLOAD_TEMPLATE,
                I18nResources.INSTANCE.getValueByKey(TIPS_WORD_DOWNLOAD), encodeForJsString(downloadUrl));
    }

    /**
     * 将字符串转义为可放入HTML事件属性中JavaScript字符串字面量的形式
     *
     * @param value 原始字符串
     * @return 转义后的字符串
     */
    private static String encodeForJsString(final String value) {
        // A null value becomes the text "null" through String.valueOf.
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            if (ch < 128 && Character.isLetterOrDigit(ch)) {
                builder.append(ch);
            } else {
                builder.append(String.format(Locale.ENGLISH, "\\u%04x", (int) ch));
            }
        }
        return builder.toString();
    }

    /**
     * 判断pid是否是Word类型
     *
     * @param icsPidDo pid条目
     * @return 判断结果
     */
    private boolean isWordInPid(final IcsPidDo icsPidDo) {
        // True only when the properties name a Word path and isExistWord confirms that the file
        // exists.
        String wordRelativePath = getWordPath(icsPidDo);
        if (StringUtils.isBlank(wordRelativePath)) {
            return false;
        }
        return isExistWord(icsPidDo, wordRelativePath);
    }

    /**
     * 判断word文件是否存在于库中
     *
     * @param icsPidDo pid条目
     * @param wordRelativePath word文件的相对路径
     * @return 判断结果
     */
    private boolean isExistWord(final IcsPidDo icsPidDo, final String wordRelativePath) {
        // 库路径
        String icsLibAbsolutePath = icsPidDo.getPath();
        // The entry's path is the library root; without it no file can be located.
        if (StringUtils.isBlank(icsLibAbsolutePath)) {
            return false;
        }
        String icsLibCanonicalPath;
        String wordCanonicalPath;
        try {
            // Canonical paths resolve . and .. segments and links, so the containment check below
            // compares the real locations.
            icsLibCanonicalPath = FileUtils.getFile(icsLibAbsolutePath).getCanonicalPath();
            // word文件的绝对路径
            String wordAbsolutePath = icsLibAbsolutePath + File.separator + "resources" + File.separator
                    + wordRelativePath;
            wordCanonicalPath = FileUtils.getFile(wordAbsolutePath).getCanonicalPath();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(
                    log, "WordCanonicalPath getWordCanonicalPath IOException docId : {0} => pidId : {1} => "
                            + "wordRelativePath : {2}",
                    e, icsPidDo.getDocId(), icsPidDo.getPidId(), wordRelativePath);
            return false;
        }
        // Rejects a relative path that resolves outside the library's resources folder, such as
        // one with ../ segments. The trailing separator keeps a sibling folder like resources2
        // from matching.
        if (!StringUtils.startsWith(wordCanonicalPath,
                icsLibCanonicalPath + File.separator + "resources" + File.separator)) {
            CodeCCUtils.INSTANCE.errorLog(
                    log, "WordCanonicalPath getWordCanonicalPath is not available docId : {0} => pidId : {1} =>"
                            + " icsLibAbsolutePath : {2} => wordRelativePath : {3}",
                    icsPidDo.getDocId(), icsPidDo.getPidId(), icsLibCanonicalPath, wordRelativePath);
            return false;
        }
        // The entry name for the archive lookup is derived from the canonical path, starting at
        // resources/.
        return ZipUtils.isZipContainFile(icsLibCanonicalPath, handlerZipRelativePath(wordCanonicalPath));
    }

    /**
     * 处理相对路径
     *
     * @param wordCanonicalPath word的绝对路径
     * @return word在压缩包中的相对路径
     */
    private String handlerZipRelativePath(final String wordCanonicalPath) {
        // Cuts from just after the separator that comes before the first resources folder, so the
        // result starts with resources. On Windows, C:\lib\resources\a\b.docx becomes
        // resources/a/b.docx once backslashes are turned into forward slashes.
        String wordCanonicalRelativePath = wordCanonicalPath.substring(
                wordCanonicalPath.indexOf(File.separator + "resources" + File.separator) + 1);
        return wordCanonicalRelativePath.replaceAll("\\\\", "/");
    }

    /**
     * 从properties中获取word文档的相对路径
     *
     * @param icsPidDo pid条目
     * @return 相对路径
     */
    private String getWordPath(final IcsPidDo icsPidDo) {
        if (Objects.isNull(icsPidDo)) {
            return StringUtils.EMPTY;
        }
        String propertiesStr = icsPidDo.getPropertysJson();
        if (StringUtils.isBlank(propertiesStr)) {
            return StringUtils.EMPTY;
        }
        JSONObject propertiesJson = JSON.parseObject(propertiesStr);
        if (Objects.isNull(propertiesJson)) {
            return StringUtils.EMPTY;
        }
        // The Word file's relative path is read from the doc key of the properties JSON; if it is
        // missing or blank, the entry has no Word file.
        String docValue = propertiesJson.getString(IcsPortalConstants.DOC);
        if (StringUtils.isBlank(docValue)) {
            return StringUtils.EMPTY;
        }
        return docValue;
    }

    /**
     * 组装打开topic页面的path
     *
     * @param tabId 标签id
     * @param navItemPath 导航树的相对路径
     * @return Path
     */
    private String getPath(final String tabId, final String navItemPath) {
        // A blank tabId or navItemPath gives an empty path; otherwise tabId t1 and path a/b give
        // t1-a/b.
        if (StringUtils.isAnyBlank(tabId, navItemPath)) {
            return StringUtils.EMPTY;
        }
        return String.format(Locale.ENGLISH, "%s-%s", tabId, navItemPath);
    }

    /**
     * 根据导航的过滤配置组装qms过滤参数
     *
     * @param docId 文档id
     * @param tabId 标签id
     * @param mapFilter 过滤条件
     * @return 逗号分隔的过滤参数
     */
    private String getQmsParam(final String docId, final String tabId, final Map<String, Object> mapFilter) {
        // Without request filters, the qms string is empty.
        if (MapUtils.isEmpty(mapFilter)) {
            return StringUtils.EMPTY;
        }
        // The tab's navigation config lists its filters as a JSON array of objects.
        IcsDocnavDo icsDocnavDo = IcsDocnavBusinessServiceHandler.getInstance().getbyDocNavId(docId, tabId);
        if (icsDocnavDo == null) {
            return StringUtils.EMPTY;
        }
        String filterJson = icsDocnavDo.getFilterJson();
        if (StringUtils.isBlank(filterJson)) {
            return StringUtils.EMPTY;
        }
        JSONArray jsonArray = JSON.parseArray(filterJson);
        if (jsonArray == null) {
            return StringUtils.EMPTY;
        }
        int size = jsonArray.size();
        Map<String, String> filterStringMap = new HashMap<>();
        // For each configured filter that the request also uses, builds
        // metanameId:value:topicfilter:policy, with a missing topicfilter defaulting to false and
        // a missing nometanamepolicy to disappear. The filter os with value linux and no settings
        // gives os:linux:false:disappear.
        for (int index = 0; index < size; index++) {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            String metanameId = jsonObject.getString("metanameid");
            // 过滤条件包含元数据条件
            if (mapFilter.containsKey(metanameId)) {
                StringBuilder stringBuilder = new StringBuilder(BUF_SIZE_100);
                String topicFilter = jsonObject.getString("topicfilter");
                String nometanamePolicy = jsonObject.getString("nometanamepolicy");
                stringBuilder.append(metanameId)
                        .append(IcsPortalConstants.SEPARATE_COLON)
                        .append(mapFilter.get(metanameId))
                        .append(IcsPortalConstants.SEPARATE_COLON)
                        .append(StringUtils.isBlank(topicFilter) ? "false" : topicFilter)
                        .append(IcsPortalConstants.SEPARATE_COLON)
                        .append(StringUtils.isBlank(nometanamePolicy) ? "disappear" : nometanamePolicy);
                filterStringMap.put(metanameId, stringBuilder.toString());
            }
        }
        // Entries follow the mapFilter key order, not the config order, and are joined with
        // commas; request keys absent from the config are dropped.
        List<String> qmsLst = new ArrayList<>();
        if (!filterStringMap.isEmpty()){
            mapFilter.keySet().stream().filter(filterStringMap::containsKey).forEach(key -> qmsLst.add(filterStringMap.get(key)));
        }
        return StringUtils.join(qmsLst, ",");
    }
}
