package com.huawei.support.icscbb.hwics.common.docnav.mapper;

import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;

import java.util.List;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Repository;

/**
 * 描述: doNav类Dao.
 *
 */
@Repository
public interface IcsDocnavMapper {

    /**
     * 描述: 新建doNav表.
     *
     * @throws DataIntegrityViolationException 当数据违反数据一致性则抛出异常
     */
    void createTb() throws DataIntegrityViolationException;

    /**
     * 创建docNav表索引.
     */
    void createDocNavTbIndex();

    /**
     * 描述: 新增表数据.
     *
     * @param docnavList docNav对象
     * @throws DataIntegrityViolationException 当数据违反数据一致性则抛出异常
     */
    void add(List<IcsDocnavDo> docnavList) throws DataIntegrityViolationException;

    /**
     * 描述: 删除表信息.
     *
     * @param docId 包ID
     * @throws DataIntegrityViolationException 当数据违反数据一致性则抛出异常
     */
    void del(String docId) throws DataIntegrityViolationException;

    /**
     * 描述: 删除所有表信息.
     *
     * @throws DataIntegrityViolationException 当数据违反数据一致性则抛出异常
     */
    void delAll() throws DataIntegrityViolationException;

    /**
     * 描述: 更新序列.
     */
    void updateSeq();

    /**
     * 描述: 获取信息.
     *
     * @param docId 包ID
     * @return 多个DocnavDo对象的list
     * @throws DataIntegrityViolationException 当数据违反数据一致性则抛出异常
     */
    List<IcsDocnavDo> get(String docId) throws DataIntegrityViolationException;

    /**
     * 描述: 获取所有的docID.
     *
     * @return list docID的list
     * @throws DataIntegrityViolationException 当数据违反数据一致性则抛出异常
     */
    List<String> getAllDocId() throws DataIntegrityViolationException;

    /**
     * 更新过滤器信息.
     *
     * @param docId docID
     * @param docnavId docNavID
     * @param filterJson 过滤器json数据
     * @throws DataIntegrityViolationException 当数据违反数据一致性则抛出异常
     */
    void updateFilterJson(String docId, String docnavId, String filterJson)
            throws DataIntegrityViolationException;
}
