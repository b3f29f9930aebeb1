/*
 * Declares, as a Spring repository interface, the persistence operations for IcsNaviStatusDo
 * records: creating the table and its index, inserting one or a list, deleting by docId or all,
 * updateSeq, status updates, and lookups by docId or by a list of statuses.
 */
package com.huawei.support.icscbb.hwics.common.navi.mapper;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 目录状态表的mapper
 *
 */
@Repository
public interface IcsNaviStatusMapper {
    void createTb();

    void createTbIndex();

    void addList(List<IcsNaviStatusDo> list);

    void add(IcsNaviStatusDo icsNaviStatusDo);

    void delete(String docId);

    void deleteAll();

    void updateSeq();

    IcsNaviStatusDo getPidByDocId(Map<String, String> pidIdAndDocId);

    void updateStatus(IcsNaviStatusDo icsNaviStatusDo);

    List<IcsNaviStatusDo> getUnfinishedDoc(List<String> statuses);

    List<String> getDocIdsByStatus(List<String> statuses);

    List<IcsNaviStatusDo> getDocStatusByDocId(String docId);

}
