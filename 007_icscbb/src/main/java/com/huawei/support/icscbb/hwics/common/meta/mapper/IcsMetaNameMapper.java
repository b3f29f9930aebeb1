package com.huawei.support.icscbb.hwics.common.meta.mapper;

import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;

import java.util.List;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Repository;

/**
 * IcsMetaName表的Mapper
 */
@Repository
public interface IcsMetaNameMapper {
    /**
     * 创建表
     *
     * @throws DataIntegrityViolationException 数据完整性约束违反时的异常
     */
    void createTb() throws DataIntegrityViolationException;

    /**
     * 为表创建索引
     */
    void createMetaNameTbIndex();

    /**
     * 将新文档中的metaName添加至表
     *
     * @param icsMetaNameList 从ics解析出的metaName集合
     * @throws DataIntegrityViolationException 数据完整性约束违反时的异常
     */
    void add(List<IcsMetaNameDo> icsMetaNameList) throws DataIntegrityViolationException;

    /**
     * 删除表中的元数据项
     *
     * @param docId 文档编号
     * @throws DataIntegrityViolationException 数据完整性约束违反时的异常
     */
    void del(String docId) throws DataIntegrityViolationException;

    /**
     * 删除表中所有数据项
     *
     * @throws DataIntegrityViolationException 数据完整性约束违反时的异常
     */
    void delAll() throws DataIntegrityViolationException;

    /**
     * 更新序列
     */
    void updateSeq();

    /**
     * 获取文档中存储的元数据项列表
     *
     * @param docId 文档编码
     * @return 元数据项集合
     * @throws DataIntegrityViolationException 数据完整性约束违反时的异常
     */
    List<IcsMetaNameDo> get(String docId) throws DataIntegrityViolationException;

    /**
     * 获取所有文档编码
     *
     * @return 所有文档编码
     * @throws DataIntegrityViolationException 数据完整性约束违反时的异常
     */
    List<String> getAllDocId() throws DataIntegrityViolationException;
}
