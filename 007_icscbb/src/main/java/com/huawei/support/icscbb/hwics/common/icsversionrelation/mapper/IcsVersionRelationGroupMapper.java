/*
 * Declares the persistence operations for version-relation group rows: creating the table and its
 * index, inserting a batch, deleting by document id or deleting every row, resetting the id
 * sequence, and querying by document id or by project, version and language.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Repository;

/**
 * ICS发版本关系组定义接口
 *
 */
@Repository
public interface IcsVersionRelationGroupMapper {

    /**
     * DataIntegrityViolationException is an unchecked Spring exception, so this throws clause does
     * not force callers to catch it.
     */
    void createTb() throws DataIntegrityViolationException;

    void createRelationGroupTbIndex();

    void add(List<IcsVersionRelationGroupDo> icsVersionRelationGroupDoList) throws DataIntegrityViolationException;

    void del(String docid) throws DataIntegrityViolationException;

    void delAll() throws DataIntegrityViolationException;

    // 重置自增id
    void updateSeq();

    List<IcsVersionRelationGroupDo> get(String docid);

    List<String> getAllDocId() throws DataIntegrityViolationException;

    Set<String> getByDocIdProjectidAndVer(@Param("relationProjectid") String relationProjectid,
        @Param("version") String version, @Param("language") String language);

    List<IcsVersionRelationGroupDo> getListByProjectIdAndLang(@Param("projectId") String projectId,
        @Param("language") String language);
}
