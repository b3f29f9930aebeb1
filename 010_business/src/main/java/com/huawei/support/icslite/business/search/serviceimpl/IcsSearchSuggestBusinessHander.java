/*
 * Supplies type-ahead search suggestions for a viewed document, drawn from a suggest.txt word list
 * stored inside each document's zip package. Each line of that list becomes an entry holding a
 * word, a frequency and an optional list of section ids. Entries from referenced documents are
 * merged in, the result is sorted, and it is kept in a shared cache region named "ics", keyed
 * either by a document id alone or by a document id joined with a section id. initCacheSuggest
 * warms that cache and getSearchSuggestWords queries it, taking section matches first and topping
 * up from the whole-document list to at most ten. deleteCachedSuggestWords clears the cached lists
 * when a document changes.
 */
package com.huawei.support.icslite.business.search.serviceimpl;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.service.impl.IcsDocnavPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviTopicServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.business.search.dao.SearchSuggestBusinessDaoHandler;
import com.huawei.support.icslite.business.search.dto.IcsSearchSuggestWordDto;
import com.huawei.support.icslite.business.search.service.IcsSearchSuggestBusiness;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.internal.StringUtil;

/**
 * 检索模式下快速搜索词获取逻辑
 */
public class IcsSearchSuggestBusinessHander implements IcsSearchSuggestBusiness {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsSearchSuggestBusinessHander.class);

    /**
     * Upper bound on the number of suggestions returned per query, shared by the section lookup
     * and the whole-document top-up.
     */
    private static final int SUGGEST_MAX_NUMBER = 10;

    /**
     * Offset from the last space in a line to the first section-id character, skipping the space
     * and the opening '['.
     */
    private static final int PID_LOCATION = 2;

    /**
     * The byte-order mark character; it is stripped from the first non-blank line of suggest.txt
     * so that it does not become part of the first word.
     */
    private static final char FILE_BOM = (char) 65279;

    /**
     * Private, so the single instance is only reached through getInstance.
     */
    private IcsSearchSuggestBusinessHander() {
    }

    private static class IcsSearchSuggestBusinessHanderHolder {
        /**
         * Built when the holder class is first initialized, which happens on the first getInstance
         * call.
         */
        private static final IcsSearchSuggestBusinessHander INSTANCE = new IcsSearchSuggestBusinessHander();
    }

    /**
     * 获取单例实例
     *
     * @return 实例
     */
    public static IcsSearchSuggestBusinessHander getInstance() {
        return IcsSearchSuggestBusinessHanderHolder.INSTANCE;
    }

    /**
     * 输入搜索词时的快速搜索词匹配，最多返回10个匹配的快速搜索词
     *
     * @param docId     当前查看文档icId
     * @param refDocId  当前查看文档引用关系的主数据库docId
     * @param inputWord 输入值
     * @param pidId     当前查看章节pidId
     * @return 快速搜索词
     */
    @Override
    public List<String> getSearchSuggestWords(String docId, String refDocId, String inputWord, String pidId) {
        // A blank input returns an immutable empty list before any cache lookup or build.
        if (StringUtil.isBlank(inputWord)) {
            return Collections.emptyList();
        }
        // The referenced main document's id wins when it is non-empty. For example, docId "D1" and
        // refDocId "R9" with pidId "P7" give the section key "R9P7", while the whole-document
        // fallback still uses "D1".
        String cacheKey = StringUtils.defaultIfEmpty(refDocId, docId);
        if (StringUtils.isBlank(pidId)) {
            // With no section, the whole-document list is searched directly, with nothing excluded
            // and the full limit of ten.
            return getAllCacheSuggestWords(docId, inputWord, new ArrayList<>(), SUGGEST_MAX_NUMBER);
        }
        return getPidCacheSuggestWords(docId,  cacheKey + pidId, inputWord);
    }

    /**
     * 当前命中写本地缓存时，根据输入值在缓存中查询对应的快速搜索词
     *
     * @param key                当前查看文档icid
     * @param inputWord          输入值
     * @param pidSuggestList     章节已匹配的快速搜索词
     * @param num                获取的快速搜索词数量
     * @return 快速搜索词
     */
    private List<String> getAllCacheSuggestWords(String key, String inputWord, List<String> pidSuggestList, int num) {
        // On a miss, the full list is built and stored for later calls, and the match uses it.
        List<String> cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(key, "ics");
        // An empty cached list is treated like a miss, so a document whose list is really empty is
        // rebuilt from its package on every call.
        if (CollectionUtils.isEmpty(cacheSuggestList)) {
            List<IcsSearchSuggestWordDto> suggestWordDtoList = getAllSuggestWords(key);
            SearchSuggestBusinessDaoHandler.getInstance().addCache(key, "ics", suggestWordDtoList);
            // The cache is read again after adding so the match runs on the strings the cache
            // layer stores, not on the DTO list that was handed to it.
            cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(key, "ics");
        }
        // The words already matched from the section are passed along with the remaining count, so
        // the top-up can take them into account.
        return SearchSuggestBusinessDaoHandler.getInstance().
            getResultOfMatch(inputWord, cacheSuggestList, pidSuggestList, num);
    }

    /**
     * 当前命中章节时，根据输入值在章节快速搜索词缓存池中查询对应的快速搜索词
     *
     * @param docId     当前查看文档icid
     * @param key       章节缓存key
     * @param inputWord 输入值
     * @return 快速搜索词
     */
    private List<String> getPidCacheSuggestWords(String docId, String key, String inputWord) {
        // The section cache is only read here and never built; it is filled by getCacheSuggest.
        List<String> cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(key, "ics");
        List<String> suggestWordList = SearchSuggestBusinessDaoHandler.getInstance()
            .getResultOfMatch(inputWord, cacheSuggestList, new ArrayList<>(),
                SUGGEST_MAX_NUMBER);
        // Example: if the section yields 4 matches, the whole-document list is asked for 6 more,
        // and those are appended after the section matches.
        int size = suggestWordList.size();
        if (size < SUGGEST_MAX_NUMBER) {
            suggestWordList.addAll(getAllCacheSuggestWords(docId, inputWord, suggestWordList,
                SUGGEST_MAX_NUMBER - size));
        }
        return suggestWordList;
    }

    /**
     * 当前查看文档进入检索模式获取所有的快速搜索词列表，如果本地缓存有缓存则直接读取
     *
     * @param docId    当前查看文档icid
     * @param pidId    章节id
     * @param reDocId  关联图书的主词库
     */
    public void getCacheSuggest(String docId, String pidId, String reDocId) {
        String realDocId = StringUtils.defaultIfBlank(reDocId, docId);
        // The key rule matches the lookups: with no section, the plain docId is used even if
        // reDocId is given; with a section, the referenced id (or docId) is joined to the pid, the
        // same way deleteCachedPids rebuilds keys.
        String cacheKey = StringUtils.isBlank(pidId) ? docId : realDocId + pidId;
        List<String> cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(cacheKey, "ics");
        // Any non-empty cached list ends the call, so an existing entry is never refreshed here;
        // deleteCachedSuggestWords has to remove it first.
        if (CollectionUtils.isNotEmpty(cacheSuggestList)) {
            return;
        }
        List<IcsSearchSuggestWordDto> searchSuggestWordDtoList;
        if (StringUtils.isBlank(pidId)) {
            searchSuggestWordDtoList = getAllSuggestWords(docId);
        } else {
            // The section path collects words from the section itself and from its linked topics;
            // distinct is applied again before caching.
            searchSuggestWordDtoList = getPidData(pidId, docId, reDocId).
                    stream().distinct().collect(Collectors.toList());
        }
        SearchSuggestBusinessDaoHandler.getInstance().addCache(cacheKey, "ics", searchSuggestWordDtoList);
    }

    @Override
    public void initCacheSuggest(String docId, String pidId, String reDocId) {
        // Warms the cache that getSearchSuggestWords reads later; the call has no effect when that
        // key already holds words.
        getCacheSuggest(docId, pidId, reDocId);
    }

    /**
     * 获取当前章节下所有的数据
     *
     * @param pidId  入参pidId
     * @param docId  当前查看文档icid
     * @param refDocId 引用关系的主数据库id
     * @return 查看章节下的所有快速搜索词
     */
    private List<IcsSearchSuggestWordDto> getPidData(String pidId, String docId, String refDocId) {
        // Words tagged with this section are read from the referenced document's package when a
        // referenced id is given, otherwise from the viewed document's own package.
        List<IcsSearchSuggestWordDto> currentPidSuggestWords = getPidsContent(pidId, StringUtils.defaultIfBlank(refDocId,
            docId));
        Collections.sort(currentPidSuggestWords);
        List<IcsSearchSuggestWordDto> wordDtoList = new ArrayList<>(currentPidSuggestWords);
        List<IcsSearchSuggestWordDto> innerWordDtoList = new ArrayList<>();
        // Collects words from linked topics, at most five levels deep, into a separate list so
        // they can be sorted on their own.
        getTopicContents(docId, pidId, innerWordDtoList, refDocId, 5);
        Collections.sort(innerWordDtoList);
        wordDtoList.addAll(innerWordDtoList);
        // The section's own words are placed before the topic words, and distinct keeps the first
        // copy of each, so an entry that appears in both stays in the section part.
        return wordDtoList.stream().distinct().collect(Collectors.toList());
    }

    /**
     * layer is a remaining-depth budget: each recursive step lowers it by one, and the walk stops
     * at zero.
     */
    private void getTopicContents(String docId, String pidId, List<IcsSearchSuggestWordDto> wordDtoList, String reDocId,
                                  int layer) {
        if (layer <= 0) {
            return;
        }
        // Topics are looked up under the referenced document when one is given, but their words
        // are read below from docId's package and its related documents.
        List<IcsTopicDo> topicPids = IcsNaviTopicServiceHandler.getInstance().
            getTopicPids(StringUtils.defaultIfBlank(reDocId, docId), pidId);
        if (CollectionUtils.isEmpty(topicPids)) {
            return;
        }
        List<String> relationDocIcList = IcsVersionRelationPoolServiceHandler.getInstance().getRelationDocIcList(docId);
        if (CollectionUtils.isEmpty(relationDocIcList)) {
            // With no related documents, only the direct topics are read and the walk does not go
            // any deeper.
            topicPids.forEach(topicDo ->
                wordDtoList.addAll(
                    getPidsContent(topicDo.getTopicPidId(), docId)));
            return;
        }
        int currentLayer = layer;
        for (IcsTopicDo topicPid : topicPids) {
            wordDtoList.addAll(getPidsContent(topicPid.getTopicPidId(), docId));
            for (String relationDocId : relationDocIcList) {
                wordDtoList.addAll(getPidsContent(topicPid.getTopicPidId(), relationDocId));
            }
            // Each topic is used as the parent for the next level; the same word can be added more
            // than once, and later distinct calls remove the copies.
            getTopicContents(docId, topicPid.getTopicPidId(), wordDtoList, reDocId, currentLayer - 1);
        }
    }

    /**
     * Each call opens and parses the whole suggest.txt for docId, then keeps only entries whose
     * section list contains pidId; entries with no section list are skipped.
     */
    private List<IcsSearchSuggestWordDto> getPidsContent(String pidId, String docId) {
        List<IcsSearchSuggestWordDto> searchSuggestFromFile = getSuggestTxt(docId);
        return searchSuggestFromFile.stream().
            filter(icsSearchSuggestWordDto -> CollectionUtils.isNotEmpty(icsSearchSuggestWordDto.getPidList())).
            filter(icsSearchSuggestWordDto -> icsSearchSuggestWordDto.getPidList().contains(pidId)).
            collect(Collectors.toList());
    }

    /**
     * 获取所有的章节快速搜索词
     *
     * @param docId 关联图书的主库id
     * @return List<IcsSearchSuggestWordDto> 查看章节下的所有快速搜索词
     */
    private List<IcsSearchSuggestWordDto> getAllSuggestWords(String docId) {
        // Copied into a new list because the cache may hand back an immutable empty list, and this
        // list is then added to and sorted.
        List<IcsSearchSuggestWordDto> mainPackageContent = new ArrayList<>(getSuggestTxt(docId));
        List<IcsSearchSuggestWordDto> referencesPidList = getReferencesPid(docId);
        for (IcsSearchSuggestWordDto referencesWordDto : referencesPidList) {
            // Reference words that already exist in the main list are merged into it instead of
            // being added a second time.
            if (checkMainLibSuggestWord(mainPackageContent, referencesWordDto)) {
                mainPackageContent.add(referencesWordDto);
            }
        }
        Collections.sort(mainPackageContent);
        return mainPackageContent;
    }

    /**
     * Returns true when the word is new. On a match it changes the main entry in place: a main
     * "disk" with 3 times and a reference "disk" with 2 leaves the main entry at 5 and returns
     * false.
     */
    private boolean checkMainLibSuggestWord(List<IcsSearchSuggestWordDto> mainPackageContent,
                                            IcsSearchSuggestWordDto referencesWordDto) {
        for (IcsSearchSuggestWordDto mainWordDto : mainPackageContent) {
            if (StringUtils.equals(referencesWordDto.getWord(), mainWordDto.getWord())) {
                mainWordDto.setTimes(referencesWordDto.getTimes() + mainWordDto.getTimes());
                return false;
            }
        }
        return true;
    }

    private List<IcsSearchSuggestWordDto> getReferencesPid(String docId) {
        // Returned as an empty mutable list when the document has no navigation entries.
        List<IcsSearchSuggestWordDto> wordTimeDescPidList = new ArrayList<>();
        List<IcsDocnavDo> docNaviDtos = IcsDocnavPoolServiceHandler.getInstance().get(docId);
        if (CollectionUtils.isEmpty(docNaviDtos)) {
            return wordTimeDescPidList;
        }
        Map<String, Set<String>> refPids = getRefPids(docId, docNaviDtos);
        // A LinkedHashSet keeps the first-seen order and collapses entries that the DTO's equality
        // treats as equal, since a word can be tagged with several referenced sections.
        Set<IcsSearchSuggestWordDto> suggestWords = new LinkedHashSet<>();
        for (Map.Entry<String, Set<String>> entry : refPids.entrySet()) {
            Optional.ofNullable(entry.getValue()).orElseGet(HashSet::new)
                .forEach(pId -> getReferenceData(entry.getKey(), pId, suggestWords));
        }
        wordTimeDescPidList.addAll(suggestWords);
        return wordTimeDescPidList;
    }

    /**
     * Groups every section id found through the navigation trees under the document that owns it,
     * including the document's own sections. Deletion uses this map so that every section cache
     * key can be rebuilt.
     */
    private Map<String, Set<String>> getAllPIds(String docId, List<IcsDocnavDo> docNaviDtos) {
        Map<String, Set<String>> map = new HashedMap();
        for (IcsDocnavDo icsDocnavDo : docNaviDtos) {
            List<IcsPidDo> pIdsFromDocNav = getPidsFromDocNav(docId, icsDocnavDo.getDocnavId());
            pIdsFromDocNav.forEach(icsPidDo ->
                    map.computeIfAbsent(icsPidDo.getDocId(), v -> new HashSet<>()).add(icsPidDo.getPidId()));
        }
        return map;
    }

    /**
     * Same grouping as getAllPIds, but sections owned by docId itself are dropped, leaving only
     * sections from other documents.
     */
    private Map<String, Set<String>> getRefPids(String docId, List<IcsDocnavDo> docNaviDtos) {
        Map<String, Set<String>> map = new HashedMap();
        for (IcsDocnavDo icsDocnavDo : docNaviDtos) {
            List<IcsPidDo> pIdsFromDocNav = getPidsFromDocNav(docId, icsDocnavDo.getDocnavId());
            pIdsFromDocNav.stream().filter(icsPidDo -> !StringUtils.equals(icsPidDo.getDocId(), docId)).forEach(icsPidDo ->
                    map.computeIfAbsent(icsPidDo.getDocId(), v -> new HashSet<>()).add(icsPidDo.getPidId()));
        }
        return map;
    }

    private List<IcsPidDo> getPidsFromDocNav(String docId, String docNavId) {
        List<IcsDocnavTreeDto> icsDocNavTrees = IcsDocnavBusinessServiceHandler.getInstance().
                getNaviPid(docId, docNavId, "");
        List<IcsPidDo> icsPidDoList = new ArrayList<>();
        for (IcsDocnavTreeDto docNavTreeDto : icsDocNavTrees) {
            // Only tree children of type "doc" contribute, and a node with a null set contributes
            // nothing.
            List<IcsPidDo> subPids = Optional.ofNullable(docNavTreeDto.getIcsPidSet()).orElseGet(HashSet::new).
                    stream().filter(innerNavTreeDo -> StringUtils.equals(innerNavTreeDo.getType(), "doc")).
                    map(IcsDocnavTreeDto::getIcsPidDo).collect(Collectors.toList());
            icsPidDoList.addAll(subPids);
        }
        return icsPidDoList;
    }


    /**
     * 根据docId 和pidID 获取从文件加载的快速搜索词列表
     *
     * @param docId    当前查看文档icid
     * @param pidId    章节Id
     * @param suggestWords 加载的快速搜索词
     */
    private void getReferenceData(String docId, String pidId, Set<IcsSearchSuggestWordDto> suggestWords) {
        // Reads the owning document's package, not the viewed one, and keeps only entries tagged
        // with the given section.
        List<IcsSearchSuggestWordDto> wordTimes = getSuggestTxt(docId);
        for (IcsSearchSuggestWordDto wordTime : wordTimes) {
            if (CollectionUtils.isEmpty(wordTime.getPidList())) {
                continue;
            }
            if (wordTime.getPidList().contains(pidId)) {
                suggestWords.add(wordTime);
            }
        }
    }

    /**
     * 读取主索引物料包suggest.txt内的快速搜索词流程逻辑
     *
     * @param docId  主索引docicid
     * @return suggest 词表
     */
    private List<IcsSearchSuggestWordDto> getSuggestTxt(String docId) {
        // A document missing from the content pool is logged and yields an immutable empty list.
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (icsContentDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Not found relationContent{0}.", docId);
            return Collections.emptyList();
        }
        List<IcsSearchSuggestWordDto> wordTimeDescList = new ArrayList<>();
        File file = FileUtils.getFile(new String[]{icsContentDo.getPath()});
        // The package path is opened as a zip archive, and try-with-resources closes it on every
        // exit path.
        try (ZipFile zipFile = new ZipFile(file)) {
            ZipEntry zipEntry = zipFile.getEntry("resources/infocenter_service/conf/suggest.txt");
            if (zipEntry == null) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "suggest.txt is not exists");
                // A package without suggest.txt yields an empty list, logged only at info level.
                return wordTimeDescList;
            }
            getSuggestContent(wordTimeDescList, zipFile, zipEntry);
        } catch (FileNotFoundException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Exeception when create zipfile  error");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "create zipFile getInputStream error", e);
        }
        // On an I/O error the list returned holds whatever was parsed before the failure, possibly
        // nothing.
        return wordTimeDescList;
    }

    // 每行为一个快速搜索词，词后可带频次，行尾可带 " [pid1;pid2]" 形式的章节列表
    private void getSuggestContent(List<IcsSearchSuggestWordDto> wordTimeDescList, ZipFile zipFile, ZipEntry zipEntry) {
        // The entry is decoded as UTF-8, and the reader, buffer and line iterator are all closed
        // together.
        try (Reader reader = new InputStreamReader(zipFile.getInputStream(zipEntry), StandardCharsets.UTF_8);
                BufferedReader bufReader = new BufferedReader(reader);
                LineIterator lineIterator = new LineIterator(bufReader);) {
            int nLine = 0;
            while (lineIterator.hasNext()) {
                // StringUtils.trim removes only control characters and spaces, so a leading
                // byte-order mark survives it and is handled below.
                String lineInput = StringUtils.trim(lineIterator.next());
                if (StringUtils.isBlank(lineInput)) {
                    continue;
                }
                // Frequency defaults to 1 when a line carries no count.
                int fq = 1;
                ++nLine;
                // nLine counts only non-blank lines, so the mark is looked for on the first line
                // that has content.
                if (nLine == 1 && lineInput.charAt(0) == FILE_BOM) {
                    lineInput = lineInput.substring(1);
                }
                // A line counts as tagged with sections only if it contains " [" and its last
                // character is the closing bracket.
                int endPos = getPidListRightPos(lineInput);
                if (endPos < 0) { //章节没有的快速搜索词
                    getNotPidContent(wordTimeDescList, fq, lineInput);
                } else { //章节下存在的快速搜索词
                    getPidContent(wordTimeDescList, fq, lineInput, endPos);
                }
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getSuggestContent io ERROR !", e);
        }
    }

    /**
     * Example: "disk 12 [p1;p2]" has " [" at 7 and its last ']' at 14, which is the final index of
     * the 15-character line, so 14 is returned. A line with text after the bracket returns -1.
     */
    private int getPidListRightPos(String lineInput) {
        int leftIndex = lineInput.lastIndexOf(" [");
        int rightIndex = lineInput.lastIndexOf("]");
        if (leftIndex == -1 || rightIndex == -1) {
            return -1;
        }
        if (rightIndex == lineInput.length() - 1) {
            return rightIndex;
        }
        return -1;
    }

    private void getPidContent(List<IcsSearchSuggestWordDto> wordTimeDescList, int fq, String lineInput, int endPos) {
        // The last space must be the one just before '[', so section lists cannot contain spaces.
        int separatorPos = lineInput.lastIndexOf(" ");
        if (separatorPos < 0) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Suggest word [{0}] is invalid.", lineInput);
            return;
        }
        // The text before the bracket, for example "disk 12", is searched again for a trailing
        // frequency token.
        String queryContent = lineInput.substring(0, separatorPos).trim();
        int spaceIndex = queryContent.lastIndexOf(" ");
        int wordFrequency = fq;
        String wordStr = queryContent;
        // For "disk 12 [p1;p2]", spaceIndex is 4, so the word becomes "disk" and the count is
        // taken from "disk 12". For "disk [p1]" the query has no space, so the word is "disk" with
        // frequency 1.
        if (spaceIndex > 0) {
            wordFrequency = SearchSuggestBusinessDaoHandler.getInstance().getFrequency(queryContent, spaceIndex, fq);
            // Cutting lineInput at spaceIndex works because queryContent is a prefix of lineInput,
            // so the index means the same position in both.
            wordStr = lineInput.substring(0, spaceIndex).trim();
        }
        // Example: from position 7 + 2 = 9 up to 14 gives "p1;p2", which splits into ["p1", "p2"].
        String[] pidIdArray = lineInput.substring(separatorPos + PID_LOCATION, endPos).split(";");
        wordTimeDescList.add(new IcsSearchSuggestWordDto(wordStr, wordFrequency, Arrays.asList(pidIdArray)));
    }

    private void getNotPidContent(List<IcsSearchSuggestWordDto> wordTimeDescList, int fq, String lineInput) {
        int splitPos = lineInput.lastIndexOf(" ");
        int wordFrequency = fq;
        String wordStr = lineInput;
        // For "disk 12" the split is at 4, giving the word "disk" and a count read from position
        // 4. A single token with no space keeps frequency 1. A null section list marks the word as
        // untied to any section.
        if (splitPos > 0) {
            wordFrequency = SearchSuggestBusinessDaoHandler.getInstance().getFrequency(lineInput, splitPos, fq);
            wordStr = lineInput.substring(0, splitPos).trim();
        }
        wordTimeDescList.add(new IcsSearchSuggestWordDto(wordStr, wordFrequency, null));
    }

    /**
     * 当文档更新时，进行本地缓存的动态删除：
     * 删除当前文档及其章节的缓存，再删除关联主文档及其章节的缓存；文档不存在时直接返回
     *
     * @param docId  文档Id
     */
    @Override
    public void deleteCachedSuggestWords(String docId) {
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (icsContentDo == null) {
            return;
        }
        // The whole-document cache is removed first, then each section cache found through the
        // document's navigation trees.
        SearchSuggestBusinessDaoHandler.getInstance().deleteCache(docId, "ics");
        deleteCachedPids(docId, icsContentDo);
        // Main documents that this one is related to also lose their cached lists, because their
        // merged lists may include this document's words.
        List<String> mainDocIdList = IcsVersionRelationPoolServiceHandler.getInstance().getMainDocIdList(docId);
        if (CollectionUtils.isEmpty(mainDocIdList)) {
            return;
        }
        for (String mainDocId : mainDocIdList) {
            // The main document's whole-document cache is cleared even when its content entry is
            // missing; only its section caches need that entry.
            SearchSuggestBusinessDaoHandler.getInstance().deleteCache(mainDocId, "ics");
            IcsContentDo referenceContentDo = IcsContentPoolServiceHandler.getInstance().get(mainDocId);
            if (referenceContentDo == null) {
                continue;
            }
            deleteCachedPids(mainDocId, referenceContentDo);
        }
    }

    private void deleteCachedPids(String docId, IcsContentDo icsContentDo) {
        // Navigation is looked up by the content entry's own document id, while getAllPIds
        // receives the id the caller passed.
        List<IcsDocnavDo> docNaviDtos = IcsDocnavPoolServiceHandler.getInstance().get(icsContentDo.getDocId());
        if (CollectionUtils.isEmpty(docNaviDtos)) {
            return;
        }
        Map<String, Set<String>> allPIds = getAllPIds(docId, docNaviDtos);
        // Each key is the owning document id joined to the section id, the same form that
        // getCacheSuggest builds, so matching section caches are found and removed.
        allPIds.forEach((key, value) -> value.forEach(item -> SearchSuggestBusinessDaoHandler.getInstance().deleteCache(key + item, "ics")));
    }
}
