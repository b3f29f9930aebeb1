package com.huawei.support.icscbb.hwics.common.meta.mapper;

import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueRelationDo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Repository;

/**
 * IcsMetaValueRelation表的Mapper
 */
@Repository
public interface IcsMetaValueRelationMapper {
    /**
     * 创建IcsMetaValueRelation表
     *
     * @throws DataIntegrityViolationException 数据完整性违反异常
     */
    void createTb() throws DataIntegrityViolationException;

    /**
     * 为IcsMetaValueRelation表创建索引
     */
    void createMetaValueRelationTbIndex();

    /**
     * 将解析结果存入表中
     *
     * @param icsMetaValueRelationList 元数据关系集合
     * @throws DataIntegrityViolationException 数据完整性违反异常
     */
    void add(List<IcsMetaValueRelationDo> icsMetaValueRelationList) throws DataIntegrityViolationException;

    /**
     * 删除表中指定文档的元数据关系
     *
     * @param docId 文档id
     * @throws DataIntegrityViolationException 数据完整性违反异常
     */
    void del(String docId) throws DataIntegrityViolationException;

    /**
     * 获取指定文档及指定startMetaValueId 对应的元数据关系
     *
     * @param docId            文档id
     * @param startMetaValueId 起点元数据值id
     * @return 元数据关系集合
     * @throws DataIntegrityViolationException 数据完整性违反异常
     */
    List<IcsMetaValueRelationDo> getByDocIdAndStartMetaValueId(@Param("docId") String docId, @Param("startMetaValueId") String startMetaValueId) throws DataIntegrityViolationException;
}
