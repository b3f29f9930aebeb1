package com.huawei.support.icscbb.hdx.common.content.mapper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Repository;

/**
 * Hdx文件数据库接口
 */
@Repository
public interface HdxContentMapper {
    /**
     *  新建Hdx文件数据库
     *
     * @throws DataIntegrityViolationException 专属异常
     */
    void createTb() throws DataIntegrityViolationException;

    /**
     *  新建Hdx文件数据库索引
     *
     * @throws DataIntegrityViolationException 专属异常
     */
    void createTbIndex() throws DataIntegrityViolationException;

    /**
     * 添加
     *
     * @param hdx HdxContentDo
     * @throws DataIntegrityViolationException 专属异常
     */
    void add(HdxContentDo hdx) throws DataIntegrityViolationException;

    /**
     * 批量添加hdx文件对象
     *
     * @param hdxList hdx文件对象
     * @throws DataIntegrityViolationException 专属异常
     */
    void addBatch(List<HdxContentDo> hdxList) throws DataIntegrityViolationException;

    /**
     * 更新
     *
     * @param hdx HdxContentDo
     * @throws DataIntegrityViolationException 专属异常
     */
    void updateState(HdxContentDo hdx) throws DataIntegrityViolationException;

    /**
     * 根据主键删除
     *
     * @param docId 主键
     * @throws DataIntegrityViolationException 专属异常
     */
    void del(String docId) throws DataIntegrityViolationException;

    /**
     * 删除所有
     *
     * @throws DataIntegrityViolationException 专属异常
     */
    void delAll() throws DataIntegrityViolationException;

    /**
     * 根据主键查询
     *
     * @param docId 主键
     * @return 查询结果
     * @throws DataIntegrityViolationException 专属异常
     */
    HdxContentDo get(String docId) throws DataIntegrityViolationException;

    /**
     * 根据路径查询
     *
     * @param zipFilePath 路径
     * @return 查询结果
     * @throws DataIntegrityViolationException 专属异常
     */
    HdxContentDo getByPath(String zipFilePath) throws DataIntegrityViolationException;

    /**
     * 根据库编号和库版本号查询
     *
     * @param libId 库编号
     * @param libV  库版本号
     * @param lang  语言
     * @return 查询结果
     * @throws DataIntegrityViolationException 专属异常
     */
    List<HdxContentDo> getOld(@Param("libId") String libId, @Param("LibV") String libV, @Param("lang") String lang)
        throws DataIntegrityViolationException;

    /**
     * 根据产品查询
     *
     * @param productName 产品名
     * @param productV    产品版本
     * @return 查询结果
     * @throws DataIntegrityViolationException 专属异常
     */
    List<HdxContentDo> getByProduct(@Param("productName") String productName, @Param("productV") String productV)
        throws DataIntegrityViolationException;

    /**
     * 获取指定范围的Hdx文件
     *
     * @param start 起始index
     * @param len   长度
     * @return 获取指定范围的Hdx文件
     * @throws DataIntegrityViolationException 专属异常
     */
    List<HdxContentDo> getAllHdx(@Param("start") int start, @Param("len") int len)
        throws DataIntegrityViolationException;

    /**
     * 获取Hdx文件总数
     *
     * @return Hdx文件总数
     * @throws DataIntegrityViolationException 专属异常
     */
    int hdxSize() throws DataIntegrityViolationException;

    /**
     * 获取所有主键
     *
     * @return 所有主键
     * @throws DataIntegrityViolationException 专属异常
     */
    List<String> getAllDocId() throws DataIntegrityViolationException;

    /**
     * 获取所有Base
     *
     * @param libId 库编号
     * @param libV  库版本
     * @param lang  语言
     * @return 所有Base
     * @throws DataIntegrityViolationException 专属异常
     */
    List<HdxContentDo> getBase(@Param("libId") String libId, @Param("libV") String libV, @Param("lang") String lang)
        throws DataIntegrityViolationException;

    /**
     * 获取BaseById
     *
     * @param libId 库编号
     * @param lang  语言
     * @return 基础对象
     * @throws DataIntegrityViolationException 专属异常
     */
    List<HdxContentDo> getBaseById(@Param("libId") String libId, @Param("lang") String lang)
        throws DataIntegrityViolationException;

    /**
     * 获取Mend
     *
     * @param libId    库编号
     * @param baseLibV 基础库版本
     * @param lang     语言
     * @return Mend
     * @throws DataIntegrityViolationException 专属异常
     */
    List<HdxContentDo> getMend(@Param("libId") String libId, @Param("baseLibV") String baseLibV,
        @Param("lang") String lang) throws DataIntegrityViolationException;

    /**
     * 获取Extend
     *
     * @param baseLibId 基础库编号
     * @param baseLibV  基础库版本
     * @param lang      语言
     * @return Extend
     * @throws DataIntegrityViolationException 专属异常
     */
    List<HdxContentDo> getExtend(@Param("baseLibId") String baseLibId, @Param("baseLibV") String baseLibV,
        @Param("lang") String lang) throws DataIntegrityViolationException;

    /**
     * 根据获取Do
     *
     * @param verify 更新标识
     * @return do文件
     * @throws DataIntegrityViolationException 专属异常
     */
    HdxContentDo getByVerify(String verify) throws DataIntegrityViolationException;

    /**
     * 根据主键更新标志
     *
     * @param docId  主键
     * @param verify 更新标识
     * @throws DataIntegrityViolationException 专属异常
     */
    void updateVerify(@Param("docId") String docId, @Param("verify") String verify)
        throws DataIntegrityViolationException;

    /**
     * 更新所有标识
     *
     * @param oldVerify 旧标识
     * @param newVerify 新标识
     * @throws DataIntegrityViolationException 专属异常
     */
    void updateAllVerify(@Param("oldVerify") String oldVerify, @Param("newVerify") String newVerify)
        throws DataIntegrityViolationException;

    /**
     * 获取Hdx文档
     *
     * @param hdxList hdx文档
     * @return hdx文档
     * @throws DataIntegrityViolationException 专属异常
     */
    List<HdxContentDo> getHdxList(List<HdxContentDo> hdxList) throws DataIntegrityViolationException;
}
