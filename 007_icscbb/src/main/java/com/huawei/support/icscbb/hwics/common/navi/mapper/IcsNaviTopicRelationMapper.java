/*
 * Declares the persistence operations for IcsTopicRelationDo records: table and index creation,
 * bulk insert or single insert through a Map, deletion by docId or all, updateSeq, and lookup by
 * topic id from a caller-built Map.
 */
package com.huawei.support.icscbb.hwics.common.navi.mapper;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicRelationDo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 关联教材表的mapper
 *
 */
@Repository
public interface IcsNaviTopicRelationMapper {
    void addNaviTopicRelations(List<IcsTopicRelationDo> icsTopicRelationDos);

    void deleteNaviTopicRelations(String docId);

    void deleteAll();

    void updateSeq();

    void addTopicRelationDTO(Map<String, Object> param);

    List<IcsTopicRelationDo> getTopicRelationByTopicId(Map<String, Object> param);

    void createTopicRelationTb();

    void createTopicRelationTbIndex();
}
