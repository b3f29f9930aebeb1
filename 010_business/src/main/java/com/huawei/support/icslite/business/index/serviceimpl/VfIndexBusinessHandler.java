/*
 * Manages the search index of virtual folders: it queues indexing tasks, deletes or updates a
 * folder's index, checks for index upgrades and repairs indexes at verification. Each public path
 * ends in addTask, which for NEW tasks sets the folder's DAO status to waiting under a static lock
 * and then hands an IndexTask of kind "vf" to IndexTaskManager. Update paths first compare the
 * topic ids in two navigation XML files per folder, then batch-delete index documents whose
 * "topicid" is no longer navigable before queuing a rebuild. Every index path is built from the
 * storage adapter's index root, and the single instance comes from getInstance through a holder
 * class.
 */
package com.huawei.support.icslite.business.index.serviceimpl;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.VfXmlTopicSetHandler;
import com.huawei.support.icscbb.commonsearch.index.service.IndexFacade;
import com.huawei.support.icscbb.commonsearch.lucene.index.dto.FieldInfoDto;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.xml.context.ParserContext;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.dao.VfIndexBusinessDaoHandler;
import com.huawei.support.icslite.business.index.service.VfIndexBusiness;
import com.huawei.support.icslite.business.index.task.manager.IndexTask;
import com.huawei.support.icslite.business.index.task.manager.IndexTaskManager;
import com.huawei.support.icslite.business.virtualfolder.constant.VirtualFolderNaviConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;
import com.huawei.support.icslite.virtualfolder.service.impl.VirtualFolderServiceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 虚拟文件夹索引业务的实现类
 *
 */
public class VfIndexBusinessHandler implements VfIndexBusiness {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(VfIndexBusinessHandler.class);

    /**
     * Static lock shared by all callers of addTask; only the DAO status write is inside it, and
     * the task queuing that follows runs outside the lock.
     */
    private static final Object LOCK_OBJECT = new Object();

    /**
     * Storage adapter taken once per instance; every absolute index path in this class starts from
     * its getIndexPath().
     */
    private final IcsLiteStorageAdapter icsLiteStorageAdapter = IcsLiteStorageInstance.getInstance();

    /**
     * Private so that the only instance is the one held by VfIndexBusinessHandlerHolder.
     */
    private VfIndexBusinessHandler() {
    }

    /**
     * The holder class is initialised on the first call, so the instance is built lazily, and JVM
     * class initialisation makes that creation thread-safe.
     */
    public static VfIndexBusinessHandler getInstance() {
        return VfIndexBusinessHandlerHolder.INSTANCE;
    }

    /**
     * 获取xml中的topicId的集合
     *
     * @param naviXmlPath 导航xml的存放路径
     * @return Set<String>
     */
    private static Set<String> getXmlTopicIdSet(String naviXmlPath) {
        // A new handler per call parses the XML at the given path, passed in the context under
        // "vfNaviPath", and returns the topic ids it collected.
        VfXmlTopicSetHandler vfXmlTopicSetHandler = new VfXmlTopicSetHandler();
        ParserContext parserContext = new ParserContext().add("vfNaviPath", naviXmlPath);
        vfXmlTopicSetHandler.parseVfNaviXml(parserContext);
        return vfXmlTopicSetHandler.getTopicIdSet();
    }

    /**
     * 创建新任务
     *
     * @param docId 虚拟文件夹的Id
     * @return docId为空时返回false
     */
    @Override
    public boolean createNewIndexTask(String docId) {
        // A blank docId is rejected here with false, so no status change or task happens.
        if (StringUtils.isBlank(docId)) {
            return false;
        }

        // 往VF创建的时候默认生成任务
        addTask(docId, IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
        return true;
    }

    /**
     * 生成任务
     *
     * @param docId     docId
     * @param taskType  创建的任务类型
     */
    private void addTask(String docId, String taskType) {
        CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Add index task, docId[{0}]-taskType[{1}]",
                new Object[]{docId, taskType});

        // 校验docid
        if (StringUtils.isBlank(docId)) {
            // Guard for the internal callers (updateIndex, verification paths), which pass docIds
            // taken from records without checking them.
            CodeCCUtils.INSTANCE.errorLog(log, "[vf-index]DocId is blank:" + docId);
            return;
        }

        synchronized (LOCK_OBJECT) {
            // Only NEW tasks reset the status to waiting; RECREATE tasks leave the stored status,
            // for example updating, unchanged.
            if (StringUtils.equals(taskType, IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW)) {
                VfIndexBusinessDaoHandler.getInstance()
                    .updateIndexStatus(docId, IcsIndexConstants.INDEX_TASKSTATUS_WAITTING);
            }
        }

        //开启新的索引任务
        IndexTask vfIndexTask = new IndexTask(docId, 0, 0, "vf", taskType);
        // The task carries the docId, two zero values, the "vf" category and the task type;
        // IndexTaskManager runs it and deleteIndex can remove it by docId and "vf".
        IndexTaskManager.getInstance().add(vfIndexTask);
    }

    /**
     * 删除VF索引
     *
     * @param docId VF文档Id
     * @return 是否删除成功
     */
    @Override
    public boolean deleteIndex(String docId) {
        // 去除内存中该VF的任务避免重新创建
        IndexTaskManager.getInstance().remove(docId, "vf");
        // The queued task is removed before the DAO delete so that a pending task cannot rebuild
        // the index after it is gone; the result is the DAO's delete result.
        return VfIndexBusinessDaoHandler.getInstance().delete(docId);
    }

    /**
     * 修改VF索引，先删除需要减少的索引，后创建新增索引的任务
     *
     * @param docId VF文档Id
     * @return 是否修改成功
     */
    @Override
    public boolean updateIndex(String docId) {
        CodeCCUtils.INSTANCE.infoLog(log, "Update index of virtual folder, docId is {0}.", new Object[]{docId});
        VirtualFolderDo virtualFolderDo = VirtualFolderServiceHandler.getInstance().getVfByDocId(docId);
        // An unknown docId returns false before any index documents are deleted or a task is
        // queued.
        if (ObjectUtils.isEmpty(virtualFolderDo)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Update index of virtual folder but virtualFolderDo is empty, docId is {0}.", new Object[]{docId});
            return false;
        }
        // Stale topics are removed from the existing index before the rebuild task is queued. If
        // either navigation XML is missing the set is empty and nothing is deleted, but the task
        // is still queued.
        deleteIndexDocuments(getDecreaseTopicSet(docId), virtualFolderDo.getIndexDir());
        addTask(virtualFolderDo.getDocId(), IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
        return true;
    }

    /**
     * 校验vf索引
     */
    @Override
    public void verifyIndex() {
        CodeCCUtils.INSTANCE.infoLog(log, "Start verify index of virtual folder.");
        List<VirtualFolderDo> allVfs = VirtualFolderServiceHandler.getInstance().getAllVfs();
        // Orphan directories are removed before the per-folder status checks run. With no folder
        // records the cleanup returns at once, so no directory is deleted.
        cleanDirtyVfDirectory(allVfs.stream().map(VirtualFolderDo::getDocId).collect(Collectors.toList()));
        allVfs.forEach(this::startCheckIndexStatus);
    }

    /**
     * VF索引升级
     */
    @Override
    public void upgradeIndex() {
        CodeCCUtils.INSTANCE.infoLog(log, "Start check upgrade index of virtual folder.");
        List<VirtualFolderDo> allVfs = VirtualFolderServiceHandler.getInstance().getAllVfs();

        // No folder records means there is nothing to mark, so the index root is not read.
        if (CollectionUtils.isEmpty(allVfs)) {
            CodeCCUtils.INSTANCE.infoLog(log, "Unnecessary check upgrade index of virtual folder because is empty.");
            return;
        }

        String indexRootDir = icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(log, "Check upgrade index but index root directory is blank.");
            return;
        }
        // One SearchManagerBase and one system language value are reused for every folder check.
        SearchManagerBase searchManagerBase = new SearchManagerBase();
        String sysLang = ConfigServiceHandler.getInstance().get("system.lang");
        for (VirtualFolderDo virtualFolderDo : allVfs) {
            checkUpgradeVfIndex(virtualFolderDo, indexRootDir, searchManagerBase, sysLang);
        }
    }

    /**
     * 校验升级VF索引
     *
     * @param virtualFolderDo 虚拟文件夹
     * @param indexRootDir    索引根目录
     * @param searchManagerBase          searchManagerBase
     * @param sysLang         系统国际化参数
     */
    private void checkUpgradeVfIndex(VirtualFolderDo virtualFolderDo, String indexRootDir, SearchManagerBase searchManagerBase, String sysLang) {
        // Only folders whose index finished are checked; marking one as updating makes
        // startCheckIndexStatus queue a RECREATE task for it at the next verification.
        if (!StringUtils.equals(virtualFolderDo.getIndexStatus(), IcsIndexConstants.INDEX_TASKSTATUS_FINISH)) {
            return;
        }

        // Root and relative directory are joined with no separator, so getIndexDir() must supply
        // any leading separator.
        String indexDir = indexRootDir + virtualFolderDo.getIndexDir();
        if (VfIndexBusinessDaoHandler.getInstance().isNeedUpdate(searchManagerBase,indexDir, sysLang)) {
            VfIndexBusinessDaoHandler.getInstance().updateIndexStatus(virtualFolderDo.getDocId(),
                IcsIndexConstants.INDEX_TASKSTATUS_UPDATING);
        }
    }

    /**
     * 移除索引目录中VF的脏数据（无效的索引数据）
     *
     * @param existDocIds VF数据库记录中存在的docId
     */
    private void cleanDirtyVfDirectory(List<String> existDocIds) {
        // An empty docId list returns early, so an empty record table never causes every index
        // directory to be deleted.
        if (CollectionUtils.isEmpty(existDocIds)) {
            return;
        }
        String indexRootDir = icsLiteStorageAdapter.getIndexPath();
        String vfIndexRootDir = indexRootDir + File.separator + "vf";

        if (StringUtils.isBlank(vfIndexRootDir)) {
            CodeCCUtils.INSTANCE.infoLog(log, "CleanRubbishVfDirectory but vfIndexRootDir is blank.");
            return;
        }

        File vfIndexRootDirFile = FileUtils.getFile(vfIndexRootDir);
        // listFiles() returns null when the path is not a directory or cannot be read; that case
        // returns like a missing directory.
        File[] indexDirFiles = vfIndexRootDirFile.listFiles();
        if (!vfIndexRootDirFile.exists() || !vfIndexRootDirFile.isDirectory() || indexDirFiles == null) {
            CodeCCUtils.INSTANCE.infoLog(log, "CleanRubbishVfDirectory but vfIndexRootDir is not exists or is not directory or is empty.");
            return;
        }
        for (File indexDirFile : indexDirFiles) {
            // Plain files under the vf root are never touched; only subdirectories are considered.
            if (indexDirFile.isDirectory()) {
                // Directory names are compared to docIds exactly; a directory named after an
                // existing folder is kept.
                if (existDocIds.contains(indexDirFile.getName())) {
                    CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Clear dirty index directory, docId:{0}", new Object[]{indexDirFile.getName()});
                    continue;
                }
                // The vf root is passed along with the directory to delete; failure is only logged
                // and the loop continues with the next directory.
                boolean isDelete = IcsFileUtils.delFileOrDir(indexDirFile, vfIndexRootDir);
                if (isDelete) {
                    CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Clear dirty index directory success, docId is {0},path is {1}", new Object[]{indexDirFile.getName(), indexDirFile.getPath()});
                } else {
                    CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Clear dirty index directory fail, docId is {0},path is {1}", new Object[]{indexDirFile.getName(), indexDirFile.getPath()});
                }
            }
        }
    }

    /**
     * 校验处理 虚拟文件的索引状态
     *
     * @param virtualFolderDo 虚拟文件夹
     */
    private void startCheckIndexStatus(VirtualFolderDo virtualFolderDo) {
        // Status dispatch: waiting is requeued as NEW; failed, finished-but-incomplete and
        // creating first have their index subdirectories cleaned and are then requeued as NEW;
        // updating gets a RECREATE task; updating-topic-id gets stale topics deleted and then a
        // NEW task.
        if (StringUtils.equals(virtualFolderDo.getIndexStatus(), IcsIndexConstants.INDEX_TASKSTATUS_WAITTING)) {
            addTask(virtualFolderDo.getDocId(), IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
            return;
        }
        if (StringUtils.equals(virtualFolderDo.getIndexStatus(), IcsIndexConstants.INDEX_TASKSTATUS_FAIL)) {
            cleanFailIndex(virtualFolderDo.getDocId());
            addTask(virtualFolderDo.getDocId(), IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
            return;
        }
        if (StringUtils.equals(virtualFolderDo.getIndexStatus(), IcsIndexConstants.INDEX_TASKSTATUS_FINISH)) {
            // 虚拟文件夹为已索引成功状态，索引进度肯定为100%，如果不是则说明有误，需要修复
            if (StringUtils.equals(virtualFolderDo.getIndexProcess(), IcsIndexConstants.INDEX_FINISHED_PROGRESS)) {
                return;
            }
            cleanFailIndex(virtualFolderDo.getDocId());
            addTask(virtualFolderDo.getDocId(), IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
            return;
        }
        // A folder still in creating state is cleaned and rebuilt from scratch rather than
        // resumed.
        if (StringUtils.equals(virtualFolderDo.getIndexStatus(), IcsIndexConstants.INDEX_TASKSTATUS_CREATEING)) {
            cleanFailIndex(virtualFolderDo.getDocId());
            addTask(virtualFolderDo.getDocId(), IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
        }

        if (StringUtils.equals(virtualFolderDo.getIndexStatus(), IcsIndexConstants.INDEX_TASKSTATUS_UPDATING))
        {
            addTask(virtualFolderDo.getDocId(), IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE);
        }

        if (StringUtils.equals(virtualFolderDo.getIndexStatus(), IcsIndexConstants.INDEX_TASKSTATUS_UPDATING_TOPIC_ID))
        {
            // Same delete-then-queue order as updateIndex, using the record's stored index
            // directory.
            deleteIndexDocuments(getDecreaseTopicSet(virtualFolderDo.getDocId()), virtualFolderDo.getIndexDir());
            addTask(virtualFolderDo.getDocId(), IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW);
        }
    }

    /**
     * 校验处理 清理失败的索引
     *
     * @param docId 虚拟文件夹docId
     */
    private void cleanFailIndex(String docId) {
        // Path is root/vf/docId; only subdirectories under it are candidates for deletion.
        String indexParentDir = icsLiteStorageAdapter.getIndexPath() + File.separator + "vf" + File.separator + docId;
        File parentDirFile = FileUtils.getFile(indexParentDir);
        if (!parentDirFile.exists()) {
            return;
        }
        File[] files = parentDirFile.listFiles();
        if (files == null) {
            return;
        }
        // Each child goes through deleteSubIndexDirectory, which applies the name filter.
        for (File subFile : files) {
            deleteSubIndexDirectory(docId, indexParentDir, subFile);
        }
    }


    /**
     * 校验处理 删除虚拟文件夹解析索引失败的子目录
     *
     * @param docId        虚拟文件夹docId
     * @param indexParentDir 虚拟文件夹的索引存放目录
     * @param subFile      索引存放地址下的子文件
     */
    private void deleteSubIndexDirectory(String docId, String indexParentDir, File subFile) {
        // Only existing directories whose name starts with "index", ignoring case, are deleted:
        // for example "Index_2" is removed while "meta" is kept.
        if (!subFile.exists() || !subFile.isDirectory() || !StringUtils.startsWithIgnoreCase(subFile.getName(), "index")) {
            return;
        }
        // The folder's index directory is passed as the base for the delete; failure is logged as
        // an error but does not stop the other subdirectories.
        boolean isDelete = IcsFileUtils.delFileOrDir(subFile, indexParentDir);
        if (isDelete) {
            CodeCCUtils.INSTANCE.infoLog(log, "Clean fail index directory success, the docId is {0}, path is {1}.", new Object[]{docId, subFile.getPath()});
        } else {
            CodeCCUtils.INSTANCE.errorLog(log, "Clean fail index directory fail, the docId is {0}, path is {1}.", new Object[]{docId, subFile.getPath()});
        }
    }


    /**
     * 将导航xml与目录xml求差集，在导航xml中存在就不删除，不存在就删除对应的topicId的索引
     *
     * @param docId vfDocId
     * @return Set
     */
    private Set<String> getDecreaseTopicSet(String docId) {
        // Both templates are formatted with English locale so the path does not depend on the
        // default locale.
        String naviXmlPath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.NAVI_SAVE_PATH_TEMPLATE, docId);
        if (!FileUtils.getFile(naviXmlPath).exists()) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetDecreaseNaviList but navi xml not exits, naviPath is {0}", new Object[]{naviXmlPath});
            return Collections.emptySet();
        }

        String indexNaviXmlPath = String.format(Locale.ENGLISH, VirtualFolderNaviConstants.VIRTUAL_FOLDER_INDEX_NAVI_XML, docId);
        if (!FileUtils.getFile(indexNaviXmlPath).exists()) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetDecreaseNaviList but indexNavi xml not exits, indexNaviPath is {0}", new Object[]{indexNaviXmlPath});
            return Collections.emptySet();
        }
        // Result is the topic ids present in the index navigation XML but absent from the current
        // navigation XML: navi {A,B} and indexNavi {A,B,C} give {C}.
        return getDifferentSet(getXmlTopicIdSet(naviXmlPath), getXmlTopicIdSet(indexNaviXmlPath));
    }

    /**
     * 将导航xml与目录xml求差集，在导航xml中存在就不删除，不存在就删除对应的topicId的索引
     *
     * @param naviTopicSet      导航xml中的topicId集合
     * @param indexNaviTopicSet 索引导航xml中的topicId集合
     * @return Set
     */
    private Set<String> getDifferentSet(Set<String> naviTopicSet, Set<String> indexNaviTopicSet) {
        // An empty current navigation set returns the whole indexed set, so every indexed topic is
        // deleted; an empty indexed set means nothing to delete.
        if (CollectionUtils.isEmpty(naviTopicSet)) {
            return indexNaviTopicSet;
        }
        if (CollectionUtils.isEmpty(indexNaviTopicSet)) {
            return Collections.emptySet();
        }
        // removeAll modifies the index navigation set in place, and that same set is returned.
        indexNaviTopicSet.removeAll(naviTopicSet);
        return indexNaviTopicSet;
    }

    /**
     * 删除索引文件
     *
     * @param topicIdSet 需要删除的topicId集合
     * @param indexRelativeDir 需要删除的索引文件目录
     */
    private void deleteIndexDocuments(Set<String> topicIdSet, String indexRelativeDir) {
        // An empty set logs and returns without calling the facade.
        if (CollectionUtils.isEmpty(topicIdSet)) {
            CodeCCUtils.INSTANCE.infoLog(log, "DeleteIndexDocuments but get decrease topicId set is empty," + "relative directory is {0}.", new Object[]{indexRelativeDir});
            return;
        }

        List<FieldInfoDto> fieldInfoDtoList = new ArrayList<>();
        // One FieldInfoDto per topic, each matching the "topicid" field with that topic's value,
        // so all are deleted in one batch call.
        for (String topicId : topicIdSet) {
            FieldInfoDto fieldInfo = new FieldInfoDto();
            fieldInfo.setFieldName("topicid");
            fieldInfo.setFieldValue(topicId);
            fieldInfoDtoList.add(fieldInfo);
        }

        // The batch delete gets the absolute directory and the configured system language.
        IndexFacade.deleteBatchIndex(fieldInfoDtoList, getAbsoluteIndexDir(indexRelativeDir), ConfigServiceHandler.getInstance().get("system.lang"));
    }


    /**
     * 获得绝对路径的索引存放文件
     *
     * @param indexRelativeDir 相对路径索引存放文件
     * @return 绝对路径索引存放目录
     */
    private String getAbsoluteIndexDir(String indexRelativeDir) {
        String indexRootDir = icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetAbsoluteIndexDir but index root directory is blank.");
            // With a blank root the result is the empty string, which deleteIndexDocuments then
            // passes on as the index directory.
            return "";
        }
        // Plain concatenation with no separator, matching how checkUpgradeVfIndex builds the same
        // path.
        return indexRootDir + indexRelativeDir;
    }

    @Override
    public boolean createIndexTask(String docId, String taskType) {
        // Delegates entirely to the DAO; unlike createNewIndexTask it neither checks docId nor
        // queues anything on IndexTaskManager here.
        return VfIndexBusinessDaoHandler.getInstance().createIndexTask(docId, taskType);
    }

    /**
     * Holds the single instance; its static field is created only when getInstance first touches
     * this class.
     */
    private static class VfIndexBusinessHandlerHolder {
        private static final VfIndexBusinessHandler INSTANCE = new VfIndexBusinessHandler();
    }
}
