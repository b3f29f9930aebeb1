/*
 * Supplies index-building progress figures: the finished count, the total count and the index
 * directories for given document ids. Each call hands one shared GlobalIndexMapper to the
 * GlobalIndexDaoHandler singleton. The mapper is fetched once, when the class is initialized. The
 * class itself is a singleton reached only through getInstance.
 */
package com.huawei.support.icscbb.commonsearch.searchdb.service.impl;

import com.huawei.support.icscbb.commonsearch.searchdb.dao.GlobalIndexDaoHandler;
import com.huawei.support.icscbb.commonsearch.searchdb.mapper.GlobalIndexMapper;
import com.huawei.support.icscbb.commonsearch.searchdb.service.GlobalIndexService;
import com.huawei.support.icscbb.util.db.DbMapperUtils;

import java.util.List;

/**
 * 查看制作索引的进度和状态管理接口，查询进度相关信息
 *
 */
public class GlobalIndexServiceHandler implements GlobalIndexService {
    /**
     * 数据库操作接口
     */
    private static final GlobalIndexMapper GLOBAL_INDEX_MAPPER =
        DbMapperUtils.getMapper(GlobalIndexMapper.class);

    /**
     * 防止构造方法被外界调用
     */
    private GlobalIndexServiceHandler() {

    }

    /**
     * The holder class is initialized on the first call, so the instance is built then. JVM class
     * initialization guarantees that it is built only once, even when several threads call this at
     * the same time.
     */
    public static GlobalIndexServiceHandler getInstance() {
        return GlobalIndexServiceHandlerHolder.INSTANCE;
    }

    /**
     * 查询当前已完成制作索引的文档数量
     *
     * @return 已完成的数量
     */
    @Override
    public int selectNumOfFinished() {
        // This count and selectTotal are separate calls, so a progress ratio built from them may
        // read the two figures at different moments.
        return GlobalIndexDaoHandler.getInstance().selectNumOfFinished(GLOBAL_INDEX_MAPPER);
    }

    /**
     * 查询文档总数量
     *
     * @return 文档总数量
     */
    @Override
    public int selectTotal() {
        return GlobalIndexDaoHandler.getInstance().selectTotal(GLOBAL_INDEX_MAPPER);
    }


    /**
     * 查询制作索引所需要的的文档目录
     *
     * @param docIds 手册文档id
     * @return 每个文档id对应的目录
     */
    @Override
    public List<String> selectIndexDirs(List<String> docIds) {
        return GlobalIndexDaoHandler.getInstance().selectIndexDirs(GLOBAL_INDEX_MAPPER, docIds);
    }

    /**
     * Holder idiom: INSTANCE is not created until getInstance first touches this class.
     */
    private static class GlobalIndexServiceHandlerHolder {
        private static final GlobalIndexServiceHandler INSTANCE = new GlobalIndexServiceHandler();
    }
}
