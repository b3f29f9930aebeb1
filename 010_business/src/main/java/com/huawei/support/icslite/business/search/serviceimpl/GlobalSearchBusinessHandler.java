/*
 * Runs global searches and their filter queries through GlobalSearchBusinessDaoHandler, and keeps
 * per-key keyword history in one JSON file under the application root. The singleton owns one
 * semaphore object created with 5 permits: each search takes a permit before calling the DAO and
 * gives it back afterwards, and availablePermits reports what is left. The history file holds a
 * JSON object whose values are themselves JSON array strings, so each history method parses twice.
 * addHisSearch and delHisSearch each read the whole file, change one key, and write the whole
 * object back, leaving other keys as they were.
 */
package com.huawei.support.icslite.business.search.serviceimpl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.search.dao.GlobalSearchBusinessDaoHandler;
import com.huawei.support.icslite.business.search.dto.SearchFilterQuery;
import com.huawei.support.icslite.business.search.dto.SearchQuery;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.dto.SearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SemaphoreDto;
import com.huawei.support.icslite.business.search.service.GlobalSearchBusiness;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;

public class GlobalSearchBusinessHandler implements GlobalSearchBusiness {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(GlobalSearchBusinessHandler.class);

    /**
     * 信号量周界为5
     */
    private static final int SEMAPHORE_PERIMETERS = 5;

    /**
     * 信号量
     */
    private SemaphoreDto semaphoreDto;

    /**
     * 搜索历史数量限制
     */
    private static final int MAX_SEARCH_HISTORY_CACHE_NUM = 10;

    private GlobalSearchBusinessHandler() {
        // The only place the semaphore is built, so all searches through this singleton share
        // these 5 permits.
        this.semaphoreDto = new SemaphoreDto(SEMAPHORE_PERIMETERS);
    }

    private static class GlobalSearchBusinessHandlerHolder {
        private static final GlobalSearchBusinessHandler INSTANCE = new GlobalSearchBusinessHandler();
    }

    public static GlobalSearchBusinessHandler getInstance() {
        return GlobalSearchBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public SearchResultDto<SearchTopicDto> getSearchResult(SearchQuery searchQuery, List<String> docIds) {
        SearchResultDto<SearchTopicDto> searchResultDto = new SearchResultDto<>();
        // A null query returns an empty result without taking a permit.
        if (searchQuery == null) {
            return searchResultDto;
        }
        try {
            semaphoreDto.acquire();
            searchResultDto = GlobalSearchBusinessDaoHandler.getInstance().getSearchResult(searchQuery, docIds);
        } finally {
            // Released in finally so that a search which throws still gives its permit back.
            semaphoreDto.release();
        }
        return searchResultDto;
    }

    @Override
    public boolean availablePermits() {
        return semaphoreDto.availablePermits();
    }

    @Override
    public String getFilterHtml(SearchFilterQuery searchFilterQuery, List<String> pageIndexDirList) {
        return GlobalSearchBusinessDaoHandler.getInstance().getFilterHtml(searchFilterQuery, pageIndexDirList);
    }

    @Override
    public String getSmallTypeList(SearchFilterQuery searchFilterQuery, List<String> pageIndexDirList) {
        try {
            // Interruption and I/O failures are logged with the big type ID, and the caller gets
            // an empty string instead of these exceptions.
            return GlobalSearchBusinessDaoHandler.getInstance().getFilterHtmlPiecesByBigTypeId(searchFilterQuery, pageIndexDirList);
        } catch (InterruptedException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get smallType of [{0}] list error.", e, searchFilterQuery.getBigTypeId());
        }
        return StringUtils.EMPTY;
    }

    @Override
    public boolean isVisible(SearchFilterQuery searchFilterQuery, List<String> pageIndexDirList) {
        try {
            // An I/O failure is logged and reported as not visible.
            return GlobalSearchBusinessDaoHandler.getInstance().isVisible(searchFilterQuery, pageIndexDirList);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Check bigType of {0} is visible.", e, searchFilterQuery.getBigTypeId());
        }
        return false;
    }

    @Override
    public void deleteGlobalFilterFile() {
        GlobalSearchBusinessDaoHandler.getInstance().deleteGlobalFilterFile();
    }

    @Override
    public void addHisSearch(String searchHisKey, String searchKeyWords) {
        // 判断缓存是否存在
        String historySearchJsonStr = IcsFileUtils.readFileContent(getSearchHisFilePath(), StringUtils.EMPTY);
        // Content that parses to null or to an empty object is replaced by a new object, so the
        // first history entry can be written.
        JSONObject historySearchJsonObj = JSON.parseObject(historySearchJsonStr);
        historySearchJsonObj = MapUtils.isEmpty(historySearchJsonObj) ? new JSONObject() : historySearchJsonObj;
        // A missing or blank value for this key starts a one-item list, which is written at once.
        if (StringUtils.isBlank(historySearchJsonObj.getString(searchHisKey))) {
            // 写入缓存
            LinkedList<Object> hisSearchList = new LinkedList<>();
            hisSearchList.add(searchKeyWords);
            historySearchJsonObj.put(searchHisKey, JSON.toJSONString(hisSearchList));
            IcsFileUtils.writeFileContent(getSearchHisFilePath(), JSON.toJSONString(historySearchJsonObj));
            return;
        }
        // 修改缓存内容
        LinkedList<Object> hisSearchList = new LinkedList<>(JSON.parseArray(historySearchJsonObj.getString(searchHisKey)));
        // 去重，添加到头部
        hisSearchList.remove(searchKeyWords);
        // Worked example: with [a, b, c] stored and b searched again, removal gives [a, c] and
        // addFirst gives [b, a, c]. With 10 entries stored and a new keyword, the list grows to 11
        // entries and subList keeps the first 10, dropping the oldest at the tail.
        hisSearchList.addFirst(searchKeyWords);
        // 进行数量的控制，搜索历史最多显示10记录
        List<Object> realHisSearchList = hisSearchList.size() > MAX_SEARCH_HISTORY_CACHE_NUM
            ? hisSearchList.subList(0, MAX_SEARCH_HISTORY_CACHE_NUM) : hisSearchList;
        // 写入缓存
        historySearchJsonObj.put(searchHisKey, JSON.toJSONString(realHisSearchList));
        // Rewrites the whole file, including the histories of other keys.
        IcsFileUtils.writeFileContent(getSearchHisFilePath(), JSON.toJSONString(historySearchJsonObj));
    }

    @Override
    public void delHisSearch(String searchHisKey, String searchKeyWords) {
        String historySearchJsonStr = IcsFileUtils.readFileContent(getSearchHisFilePath(), StringUtils.EMPTY);
        JSONObject historySearchJsonObj = JSON.parseObject(historySearchJsonStr);
        // Nothing is written when the file has no content or the key has no history.
        if (MapUtils.isEmpty(historySearchJsonObj) || StringUtils.isBlank(historySearchJsonObj.getString(searchHisKey))) {
            return;
        }
        // LinkedList.remove drops only the first equal entry, and a keyword that is not in the
        // list leaves it unchanged, though the file is still rewritten. Removing the last entry
        // stores "[]", which is not blank, so later reads take the parsing path and get an empty
        // list.
        LinkedList<Object> hisSearchList = new LinkedList<>(JSON.parseArray(historySearchJsonObj.getString(searchHisKey)));
        // 移除选中项
        hisSearchList.remove(searchKeyWords);
        // 写入缓存
        historySearchJsonObj.put(searchHisKey, JSON.toJSONString(hisSearchList));
        IcsFileUtils.writeFileContent(getSearchHisFilePath(), JSON.toJSONString(historySearchJsonObj));
    }

    @Override
    public List<String> getHisSearch(String searchHisKey) {
        //搜索关键词
        String historySearchJsonStr = IcsFileUtils.readFileContent(getSearchHisFilePath(), StringUtils.EMPTY);
        JSONObject historySearchJsonObj = JSON.parseObject(historySearchJsonStr);
        // No content, or no history for the key, gives an immutable empty list.
        if (MapUtils.isEmpty(historySearchJsonObj) || StringUtils.isBlank(historySearchJsonObj.getString(searchHisKey))) {
            return Collections.emptyList();
        }
        // Keywords are stored raw and HTML-encoded only on the way out, newest first in the order
        // addHisSearch gave them.
        return JSON.parseArray(historySearchJsonObj.getString(searchHisKey)).toJavaList(String.class).stream()
            .map(HWEncoder::encodeForHTML).collect(Collectors.toList());
    }

    private String getSearchHisFilePath() {
        // The app root directory is concatenated directly with a constant, so one file holds the
        // history of every key.
        return IcsCommonServiceHandler.getInstance().getAppRootDir() + CommonConstants.APP_SEARCH_KEY_RECORDS_PATH;
    }
}
