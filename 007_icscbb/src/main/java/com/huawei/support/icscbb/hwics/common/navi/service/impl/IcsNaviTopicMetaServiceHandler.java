/*
 * Singleton topic-metadata service outside Spring that sends requests to static
 * IcsNaviTopicMetaDaoHandler methods, using a mapper resolved once at class initialization. For
 * empty input, init and deleteByDocId return result codes from NaviCommonConstants rather than
 * throwing. The paging query counts a document's rows, builds a page descriptor with
 * IcsNaviUtil.getPage, and then fetches only that page. The single-row and list lookups return
 * null or an empty list when their key arguments are all blank.
 */
package com.huawei.support.icscbb.hwics.common.navi.service.impl;

import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicMetaDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicMetaDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicPageDto;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMetaMapper;
import com.huawei.support.icscbb.hwics.common.navi.service.IcsNaviTopicMetaService;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * topic_meta解析入库类
 * 
 */
public class IcsNaviTopicMetaServiceHandler implements IcsNaviTopicMetaService {
    private static final CommonLogger LOGGER =
            CommonLoggerFactory.getLogger(IcsNaviTopicMetaServiceHandler.class);

    /**
     * A static field resolved once during class initialization and shared by all calls.
     */
    private static final IcsNaviTopicMetaMapper ICS_NAVI_TOPIC_META_MAPPER =
            DbMapperUtils.getMapper(IcsNaviTopicMetaMapper.class);

    private IcsNaviTopicMetaServiceHandler() {
    }

    /**
     * Holder idiom: the instance is created lazily and thread-safely on the first getInstance
     * call.
     */
    private static class IcsNaviTopicMetaHandlerHolder {
        private static final IcsNaviTopicMetaServiceHandler INSTANCE =
                new IcsNaviTopicMetaServiceHandler();
    }

    /**
     * 此处使用一个内部类来维护单例 获取当前之后类名
     * 
     * @return 返回类实例对象
     */
    public static IcsNaviTopicMetaServiceHandler getInstance() {
        return IcsNaviTopicMetaHandlerHolder.INSTANCE;
    }

    @Override
    public int init(List<IcsTopicMetaDo> topicMetaDtos) {
        // Null or empty input is logged and returns NAVI_INSERT_FAILED. Otherwise
        // NAVI_INSERT_SUCCESS is returned once the DAO call completes without throwing.
        if (CollectionUtils.isEmpty(topicMetaDtos)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "topiMetaList is null when init naviTopicMeta.");
            return NaviCommonConstants.NAVI_INSERT_FAILED;
        }
        IcsNaviTopicMetaDaoHandler.addNaviTopicMetas(ICS_NAVI_TOPIC_META_MAPPER, topicMetaDtos);
        return NaviCommonConstants.NAVI_INSERT_SUCCESS;
    }

    @Override
    public int deleteByDocId(String docId) {
        // A blank docId returns NAVI_DELETE_FAILED. Success is reported once the DAO delete
        // returns without throwing.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "docId is null when delete naviTopicMeta.");
            return NaviCommonConstants.NAVI_DELETE_FAILED;
        }
        IcsNaviTopicMetaDaoHandler.deleteNaviTopicMetas(ICS_NAVI_TOPIC_META_MAPPER, docId);
        return NaviCommonConstants.NAVI_DELETE_SUCCESS;
    }

    @Override
    public void deleteAll() {
        IcsNaviTopicMetaDaoHandler.deleteAll(ICS_NAVI_TOPIC_META_MAPPER);
    }

    @Override
    public List<IcsTopicMetaDo> getTopicMetaList(String docId, String pidId) {
        List<IcsTopicMetaDo> topicMetaList = new ArrayList<>();
        // isAllBlank short-circuits only when both are blank. If either one has text the query
        // runs, so ("d1", null) still reaches the DAO.
        if (StringUtils.isAllBlank(docId, pidId)) {
            return topicMetaList;
        }
        return IcsNaviTopicMetaDaoHandler.getTopicMetaList(ICS_NAVI_TOPIC_META_MAPPER, docId,
                pidId);
    }

    @Override
    public IcsTopicDo getTopicByDocId(String docId, String topicId) {
        // The same both-blank rule applies, but this method returns null instead of an empty list.
        if (StringUtils.isAllBlank(docId, topicId)) {
            return null;
        }
        return IcsNaviTopicMetaDaoHandler.getTopicByDocId(ICS_NAVI_TOPIC_META_MAPPER, docId,
                topicId);
    }

    @Override
    public IcsTopicPageDto getTopicMetasByPage(String docId, Integer pageNo, Integer pageSize) {
        IcsTopicPageDto pageDto = null;
        // A blank docId logs a warning and returns null before any count query runs.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "hdxFileId can not be blank.");
            return pageDto;
        }
        // 根据docId查询navi总数
        int naviTopicsCount =
                IcsNaviTopicMetaDaoHandler.getTopicsCount(ICS_NAVI_TOPIC_META_MAPPER, docId);
        // pageNo and pageSize are passed as given, possibly null. A null descriptor from getPage
        // is returned at once and no rows are fetched.
        pageDto = IcsNaviUtil.getPage(pageNo, pageSize, naviTopicsCount);
        if (pageDto == null) {
            return pageDto;
        }
        // docId has to be set first, because getTopicsByPage receives only the page DTO.
        pageDto.setDocId(docId);
        // 直接获取该页内容即可
        List<IcsTopicMetaDo> naviTopics =
                IcsNaviTopicMetaDaoHandler.getTopicsByPage(ICS_NAVI_TOPIC_META_MAPPER, pageDto);
        // An empty page returns null rather than a descriptor with no data, so callers see null
        // both when there is no page and when there are no rows.
        if (CollectionUtils.isEmpty(naviTopics)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "no naviTopics get.");
            return null;
        }
        pageDto.setDatas(naviTopics);
        return pageDto;
    }

    @Override
    public IcsTopicMetaDo getTopicByTopicUrl(String docId, String topicUrl) {
        // The lookup runs unless both docId and topicUrl are blank.
        if (StringUtils.isAllBlank(docId, topicUrl)) {
            return null;
        }
        return IcsNaviTopicMetaDaoHandler.getTopicByTopicUrl(ICS_NAVI_TOPIC_META_MAPPER, docId,
                topicUrl);
    }

    /**
     * 根据docId、topicId获取topicMeta列表
     * 
     * @param docId docId
     * @param topicIds topicIds
     * @return 主题元数据列表
     */
    @Override
    public List<IcsTopicMetaDo> getTopicMetaListByTopicIds(String docId, List<String> topicIds) {
        return null;
    }

    /**
     * getTopicDoByTopicUrl
     * 
     * @param docId docId
     * @param topicUrl topicUrl
     * @return IcsTopicDo
     */
    @Override
    public IcsTopicDo getTopicDoByTopicUrl(String docId, String topicUrl) {
        return null;
    }

    /**
     * getTopicByReTopic
     * 
     * @param docId docId
     * @param topicId topicId
     * @param reTopic reTopic
     * @return IcsTopicDo
     */
    @Override
    public IcsTopicDo getTopicByReTopic(String docId, String topicId, String reTopic) {
        return null;
    }
}
