/*
 * Serves search-suggestion words for a knowledge library. It reads word/frequency pairs from a
 * "resources/suggest.txt" entry inside the library's zip file, merges in the words of related
 * extension libraries, and stores the result in a DAO cache keyed by library ID and "hdx".
 * getCacheSuggest builds that cache only when it is empty, while getSearchSuggestWords only reads
 * it and asks the DAO to match the input, up to ten results. Deleting or updating a library drops
 * its cache entry, and for an extension library also the entries of its base libraries and their
 * mend libraries, so the next getCacheSuggest rebuilds them. Loading collects words in the shared
 * field searchSuggestWordTimes inside a synchronized method.
 */
package com.huawei.support.icslite.business.search.serviceimpl;

import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.search.dao.SearchSuggestBusinessDaoHandler;
import com.huawei.support.icslite.business.search.dto.HdxSearchSuggestWordDto;
import com.huawei.support.icslite.business.search.service.HdxSearchSuggestBusiness;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang3.StringUtils;

/**
 * HdxSearchSuggestBusinessHander
 *
 */
public class HdxSearchSuggestBusinessHander implements HdxSearchSuggestBusiness {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxSearchSuggestBusinessHander.class);

    /**
     * 设置每次最多返回多少个
     */
    private static final int SUGGEST_MAX_NUMBER = 10;

    /**
     * Scratch accumulator used only while getSuggestWordFromFileToCache runs; it is replaced by a
     * fresh list at the end, so each load starts empty and the returned list is no longer written
     * by this class.
     */
    private List<HdxSearchSuggestWordDto> searchSuggestWordTimes = Collections
        .synchronizedList(new ArrayList<HdxSearchSuggestWordDto>());

    private HdxSearchSuggestBusinessHander() {
    }

    /**
     * HdxSearchSuggestBusinessHanderHolder
     *
     */
    private static class HdxSearchSuggestBusinessHanderHolder {
        /**
         * Holder idiom: the JVM creates the single instance on the first getInstance call, and
         * class initialization makes that creation thread-safe without explicit locking.
         */
        private static final HdxSearchSuggestBusinessHander INSTANCE = new HdxSearchSuggestBusinessHander();
    }

    /**
     * get
     *
     * @return HdxSearchSuggestBusinessHander
     */
    public static HdxSearchSuggestBusinessHander getInstance() {
        return HdxSearchSuggestBusinessHanderHolder.INSTANCE;
    }

    /**
     * getSearchSuggestWords
     *
     * @param docId    docId
     * @param inputWord inputWord
     * @return List<String>
     */
    @Override
    public List<String> getSearchSuggestWords(String docId, String inputWord) {
        // 搜建议入参 知识库ID 用户输入的词
        List<String> suggestList = new ArrayList<String>();
        // 判空
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        // An unknown library ID yields an empty list, and a warning is logged.
        if(null == hdxContentDo){
            CodeCCUtils.INSTANCE.warnLog(LOG, "Not found {0}.",docId);
            return suggestList;
        }
        // 判空 入参word 有空值
        if (StringUtils.isBlank(inputWord)) {
            // A blank input returns an empty list without touching the cache, but only after the
            // library lookup has succeeded.
            return suggestList;
        }
        // 取缓存
        List<String> cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(docId, "hdx");
        // This method never fills the cache, so getCacheSuggest must have run for this docId
        // first, or the result stays empty.
        if (CollectionUtils.isEmpty(cacheSuggestList)) {
            // 为空记录日志
            CodeCCUtils.INSTANCE.infoLog(LOG,"{0} cacheSuggestList is empty .",docId);
            return suggestList;
        }
        // The DAO matches inputWord against the cached strings, collects the hits into the fresh
        // list passed here, and caps them at SUGGEST_MAX_NUMBER, which is 10.
        return SearchSuggestBusinessDaoHandler.getInstance().getResultOfMatch(inputWord, cacheSuggestList,
                new ArrayList<String>(), SUGGEST_MAX_NUMBER);
    }

    /**
     * getSuggestWordFromFileToCache
     *
     * @param hdxContentDo hdxContentDo
     * @return List<HdxSearchSuggestWordDto>
     */
    private synchronized List<HdxSearchSuggestWordDto> getSuggestWordFromFileToCache(HdxContentDo hdxContentDo) {
        // 读取建议词文件
        searchSuggestWordTimes.addAll(getSearchSuggestFromFile(hdxContentDo));

        // The library's own words are added first as read, without merging duplicates; only
        // extension words are merged below.
        String type = hdxContentDo.getLibType();
        // For type "0", the library's own extension list is merged in.
        if (StringUtils.equals("0", type)) {
            // 扩展 加 到缓存里
            List<HdxContentDo> extendList = HdxContentPoolServiceHandler.getInstance().getExtendList(hdxContentDo);
            getExtendContent(extendList);
        }

        // For type "1", the extension list is taken from the base library returned by
        // getBaseByMend rather than from this library; other types keep only their own words.
        if (StringUtils.equals("1", type)) {
            // 修补库 取其基线库的扩展 加 到缓存里
            List<HdxContentDo> extendList = HdxContentPoolServiceHandler.getInstance()
                    .getExtendList(HdxContentPoolServiceHandler.getInstance().getBaseByMend(hdxContentDo));
            getExtendContent(extendList);
        }
        // The filled list is handed out and the field is reset, so the cache receives a list this
        // class no longer appends to.
        List<HdxSearchSuggestWordDto> suggestList = searchSuggestWordTimes;
        searchSuggestWordTimes = Collections.synchronizedList(new ArrayList<HdxSearchSuggestWordDto>());
        return suggestList;
    }

    /**
     * getExtendContent
     *
     * @param extendList extendList
     */
    private void getExtendContent(List<HdxContentDo> extendList) {
        // 建议词缓存的遍历
        for (HdxContentDo extendContent : extendList) {
            // Each extension is merged in turn, and the list is re-sorted after each one, so it
            // ends up sorted only when at least one extension was merged.
            mergeSearchSuggest(extendContent);
        }
    }

    /**
     * mergeSearchSuggest
     *
     * @param contentDo contentDo
     */
    private void mergeSearchSuggest(HdxContentDo contentDo) {
        // 从文件读取建议词
        List<HdxSearchSuggestWordDto> wordTimes = getSearchSuggestFromFile(contentDo);

        // Linear scan per incoming word. For example, if the accumulator holds ("disk", 3) and the
        // extension has "disk 2", the count becomes 5 and nothing is appended; an unseen word is
        // appended, so a later duplicate in the same file sums into it.
        for (HdxSearchSuggestWordDto wordTime : wordTimes) {
            // 缓存里没有的加进去
            boolean isAdded = true;
            // 遍历缓存库
            String contentDoWord = wordTime.getWord();
            for (HdxSearchSuggestWordDto cacheWordDto : searchSuggestWordTimes) {
                String cacheWord = cacheWordDto.getWord();
                if (StringUtils.equals(contentDoWord, cacheWord)) {
                    // 词语存在 频次相加
                    cacheWordDto.setTimes(wordTime.getTimes() + cacheWordDto.getTimes());
                    isAdded = false;
                    break;
                }
            }
            if (isAdded) {
                // 添加入缓存
                searchSuggestWordTimes.add(wordTime);
            }
        }
        // 缓存排序
        Collections.sort(searchSuggestWordTimes);
    }

    /**
     * getSearchSuggestFromFile
     *
     * @param hdxContentDo hdxContentDo
     * @return List<HdxSearchSuggestWordDto>
     */
    private List<HdxSearchSuggestWordDto> getSearchSuggestFromFile(HdxContentDo hdxContentDo) {
        // 根据文件路径获取词语
        List<HdxSearchSuggestWordDto> wordTimeDescList = new ArrayList<>();
        // getSuggestTxt fills the list passed in and returns that same list, so a failed read
        // yields an empty or partial list, never null.
        wordTimeDescList = getSuggestTxt(hdxContentDo, wordTimeDescList);

        return wordTimeDescList;
    }

    /**
     * getSuggestTxt
     *
     * @param hdxContentDo hdxContentDo
     * @param wordTimeDescList wordTimeDescList
     * @return wordTimeDescList
     */
    private List<HdxSearchSuggestWordDto> getSuggestTxt(HdxContentDo hdxContentDo,
                                                        List<HdxSearchSuggestWordDto> wordTimeDescList) {
        // The library path is opened as a zip archive, and try-with-resources closes it on every
        // exit path.
        File file = FileUtils.getFile(hdxContentDo.getPath());
        try (ZipFile zipFile = new ZipFile(file);) {
            // The entry name is fixed, so every library keeps its suggestions at the same place
            // inside its archive.
            ZipEntry zipEntry = zipFile.getEntry("resources/suggest.txt");
            if (null == zipEntry) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "suggest.txt is not exists");
                // A library without the entry simply contributes no words, and an info message is
                // logged.
                return wordTimeDescList;
            }
            getSuggestContent(wordTimeDescList, zipFile, zipEntry);
        } catch (ZipException e) {
            // ZipException and FileNotFoundException are subclasses of IOException, so they must
            // be caught before it for their own messages to be logged.
            CodeCCUtils.INSTANCE.errorLog(LOG,"create new ZipFile error",e);
        } catch (FileNotFoundException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"Exeception when create zipfile  error");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"create zipFile getInputStream error");
        }
        // Errors are only logged; the caller always receives the list, even when nothing was read.
        return wordTimeDescList;
    }

    /**
     * getSuggestContent
     *
     * @param wordTimeDescList wordTimeDescList
     * @param zipFile          zipFile
     * @param zipEntry         zipEntry
     */
    private void getSuggestContent(List<HdxSearchSuggestWordDto> wordTimeDescList, ZipFile zipFile,
                                   ZipEntry zipEntry) {
        // The entry is decoded as UTF-8, and closing the reader also closes the entry stream.
        try (BufferedReader bufReader = new BufferedReader(
            new InputStreamReader(zipFile.getInputStream(zipEntry), StandardCharsets.UTF_8));) {
            LineIterator lineIterator = new LineIterator(bufReader);

            // 按行解析文件内容
            int nLine = 0;
            while (lineIterator.hasNext()) {
                String lineInput = StringUtils.trim(lineIterator.next());
                // Blank lines are skipped before nLine is counted, so the BOM check applies to the
                // first non-blank line.
                if (StringUtils.isBlank(lineInput)) {
                    continue;
                }

                // A line with no count gets frequency 1.
                int frequency = 1;
                nLine++;
                // 消除Unicode BOM
                if (1 == nLine) {
                    if ('\ufeff' == lineInput.charAt(0)) {
                        lineInput = lineInput.substring(1);
                    }
                }

                // 文本内容 词+次数
                int splitPos = lineInput.lastIndexOf(" ");
                String wordStr = lineInput;
                // The last space separates the word from its count, so words may contain spaces.
                // For example, "hard disk 12" gives the word "hard disk", and the DAO derives the
                // frequency from the line and split position, with 1 passed as the starting value.
                // A line such as "raid" gives "raid" with frequency 1.
                if (splitPos > 0) {
                    wordStr = lineInput.substring(0, splitPos);
                    frequency = SearchSuggestBusinessDaoHandler.getInstance()
                        .getFrequency(lineInput, splitPos, frequency);
                }

                // 调用dto 出参格式
                wordTimeDescList.add(new HdxSearchSuggestWordDto(wordStr, frequency));
            }
        } catch (IOException e) {
            // An IO error ends the read early; the lines already parsed stay in the list.
            CodeCCUtils.INSTANCE.errorLog(LOG,"getSuggestContent io ERROR !");
        }
    }

    /**
     * getCacheSuggest
     *
     * @param docId   docId
     */
    @Override
    public void getCacheSuggest(String docId) {
        // 根据入参提供的库ID获取库
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);

        // 判空
        if(null == hdxContentDo){
            // An unknown library leaves the cache untouched.
            CodeCCUtils.INSTANCE.warnLog(LOG, "Not found {0}.",docId);
            return;
        }

        // 判空 整个类的缓存
        List<String> cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(docId, "hdx");
        if (CollectionUtils.isNotEmpty(cacheSuggestList)) {
            // A non-empty cache counts as already loaded, so files are re-read only after
            // deleteSuggestWords has cleared the entry.
            return;
        }

        // The load is synchronized, and its result is stored under the same docId and "hdx" key
        // that getSearchSuggestWords reads.
        List<HdxSearchSuggestWordDto> suggestWordDtoList =  getSuggestWordFromFileToCache(hdxContentDo);
        // 调用dao
        SearchSuggestBusinessDaoHandler.getInstance().addCache(docId, "hdx", suggestWordDtoList);
    }

    /**
     * deleteSuggestWords
     * @param docId   docId
     */
    @Override
    public void deleteSuggestWords(String docId) {
        // 判空
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        if(null == hdxContentDo){
            // An unknown ID deletes nothing, not even a stale cache entry for it.
            return;
        }

        String libType = hdxContentDo.getLibType();
        // The library's own entry is dropped whatever its type.
        SearchSuggestBusinessDaoHandler.getInstance().deleteCache(docId, "hdx");

        // Base and mend libraries merge an extension's words into their own caches, so changing an
        // extension also invalidates those caches.
        if (StringUtils.equals(HdxLibraryConstants.LIBTYPE_EXTEND, libType)) {
            // 变更的库是关联库的时候 更新关联库下面的基线库和修补库的缓存
            deleteAssociationCache(docId);
        }
    }

    /**
     * updateSuggestWords
     *
     * @param docId   docId
     */
    @Override
    public void updateSuggestWords(String docId) {
        // Updating only invalidates; the words are reloaded on the next getCacheSuggest call.
        deleteSuggestWords(docId);
    }

    /**
     * deleteAssociationCache
     *
     * @param docId   docId
     */
    private void deleteAssociationCache(String docId) {
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Not found {0}.",docId);
            return;
        }
        // These are the base libraries that use this extension; none means no other cache holds
        // its words.
        List<HdxContentDo> baseLibs = HdxContentPoolServiceHandler.getInstance().getBaseByExtend(docId);
        if (CollectionUtils.isEmpty(baseLibs)) {
            return;
        }
        for (HdxContentDo baseDo : baseLibs) {
            // 删除基础库的缓存
            SearchSuggestBusinessDaoHandler.getInstance().deleteCache(baseDo.getDocId(), "hdx");
            // 删除修补库的缓存
            List<HdxContentDo> mendList = HdxContentPoolServiceHandler.getInstance().getMendList(baseDo);
            // A base library without mend libraries has only its own entry to drop.
            if(CollectionUtils.isEmpty(mendList)){
                continue;
            }
            for (HdxContentDo mendDo : mendList) {
                // Each mend library's entry is dropped as well, because type "1" loading merges
                // the extension words of its base library.
                SearchSuggestBusinessDaoHandler.getInstance().deleteCache(mendDo.getDocId(), "hdx");
            }
        }
    }
}
