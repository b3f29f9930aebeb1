/*
 * Exposes navigation-topic storage operations as a Spring component. Every method passes the
 * injected IcsNaviTopicMapper and its own arguments unchanged to the same-named static method of
 * IcsNaviTopicDaoHandler, and returns that method's result. It adds no checks, caching or error
 * handling of its own. Null returns, empty lists and caught failures are therefore decided
 * entirely by the handler.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IcsNaviTopicDao{

    /**
     * Field-injected, so the component must come from the Spring container; an instance made with
     * new passes a null mapper to every handler call.
     */
    @Autowired
    private IcsNaviTopicMapper icsNaviTopicMapper;

    public void createNaviTopicTb() {
        IcsNaviTopicDaoHandler.createNaviTopicTb(icsNaviTopicMapper);
    }

    public void addNaviTopic(IcsTopicDo naviTopic) {
        IcsNaviTopicDaoHandler.addNaviTopic(icsNaviTopicMapper, naviTopic);
    }

    public void addNaviTopics(List<IcsTopicDo> naviTopics) {
        IcsNaviTopicDaoHandler.addNaviTopics(icsNaviTopicMapper, naviTopics);
    }

    public void deleteNaviTopics(String docId) {
        IcsNaviTopicDaoHandler.deleteNaviTopics(icsNaviTopicMapper, docId);
    }

    public int getTopicsCount(String docId) {
        return IcsNaviTopicDaoHandler.getTopicsCount(icsNaviTopicMapper,docId);
    }

    public IcsTopicDo getNaviTopic(String docId, String topicId) {
        return IcsNaviTopicDaoHandler.getNaviTopic(icsNaviTopicMapper, docId, topicId);
    }

    public List<IcsTopicDo> getTopicPidsByDocId(String docId, String pidId) {
        return IcsNaviTopicDaoHandler.getTopicPidsByDocId(icsNaviTopicMapper, docId, pidId);
    }

    /**
     * retopic is forwarded untouched; its meaning is set by the handler and the mapper.
     */
    public List<IcsTopicDo> getTopicsByDocId(String docId, String pidId, String retopic) {
        return IcsNaviTopicDaoHandler.getTopicsByDocId(icsNaviTopicMapper, docId, pidId, retopic);
    }

    public IcsTopicDo getOneTopicInNavi(String docId, String pidId, String topicId, String topicUrl) {
        return IcsNaviTopicDaoHandler.getOneTopicInNavi(icsNaviTopicMapper, docId, pidId, topicId, topicUrl);
    }

    public List<String> getPidsByDocId(String docId) {
        return IcsNaviTopicDaoHandler.getPidsByDocId(icsNaviTopicMapper,docId);
    }

    public List<String> getTopicIds(String docId, String pidId) {
        return IcsNaviTopicDaoHandler.getTopicIds(icsNaviTopicMapper, docId, pidId);
    }

    public IcsTopicDo getOneTopicInNaviByTopicId(String docId, String pidId, String topicId) {
        return IcsNaviTopicDaoHandler.getOneTopicInNaviByTopicId(icsNaviTopicMapper, docId, pidId, topicId);
    }
}
