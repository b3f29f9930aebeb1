/*
 * Serves the custom-sort node tree by checking arguments and then passing each call to the
 * CustomSortDaoHandler singleton, always with the same mapper. It also extends BasePool, which
 * holds CustomSortDo objects keyed by node ID. createPool loads one node from the database into
 * that pool, and getByNodeId reads through it. del, delByDocId, modifyName, modifyParentNode and
 * updateExpand change pooled objects as well as the database, so the two match. createTb creates
 * the table and, when an old table still has rows, copies them into the new table page by page and
 * then deletes them.
 */
package com.huawei.support.icslite.customsort.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.pool.BasePool;
import com.huawei.support.icslite.customsort.dao.CustomSortDaoHandler;
import com.huawei.support.icslite.customsort.dto.CustomSortDo;
import com.huawei.support.icslite.customsort.mapper.CustomSortMapper;
import com.huawei.support.icslite.customsort.service.CustomSortService;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 自定义分类服务实现
 */
public class CustomSortServiceHandler extends BasePool<CustomSortDo> implements CustomSortService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CustomSortServiceHandler.class);

    /**
     * The mapper is fetched once, when the class is loaded, and is passed as the first argument to
     * every DAO call. This class runs no SQL of its own.
     */
    private static final CustomSortMapper CUSTOM_SORT_MAPPER =
            DbMapperUtils.getMapper(CustomSortMapper.class);

    /**
     * Page size for the migration in createTb; it is passed as the limit argument of getOldData.
     */
    private static final int PER_PAGE_NUMBER = 100;

    /**
     * The constructor is private, so the holder below creates the only instance.
     */
    private CustomSortServiceHandler() {}

    /**
     * Loader for one pool key: it reads the node with this ID through the DAO and stores the
     * result under the same ID with addPool.
     */
    @Override
    protected void createPool(String nodeId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "create key" + nodeId);
        CustomSortDo customSortDo = CustomSortDaoHandler.getInstance().getByNodeId(CUSTOM_SORT_MAPPER, nodeId);
        super.addPool(nodeId, customSortDo);
    }
    /**
     * The JVM creates INSTANCE only when this holder class is first used, which happens on the
     * first getInstance call, and class initialisation makes that creation happen once.
     */
    private static class CustomSortServiceHandlerHolder {
        private static final CustomSortServiceHandler INSTANCE = new CustomSortServiceHandler();
    }

    /**
     * getInstance
     *
     * @return CustomSortServiceHandler
     */
    public static CustomSortServiceHandler getInstance() {
        return CustomSortServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        CustomSortDaoHandler.getInstance().createTb(CUSTOM_SORT_MAPPER);
        int customOldDataSize = CustomSortDaoHandler.getInstance().getOldDataSize(CUSTOM_SORT_MAPPER);
        // With no old rows, the method returns here, so neither the migration nor delOldData runs.
        if (customOldDataSize == 0) {
            return;
        }
        // 分页把老表数据迁移到新表，迁移完成后删除老数据
        int index = 0;
        // The loop compares against the row count read before it started, so it needs no empty
        // page to stop. Example with 250 old rows: it reads pages at index 0, 100 and 200, then
        // the index reaches 300 and 250 - 300 is negative.
        while (customOldDataSize - index > 0) {
            List<CustomSortDo> cusNodeDoList =
                    CustomSortDaoHandler.getInstance().getOldData(CUSTOM_SORT_MAPPER, index, PER_PAGE_NUMBER);
            index += 100;
            for (CustomSortDo customSortDo : cusNodeDoList) {
                // Rows are added one at a time, and the result of each add is not checked before
                // the next one.
                CustomSortDaoHandler.getInstance().add(CUSTOM_SORT_MAPPER, customSortDo);
            }
        }
        // This runs only after every page has been copied, so the old rows are still there if the
        // copy loop throws.
        CustomSortDaoHandler.getInstance().delOldData(CUSTOM_SORT_MAPPER);
    }

    @Override
    public boolean add(CustomSortDo customSortDo) {
        if (customSortDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "customSortDo is null.");
            return false;
        }
        return CustomSortDaoHandler.getInstance().add(CUSTOM_SORT_MAPPER, customSortDo);
    }

    @Override
    public boolean addBatch(List<CustomSortDo> customSortDoList) {
        if (CollectionUtils.isEmpty(customSortDoList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "customSortDoList is empty.");
            return false;
        }
        return CustomSortDaoHandler.getInstance().addBatch(CUSTOM_SORT_MAPPER, customSortDoList);
    }

    @Override
    public boolean del(String nodeId) {
        if (StringUtils.isEmpty(nodeId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "nodeId is Empty.");
            return false;
        }
        // The pooled entry is dropped first, so getByNodeId cannot return a node whose row is
        // deleted on the next line.
        delPool(nodeId);
        return CustomSortDaoHandler.getInstance().del(CUSTOM_SORT_MAPPER, nodeId);
    }

    @Override
    public boolean delByDocId(String docId) {
        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is Empty.");
            return false;
        }
        // The pool is keyed by node ID, so every pooled node of this docId is dropped before the
        // rows with that docId are deleted.
        objectMap.values().removeIf(customSortDo -> customSortDo != null
                && StringUtils.equals(docId, customSortDo.getDocId()));
        return CustomSortDaoHandler.getInstance().delByDocId(CUSTOM_SORT_MAPPER, docId);
    }

    @Override
    public boolean delAll() {
        // Only the table is cleared through the DAO here; the pool entries stay as they are.
        return CustomSortDaoHandler.getInstance().delAll(CUSTOM_SORT_MAPPER);
    }

    /**
     * 根据DocId获取Node节点
     *
     * @param docId DocID
     * @return 节点
     */
    @Override
    public CustomSortDo getByDocId(String docId) {
        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is Empty.");
            return null;
        }
        // This goes straight to the DAO, because the pool is keyed by node ID, not by docId.
        return CustomSortDaoHandler.getInstance().getByDocId(CUSTOM_SORT_MAPPER, docId);
    }

    @Override
    public List<CustomSortDo> getFolder() {
        return CustomSortDaoHandler.getInstance().getFolder(CUSTOM_SORT_MAPPER);
    }

    @Override
    public CustomSortDo getByNodeId(String nodeId) {
        if (StringUtils.isEmpty(nodeId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "nodeId is Empty.");
            return null;
        }
        // This returns the pooled object rather than querying the DAO. Edits made through
        // modifyName, modifyParentNode and updateExpand show up here.
        return getPool(nodeId);
    }

    @Override
    public List<CustomSortDo> getChildNode(String parentId, String type) {
        // isAnyBlank also rejects whitespace-only values, so an argument of "  " returns an empty
        // list. del and getByNodeId use isEmpty, which lets such values through.
        if (StringUtils.isAnyBlank(parentId, type)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "parentId or type is blank.");
            return Collections.emptyList();
        }
        return CustomSortDaoHandler.getInstance().getChildNode(CUSTOM_SORT_MAPPER, parentId, type);
    }

    @Override
    public List<CustomSortDo> getNodeTree(String parentId) {
        // The parameter is named parentId here but nodeId in the interface; in both cases it is
        // the root whose subtree is read.
        if (StringUtils.isBlank(parentId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "parentId is blank.");
            return Collections.emptyList();
        }
        return CustomSortDaoHandler.getInstance().getNodeTree(CUSTOM_SORT_MAPPER, parentId);
    }

    /**
     * modify nodeName
     *
     * @param nodeId nodeId
     * @param nodeName nodeName
     * @param modifyTime modifyTime
     */
    @Override
    public void modifyName(String nodeId, String nodeName, String modifyTime) {
        if (StringUtils.isEmpty(nodeId) || StringUtils.isEmpty(modifyTime)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "nodeId or is modifyTime Empty.");
            return;
        }
        // The pooled object is edited in place so that later getByNodeId calls see the new name.
        // When getPool returns null, only the database row is changed.
        CustomSortDo customSortDo = getPool(nodeId);
        if (customSortDo != null) {
            customSortDo.setName(nodeName);
            customSortDo.setModifyTime(modifyTime);
        }
        CustomSortDaoHandler.getInstance().modifyName(CUSTOM_SORT_MAPPER, nodeId, nodeName, modifyTime);
    }

    @Override
    public void modifyParentNode(String nodeId, String parentId, String modifyTime) {
        if (StringUtils.isEmpty(parentId) || StringUtils.isEmpty(nodeId) || StringUtils.isEmpty(modifyTime)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "parentId 、nodeId or is modifyTime Empty.");
            return;
        }
        // This follows the same pattern as modifyName: it changes the pooled copy first and then
        // writes the new parent and time to the database.
        CustomSortDo customSortDo = getPool(nodeId);
        if (customSortDo != null) {
            customSortDo.setParentId(parentId);
            customSortDo.setModifyTime(modifyTime);
        }
        CustomSortDaoHandler.getInstance().modifyParentNode(CUSTOM_SORT_MAPPER, nodeId, parentId, modifyTime);
    }

    @Override
    public List<String> getFixedNameFolder(String name, String parentId) {
        return CustomSortDaoHandler.getInstance().getFixedNameFolder(CUSTOM_SORT_MAPPER, name, parentId);
    }

    @Override
    public Set<String> getAllDocId() {
        return CustomSortDaoHandler.getInstance().getAllDocId(CUSTOM_SORT_MAPPER);
    }

    @Override
    public boolean updateExpand(String nodeId, boolean isExpand) {
        if (StringUtils.isEmpty(nodeId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "nodeId Empty.");
            return false;
        }
        // The pooled node gets the new expand state even if the database update that follows
        // returns false.
        CustomSortDo customSortDo = getPool(nodeId);
        if (customSortDo != null) {
            customSortDo.setExpand(isExpand);
        }
        return CustomSortDaoHandler.getInstance().updateExpand(CUSTOM_SORT_MAPPER, nodeId, isExpand);
    }

    /**
     * 更新Flag
     *
     * @param docId docId
     * @param isUpdate update status
     * @return 操作结果
     */
    @Override
    public boolean updateFlag(String docId, boolean isUpdate) {
        // No argument check is done here, and pooled nodes are not updated. The returned value is
        // the DAO's result.
        return CustomSortDaoHandler.getInstance().updateFlag(CUSTOM_SORT_MAPPER, docId, isUpdate);
    }

    /**
     * 更新节点检验状态
     * @param docId 文件ID
     * @param verify 验证状态
     * @return 修改结果
     */
    @Override
    public boolean updateVerify(String docId, String verify) {
        // This writes only to the database, by docId; pooled nodes keep their earlier verify
        // value.
        return CustomSortDaoHandler.getInstance().updateVerify(CUSTOM_SORT_MAPPER, docId, verify);
    }

    /**
     * 更新节点解析状态
     * @param docId 文件ID
     * @param indexProgress 解析状态
     * @return 修改结果
     */
    @Override
    public boolean updateIndexProgress(String docId, String indexProgress) {
        // This is the same as updateVerify, but for the parsing progress value.
        return CustomSortDaoHandler.getInstance().updateIndexProgress(CUSTOM_SORT_MAPPER, docId, indexProgress);
    }

    @Override
    public List<CustomSortDo> getCustomDoList(String docId) {
        // The docId is passed to the DAO unchecked, and the DAO's list is returned as it is.
        return CustomSortDaoHandler.getInstance().getCustomDoList(CUSTOM_SORT_MAPPER, docId);
    }
}
