/*
 * Declares the operations on the HDX index table: creating it, adding rows one at a time or in a
 * batch, reading by document id, by page or in full, updating status, progress or a whole row, and
 * deleting rows.
 */
package com.huawei.support.icscbb.commonsearch.searchdb.service;

import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;

import java.util.List;

/**
 * HDX索引表
 *
 */
public interface HdxIndexService {
    int addIndex(HdxIndexDo hdxIndexDo);

    boolean addBatchIndex(List<HdxIndexDo> hdxDos);

    void createIndexTb();

    List<HdxIndexDo> selectAllIndex();

    int queryTotalNums();

    List<String> selectDocIds(List<String> list);

    HdxIndexDo selectIndex(String docId);

    /**
     * The three separate values given here are passed on by the handler; the conversion into the
     * mapper's parameter map happens further down.
     */
    int updateIndex(String docId, String status, String errCode);

    int updateProcessrate(String docId, String msg);

    int deleteIndex(String docId);

    int deleteAll();

    List<String> selectIndexDirByDocId(List<String> docIds);

    List<HdxIndexDo> selectByPage(int start, int len);

    int update(HdxIndexDo hdxIndexDo);
}
