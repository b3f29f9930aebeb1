/*
 * Declares the persistence operations for IcsTopicDo navigation topics: table and index creation,
 * bulk and single insert, deletion by docId or all, updateSeq, and queries by docId, pid, topic id
 * or URL. Map-typed parameters carry keys that the caller must supply, while the two
 * getOneTopicInNavi methods bind named arguments through MyBatis @Param instead.
 */
package com.huawei.support.icscbb.hwics.common.navi.mapper;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 透传结构的mapper
 *
 */
@Repository
public interface IcsNaviTopicMapper {
    void createNaviTopicTb();

    void createNaviTopicTbIndex();

    void addNaviTopics(List<IcsTopicDo> icsTopicDos);

    void deleteNaviTopics(String docId);

    void deleteAll();

    void updateSeq();

    void addNaviTopic(Map<String, Object> param);

    List<IcsTopicDo> getNaviTopics(Map<String, Object> param);

    int getTopicsCount(String docId);

    IcsTopicDo getOneTopicInNavi(@Param("docId") String docId, @Param("pidId") String pidId, @Param("topicId") String topicId, @Param("topicUrl") String topicUrl);

    List<String> getPidsByDocId(String docId);

    List<String> getTopicIds(Map<String, Object> param);

    IcsTopicDo getOneTopicInNaviByTopicId(@Param("docId") String docId, @Param("pidId") String pidId, @Param("topicId") String topicId);
}
