/*
 * Spring component that holds the injected topic-meta mapper and passes it, with each call's
 * arguments, to the matching static method of IcsNaviTopicMetaDaoHandler. Callers therefore use
 * the bean instead of passing the mapper around. Logging, defaults on failure and batching all
 * come from the handler, so return values and thrown exceptions follow that class method by
 * method.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicMetaDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicPageDto;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMetaMapper;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ICSTOPICMETA表操作
 *
 */
@Component
public class IcsNaviTopicMetaDao {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviTopicMetaDao.class);
    private static final int SIZE = 100;
    /**
     * Field injection: the methods need a Spring-created bean. On an instance made with new, this
     * field is null.
     */
    @Autowired
    private IcsNaviTopicMetaMapper naviTopicMetaMapper;

    public void creatTopicMetaTb() {
        IcsNaviTopicMetaDaoHandler.creatTopicMetaTb(naviTopicMetaMapper);
    }


    public void addNaviTopicMetas(List<IcsTopicMetaDo> naviTopics) {
        // The handler rethrows data exceptions from batch inserts, so this call can throw where
        // most others return defaults.
        IcsNaviTopicMetaDaoHandler.addNaviTopicMetas(naviTopicMetaMapper, naviTopics);
    }


    public void deleteNaviTopicMetas(String docId) {
        IcsNaviTopicMetaDaoHandler.deleteNaviTopicMetas(naviTopicMetaMapper, docId);
    }

    public void addNaviTopicMeta(IcsTopicDo topicDto, IcsTopicMetaDo metaInfo) {
        IcsNaviTopicMetaDaoHandler.addNaviTopicMeta(naviTopicMetaMapper, topicDto, metaInfo);
    }


    public List<IcsTopicMetaDo> getTopicMetaList(String docId, String pidId) {
        // Null when the handler's query fails, so callers must check before iterating.
        return IcsNaviTopicMetaDaoHandler.getTopicMetaList(naviTopicMetaMapper, docId, pidId);
    }

    public IcsTopicDo getTopicByDocId(String docId, String topicId) {
        return IcsNaviTopicMetaDaoHandler.getTopicByDocId(naviTopicMetaMapper, docId, topicId);
    }

    public int getTopicsCount(String docId) {
        // Returns 0 both when no rows exist and when the count query fails.
        return IcsNaviTopicMetaDaoHandler.getTopicsCount(naviTopicMetaMapper, docId);
    }

    public List<IcsTopicMetaDo> getTopicsByPage(IcsTopicPageDto pageDto) {
        return IcsNaviTopicMetaDaoHandler.getTopicsByPage(naviTopicMetaMapper, pageDto);
    }

    public IcsTopicMetaDo getTopicByTopicUrl(String docId, String topicUrl) {
        return IcsNaviTopicMetaDaoHandler.getTopicByTopicUrl(naviTopicMetaMapper, docId, topicUrl);
    }

    public List<IcsTopicMetaDo> getTopicMetaListByTopicIds(String docId, List<String> topicIds) {
       // The handler catches nothing for this lookup, so mapper exceptions reach the caller; the
       // same holds for the two lookups below.
       return IcsNaviTopicMetaDaoHandler.getTopicMetaListByTopicIds(naviTopicMetaMapper, docId, topicIds);
    }

    public IcsTopicDo getTopicDoByTopicUrl(String docId, String topicUrl) {
        return IcsNaviTopicMetaDaoHandler.getTopicDoByTopicUrl(naviTopicMetaMapper, docId, topicUrl);
    }

    public IcsTopicDo getTopicByReTopic(String docId, String topicId, String reTopic) {
        return IcsNaviTopicMetaDaoHandler.getTopicByReTopic(naviTopicMetaMapper, docId, topicId, reTopic);
    }
}
