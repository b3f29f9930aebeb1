/*
 * Stores library load progress records in a table through a MyBatis mapper and mirrors them in an
 * in-memory cache inherited from BasePool, keyed by library path. A single instance is created
 * lazily through a holder class. Add and update methods change the cache first and then the table.
 * Lookups by path read the cache, while queries by load type, doc ID or task IDs read only the
 * table. For each path the cache keeps a short list of records told apart by library type, and the
 * update methods patch only the non-blank fields of the cached record of that type.
 */
package com.huawei.support.icslite.business.libloadprocess.dao;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.pool.BasePool;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDo;
import com.huawei.support.icslite.business.libloadprocess.mapper.LibLoadProcessMapper;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

/**
 * 库加载过程处理器
 *
 */
public class LibLoadProcessDaoHandler extends BasePool<List<LibLoadProcessDo>> {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LibLoadProcessDaoHandler.class);

    /**
     * Obtained once when the class loads and shared by every call; all persistence methods
     * delegate to it.
     */
    private static final LibLoadProcessMapper LIB_LOAD_PROCESS_MAPPER =
        DbMapperUtils.getMapper(LibLoadProcessMapper.class);

    private LibLoadProcessDaoHandler() {
    }

    /**
     * 获取LibLoadProcessDaoHandler实例
     *
     * @return LibLoadProcessDaoHandler实例
     */
    public static LibLoadProcessDaoHandler getInstance() {
        // The holder class is initialised on first access, so the instance is created lazily, and
        // JVM class initialisation ensures it is created once.
        return LibLoadProcessDaoHandlerHolder.INSTANCE;
    }

    @Override
    protected void createPool(String capacity) {

    }

    /**
     * 存储库加载过程数据
     *
     * @param libLoadProcessDo 需要存储的数据
     * @return 存储结果
     */
    public int add(LibLoadProcessDo libLoadProcessDo) {
        // The cache is updated before the row is inserted, and the mapper's result is returned
        // unchanged.
        addLibLoadProcessCache(libLoadProcessDo);
        return LIB_LOAD_PROCESS_MAPPER.add(libLoadProcessDo);
    }

    /**
     * 批量存储库加载过程数据
     *
     * @param libLoadProcessDos 存储的库加载过程数据列表
     * @return 存储结果
     */
    public int batchAdd(List<LibLoadProcessDo> libLoadProcessDos) {
        // Records are cached in list order, so when two records share a path and lib type, the
        // later one is what stays in the cache.
        libLoadProcessDos.forEach(this::addLibLoadProcessCache);
        return LIB_LOAD_PROCESS_MAPPER.batchAdd(libLoadProcessDos);
    }

    /**
     * 更新库加载过程缓存，同一个path按库类型区分：
     * 库类型不同时追加，库类型相同时替换
     *
     * @param libLoadProcessDo 数据
     */
    public void addLibLoadProcessCache(LibLoadProcessDo libLoadProcessDo) {
        String libPath = libLoadProcessDo.getPath();
        // For a known path the existing list is changed in place, while for a new path
        // getOrDefault returns a fresh list not yet in the map. Example: a path holding [A] given
        // a type-B record becomes [A, B], and a later type-A record then gives [A', B].
        List<LibLoadProcessDo> poolDos = objectMap.getOrDefault(libPath, new ArrayList<>());
        // When the list is empty the record is added, and the size check below then finds the same
        // type and appends nothing.
        if (CollectionUtils.isEmpty(poolDos)) {
            poolDos.add(libLoadProcessDo);
        }
        // The list holds at most two records. A record of a different lib type is appended, and
        // one of the same type replaces the entry of that type. Once two records exist, a record
        // of a third type is not added.
        if (poolDos.size() == 1 && !StringUtils.equals(poolDos.get(0).getLibType(), libLoadProcessDo.getLibType())) {
            poolDos.add(libLoadProcessDo);
        }
        // Right after a record is added this also matches and replaces the record with itself, so
        // the three checks can run in this order.
        poolDos.replaceAll(oldLibLoadProcessDo -> StringUtils.equals(oldLibLoadProcessDo.getLibType(),
            libLoadProcessDo.getLibType()) ? libLoadProcessDo : oldLibLoadProcessDo);

        // The list is handed to addPool under the same path, which is what keeps the fresh list
        // created for a new path.
        addPool(libLoadProcessDo.getPath(), poolDos);
    }

    /**
     * 删除缓存
     *
     * @param libPath 删除的path
     * @return 删除的数据列表
     */
    public List<LibLoadProcessDo> removeCache(String libPath) {
        // Affects only the cache, and the table row stays. Returns null when the path has no
        // cached records.
        return objectMap.remove(libPath);
    }

    /**
     * 创建 LibLoadProcess 表
     *
     * @throws PersistenceException 创建异常
     */
    public void createTb() throws PersistenceException {
        // Any caught exception from either statement is logged as a warning and not rethrown. If
        // table creation throws, index creation is not attempted.
        try {
            LIB_LOAD_PROCESS_MAPPER.createTb();
            LIB_LOAD_PROCESS_MAPPER.createTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(log, "Table 'DOCNOTE' already exists or create error.", e);
        }
    }

    /**
     * 获取库加载过程数据
     *
     * @param libPath 库路径
     * @return 库加载过程数据
     */
    public List<LibLoadProcessDo> getLibLoadProcessCache(String libPath) {
        // Reads only the cache; records never added through this handler are not loaded from the
        // table here.
        return super.getPool(libPath);
    }

    /**
     * 更新库栅格进度
     *
     * @param libLoadProcessDo 库加载过程数据
     * @return 更新结果
     */
    public int updateIndexProcess(LibLoadProcessDo libLoadProcessDo) {
        // The cache is patched first and the row is updated afterwards; the database update runs
        // even when no cached record exists.
        updateIndexProcessCache(libLoadProcessDo);
        return LIB_LOAD_PROCESS_MAPPER.updateIndexProcess(libLoadProcessDo);
    }

    private void updateIndexProcessCache(LibLoadProcessDo libLoadProcessDo) {
        // The cached record is picked from the path's list by lib type and modified in place, so
        // anyone holding that object sees the changes.
        Optional<LibLoadProcessDo> libLoadProcessCacheOptional =
            LibLoadProcessUtils.getLibLoadProcessCache(libLoadProcessDo.getLibType(), objectMap.get(libLoadProcessDo.getPath()));
        if (!libLoadProcessCacheOptional.isPresent()) {
            return;
        }
        LibLoadProcessDo libLoadProcessCacheDo = libLoadProcessCacheOptional.get();
        String indexStartTime = libLoadProcessDo.getIndexStartTime();
        // Only non-blank values are copied, so an update carrying just one field, say the index
        // progress, leaves the other cached fields unchanged.
        if (StringUtils.isNotBlank(indexStartTime)) {
            libLoadProcessCacheDo.setIndexStartTime(indexStartTime);
        }

        String indexStatus = libLoadProcessDo.getIndexStatus();
        if (StringUtils.isNotBlank(indexStatus)) {
            libLoadProcessCacheDo.setIndexStatus(indexStatus);
        }

        String indexEndTime = libLoadProcessDo.getIndexEndTime();
        if (StringUtils.isNotBlank(indexEndTime)) {
            libLoadProcessCacheDo.setIndexEndTime(indexEndTime);
        }

        String indexProgress = libLoadProcessDo.getIndexProgress();
        if (StringUtils.isNotBlank(indexProgress)) {
            libLoadProcessCacheDo.setIndexProgress(indexProgress);
        }

        String libLoadProgress = libLoadProcessDo.getLibLoadProgress();
        if (StringUtils.isNotBlank(libLoadProgress)) {
            libLoadProcessCacheDo.setLibLoadProgress(libLoadProgress);
        }
    }

    /**
     * 更新库导航
     *
     * @param libLoadProcessDo 库加载过程数据
     * @return 更新结果
     */
    public int updateNaviProcess(LibLoadProcessDo libLoadProcessDo) {
        updateNaviProcessCache(libLoadProcessDo);
        return LIB_LOAD_PROCESS_MAPPER.updateNaviProcess(libLoadProcessDo);
    }

    /**
     * Same pattern as updateIndexProcessCache, applied to the navigation start time, end time and
     * status, plus the overall load progress.
     */
    private void updateNaviProcessCache(LibLoadProcessDo libLoadProcessDo) {
        Optional<LibLoadProcessDo> libLoadProcessCacheOptional =
            LibLoadProcessUtils.getLibLoadProcessCache(libLoadProcessDo.getLibType(), objectMap.get(libLoadProcessDo.getPath()));
        if (!libLoadProcessCacheOptional.isPresent()) {
            return;
        }
        LibLoadProcessDo libLoadProcessCacheDo = libLoadProcessCacheOptional.get();
        String naviStartTime = libLoadProcessDo.getNaviStartTime();
        if (StringUtils.isNotBlank(naviStartTime)) {
            libLoadProcessCacheDo.setNaviStartTime(naviStartTime);
        }

        String naviEndTime = libLoadProcessDo.getNaviEndTime();
        if (StringUtils.isNotBlank(naviEndTime)) {
            libLoadProcessCacheDo.setNaviEndTime(naviEndTime);
        }

        String naviStatus = libLoadProcessDo.getNaviStatus();
        if (StringUtils.isNotBlank(naviStatus)) {
            libLoadProcessCacheDo.setNaviStatus(naviStatus);
        }

        String libLoadProgress = libLoadProcessDo.getLibLoadProgress();
        if (StringUtils.isNotBlank(libLoadProgress)) {
            libLoadProcessCacheDo.setLibLoadProgress(libLoadProgress);
        }
    }

    /**
     * 根据加载类型获取记录
     *
     * @param type 加载类型
     * @return 记录列表
     */
    public List<LibLoadProcessDo> getProcessDoByLoadType(String type) {
        // Goes straight to the table; the cache is neither read nor filled.
        return LIB_LOAD_PROCESS_MAPPER.getProcessDoByLoadType(type);
    }

    /**
     * 获取所有的库加载过程数据
     *
     * @return 库加载过程数据列表
     */
    public List<LibLoadProcessDo> getAllProcessDos() {
        return LIB_LOAD_PROCESS_MAPPER.getAllProcessDos();
    }

    /**
     * 根据库路径获取库加载过程数据
     *
     * @param path    数据文件路径， 包括库/文件路径
     * @param docType 库类型
     * @return 库加载过程数据
     */
    public LibLoadProcessDo getProcessDoByPath(String path, String docType) {
        return LIB_LOAD_PROCESS_MAPPER.getProcessDoByPath(path, docType);
    }

    /**
     * 根据docId类型获取加载过程数据
     *
     * @param srcDocId  文档id
     * @param libType   库类型
     * @return 实体列表
     */
    public List<LibLoadProcessDo> getProcessDoByDocId(String srcDocId, String libType) {
        return LIB_LOAD_PROCESS_MAPPER.getProcessDoByDocId(srcDocId, libType);
    }

    /**
     * 根据docId类型删除数据
     *
     * @param docId   文档ID
     * @param libType 库类型
     * @return delete rows
     */
    public int delProcessDoByDocId(String docId, String libType) {
        // Rows are fetched first to learn their paths, because the cache is keyed by path and not
        // by doc ID.
        List<LibLoadProcessDo> docIds = LIB_LOAD_PROCESS_MAPPER.getProcessDoByDocId(docId, libType);
        docIds.forEach(libLoadProcessDo -> {
            // This test does not depend on the row, so for a doc ID starting with ICS and lib type
            // HDX no cache entry is removed, though the rows are still deleted.
            if (StringUtils.startsWith(docId, "ICS") && StringUtils.equals(libType, "HDX")) {
                return;
            }
            // Removing by path drops the whole list, including any cached record of another lib
            // type for the same path.
            objectMap.remove(libLoadProcessDo.getPath());
        });
        return LIB_LOAD_PROCESS_MAPPER.delProcessDoByDocId(docId, libType);
    }

    /**
     * 根据任务ID列表获取需要删除的库列表
     *
     * @param taskIds 任务ID列表
     * @return 需要删除的库列表
     */
    public List<String> getDocIdsByTaskIds(List<String> taskIds) {
        return LIB_LOAD_PROCESS_MAPPER.getDocIdsByTaskIds(taskIds);
    }

    /**
     * 删除所有数据
     */
    public void delAll() {
        LIB_LOAD_PROCESS_MAPPER.delAll();
        // The cache is cleared after the rows are deleted, and the mapper's updateSeq runs last.
        objectMap.clear();
        LIB_LOAD_PROCESS_MAPPER.updateSeq();
    }

    /**
     * 批量添加
     *
     * @param list    库加载过程数据列表
     * @return int    返回结果
     */
    public int addBatch(List<LibLoadProcessDo> list) {
        // Unlike batchAdd, this inserts the records without caching them.
        return LIB_LOAD_PROCESS_MAPPER.batchAdd(list);
    }

    private static class LibLoadProcessDaoHandlerHolder {
        private static final LibLoadProcessDaoHandler INSTANCE = new LibLoadProcessDaoHandler();
    }
}
