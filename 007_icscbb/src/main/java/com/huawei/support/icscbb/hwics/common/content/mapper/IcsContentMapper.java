/*
 * Declares the MyBatis mapper for the ICS content table: table and index creation, single and
 * batch inserts, deletes, lookups by document id, path, project, product or verify value, paged
 * reads, counts and verify updates. The SQL lives in the mapping bound to this interface, and the
 * @Param names are the placeholders it refers to. Every method declares Spring's unchecked
 * DataIntegrityViolationException.
 */
package com.huawei.support.icscbb.hwics.common.content.mapper;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsContentQueryDto;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface IcsContentMapper {
    /**
     * Reached through IcsContentDaoHandler from the pool service's createTb.
     */
    void createTb() throws org.springframework.dao.DataIntegrityViolationException;

    void createContentTbIndex();

    void add(IcsContentDo icsContentDo) throws org.springframework.dao.DataIntegrityViolationException;

    void addBatch(List<IcsContentDo> icsContentDoList) throws org.springframework.dao.DataIntegrityViolationException;

    void del(String docId) throws org.springframework.dao.DataIntegrityViolationException;

    void delAll() throws org.springframework.dao.DataIntegrityViolationException;

    IcsContentDo get(String docId) throws org.springframework.dao.DataIntegrityViolationException;

    List<IcsContentDo> getByIcs(@Param("projectid") String projectid, @Param("libV") String libV,
                                @Param("lang") String lang, @Param("issueDate") String issueDate) throws
            org.springframework.dao.DataIntegrityViolationException;

    IcsContentDo getByPath(String path) throws org.springframework.dao.DataIntegrityViolationException;

    List<IcsContentDo> getByProjectid(@Param("projectid") String projectid, @Param("lang") String lang) throws
            org.springframework.dao.DataIntegrityViolationException;

    List<IcsContentDo> getByProjectidAndVer(@Param("projectid") String projectid,
                                            @Param("productV") String productV, @Param("lang") String lang) throws
            org.springframework.dao.DataIntegrityViolationException;

    /**
     * Paged read: start is a row offset and len a page size; initPool in the pool service walks it
     * through IcsContentDaoHandler in pages of 1000.
     */
    List<IcsContentDo> getAll(@Param("start") int start, @Param("len") int len) throws
            org.springframework.dao.DataIntegrityViolationException;

    /**
     * Row count that initPool uses, through IcsContentDaoHandler, to work out how many pages to
     * load.
     */
    int icsSize() throws org.springframework.dao.DataIntegrityViolationException;

    List<String> getAllDocId() throws org.springframework.dao.DataIntegrityViolationException;

    List<IcsContentDo> getAllFromProduct(@Param("productName") String productName, @Param("productVer") String
            productVer) throws org.springframework.dao.DataIntegrityViolationException;

    int icsSizeFromProduct(@Param("productName") String productName, @Param("productVer") String productVer) throws
            org.springframework.dao.DataIntegrityViolationException;

    List<IcsContentDo> getList(IcsContentQueryDto icsContentQueryDto) throws
            org.springframework.dao.DataIntegrityViolationException;

    IcsContentDo getByVerify(String verify) throws org.springframework.dao.DataIntegrityViolationException;

    /**
     * Called by the pool service after it has already changed the cached item's verify value.
     */
    void updateVerify(@Param("docId") String docId, @Param("verify") String verify) throws
            org.springframework.dao.DataIntegrityViolationException;

    /**
     * Reached from updateAllVerify only after both values pass their checks; cached items are not
     * updated alongside it.
     */
    void updateAllVerify(@Param("oldVerify") String oldVerify, @Param("newVerify") String newVerify) throws
            org.springframework.dao.DataIntegrityViolationException;

    /**
     * Takes a list of items as the query input, passed straight through from the service's
     * getIcsList.
     */
    List<IcsContentDo> getIcsList(List<IcsContentDo> icsContentDoList) throws
            org.springframework.dao.DataIntegrityViolationException;
}
