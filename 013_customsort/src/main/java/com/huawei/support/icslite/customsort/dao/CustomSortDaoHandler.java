/*
 * Each CustomSortMapper call for the custom sort table is wrapped in one handler method that
 * catches a fixed set of Spring and MyBatis data exceptions, logs them through CodeCCUtils and
 * turns them into a fallback result: false for writes, null, an empty collection or 0 for reads,
 * and nothing for the void updates. The handler is a lazily created singleton with no per-call
 * state. Every method takes the mapper as an argument, so the caller decides which mapper runs the
 * statement. Exceptions outside a method's catch list propagate unchanged, and those lists differ
 * from method to method.
 */
package com.huawei.support.icslite.customsort.dao;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.customsort.dto.CustomSortDo;
import com.huawei.support.icslite.customsort.mapper.CustomSortMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;

public class CustomSortDaoHandler {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CustomSortDaoHandler.class);

    /**
     * Private so that getInstance is the only way to obtain the handler.
     */
    private CustomSortDaoHandler() {
    }

    /**
     * The JVM initializes this holder class only on the first getInstance call, so INSTANCE is
     * created lazily and exactly once without explicit locking.
     */
    private static class CustomSortDaoHandlerHolder {
        private static final CustomSortDaoHandler INSTANCE = new CustomSortDaoHandler();
    }

    public static CustomSortDaoHandler getInstance() {
        return CustomSortDaoHandler.CustomSortDaoHandlerHolder.INSTANCE;
    }

    /**
     * 初始化表
     */
    public void createTb(CustomSortMapper customSortMapper) {
        try {
            customSortMapper.createTb();

        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            // A failure here is logged at warning level and swallowed, so an existing table and a
            // real create error end the same way. BadSqlGrammarException and
            // UncategorizedSQLException are not in this catch list and still reach the caller.
            CodeCCUtils.INSTANCE.warnLog(LOG,"Table 'CUSTOMSORT' already exists or create error.", e);
        }
    }

    /**
     * 新增
     *
     * @return boolean
     */
    public boolean add(CustomSortMapper customSortMapper, CustomSortDo customSortDo) {
        try {
            // The result is true once this call returns without one of the four caught exceptions.
            // The boolean does not report how many rows were written.
            customSortMapper.add(customSortDo);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"add Error", e);
            return false;
        }
    }

    /**
     * 批量新增
     *
     */
    public boolean addBatch(CustomSortMapper customSortMapper, List<CustomSortDo> customSortDoList) {
        try {
            // The whole list goes to the mapper in one call, so a single false covers the batch
            // and does not say which element failed.
            customSortMapper.addBatch(customSortDoList);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"CustomSortDaoHandler.addBatch Error", e);
            return false;
        }
    }


    /**
     * 删除分类节点
     *
     * @return boolean
     */
    public boolean del(CustomSortMapper customSortMapper, String nodeId) {
        try {
            // Deletes by nodeId, whereas delByDocId deletes by docId. Both report failure only
            // through the boolean and the error log.
            customSortMapper.del(nodeId);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"del Error", e);
            return false;
        }
    }

    public boolean delByDocId(CustomSortMapper customSortMapper, String docId) {
        try {
            customSortMapper.delByDocId(docId);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"delByDocId Error", e);
            return false;
        }
    }

    /**
     * 删除所有数据
     *
     * @return boolean
     */
    public boolean delAll(CustomSortMapper customSortMapper) {
        try {
            // The result is true whenever no caught exception occurs, including when the table was
            // already empty.
            customSortMapper.delAll();
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"delAll Error", e);
            return false;
        }
    }

    /**
     * 根据docid获取节点对象
     *
     * @return CustomSortDo
     */
    public CustomSortDo getByDocId(CustomSortMapper customSortMapper, String docId) {
        // Null is also the result after a caught failure, so the return value alone does not tell
        // a missing row from a failed query.
        CustomSortDo customSortDo = null;
        try {
            customSortDo = customSortMapper.getByDocId(docId);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"getByDocId Error", e);
        }
        return customSortDo;
    }

    /**
     * 查询自定义分类表中 type 为文件夹的节点
     *
     * @return java.util.List<com.huawei.support.icslite.customsort.dto.CustomSortDo>
     */
    public List<CustomSortDo> getFolder(CustomSortMapper customSortMapper) {
        List<CustomSortDo> customSortDoList = new ArrayList<>();
        try {
            // On success the mapper's own list is returned as-is, not copied. The new ArrayList
            // above is only what remains after a caught failure.
            customSortDoList = customSortMapper.getFolder();
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"getFolder ERROR", e);
        }
        return customSortDoList;
    }

    /**
     * 根据节点id获取节点对象
     *
     * @return CustomSortDo
     */
    public CustomSortDo getByNodeId(CustomSortMapper customSortMapper, String nodeId) {
        CustomSortDo customSortDo = null;
        try {
            customSortDo = customSortMapper.getByNodeId(nodeId);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"getByNodeId ERROR", e);
        }
        return customSortDo;
    }

    /**
     * 获取一个节点下的子节点
     *
     * @return java.util.List<com.huawei.support.icslite.customsort.dto.CustomSortDo>
     */
    public List<CustomSortDo> getChildNode(CustomSortMapper customSortMapper, String parentId, String type) {
         List<CustomSortDo> customSortDoList = new ArrayList<>();
        try {
            // The results are copied into a list the handler creates, so the caller gets its own
            // modifiable list. After a caught failure that list stays empty.
            customSortDoList.addAll(customSortMapper.getChildNode(parentId, type));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"getChildNode ERROR", e);
        }
        return customSortDoList;
    }

    /**
     * 获取节点树
     *
     * @return java.util.List<com.huawei.support.icslite.customsort.dto.CustomSortDo>
     */
    public List<CustomSortDo> getNodeTree(CustomSortMapper customSortMapper, String parentId) {
        List<CustomSortDo> customSortDoList = new ArrayList<>();
        try {
            // Uses the same copy into a new list and the same three-exception catch as
            // getChildNode, so a failure yields an empty list.
            customSortDoList.addAll(customSortMapper.getNodeTree(parentId));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"getChildNode ERROR", e);
        }
        return customSortDoList;
    }

    /**
     * 获取自定义表格中的旧数据
     *
     * @return List<CustomSortDo>
     */
    public List<CustomSortDo> getOldData(CustomSortMapper customSortMapper, int beginIndex, int perPageNum) {
        List<CustomSortDo> customSortDoList = new ArrayList<>();
        try {
            // beginIndex and perPageNum are passed to getCustomOldData unchanged.
            // PersistenceException is also caught here, so a failed read of the old data gives an
            // empty page instead of an exception.
            customSortDoList.addAll(customSortMapper.getCustomOldData(beginIndex, perPageNum));
        } catch (DataIntegrityViolationException | PersistenceException | MyBatisSystemException
                | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"getOldData ERROR", e);
        }
        return customSortDoList;
    }

    /**
     * 获取表格中的旧数据个数
     *
     * @return int
     */
    public int getOldDataSize(CustomSortMapper customSortMapper) {
        int size = 0;
        try {
            size =  customSortMapper.getCustomOldDataSize();
        } catch (DataIntegrityViolationException | PersistenceException | MyBatisSystemException
                | BadSqlGrammarException e) {
            // The failure is logged only as a warning and reported as 0, which is the same value
            // an empty old table gives.
            CodeCCUtils.INSTANCE.warnLog(LOG,"getOldDataSize ERROR", e);
        }
        return size;
    }

    /**
     * 修改一个节点的name和modifyTime
     */
    public void modifyName(CustomSortMapper customSortMapper, String nodeId, String name, String modifyTime) {
        try {
            // The method returns void and swallows errors, so a caller has no return value or
            // exception showing that the rename failed, only the error log.
            customSortMapper.modifyName(nodeId, name, modifyTime);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"modifyName ERROR", e);
        }
    }

    /**
     * 修改一个节点的parentId
     */
    public void modifyParentNode(CustomSortMapper customSortMapper, String nodeId, String parentId,
                                 String modifyTime) {
        try {
            // The node is moved under parentId and modifyTime is stamped in one mapper call. As
            // with modifyName, failures are only logged.
            customSortMapper.modifyParentNode(nodeId, parentId, modifyTime);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"modifyParentNode ERROR", e);
        }
    }

    /**
     * 获取在同一级的文件名为 name 的文件夹是否存在，存在则返回它的 nodeid
     */
    public List<String> getFixedNameFolder(CustomSortMapper customSortMapper, String name, String parentId) {
        List<String> nameList = new ArrayList<>();
        try {
            // On success the mapper's list is returned directly. After a caught failure the caller
            // gets the empty list created above.
            nameList = customSortMapper.getFixedNameFolder(name, parentId);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"getFixedNameFolder ERROR", e);
        }
        return nameList;
    }

    public Set<String> getAllDocId(CustomSortMapper customSortMapper) {
        Set<String> docidSet = new HashSet<>();
        try {
            // Collecting into a HashSet drops repeats. If rows carry docIds A, A and B, the set
            // holds two entries, A and B.
            docidSet.addAll(customSortMapper.getAllDocId());
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"getAllDocId ERROR", e);
        }
        return docidSet;
    }

    /**
     * 更新分类节点
     */
    public boolean updateExpand(CustomSortMapper customSortMapper, String nodeId, boolean isExpand) {
        try {
            // This update is keyed by nodeId. updateFlag, updateVerify and updateIndexProgress are
            // keyed by docId instead, so they address rows through the document id rather than
            // through one node.
            customSortMapper.updateExpand(nodeId, isExpand);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"updateExpand Error", e);
            return false;
        }
    }

    /**
     * 更新分类节点
     */
    public boolean updateFlag(CustomSortMapper customSortMapper, String docId, boolean isUpdate) {
        try {
            customSortMapper.updateFlag(docId, isUpdate);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"updateFlag Error", e);
            return false;
        }
    }

    /**
     * 更新分类节点
     */
    public boolean updateVerify(CustomSortMapper customSortMapper, String docId, String verify) {
        try {
            customSortMapper.updateVerify(docId, verify);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"updateVerify Error", e);
            return false;
        }
    }

    /**
     * 更新分类节点
     */
    public boolean updateIndexProgress(CustomSortMapper customSortMapper, String docId, String indexProgress) {
        try {
            // Like updateVerify, this writes a single string column keyed by docId and reports
            // failure only as false.
            customSortMapper.updateIndexProgress(docId, indexProgress);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"updateVerify Error", e);
            return false;
        }
    }

    /**
     * 删除旧版本自定义表格数据
     *
     * @return boolean
     */
    public boolean delOldData(CustomSortMapper customSortMapper) {
        try {
            // This method has the widest catch list in the class: PersistenceException plus the
            // four usual exceptions, so any of them ends as false rather than propagating.
            customSortMapper.delCustomOldData();
            return true;
        } catch (DataIntegrityViolationException | PersistenceException | MyBatisSystemException
                | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"delOldData Error", e);
            return false;
        }
    }

    public List<CustomSortDo> getCustomDoList(CustomSortMapper customSortMapper, String docId) {
        List<CustomSortDo> customSortDoList = new ArrayList<>();
        try {
            // As in getFolder, the mapper's list is returned directly on success, and a new empty
            // list is returned after a caught failure.
            customSortDoList = customSortMapper.getCustomDoList(docId);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"getCustomDoList ERROR", e);
        }
        return customSortDoList;
    }
}
