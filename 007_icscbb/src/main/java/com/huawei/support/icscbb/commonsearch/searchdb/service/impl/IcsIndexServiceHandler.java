package com.huawei.support.icscbb.commonsearch.searchdb.service.impl;

import com.huawei.support.icscbb.commonsearch.searchdb.dao.IcsIndexDaoHandler;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.mapper.IcsIndexMapper;
import com.huawei.support.icscbb.commonsearch.searchdb.service.IcsIndexService;
import com.huawei.support.icscbb.util.db.DbMapperUtils;

import java.util.List;
import java.util.Set;

/**
 * ics 索引表
 *
 */
public class IcsIndexServiceHandler implements IcsIndexService {
    /**
     * 数据库操作接口
     */
    private static final IcsIndexMapper ICS_INDEX_MAPPER =
        DbMapperUtils.getMapper(IcsIndexMapper.class);

    /**
     * 防止构造方法被外界调用
     */
    private IcsIndexServiceHandler() {

    }

    /**
     * The JVM initializes the nested holder on the first getInstance call, so the single instance
     * is created lazily and thread-safely without locking. The private constructor keeps it the
     * only instance.
     */
    public static IcsIndexServiceHandler getInstance() {
        return IcsIndexServiceHandlerHolder.INSTANCE;
    }

    private static class IcsIndexServiceHandlerHolder {
        private static final IcsIndexServiceHandler INSTANCE = new IcsIndexServiceHandler();
    }

    /**
     * 创建索引表
     */
    @Override
    public void createIndexTb() {
        IcsIndexDaoHandler.getInstance().createIndexTb(ICS_INDEX_MAPPER);
    }

    /**
     * 添加索引信息
     *
     * @param icsDo 索引信息实体类
     * @return 添加成功为1
     */
    @Override
    public int addIndex(IcsIndexDo icsDo) {
        return IcsIndexDaoHandler.getInstance().addIndex(ICS_INDEX_MAPPER, icsDo);
    }

    /**
     * 添加索引信息
     *
     * @param list 索引信息实体类list
     * @return 添加是否成功
     */
    @Override
    public boolean addBatchIndex(List<IcsIndexDo> list) {
        return IcsIndexDaoHandler.getInstance().addBatchIndex(ICS_INDEX_MAPPER, list);
    }

    /**
     * 增加索引
     *
     * @param mainDocIcsDo 主文档索引信息
     * @param refDocIdSet  引用文档id集合
     * @return 添加成功为1
     */
    @Override
    public int addIndexRef(IcsIndexDo mainDocIcsDo, Set<String> refDocIdSet) {
        // The main document's entity and its reference ids go to the DAO together. Since they
        // arrive as a Set, no reference id is linked twice.
        return IcsIndexDaoHandler.getInstance().addIndexRef(ICS_INDEX_MAPPER, mainDocIcsDo, refDocIdSet);
    }

    /**
     * 根据手册文件的doc id，查询文档制作索引的所有信息
     *
     * @param mainDocId 文档id
     * @return 文档制作索引的信息
     */
    @Override
    public List<IcsIndexDo> selectIndex(String mainDocId) {
        // Delegates to the DAO's select method. The result is a list because one document id can
        // match several rows.
        return IcsIndexDaoHandler.getInstance().select(ICS_INDEX_MAPPER, mainDocId);
    }

    /**
     * 查询文档和其参考手册之间关联的制作索引信息
     *
     * @param docId    文档id
     * @param refDocId 参考手册文档id
     * @return 制作索引的信息
     */
    @Override
    public IcsIndexDo selectRef(String docId, String refDocId) {
        // Looks up the single row linking docId to refDocId. The mapper receives both through one
        // parameter map.
        return IcsIndexDaoHandler.getInstance().selectRef(ICS_INDEX_MAPPER, docId, refDocId);
    }

    /**
     * 查询所有制作索引文档id
     *
     * @return 所有制作索引的文档id
     */
    @Override
    public List<String> selectAllIndex() {
        return IcsIndexDaoHandler.getInstance().selectAllIndex(ICS_INDEX_MAPPER);
    }

    /**
     * 根据docid，删除索引
     *
     * @param docId 文档id
     * @return 删除成功返回1
     */
    @Override
    public int deleteIndex(String docId) {
        return IcsIndexDaoHandler.getInstance().deleteIndex(ICS_INDEX_MAPPER, docId);
    }

    /**
     * 删除数据库中所有数据
     *
     * @return 删除的数量
     */
    @Override
    public int deleteAll() {
        return IcsIndexDaoHandler.getInstance().deleteAll(ICS_INDEX_MAPPER);
    }

    /**
     * 删除中心库文档和子库文档之间的关联关系
     *
     * @param docId    文档id
     * @param refDocId 引用文档id
     * @return 删除成功为1
     */
    @Override
    public int deleteRefIndex(String docId, String refDocId) {
        // Removes only the link between the two documents, unlike deleteIndex, which takes just a
        // document id.
        return IcsIndexDaoHandler.getInstance().deleteRefIndex(ICS_INDEX_MAPPER, docId, refDocId);
    }

    /**
     * 修改索引的制作状态和错误信息
     *
     * @param docid   主文档id
     * @param status  要修改的制作状态
     * @param failMsg 要修改的错误信息
     * @return 修改成功为1
     */
    @Override
    public int updateIndex(String docid, String status, String failMsg) {
        return IcsIndexDaoHandler.getInstance().updateIndex(ICS_INDEX_MAPPER, docid, status, failMsg);
    }

    /**
     * 修改索引的制作进度
     *
     * @param docid        文档id
     * @param updateNumber 进度信息
     * @return 修改成功为1
     */
    @Override
    public int updateProgress(String docid, String updateNumber) {
        // The service method is named updateProgress but calls the DAO's updateProcessrate.
        // Progress is passed as a String.
        return IcsIndexDaoHandler.getInstance().updateProcessrate(ICS_INDEX_MAPPER, docid, updateNumber);
    }


    /**
     * 根据文档id查询索引信息
     *
     * @param docIds 手册文档id
     * @return 手册文档索引信息
     */
    @Override
    public List<IcsIndexDo> selectByDodIds(List<String> docIds) {
        return IcsIndexDaoHandler.getInstance().selectByDodIds(ICS_INDEX_MAPPER, docIds);
    }

    /**
     * 修改制作理由库索引的过程中，软件版本不一致就更新
     *
     * @param docid     制作的文档id
     * @param latestVer 最新软件版本
     * @param docIds    文档id列表
     * @return 修改成功为1
     */
    @Override
    public int updateIndexDir(String docid, String latestVer, List<String> docIds) {
        // Per the mapper's description, the directory is updated when the software version differs
        // from latestVer.
        return IcsIndexDaoHandler.getInstance().updateIndexDir(ICS_INDEX_MAPPER, docid, latestVer, docIds);
    }
}
