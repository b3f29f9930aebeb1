/*
 * Declares the persistence operations on LibLoadProcessDo rows: creating the table and its index,
 * single and batch inserts, index and navi stage updates, reads, and deletes. Lookups by path or
 * doc id, and the delete by doc id, also take a libLoadType, so each of these filters is scoped to
 * one load type.
 */
package com.huawei.support.icslite.business.libloadprocess.mapper;

import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Lib Load Process data access object
 */
@Repository
public interface LibLoadProcessMapper {
    void createTb();

    void createTbIndex();

    int add(LibLoadProcessDo dto);

    int batchAdd(List<LibLoadProcessDo> dto);

    int updateIndexProcess(LibLoadProcessDo processDo);

    int updateNaviProcess(LibLoadProcessDo processDo);

    List<LibLoadProcessDo> getProcessDoByLoadType(String libLoadType);

    List<LibLoadProcessDo> getAllProcessDos();

    LibLoadProcessDo getProcessDoByPath(String path, String libLoadType);

    List<LibLoadProcessDo> getProcessDoByDocId(String docId, String libLoadType);

    int delProcessDoByDocId(String docId, String libLoadType);

    List<String> getDocIdsByTaskIds(List<String> libLoadTaskIds);

    void delAll();

    void updateSeq();
}
