/*
 * Wraps the calls on an IcsIndexMapper that manage index records, passing the mapper in on every
 * call and reusing one shared instance through a lazy holder. Each public method builds any
 * parameter map, calls the mapper, and turns certain Spring or MyBatis exceptions into a log entry
 * plus a default result (0, false, null or an empty list). The only exception is updateIndexDir,
 * which catches nothing. Reference rows are added by the public addIndexRef: it checks each pair
 * with selectRef and inserts any missing one through addIndex, counting the inserted rows. No
 * mutable state is kept between calls; only the logger and key constants are shared.
 */
package com.huawei.support.icscbb.commonsearch.searchdb.dao;

import com.huawei.support.icscbb.commonsearch.searchdb.constant.IcsIndexConstants;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.mapper.IcsIndexMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.beans.BeanUtils;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;

//用于处理数据库相关操作
public class IcsIndexDaoHandler {

    /**
     * Every caught exception in this class is logged through CodeCCUtils.INSTANCE with this
     * logger.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsIndexDaoHandler.class);

    /**
     * Map key for the main document id; selectRef, deleteRefIndex, updateIndex, updateProcessrate
     * and updateIndexDir all use it, so their parameter maps spell the key the same way.
     */
    private static final String STR_DOC_ID = "docId";

    /**
     * Map key for the referenced document id, always put next to STR_DOC_ID in selectRef,
     * deleteRefIndex and updateIndexDir.
     */
    private static final String STR_REF_DOC_ID = "refDocId";

    //单例
    private IcsIndexDaoHandler() {
    }

    //内部类进行实例化
    private static class IcsIndexDaoHandlerHolder {
        //单例
        private static final IcsIndexDaoHandler INSTANCE = new IcsIndexDaoHandler();
    }

    /**
     * The JVM initializes the holder class once, on the first call here, so every caller gets the
     * same instance.
     */
    public static IcsIndexDaoHandler getInstance() {
        return IcsIndexDaoHandlerHolder.INSTANCE;
    }

    /**
     * 创建INDEX_TABLE表
     *
     * @param icsIndexMapper ics索引映射器
     */
    public void createIndexTb(IcsIndexMapper icsIndexMapper) {
        // The table is created before its index, and if createIndexTb throws, createTbIndex is
        // skipped. Both cases are logged at warn level with one message that covers an existing
        // table and a failed create, and nothing is rethrown.
        try {
            icsIndexMapper.createIndexTb();
            icsIndexMapper.createTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "[index]table INDEX_TABLE is already exist or create error.", e);
        }
    }

    /**
     * 新增一条索引
     *
     * @param icsIndexMapper ics索引映射器
     * @param icsIndexDo     ics索引数据对象
     * @return int
     */
    public int addIndex(IcsIndexMapper icsIndexMapper, IcsIndexDo icsIndexDo) {
        int result = 0;
        // A null record returns 0 without calling the mapper, so the private addIndexRef adds 0 to
        // its counter in that case.
        if (icsIndexDo == null) {
            return result;
        }
        try {
            // The result is whatever the mapper returns; it stays 0 when one of the two caught
            // exceptions occurs, and other runtime exceptions reach the caller.
            result = icsIndexMapper.addIndex(icsIndexDo);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]addIndex DataIntegrityViolationException.",e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]addIndex error.",e);
        }
        return result;
    }

    /**
     * 批量新增索引
     *
     * @param icsIndexMapper ics索引映射器
     * @param icsIndexDos    ics索引数据对象列表
     * @return boolean
     */
    public boolean addBatchIndex(IcsIndexMapper icsIndexMapper, List<IcsIndexDo> icsIndexDos) {
        try {
            // The list goes to the mapper as given, with no null or empty check here. A true
            // result only means the mapper returned without throwing one of the listed exceptions.
            icsIndexMapper.addBatchIndex(icsIndexDos);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException |
                 PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "IcsIndexMapper addBatchIndex Error", e);
            return false;
        }
    }

    /**
     * 新增一条索引引用记录
     *
     * @param icsIndexMapper ics索引映射器
     * @param icsIndexDo     ics索引数据对象
     * @param refDocIds      引用资料ID集合
     * @return int
     */
    public int addIndexRef(IcsIndexMapper icsIndexMapper, IcsIndexDo icsIndexDo, Set<String> refDocIds) {
        // The counter is handed to the private overload, which adds each addIndex result to it. It
        // stays 0 when the record is null or the set is null or empty.
        AtomicInteger atomicInteger = new AtomicInteger();
        if (icsIndexDo == null) {
            return atomicInteger.get();
        }
        if (CollectionUtils.isEmpty(refDocIds)) {
            return atomicInteger.get();
        }
        for (String refDocId : refDocIds) {
            //自己不引用自己
            if (!Strings.CS.equals(icsIndexDo.getDocId(), refDocId)) {
                addIndexRef(icsIndexMapper, icsIndexDo, refDocId, atomicInteger);
            }
        }
        return atomicInteger.get();
    }

    /**
     * 新增一条引用
     *
     * @param icsIndexMapper ics索引映射器
     * @param icsIndexDo     ics索引数据对象
     * @param refDocId       引用id
     * @param atomicInteger  计数器
     */
    private void addIndexRef(IcsIndexMapper icsIndexMapper, IcsIndexDo icsIndexDo, String refDocId, AtomicInteger atomicInteger) {
        // If a row for this docId and refDocId pair already exists, nothing is inserted and the
        // counter is unchanged, so repeating a call with the same set adds no duplicates. A failed
        // lookup also returns null, which leads to an insert attempt.
        IcsIndexDo refIcsIndexDo = selectRef(icsIndexMapper, icsIndexDo.getDocId(), refDocId);
        if (refIcsIndexDo == null) {
            IcsIndexDo newIcsIndexDo = new IcsIndexDo();
            //从被引用资料取值
            BeanUtils.copyProperties(icsIndexDo, newIcsIndexDo);
            newIcsIndexDo.setRefDocId(refDocId);
            //引用索引目录
            String indexDir = String.format(Locale.ENGLISH,
                    IcsIndexConstants.HDX_INDEXDIR_FORMAT,
                    icsIndexDo.getDocId(),
                    "",
                    refDocId);
            newIcsIndexDo.setIndexDir(indexDir);
            // This adds 0 when addIndex hits a caught failure.
            atomicInteger.addAndGet(addIndex(icsIndexMapper, newIcsIndexDo));
        }
    }

    /**
     * 查询特定DOCID单元的信息
     *
     * @param icsIndexMapper ics索引映射器
     * @param docId          文档id
     * @return List<IcsIndexDo>
     */
    public List<IcsIndexDo> select(IcsIndexMapper icsIndexMapper, String docId) {
        // The empty list is returned only when a caught exception occurs; otherwise the mapper's
        // list is returned as it is.
        List<IcsIndexDo> icsIndexDos = new ArrayList<IcsIndexDo>();
        try {
            icsIndexDos = icsIndexMapper.selectIndex(docId);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]select DataIntegrityViolationException.",e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]selectIndex error.",e);
        }
        return icsIndexDos;
    }

    /**
     * 查询docId是否已经存在
     *
     * @param icsIndexMapper ics索引映射器
     * @param docId          文档id
     * @param refDocId       引用文档id
     * @return IcsIndexDo
     */
    public IcsIndexDo selectRef(IcsIndexMapper icsIndexMapper, String docId, String refDocId) {
        // Both keys are always present, even when their values are null.
        Map<String, Object> params = new HashMap<>();
        params.put(STR_DOC_ID, docId);
        params.put(STR_REF_DOC_ID, refDocId);
        // A null result means either no matching row or a caught failure, and callers cannot tell
        // which.
        IcsIndexDo icsIndexDo = null;
        try {
            icsIndexDo = icsIndexMapper.selectMainLibIndex(params);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]selectRef DataIntegrityViolationException.",e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]selectRef error.",e);
        }
        return icsIndexDo;
    }

    /**
     * 查询所有的DOCID索引信息
     *
     * @param icsIndexMapper ics索引映射器
     * @return List<String>
     */
    public List<String> selectAllIndex(IcsIndexMapper icsIndexMapper) {
        // The same default pattern as select: an empty list only on a caught exception.
        List<String> docIds = new ArrayList<String>();
        try {
            docIds = icsIndexMapper.selectAllIndex();
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]selectAllIndex DataIntegrityViolationException.",e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]selectAllIndex error.",e);
        }
        return docIds;
    }

    /**
     * 按照docId删除某个单元的索引
     *
     * @param icsIndexMapper ics索引映射器
     * @param docId          文件编号
     * @return int
     */
    public int deleteIndex(IcsIndexMapper icsIndexMapper, String docId) {
        int result = 0;
        try {
            result = icsIndexMapper.deleteIndex(docId);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]deleteIndex DataIntegrityViolationException.",e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]deleteIndex error.",e);
        }
        return result;
    }

    /**
     * 删除所有的索引，同时重置序列
     *
     * @param icsIndexMapper ics索引映射器
     * @return int
     */
    public int deleteAll(IcsIndexMapper icsIndexMapper) {
        int result = 0;
        try {
            // updateSeq runs only after deleteAll returns. If updateSeq throws a caught exception,
            // the delete count already stored in result is still returned.
            result = icsIndexMapper.deleteAll();
            icsIndexMapper.updateSeq();
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]deleteAll DataIntegrityViolationException.",e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]deleteAll error.",e);
        }
        return result;

    }

    /**
     * 删除特定引用的索引信息
     *
     * @param icsIndexMapper ics索引映射器
     * @param docId          文件编号（主库）
     * @param refDocId       文件编号（引用库）
     * @return int
     */
    public int deleteRefIndex(IcsIndexMapper icsIndexMapper, String docId, String refDocId) {
        Map<String, Object> params = new HashMap<>();
        params.put(STR_DOC_ID, docId);
        params.put(STR_REF_DOC_ID, refDocId);
        int result = 0;
        try {
            result = icsIndexMapper.deleteRefIndex(params);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]deleteRefIndex DataIntegrityViolationException.",e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]deleteRefIndex error.",e);
        }
        return result;
    }

    /**
     * 更新特定docId的状态信息
     *
     * @param icsIndexMapper ics索引映射器
     * @param docId          文档id
     * @param status         状态
     * @param errMsg         错误消息
     * @return int
     */
    public int updateIndex(IcsIndexMapper icsIndexMapper, String docId, String status, String errMsg) {
        // Each call sends the current time from DateUtils as createTime, together with the new
        // state and error message.
        Map<String, Object> params = new HashMap<String, Object>(16);
        params.put(STR_DOC_ID, docId);
        params.put("state", status);
        params.put("errMessage", errMsg);
        params.put("createTime", DateUtils.getCurrentDateStr());
        int result = 0;
        try {
            result = icsIndexMapper.updateIndex(params);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]updateIndex DataIntegrityViolationException.",e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]updateIndex error.",e);
        }
        return result;
    }

    /**
     * 更新特定docId的索引的进度百分比
     *
     * @param icsIndexMapper ics索引映射器
     * @param docId          文档id
     * @param rate           进度
     * @return int
     */
    public int updateProcessrate(IcsIndexMapper icsIndexMapper, String docId, String rate) {
        int result = 0;
        // If either docId or rate is null, empty or only whitespace, the method returns 0 without
        // calling the mapper.
        if (StringUtils.isAnyBlank(docId, rate)) {
            return result;
        }
        Map<String, Object> params = new HashMap<String, Object>(16);
        params.put(STR_DOC_ID, docId);
        params.put("processRate", rate);
        try {
            result = icsIndexMapper.updateProcessrate(params);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]updateProcessRate DataIntegrityViolationException.",e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]updateProcessRate error.",e);
        }
        return result;
    }

    /**
     * 根据docId查询记录
     *
     * @param icsIndexMapper ics索引映射器
     * @param docIds         文档id
     * @return List<IcsIndexDo>
     */
    public List<IcsIndexDo> selectByDodIds(IcsIndexMapper icsIndexMapper, List<String> docIds) {
        List<IcsIndexDo> result = new ArrayList<>();
        try {
            // The empty list is returned only on a caught exception; docIds is passed through
            // without a null check.
            result = icsIndexMapper.selectByDodIds(docIds);
        } catch (DataIntegrityViolationException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]selectByDodIds DataIntegrityViolationException.",e);
        } catch (MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]selectByDodIds error.",e);
        }
        return result;
    }

    /**
     * 更新索引目录
     *
     * @param icsIndexMapper ics索引映射器
     * @param docId          文档id
     * @param softVer        软件版本
     * @param docIds         引用文档id列表
     * @return int
     */
    public int updateIndexDir(IcsIndexMapper icsIndexMapper, String docId, String softVer, List<String> docIds) {
        // A null or empty list returns 0 before any map is built.
        if (CollectionUtils.isEmpty(docIds)) {
            return 0;
        }
        // One map is reused, and each loop pass overwrites all three keys before calling the
        // mapper. Mapper exceptions are not caught here, so they reach the caller and the partial
        // sum is lost.
        Map<String, Object> params = new HashMap<>();
        int updateNums = 0;
        for (String refDocId : docIds) {
            params.put(STR_DOC_ID, docId);
            params.put(STR_REF_DOC_ID, refDocId);
            params.put("indexDir", getNewIndexDir(docId, refDocId, softVer));
            // The total is the sum of the mapper's results; for example, two referenced ids that
            // each match one row give 2.
            updateNums += icsIndexMapper.updateIndexDir(params);
        }
        return updateNums;
    }

    /**
     * 获取新索引目录
     *
     * @param docId    文档id
     * @param refDocId 引用文档编号
     * @param softVer  软件版本
     * @return 新索引目录
     */
    private String getNewIndexDir(String docId, String refDocId, String softVer) {
        // For softVer "V2" the middle argument becomes "_V2". A null softVer gives "_null" through
        // string concatenation.
        return String.format(Locale.ENGLISH,
                IcsIndexConstants.HDX_INDEXDIR_FORMAT, docId, "_" + softVer, refDocId);
    }
}
