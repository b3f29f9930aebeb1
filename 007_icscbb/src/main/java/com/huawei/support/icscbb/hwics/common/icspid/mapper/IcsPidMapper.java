package com.huawei.support.icscbb.hwics.common.icspid.mapper;

import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Repository;

@Repository
public interface IcsPidMapper {
    /**
     * CreatePidTb
     *
     * @throws DataIntegrityViolationException DataIntegrityViolationException
     */
    void createTb() throws DataIntegrityViolationException;

    /**
     * CreatePidTbIndex
     */
    void createPidTbIndex();

    /**
     * Add
     *
     * @param icsPidList icsPidList
     * @throws DataIntegrityViolationException DataIntegrityViolationException
     */
    void add(List<IcsPidDo> icsPidList) throws DataIntegrityViolationException;

    /**
     * Del
     *
     * @param docId docId
     * @throws DataIntegrityViolationException DataIntegrityViolationException
     */
    void del(String docId) throws DataIntegrityViolationException;

    /**
     * Del all
     *
     * @throws DataIntegrityViolationException DataIntegrityViolationException
     */
    void delAll() throws DataIntegrityViolationException;

    /**
     * Get
     *
     * @param docId docId
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> get(String docId);

    /**
     * GetbyMetaName
     *
     * @param docId    docId
     * @param metaName metaName
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> getbyMetaName(@Param("docId") String docId, @Param("metaName") String metaName)
            throws DataIntegrityViolationException;

    /**
     * GetbyMetaValue
     *
     * @param docId     docId
     * @param metaValue metaValue
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> getbyMetaValue(@Param("docId") String docId, @Param("metaValue") String metaValue)
            throws DataIntegrityViolationException;

    /**
     * GetAll
     *
     * @param docId docId
     * @param start start
     * @param len   len
     * @return List<IcsPidDo>
     */
    List<IcsPidDo> getAll(@Param("docId") String docId, @Param("start") int start, @Param("len") int len)
            throws DataIntegrityViolationException;

    /**
     * GetAllDocId
     *
     * @return List<String>
     */
    List<String> getAllDocId() throws DataIntegrityViolationException;

    /**
     * updateSeq
     */
    void updateSeq();
}
