/*
 * Declares the operations on the ICS index table, where a main document can be linked to a set of
 * referenced documents. It covers adding plain or reference rows, lookup by main document or by a
 * document and reference pair, status, progress and directory updates, and deletion.
 */
package com.huawei.support.icscbb.commonsearch.searchdb.service;

import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;

import java.util.List;
import java.util.Set;

/**
 * ics 索引表
 *
 */
public interface IcsIndexService {
    void createIndexTb();

    int addIndex(IcsIndexDo icsDo);

    boolean addBatchIndex(List<IcsIndexDo> list);

    int addIndexRef(IcsIndexDo mainDocIcsDo, Set<String> refDocIdSet);

    List<IcsIndexDo> selectIndex(String mainDocId);

    IcsIndexDo selectRef(String docId, String refDocId);

    List<String> selectAllIndex();

    int deleteIndex(String docId);

    int deleteAll();

    int deleteRefIndex(String docId, String refDocId);

    int updateIndex(String docId, String status, String failInfo);

    int updateProgress(String docId, String rate);

    List<IcsIndexDo> selectByDodIds(List<String> docIds);

    int updateIndexDir(String docId, String softVer, List<String> docIds);
}
