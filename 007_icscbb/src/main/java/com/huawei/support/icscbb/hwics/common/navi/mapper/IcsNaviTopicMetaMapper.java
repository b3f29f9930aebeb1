/*
 * Declares the persistence operations for IcsTopicMetaDo topic metadata: table and index creation,
 * bulk and single insert, deletion by docId or all, updateSeq, and lookups that return either
 * IcsTopicMetaDo or IcsTopicDo. Most of the queries take a Map whose keys the caller must supply.
 * getTopicsCount takes a bare docId instead, and getTopicsByPage takes its criteria from an
 * IcsTopicPageDto.
 */
package com.huawei.support.icscbb.hwics.common.navi.mapper;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicMetaDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicPageDto;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 元信息类型、元信息表的mapper
 *
 */
@Repository
public interface IcsNaviTopicMetaMapper {
    void createTopicMetaTb();

    void createTopicMetaTbIndex();

    void addNaviTopicMetas(List<IcsTopicMetaDo> icsTopicMetaDos);

    void deleteNaviTopicMetas(String docId);

    void deleteAll();

    void updateSeq();

    void addNaviTopicMeta(Map<String, Object> param);

    List<IcsTopicMetaDo> getTopicMetaList(Map<String, Object> param);

    IcsTopicDo getTopicByDocId(Map<String, Object> param);

    int getTopicsCount(String docId);

    List<IcsTopicMetaDo> getTopicsByPage(IcsTopicPageDto icsTopicPageDto);

    IcsTopicMetaDo getTopicByTopicUrl(Map<String, Object> param);

    List<IcsTopicMetaDo> getTopicMetaListByTopicIds(Map<String, Object> param);

    IcsTopicDo getTopicDoByTopicUrl(Map<String, Object> param);

    IcsTopicDo getTopicByReTopic(Map<String, Object> param);
}
