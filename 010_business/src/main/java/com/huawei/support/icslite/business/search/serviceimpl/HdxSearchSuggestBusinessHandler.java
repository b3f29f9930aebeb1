/*
 * Serves autocomplete suggestions for a document from a per-document word cache, and fills or
 * clears that cache. getCacheSuggest reads "resources/suggest.txt" from the zip file at the
 * document's path. For type "0" it merges the extension documents' words into that list; for type
 * "1" it merges the words of its base's extension documents. The result is then stored with
 * addCache. getSearchSuggestWords only reads the cache and returns nothing while the cache is
 * empty. Deleting clears the document's cache, and for an extension document it also clears the
 * caches of each base and that base's mend documents. The working list searchSuggestWordTimes is
 * instance state filled only inside the synchronized load.
 */
package com.huawei.support.icslite.business.search.serviceimpl;

import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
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

/**
 * HdxSearchSuggestBusinessHandler
 *
 */
public class HdxSearchSuggestBusinessHandler implements HdxSearchSuggestBusiness {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxSearchSuggestBusinessHandler.class);
    /**
     * Upper bound on the number of suggestions returned for one input.
     */
    private static final int SUGGEST_MAX_NUMBER = 10;
    /**
     * Working buffer for one load; it is swapped for a new list when the load finishes.
     */
    private List<HdxSearchSuggestWordDto> searchSuggestWordTimes = Collections.synchronizedList(new ArrayList<>());

    private HdxSearchSuggestBusinessHandler() {
    }

    /**
     * getInstance
     *
     * @return HdxSearchSuggestBusinessHandler
     */
    public static HdxSearchSuggestBusinessHandler getInstance() {
        return HdxSearchSuggestBusinessHanderHolder.INSTANCE;
    }

    /**
     * Get the associated vocabulary
     *
     * @param docId      docId
     * @param inputWord  inputWord
     * @return List<String> suggest words
     */
    @Override
    public List<String> getSearchSuggestWords(String docId, String inputWord) {
        List<String> suggestList = new ArrayList<>();
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        // 校验文档是否存在
        if (hdxContentDo == null) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Not found {0}.", docId);
            return suggestList;
        }
        // is Blank
        if (StringUtils.isBlank(inputWord)) {
            return suggestList;
        }
        // No load happens here; callers must run getCacheSuggest first to fill the cache.
        List<String> cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(docId, "hdx");
        if (CollectionUtils.isEmpty(cacheSuggestList)){
            CodeCCUtils.INSTANCE.infoLog(LOG, "{0} cacheSuggestList is empty .", docId);
            return suggestList;
        }

        // 在缓存之中搜索
        return SearchSuggestBusinessDaoHandler.getInstance().getResultOfMatch(inputWord, cacheSuggestList, new ArrayList<>(), SUGGEST_MAX_NUMBER);
    }

    /**
     * get all suggestWord by hdx
     */
    private synchronized List<HdxSearchSuggestWordDto> getSuggestWordFromFileToCache(HdxContentDo hdxContentDo) {
        // Synchronized so that two concurrent loads cannot mix entries in the shared buffer. The
        // document's own words are added as read, without merging duplicates; only extension words
        // are merged by word.
        searchSuggestWordTimes.addAll(getSearchSuggestFromFile(hdxContentDo));
        String type = hdxContentDo.getLibType();
        // 基本文档的话，把扩展文档的也要放进去
        if (StringUtils.equals("0", type)) {
            List<HdxContentDo> extendList = HdxContentPoolServiceHandler.getInstance().getExtendList(hdxContentDo);
            getExtendContent(extendList);
        }
        if (StringUtils.equals("1", type)) {
            // A type "1" document uses the extension list of its base, found through
            // getBaseByMend.
            List<HdxContentDo> extendList = HdxContentPoolServiceHandler.getInstance().getExtendList(HdxContentPoolServiceHandler.getInstance().getBaseByMend(hdxContentDo));
            getExtendContent(extendList);
        }
        List<HdxSearchSuggestWordDto> suggestList = searchSuggestWordTimes;
        // The field is replaced, so the list returned here is not changed by later loads.
        searchSuggestWordTimes = Collections.synchronizedList(new ArrayList<>());
        return suggestList;
    }

    private void getExtendContent(List<HdxContentDo> extendList) {
        for (HdxContentDo extendContent : extendList) {
            mergeSearchSuggest(extendContent);
        }
    }

    /**
     * Compares each word with the buffer by linear scan; a match adds the times, otherwise the
     * entry is appended. For example, buffer ("disk",3) plus extension entries ("disk",2) and
     * ("fan",1) becomes ("disk",5) and ("fan",1), and the buffer is then sorted.
     */
    private void mergeSearchSuggest(HdxContentDo contentDo) {
        List<HdxSearchSuggestWordDto> wordTimes = getSearchSuggestFromFile(contentDo);
        for (HdxSearchSuggestWordDto wordTime : wordTimes) {
            boolean isAdded = true;
            String contentDoWord = wordTime.getWord();
            for (HdxSearchSuggestWordDto cacheWordDto : searchSuggestWordTimes) {
                String cacheWord = cacheWordDto.getWord();
                if (StringUtils.equals(contentDoWord, cacheWord)){
                    cacheWordDto.setTimes(wordTime.getTimes() + cacheWordDto.getTimes());
                    isAdded = false;
                    break;
                }
            }
            if (isAdded) {
                searchSuggestWordTimes.add(wordTime);
            }
        }
        // The order comes from HdxSearchSuggestWordDto's compareTo; it is re-sorted after each
        // extension document.
        Collections.sort(searchSuggestWordTimes);
    }

    /**
     * get suggestWord by hdx
     */
    private List<HdxSearchSuggestWordDto> getSearchSuggestFromFile(HdxContentDo hdxContentDo) {
        List<HdxSearchSuggestWordDto> wordTimeDescList = new ArrayList<>();
        return getSuggestTxt(hdxContentDo, wordTimeDescList);
    }

    private List<HdxSearchSuggestWordDto> getSuggestTxt(HdxContentDo hdxContentDo,
                                                        List<HdxSearchSuggestWordDto> wordTimeDescList) {
        File file = FileUtils.getFile(hdxContentDo.getPath());
        // Try-with-resources closes the zip file on every path, including the early return.
        try (ZipFile zipFile = ZipFileUtils.createZipFileByCharset(file)) {
            ZipEntry zipEntry = zipFile.getEntry("resources/suggest.txt");
            if (zipEntry == null) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "suggest.txt is not exists");
                // A zip file without a suggest entry contributes no words.
                return wordTimeDescList;
            }
            // get suggest content
            getSuggestContent(wordTimeDescList, zipFile, zipEntry);
        } catch (ZipException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "create new ZipFile error", e);
        } catch (FileNotFoundException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Exception when create zipFile error");
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "create zipFile getInputStream error");
        }
        return wordTimeDescList;
    }

    /**
     * Each non-blank line becomes one entry. The text before the last space is the word, and
     * getFrequency derives the count from the line and that space position. A line without a space
     * is a whole word with frequency 1; for example, "power supply 12" gives the word "power
     * supply".
     */
    private void getSuggestContent(List<HdxSearchSuggestWordDto> wordTimeDescList, ZipFile zipFile, ZipEntry zipEntry) {
        int nLine = 0;
        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry), StandardCharsets.UTF_8))) {
            LineIterator lineIterator = new LineIterator(bufReader);
            while (lineIterator.hasNext()) {
                String lineInput = StringUtils.trim(lineIterator.next());
                if (StringUtils.isBlank(lineInput)) {
                    continue;
                }

                int frequency = 1;
                // 去掉首行的BOM
                if (++nLine == 1 && lineInput.charAt(0) == '\ufeff') {
                    lineInput = lineInput.substring(1);
                }
                int splitPos = lineInput.lastIndexOf(" ");
                String wordStr = lineInput;
                // After trimming, a space cannot be at position 0, so this test only checks that a
                // space exists.
                if (splitPos > 0) {
                    wordStr = lineInput.substring(0, splitPos);
                    frequency = SearchSuggestBusinessDaoHandler.getInstance().getFrequency(lineInput, splitPos, frequency);
                }
                wordTimeDescList.add(new HdxSearchSuggestWordDto(wordStr, frequency));
            }
        } catch (IOException e) {
            // Lines read before the error stay in the list.
            CodeCCUtils.INSTANCE.errorLog(LOG, "getSuggestContent io ERROR !");
        }
    }

    /**
     * Get Cache Suggest Word
     *
     * @param docId  docId
     */
    @Override
    public void getCacheSuggest(String docId) {
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        // 校验文档是否存在
        if (hdxContentDo == null) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Not found {0}.", docId);
            return;
        }
        List<String> cacheSuggestList = SearchSuggestBusinessDaoHandler.getInstance().getCache(docId, "hdx");

        if (CollectionUtils.isNotEmpty(cacheSuggestList)) {
            // An existing cache is kept and no reload happens.
            return;
        }
        List<HdxSearchSuggestWordDto> suggestWordDtoList = getSuggestWordFromFileToCache(hdxContentDo);
        SearchSuggestBusinessDaoHandler.getInstance().addCache(docId, "hdx", suggestWordDtoList);
    }

    /**
     * delete all suggestWord by hdx
     *
     * @param docId    docId
     */
    @Override
    public void deleteSuggestWords(String docId) {
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        if (hdxContentDo == null) {
            return;
        }
        String libType = hdxContentDo.getLibType();
        // The document's own cache is always cleared, before the extension check.
        SearchSuggestBusinessDaoHandler.getInstance().deleteCache(docId, "hdx");
        // Get all associated files
        if (StringUtils.equals(HdxLibraryConstants.LIBTYPE_EXTEND, libType)) {
            // Base and mend documents merge extension words into their caches, so removing an
            // extension document's words means clearing their caches too.
            deleteAssociationCache(docId);
        }
    }

    /**
     * update all suggestWord by hdx
     *
     * @param docId    docId
     */
    @Override
    public void updateSuggestWords(String docId) {
        // Only deletes; the cache is refilled on the next getCacheSuggest call.
        deleteSuggestWords(docId);
    }

    /**
     * 删除关联文档缓存
     *
     * @param docId 文档id
     */
    private void deleteAssociationCache(String docId) {
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Not found {0}.", docId);
            return;
        }
        List<HdxContentDo> baseLibs = HdxContentPoolServiceHandler.getInstance().getBaseByExtend(docId);
        if (CollectionUtils.isEmpty(baseLibs)) {
            return;
        }
        for (HdxContentDo baseDo : baseLibs) {
            SearchSuggestBusinessDaoHandler.getInstance().deleteCache(baseDo.getDocId(), "hdx");
            // Mend documents load their base's extension words as well, so their caches are
            // cleared for each base.
            List<HdxContentDo> mendList = HdxContentPoolServiceHandler.getInstance().getMendList(baseDo);
            if (CollectionUtils.isEmpty(mendList)) {
                continue;
            }
            for (HdxContentDo mendDo : mendList) {
                SearchSuggestBusinessDaoHandler.getInstance().deleteCache(mendDo.getDocId(), "hdx");
            }
        }
    }

    private static class HdxSearchSuggestBusinessHanderHolder {
        /**
         * Created once, on first use of getInstance, by JVM class initialisation.
         */
        private static final HdxSearchSuggestBusinessHandler INSTANCE = new HdxSearchSuggestBusinessHandler();

        private HdxSearchSuggestBusinessHanderHolder() {
        }
    }
}
