/*
 * Wraps the HDX index table operations in a singleton. Every method forwards to the
 * HdxIndexDaoHandler singleton and passes along one HdxIndexMapper, which DbMapperUtils supplies
 * when this class is initialized. No method adds logic of its own. Results, empty or null handling
 * and exceptions are therefore exactly what the DAO returns or throws. Because getInstance is a
 * static member of this class, calling it initializes the mapper field before the holder creates
 * the instance.
 */
package com.huawei.support.icscbb.commonsearch.searchdb.service.impl;

import com.huawei.support.icscbb.commonsearch.searchdb.dao.HdxIndexDaoHandler;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.mapper.HdxIndexMapper;
import com.huawei.support.icscbb.commonsearch.searchdb.service.HdxIndexService;
import com.huawei.support.icscbb.util.db.DbMapperUtils;

import java.util.List;

/**
 * HDX索引表
 *
 */
public class HdxIndexServiceHandler implements HdxIndexService {
    /**
     * 数据库操作接口
     */
    private static final HdxIndexMapper HDX_INDEX_MAPPER =
        DbMapperUtils.getMapper(HdxIndexMapper.class);

    /**
     * 防止构造方法被外界调用
     */
    private HdxIndexServiceHandler() {

    }

    /**
     * Returns the same instance on every call; the private constructor prevents any other instance
     * from being made.
     */
    public static HdxIndexServiceHandler getInstance() {
        return HdxIndexServiceHandlerHolder.INSTANCE;
    }

    /**
     * 添加索引信息
     *
     * @param hdxDo 索引信息实体类
     * @return 添加成功为1
     */
    @Override
    public int addIndex(HdxIndexDo hdxDo) {
        // Passes through the DAO's count; per the mapper contract, 1 means the row was inserted.
        return HdxIndexDaoHandler.getInstance().addIndex(HDX_INDEX_MAPPER, hdxDo);
    }

    /**
     * 添加索引信息
     *
     * @param hdxDos 索引信息实体类list
     * @return 添加是否成功
     */
    @Override
    public boolean addBatchIndex(List<HdxIndexDo> hdxDos) {
        // HdxIndexMapper.addBatchIndex returns nothing, so the boolean result is produced inside
        // HdxIndexDaoHandler.
        return HdxIndexDaoHandler.getInstance().addBatchIndex(HDX_INDEX_MAPPER, hdxDos);
    }

    /**
     * 创建索引表
     */
    @Override
    public void createIndexTb() {
        HdxIndexDaoHandler.getInstance().createIndexTb(HDX_INDEX_MAPPER);
    }

    /**
     * 查询所有索引数据
     *
     * @return 所有索引数据
     */
    @Override
    public List<HdxIndexDo> selectAllIndex() {
        return HdxIndexDaoHandler.getInstance().selectAllIndex(HDX_INDEX_MAPPER);
    }

    /**
     * Takes candidate document ids and, per the mapper contract, yields only those whose index
     * building has finished.
     */
    @Override
    public List<String> selectDocIds(List<String> docIds) {
        return HdxIndexDaoHandler.getInstance().selectDocIds(HDX_INDEX_MAPPER, docIds);
    }

    /**
     * 根据手册文档doc id查询手册索引信息
     *
     * @param id 手册文档id
     * @return 手册索引信息实体类
     */
    @Override
    public HdxIndexDo selectIndex(String id) {
        return HdxIndexDaoHandler.getInstance().selectIndex(HDX_INDEX_MAPPER, id);
    }

    /**
     * 根据手册文件的doc id，修改制作索引的状态信息
     *
     * @param docId   手册文档id
     * @param status  制作状态
     * @param errCode 错误信息
     * @return 修改成功返回1
     */
    @Override
    public int updateIndex(String docId, String status, String errCode) {
        // Takes three separate strings, while HdxIndexMapper.updateIndex takes a Map;
        // HdxIndexDaoHandler bridges the two.
        return HdxIndexDaoHandler.getInstance().updateIndex(HDX_INDEX_MAPPER, docId, status, errCode);
    }

    /**
     * 根据手册文档的doc id，更新制作索引的进度
     *
     * @param docId       手册文档id
     * @param processRate 进度信息
     * @return 修改成功为1
     */
    @Override
    public int updateProcessrate(String docId, String processRate) {
        return HdxIndexDaoHandler.getInstance().updateProcessrate(HDX_INDEX_MAPPER, docId, processRate);
    }

    /**
     * 根据手册文件的doc id，删除索引
     *
     * @param hdxDo 手册文件的doc id
     * @return 删除成功返回1
     */
    @Override
    public int deleteIndex(String hdxDo) {
        // Despite its name, hdxDo holds a document id string here, not an HdxIndexDao object.
        return HdxIndexDaoHandler.getInstance().deleteIndex(HDX_INDEX_MAPPER, hdxDo);
    }

    /**
     * 删除所有数据库中的数据
     *
     * @return 删除的数量
     */
    @Override
    public int deleteAll() {
        return HdxIndexDaoHandler.getInstance().deleteAll(HDX_INDEX_MAPPER);
    }

    /**
     * 查询制作索引所需要的的文档目录
     *
     * @param hdxDo 手册文档id
     * @return 每个文档id对应的目录
     */
    @Override
    public List<String> selectIndexDirByDocId(List<String> hdxDo) {
        return HdxIndexDaoHandler.getInstance().selectIndexDirByDocId(HDX_INDEX_MAPPER, hdxDo);
    }

    /**
     * 分页查询索引信息
     *
     * @param start 起始位置
     * @param len   查询数量
     * @return 当前页的索引信息
     */
    @Override
    public List<HdxIndexDo> selectByPage(int start, int len) {
        // start and len are forwarded unchanged; whether start is a row offset or a page number is
        // decided below this layer.
        return HdxIndexDaoHandler.getInstance().selectByPage(HDX_INDEX_MAPPER, start, len);
    }

    @Override
    public int queryTotalNums() {
        // Gives the row total that a caller can combine with selectByPage to work out how many
        // pages exist.
        return HdxIndexDaoHandler.getInstance().queryTotalNums(HDX_INDEX_MAPPER);
    }

    @Override
    public int update(HdxIndexDo hdxIndexDo) {
        // Updates from a whole HdxIndexDo rather than the id and field arguments that updateIndex
        // and updateProcessrate use.
        return HdxIndexDaoHandler.getInstance().update(HDX_INDEX_MAPPER, hdxIndexDo);
    }

    /**
     * Holder idiom: INSTANCE is created lazily and only once, on the first getInstance call.
     */
    private static class HdxIndexServiceHandlerHolder {
        private static final HdxIndexServiceHandler INSTANCE = new HdxIndexServiceHandler();
    }
}
