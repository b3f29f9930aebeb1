/*
 * Declares the persistence operations for version-relation product rows: creating the table and
 * its index, inserting a batch, deleting by document id or deleting every row, resetting the id
 * sequence, and fetching a document's products.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;

import java.util.List;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Repository;

/**
 * ICS发版本关系产品定义接口
 *
 */
@Repository
public interface IcsVersionRelationProductMapper {

    void createTb() throws DataIntegrityViolationException;

    void createRelationProductTbIndex();

    /**
     * Takes the whole list in one call rather than one product at a time.
     */
    void add(List<IcsVersionRelationProductDo> icsVersionRelationProductDoList)
        throws DataIntegrityViolationException;

    void del(String docid) throws DataIntegrityViolationException;

    void delAll() throws DataIntegrityViolationException;

    // 重置自增id
    void updateSeq();

    List<IcsVersionRelationProductDo> get(String docid);

}
