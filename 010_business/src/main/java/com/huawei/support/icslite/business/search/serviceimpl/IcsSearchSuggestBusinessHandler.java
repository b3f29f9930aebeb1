/*
 * Builds search-suggestion lists for a document, either for the whole document or scoped to one
 * topic pid, from a suggest.txt file packed inside each document's zip archive. Requests go
 * through getSearchSuggestWords, which reads word lists cached by SearchSuggestBusinessDaoHandler
 * under "ics". On a miss it parses suggest.txt, merges in words from referenced documents or child
 * topics, and stores the result before matching the typed input. initCacheSuggest warms the same
 * cache entries ahead of time and deleteCachedSuggestWords drops them, so all three must build
 * keys the same way: a document id alone, or a document id followed directly by a pid. The handler
 * keeps no mutable state of its own; the shared state is that cache.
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
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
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
import org.jsoup.internal.StringUtil;

/**
 * Stateless singleton whose fields are all constants; every word list it produces is kept in
 * SearchSuggestBusinessDaoHandler, not here.
 */
public class IcsSearchSuggestBusinessHandler implements IcsSearchSuggestBusiness {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsSearchSuggestBusinessHandler.class);

    /**
     * 提示字的最大数量
     */
    private static final int SUGGEST_MAX_NUMBER = 10;

    /**
     * Number of characters in " [", so separator + 2 is the first character of the pid list when
     * separator is the space before the bracket.
     */
    private static final int PID_LOCATION = 2;

    /**
     * Byte order mark as decoded from UTF-8; it can prefix the first line of suggest.txt and would
     * otherwise become part of the first word.
     */
    private static final char FILE_BOM = '\uFEFF';


    /**
     * Private so the only instance is the one created by the holder class.
     */
    private IcsSearchSuggestBusinessHandler() {

    }

    /**
     * 单实例获取
     *
     * @return IcsSearchSuggestBusinessHandler
     */
    public static IcsSearchSuggestBusinessHandler getInstance() {
        return IcsSearchSuggestBusinessHandlerHolder.INSTANCE;
    }

    /**
     * A blank input returns an empty list without touching the cache. With no pid the suggestions
     * come from the whole-document entry; otherwise they come from the pid entry, topped up from
     * the whole document.
     */
    @Override
    public List<String> getSearchSuggestWords(String docId, String refDocId, String inputWord, String pidId) {
        if (StringUtil.isBlank(inputWord)) {
            return Collections.emptyList();
        }

        if (StringUtils.isBlank(pidId)) {
            return getAllCacheSuggestWords(docId, inputWord, new ArrayList<>(), SUGGEST_MAX_NUMBER);
        }
        return getPidCacheSuggestWords(docId, refDocId, pidId, inputWord);

    }

    /**
     * 取全部缓存中提示字结果
     *
     * @param docId          文档查找的key
     * @param inputWord      输入的提示词
     * @param pidSuggestList pid的提示词列表
     * @param num            返回的提示词数量
     * @return List<String> 提示字结果
     */
    private List<String> getAllCacheSuggestWords(String docId, String inputWord, List<String> pidSuggestList, int num) {
        // 先去缓存中取
        List<String> cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(docId, "ics");
        // A miss is filled by building the merged DTO list for docId, storing it, and reading the
        // entry back, so matching always runs on the String list the cache returns.
        if (CollectionUtils.isEmpty(cacheSuggestList)) {
            // 缓存中没有，则根据docId进行查找
            List<IcsSearchSuggestWordDto> suggestWordDtoList = getAllSuggestWords(docId);
            // 更新到缓存中

            SearchSuggestBusinessDaoHandler.getInstance().addCache(docId, "ics", suggestWordDtoList);
            cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(docId, "ics");
        }
        // 将输入的词进行匹配
        return SearchSuggestBusinessDaoHandler.getInstance()
                .getResultOfMatch(inputWord, cacheSuggestList, pidSuggestList, num);
    }


    /**
     * 取pid缓存中提示字结果
     *
     * @param docId     文档查找的key
     * @param refDocId  相关文档id
     * @param pidId     查找提示字的pidid
     * @param inputWord 输入的提示词
     * @return List<String> 提示字结果
     */
    private List<String> getPidCacheSuggestWords(String docId, String refDocId, String pidId, String inputWord) {

        // Example: refDocId null, docId "D1", pidId "P7" gives key "D1P7"; a non-empty refDocId
        // "R2" gives "R2P7" instead.
        String cacheKey = StringUtils.defaultIfEmpty(refDocId, docId) + pidId;
        // 先去pid缓存中取
        List<String> cacheSuggestList =
                SearchSuggestBusinessDaoHandler.getInstance().getCache(cacheKey, "ics");

        // On a miss the pid's own words plus those of its descendant topics are built,
        // deduplicated and cached under the combined key.
        if (CollectionUtils.isEmpty(cacheSuggestList)) {
            // pid缓存中没有，则根据pid查找
            // 当前pid的词
            List<IcsSearchSuggestWordDto> suggestWordDtoList = getPidData(pidId, docId, refDocId).stream()
                    .distinct().collect(Collectors.toList());

            // 更新到缓存中
            SearchSuggestBusinessDaoHandler.getInstance().addCache(cacheKey, "ics", suggestWordDtoList);
            cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(cacheKey, "ics");
        }

        // 将输入的词进行匹配
        List<String> suggestWordList = SearchSuggestBusinessDaoHandler.getInstance()
                .getResultOfMatch(inputWord, cacheSuggestList, new ArrayList<>(), SUGGEST_MAX_NUMBER);
        // Example: the pid entry yields 4 matches, so the whole-document lookup is asked for at
        // most 10 - 4 = 6 more, receives the 4 already found, and its result is appended to the
        // same list.
        int size = suggestWordList.size();
        // 如果没有那么多提示字，则去相关文档中取
        if (size < SUGGEST_MAX_NUMBER) {
            suggestWordList.addAll(getAllCacheSuggestWords(docId, inputWord, suggestWordList, SUGGEST_MAX_NUMBER - size));
        }
        return suggestWordList;
    }

    @Override
    public void initCacheSuggest(String docId, String pidId, String reDocId) {
        // reDocId, when not blank, names the chapter cache entry. Whole-document words are loaded
        // from docId and cached under docId, where getSearchSuggestWords reads them.
        String realDocId = StringUtils.defaultIfBlank(reDocId, docId);
        // Example: docId "D1", reDocId "R2", pidId "P7" caches under "R2P7"; with a blank pidId it
        // caches under "D1" whatever reDocId is.
        String cacheKey = StringUtils.isBlank(pidId) ? docId : realDocId + pidId;
        List<String> cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(cacheKey, "ics");
        // An entry is only loaded while it is empty, so repeated calls reuse it until
        // deleteCachedSuggestWords clears it.
        if (CollectionUtils.isNotEmpty(cacheSuggestList)) {
            // 已经存在缓存，则不用初始化
            return;
        }
        List<IcsSearchSuggestWordDto> searchSuggestWordDtoList;
        if (StringUtils.isBlank(pidId)) {
            searchSuggestWordDtoList = getAllSuggestWords(docId);
        } else {
            searchSuggestWordDtoList = getPidData(pidId, docId, reDocId).stream().distinct().collect(Collectors.toList());
        }
        SearchSuggestBusinessDaoHandler.getInstance().addCache(cacheKey, "ics", searchSuggestWordDtoList);
    }

    /**
     * Words tagged with pidId in the chapter (refDocId, else docId) come first, sorted, followed
     * by the sorted words of descendant topics. The final distinct keeps the first occurrence, so
     * a word found at both levels stays in the pid's own block.
     */
    private List<IcsSearchSuggestWordDto> getPidData(String pidId, String docId, String refDocId) {
        List<IcsSearchSuggestWordDto> currentPidSuggestWords = getPidsContent(pidId, StringUtils.defaultIfBlank(refDocId, docId));
        Collections.sort(currentPidSuggestWords);
        // 相关建议词
        List<IcsSearchSuggestWordDto> wordDtoList = new ArrayList<>(currentPidSuggestWords);
        // 下级查找的范围，最多只取5级
        final int layer = 5;
        List<IcsSearchSuggestWordDto> innerWordDtoList = new ArrayList<>();
        getTopicContents(docId, pidId, innerWordDtoList, refDocId, layer);
        Collections.sort(innerWordDtoList);
        wordDtoList.addAll(innerWordDtoList);
        return wordDtoList.stream().distinct().collect(Collectors.toList());
    }


    /**
     * Walks child topics depth-first, appending into wordDtoList, and layer counts the levels
     * still allowed. Example with layer 5: children of pidId are read at 5, grandchildren at 4,
     * and so on, and the call at 0 returns, so at most five levels below pidId are read.
     */
    private void getTopicContents(String docId, String pidId, List<IcsSearchSuggestWordDto> wordDtoList, String reDocId, int layer) {
        if (layer <= 0) {
            return;
        }
        // 取topic下的子节点pid
        List<IcsTopicDo> topicPids = IcsNaviTopicServiceHandler.getInstance()
                .getTopicPids(StringUtils.defaultIfBlank(reDocId, docId), pidId);
        if (CollectionUtils.isEmpty(topicPids)) {
            return;
        }

        // 取topic下的子节点pid对应的docid(包括自己)的content
        List<String> relationDocIcList = IcsVersionRelationPoolServiceHandler.getInstance().getRelationDocIcList(docId);
        // Without related documents only the direct children are read, from docId, and the walk
        // goes no deeper.
        if (CollectionUtils.isEmpty(relationDocIcList)) {
            // 非主库
            topicPids.forEach(topicDo -> wordDtoList.addAll(getPidsContent(topicDo.getTopicPidId(), docId)));
            return;
        }
        // 主库
        for (IcsTopicDo topicPid : topicPids) {
            // 添加当前库的数据
            wordDtoList.addAll(getPidsContent(topicPid.getTopicPidId(), docId));
            // 添加main中的数据
            for (String relationDocId : relationDocIcList) {
                wordDtoList.addAll(getPidsContent(topicPid.getTopicPidId(), relationDocId));
            }
            // 递归取下级
            getTopicContents(docId, topicPid.getTopicPidId(), wordDtoList, reDocId, layer - 1);
        }

    }

    /**
     * Each call reads and parses the document's suggest.txt again and keeps only entries whose pid
     * list contains pidId; entries with no pid list never match.
     */
    private List<IcsSearchSuggestWordDto> getPidsContent(String pidId, String docId) {
        List<IcsSearchSuggestWordDto> searchSuggestFromFile = getSuggestTxt(docId);
        return searchSuggestFromFile.stream()
                .filter(icsSearchSuggestWordDto -> CollectionUtils.isNotEmpty(icsSearchSuggestWordDto.getPidList()))
                .filter(icsSearchSuggestWordDto -> icsSearchSuggestWordDto.getPidList().contains(pidId))
                .collect(Collectors.toList());
    }

    /**
     * Example: the document lists "reset" with 3 and a referenced document lists "reset" with 2;
     * the merge leaves one "reset" entry with 5 and drops the reference entry. The merged list is
     * sorted by the DTO's natural order before it is returned.
     */
    private List<IcsSearchSuggestWordDto> getAllSuggestWords(String docId) {
        List<IcsSearchSuggestWordDto> mainPackageContent = new ArrayList<>(getSuggestTxt(docId));
        // 取参考文档
        List<IcsSearchSuggestWordDto> referencesPidList = getReferencesPid(docId);
        // 将参考文档的数据进行去重之后添加到主题文档中
        for (IcsSearchSuggestWordDto referencesWordDto : referencesPidList) {
            // Reference words appended here are compared against later references too, so the same
            // word from two references is also summed into one entry.
            if (checkMainLibSuggestWord(mainPackageContent, referencesWordDto)) {
                mainPackageContent.add(referencesWordDto);
            }
        }
        Collections.sort(mainPackageContent);
        return mainPackageContent;
    }

    /**
     * Returns true when no entry has the same word text. On the first match it adds the reference
     * count onto that main entry as a side effect and returns false, telling the caller not to add
     * the reference.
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

    /**
     * Collects words from other documents linked into docId's navigation trees and returns an
     * empty list when docId has no navigation record. The LinkedHashSet drops equal DTOs while
     * keeping the order in which documents and pids are visited.
     */
    private List<IcsSearchSuggestWordDto> getReferencesPid(String docId) {
        List<IcsSearchSuggestWordDto> wordTimeDescPidList = new ArrayList<>();
        List<IcsDocnavDo> docNaviDtos = IcsDocnavPoolServiceHandler.getInstance().get(docId);
        if (CollectionUtils.isEmpty(docNaviDtos)) {
            return wordTimeDescPidList;
        }
        // 取得所有的pid
        Map<String, Set<String>> refPids = getRefPids(docId, docNaviDtos);

        Set<IcsSearchSuggestWordDto> suggestWords = new LinkedHashSet<>();

        for (Map.Entry<String, Set<String>> entry : refPids.entrySet()) {
            Optional.ofNullable(entry.getValue()).orElseGet(HashSet::new)
                    .forEach(pId -> getReferenceData(entry.getKey(), pId, suggestWords));
        }
        wordTimeDescPidList.addAll(suggestWords);
        return wordTimeDescPidList;
    }

    /**
     * Same grouping as getRefPids but keeps pids owned by docId itself; deleteCachedPids uses it
     * so keys built from the document's own id are cleared too.
     */
    private Map<String, Set<String>> getAllPIds(String docId, List<IcsDocnavDo> docNaviDtos) {
        Map<String, Set<String>> map = new HashedMap<>();
        for (IcsDocnavDo icsDocnavDo : docNaviDtos) {
            // 取文档中所有PID(不排除主库)
            List<IcsPidDo> pIdsFromDocNav = getPidsFromDocNav(docId, icsDocnavDo.getDocnavId());
            pIdsFromDocNav.forEach(icsPidDo -> map.computeIfAbsent(icsPidDo.getDocId(), v -> new HashSet<>()).add(icsPidDo.getPidId()));
        }
        return map;
    }

    /**
     * Groups pids by the document that owns them, leaving out docId so only referenced documents
     * remain; a pid reached through several navigation ids is stored once per document.
     */
    private Map<String, Set<String>> getRefPids(String docId, List<IcsDocnavDo> docNaviDtos) {
        Map<String, Set<String>> map = new HashedMap<>();
        for (IcsDocnavDo icsDocnavDo : docNaviDtos) {
            // 取文档中所有PID(不排除主库)
            List<IcsPidDo> pIdsFromDocNav = getPidsFromDocNav(docId, icsDocnavDo.getDocnavId());

            // 排除掉docId（主文档）
            pIdsFromDocNav.stream()
                    .filter(icsPidDo -> !StringUtils.equals(icsPidDo.getDocId(), docId))
                    .forEach(icsPidDo -> map.computeIfAbsent(icsPidDo.getDocId(), v -> new HashSet<>()).add(icsPidDo.getPidId()));
        }
        return map;
    }

    /**
     * Only entries of type "doc" in each tree node's pid set are kept; a node without a set adds
     * nothing.
     */
    private List<IcsPidDo> getPidsFromDocNav(String docId, String docNavId) {
        // 取得导航树里的所有pids
        List<IcsDocnavTreeDto> icsDocNavTrees = IcsDocnavBusinessServiceHandler.getInstance()
                .getNaviPid(docId, docNavId, "");
        List<IcsPidDo> icsPidDoList = new ArrayList<>();
        for (IcsDocnavTreeDto docNavTreeDto : icsDocNavTrees) {
            List<IcsPidDo> subPids = Optional.ofNullable(docNavTreeDto.getIcsPidSet()).orElseGet(HashSet::new)
                    .stream()
                    .filter(innerNavTreeDo -> StringUtils.equals(innerNavTreeDo.getType(), "doc"))
                    .map(IcsDocnavTreeDto::getIcsPidDo).collect(Collectors.toList());
            icsPidDoList.addAll(subPids);
        }
        return icsPidDoList;
    }

    // 从参考文档中获取suggest.txt中有对应icspid的内容
    private void getReferenceData(String docId, String pidId, Set<IcsSearchSuggestWordDto> suggestWords) {
        // Words with no pid list are skipped; matching DTOs go into the shared set, where equal
        // ones collapse into one.
        List<IcsSearchSuggestWordDto> wordTimes = getSuggestTxt(docId);
        for (IcsSearchSuggestWordDto wordTime : wordTimes) {
            if (CollectionUtils.isEmpty(wordTime.getPidList()) || !wordTime.getPidList().contains(pidId)) {
                continue;
            }
            suggestWords.add(wordTime);
        }
    }


    /**
     * Returns an immutable empty list when the document has no content record, and a new mutable
     * list otherwise. A missing archive entry or a read error is logged and yields whatever words
     * were read so far, possibly none.
     */
    private List<IcsSearchSuggestWordDto> getSuggestTxt(String docId) {
        // 从suggest.txt中获取所有信息
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (icsContentDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Not found relationContent{0}.", docId);
            return Collections.emptyList();
        }
        List<IcsSearchSuggestWordDto> wordTimeDescList = new ArrayList<>();
        File file = FileUtils.getFile(icsContentDo.getPath());
        // The archive at the content record's path is closed by try-with-resources once
        // suggest.txt has been parsed or the entry is found missing.
        try (ZipFile zipFile = ZipFileUtils.createZipFileByCharset(file)) {
            ZipEntry zipEntry = zipFile.getEntry("resources/infocenter_service/conf/suggest.txt");
            if (zipEntry == null) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "suggest.txt is not exists");
                return wordTimeDescList;
            }
            getSuggestContent(wordTimeDescList, zipFile, zipEntry);
        } catch (FileNotFoundException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,
                    "Exeception when create zipfile  error");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,
                    "create zipFile getInputStream error", e);
        }
        return wordTimeDescList;
    }

    /**
     * Lines are trimmed and blank ones skipped; each remaining line adds one DTO, with a pid list
     * or without one.
     */
    private void getSuggestContent(
            List<IcsSearchSuggestWordDto> wordTimeDescList, ZipFile zipFile, ZipEntry zipEntry) {
        try (Reader reader = new InputStreamReader(
                zipFile.getInputStream(zipEntry), StandardCharsets.UTF_8);
             BufferedReader bufReader = new BufferedReader(reader);
             LineIterator lineIterator = new LineIterator(bufReader)) {
            int nLine = 0;
            while (lineIterator.hasNext()) {
                String lineInput = StringUtils.trim(lineIterator.next());
                if (com.huawei.support.icscbb.util.string.StringUtils.isBlank(lineInput)) {
                    continue;
                }
                int frequency = 1;
                // 检查是不是UTF8带BOM
                if (++nLine == 1 && lineInput.charAt(0) == FILE_BOM) {
                    lineInput = lineInput.substring(1);
                }

                // A line counts as having a pid list only when it contains " [" and ends with "]";
                // for example "vlan 3" has none and "vlan 3 [P1]" has one.
                int index = getPidListRightPos(lineInput);
                if (index < 0) {
                    getNotPidContent(wordTimeDescList, frequency, lineInput);
                    continue;
                }

                getPidContent(wordTimeDescList, frequency, lineInput, index);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetSuggestContent io ERROR !", e);
        }
    }

    /**
     * Returns the index of the closing bracket, which must be the last character, or -1; the
     * opening bracket is only checked for presence.
     */
    private int getPidListRightPos(String lineInput) {
        int leftIndex = lineInput.lastIndexOf(" [");
        int rightIndex = lineInput.lastIndexOf("]");
        if (leftIndex == -1 || rightIndex == -1 || rightIndex != lineInput.length() - 1) {
            return -1;
        }
        return rightIndex;
    }


    /**
     * Example: "reset password 8 [P1;P2]": the last space (16) precedes "[", queryContent is
     * "reset password 8" with its last space at 14, so the word is "reset password", the count
     * text goes to getFrequency, and characters 18 to 22 give pids P1 and P2. Whenever
     * queryContent has an inner space, its last token is treated as the count field.
     */
    private void getPidContent(List<IcsSearchSuggestWordDto> wordTimeDescList, int frequency,
                               String lineInput, int index) {
        int separator = lineInput.lastIndexOf(" ");
        if (separator < 0) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Suggest word [{0}] is invalid.", lineInput);
            return;
        }

        String queryContent = lineInput.substring(0, separator).trim();
        // 检测是否课配置次数
        int spaceIndex = queryContent.lastIndexOf(" ");
        int wordFrequency = frequency;
        String wordStr = queryContent;
        // 次数及提示字
        if (spaceIndex > 0) {
            wordFrequency = SearchSuggestBusinessDaoHandler.getInstance()
                    .getFrequency(queryContent, spaceIndex, frequency);
            wordStr = lineInput.substring(0, spaceIndex).trim();
        }

        // The pid text is split on ";" as written, and Arrays.asList gives a fixed-size list.
        String[] pidIdArray = lineInput.substring(separator + PID_LOCATION, index).split(";");

        wordTimeDescList.add(new IcsSearchSuggestWordDto(wordStr, wordFrequency, Arrays.asList(pidIdArray)));
    }

    /**
     * Example: "vlan 3" gives word "vlan" with the count text handed to getFrequency, while a
     * single word such as "vlan" keeps frequency 1. The null pid list keeps these words out of
     * every pid-scoped lookup.
     */
    private void getNotPidContent(List<IcsSearchSuggestWordDto> wordTimeDescList, int frequency,
                                  String lineInput) {
        int splitPos = lineInput.lastIndexOf(" ");
        int wordFrequency = frequency;
        String wordStr = lineInput;
        if (splitPos > 0) {
            wordFrequency = SearchSuggestBusinessDaoHandler.getInstance()
                    .getFrequency(lineInput, splitPos, frequency);
            wordStr = lineInput.substring(0, splitPos).trim();
        }
        wordTimeDescList.add(new IcsSearchSuggestWordDto(wordStr, wordFrequency, null));
    }

    /**
     * Drops the document's whole-document entry and all its pid entries, then does the same for
     * each main document returned by the version relation, so the next request for any of them
     * rebuilds from the files. Nothing is dropped when docId has no content record.
     */
    @Override
    public void deleteCachedSuggestWords(String docId) {
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (icsContentDo == null) {
            return;
        }
        // 删除相关信息
        SearchSuggestBusinessDaoHandler.getInstance().deleteCache(docId, "ics");
        deleteCachedPids(docId, icsContentDo);
        List<String> mainDocIdList = IcsVersionRelationPoolServiceHandler.getInstance().getMainDocIdList(docId);
        if (CollectionUtils.isEmpty(mainDocIdList)) {
            return;
        }
        for (String mainDocId : mainDocIdList) {
            SearchSuggestBusinessDaoHandler.getInstance().deleteCache(mainDocId, "ics");
            IcsContentDo referenceContentDo = IcsContentPoolServiceHandler.getInstance().get(mainDocId);
            if (referenceContentDo == null) {
                continue;
            }
            deleteCachedPids(mainDocId, referenceContentDo);
        }
    }

    /**
     * Navigation is looked up by the content record's own docId. Each key is the owning document
     * id followed by the pid, for example "D1" and "P7" give "D1P7", the form
     * getPidCacheSuggestWords builds when the chapter id equals the owning document.
     */
    private void deleteCachedPids(String docId, IcsContentDo icsContentDo) {
        List<IcsDocnavDo> docNaviDtos = IcsDocnavPoolServiceHandler.getInstance().get(icsContentDo.getDocId());
        if (CollectionUtils.isEmpty(docNaviDtos)) {
            return;
        }
        // 取得所有的pid
        getAllPIds(docId, docNaviDtos).forEach((id, pidIds) -> pidIds
                .forEach(pidId -> SearchSuggestBusinessDaoHandler.getInstance().deleteCache((id + pidId), "ics")));

    }

    // 静态内部类实现Singleton模式
    private static class IcsSearchSuggestBusinessHandlerHolder {
        /**
         * Created when the holder class is first used, which the JVM does once and thread-safely,
         * giving lazy initialisation without locking.
         */
        private static final IcsSearchSuggestBusinessHandler INSTANCE =
                new IcsSearchSuggestBusinessHandler();
    }

}
