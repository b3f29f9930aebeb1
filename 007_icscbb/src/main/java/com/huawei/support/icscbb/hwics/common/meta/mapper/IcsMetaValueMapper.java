package com.huawei.support.icscbb.hwics.common.meta.mapper;

import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;

import java.util.List;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Repository;

/**
 * IcsMetaValue表的Mapper
 */
@Repository
public interface IcsMetaValueMapper {
    /**
     * 创建表
     *
     * @throws DataIntegrityViolationException 数据完整性违反异常
     */
    void createTb() throws DataIntegrityViolationException;

    /**
     * 为表创建索引
     */
    void createMetaValueTbIndex();

    /**
     * 将新文档中的metaValue添加至表
     *
     * @param list 从ics解析出的metaValue集合
     * @throws DataIntegrityViolationException 数据完整性违反异常
     */
    void add(List<IcsMetaValueDo> list) throws DataIntegrityViolationException;

    /**
     * 删除表中的元数据值
     *
     * @param docId docId
     * @throws DataIntegrityViolationException 数据完整性违反异常
     */
    void del(String docId) throws DataIntegrityViolationException;

    /**
     * 删除表中所有元数据值
     *
     * @throws DataIntegrityViolationException 数据完整性违反异常
     */
    void delAll() throws DataIntegrityViolationException;

    /**
     * 更新序列
     */
    void updateSeq();

    /**
     * 获取文档中存储的元数据值列表
     *
     * @param docId docId
     * @return 元数据值列表
     * @throws DataIntegrityViolationException 数据完整性违反异常
     */
    List<IcsMetaValueDo> get(String docId) throws DataIntegrityViolationException;

    /**
     * 获取所有文档编码
     *
     * @return 所有文档编码
     * @throws DataIntegrityViolationException 数据完整性违反异常
     */
    List<String> getAllDocId() throws DataIntegrityViolationException;
}
