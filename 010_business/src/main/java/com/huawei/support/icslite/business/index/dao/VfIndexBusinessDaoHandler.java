/*
 * Builds, deletes and tracks indexes for virtual folders, whose records and index status come from
 * VirtualFolderServiceHandler. createIndexTask reads the folder record and resolves an absolute
 * index directory under the storage adapter's root. It then fills an HdxLibDo flagged as a virtual
 * folder and runs a VfIndexFileTask registered on the inherited eventBus. delete interrupts a
 * running task through that eventBus, releases the cached reader for the folder's index directory,
 * and removes the directory and the folder's indexNavi xml. updateIndexStatus writes only a status
 * for a docId.
 */
package com.huawei.support.icslite.business.index.dao;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.common.AbstractIndexService;
import com.huawei.support.icslite.business.index.common.IndexDirUtils;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.task.VfIndexFileTask;
import com.huawei.support.icslite.business.search.dao.HdxSearchBusinessDaoHandler;
import com.huawei.support.icslite.business.virtualfolder.constant.VirtualFolderNaviConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;
import com.huawei.support.icslite.virtualfolder.service.impl.VirtualFolderServiceHandler;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 虚拟文件夹包管理创建索引业务处理类
 */
public class VfIndexBusinessDaoHandler extends AbstractIndexService {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VfIndexBusinessDaoHandler.class);

    /**
     * Supplies the index root directory and the Java home passed to index tasks.
     */
    private final IcsLiteStorageAdapter icsLiteStorageAdapter = IcsLiteStorageInstance.getInstance();

    private VfIndexBusinessDaoHandler() {
    }

    /**
     * 获取单例
     *
     * @return VfIndexBusinessDaoHandler
     */
    public static VfIndexBusinessDaoHandler getInstance() {
        // Singleton held by the nested holder class, created on first use.
        return VfIndexBusinessDaoHandlerHolder.INSTANCE;
    }

    /**
     * 创建索引
     *
     * @param docId 文档id
     * @param taskType 任务类型
     * @return 是否创建索引任务成功
     */
    public boolean createIndexTask(String docId, String taskType) {
        CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Create index task, docId:{0}", docId);

        // 从数据库查询虚拟文件夹属性
        VirtualFolderDo virtualFolderDo = VirtualFolderServiceHandler.getInstance().getVfByDocId(docId);
        // Returns false without starting anything when the folder record is missing, the root is
        // blank or no relative index directory is recorded. A true result only means the task was
        // handed to execute, not that indexing finished.
        if (ObjectUtils.isEmpty(virtualFolderDo)) {
            CodeCCUtils.INSTANCE.errorLog(log,
                "[vf-index]Create index task but virtual folder not exists, docId:{0}", docId);
            return false;
        }

        String indexRootDir = icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            // 理论上不会走这里
            CodeCCUtils.INSTANCE.errorLog(log,
                "[vf-index]Create index task but index root directory is blank, docId:{0}", docId);
            return false;
        }
        String relativeDir = virtualFolderDo.getIndexDir();
        if (StringUtils.isBlank(relativeDir)) {
            // 理论上不会走这里
            CodeCCUtils.INSTANCE.errorLog(log,
                "[vf-index]Create index task but index relative directory is blank, docId:{0}", docId);
            return false;
        }

        String absIndexDir = indexRootDir + relativeDir;
        // A recreate task writes into a directory built from the folder's docId and
        // getIndexDirExt() instead of the recorded one.
        if (StringUtils.equals(taskType, IcsIndexConstants.ICSINDEX_TASK_TYPE_RECREATE)) {
            absIndexDir = indexRootDir +
                IndexDirUtils.getVfIndexRelativeDir(virtualFolderDo.getDocId(), IndexDirUtils.getIndexDirExt());
        }
        HdxLibDo hdxLibInfo = getHdxLibDo(docId, taskType, virtualFolderDo, absIndexDir);
        VfIndexFileTask vfIndexFileTask = new VfIndexFileTask().setHdxLibDo(hdxLibInfo).setEventBus(eventBus)
            .setJavaHome(icsLiteStorageAdapter.getJavaHomePath());
        // Registered before execute so the "index:" + docId message posted by interrupt can reach
        // it.
        eventBus.register(vfIndexFileTask);
        CodeCCUtils.INSTANCE.infoLog(log,
            "[vf-index]Create index task will execute vf index file task, docId:{0},absolute path is:{1}",
            docId, absIndexDir);
        execute(vfIndexFileTask);
        return true;
    }

    /**
     * 删除对应虚拟文件夹索引
     *
     * @param docId 文档id
     * @return 是否删除成功
     */
    public boolean delete(String docId) {
        CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Delete index, docId:{0}", docId);

        VirtualFolderDo virtualFolderDo = VirtualFolderServiceHandler.getInstance().getVfByDocId(docId);
        // Returns false when the folder record is missing or local deletion fails. A blank root
        // returns true with nothing removed.
        if (virtualFolderDo == null) {
            CodeCCUtils.INSTANCE.warnLog(log,
                "[vf-index]Delete index but virtual folder not exist, docId:{0}", docId);
            return false;
        }

        // Only folders whose status is creating or updating are sent an interrupt.
        if (StringUtils.equalsAny(virtualFolderDo.getIndexStatus(),
            IcsIndexConstants.INDEX_TASKSTATUS_CREATEING, IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
            interrupt(docId);
        }

        String indexRootDir = icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            // 理论上不会走这里
            CodeCCUtils.INSTANCE.warnLog(log,
                "[vf-index]Delete index but index root directory is blank, docId:{0}", docId);
            return true;
        }

        return deleteLocalIndex(virtualFolderDo, indexRootDir);
    }

    /**
     * 更新虚拟文件夹索引生成状态
     *
     * @param docId 虚拟文件夹docId
     * @param status 索引状态
     * @return 是否更新成功
     */
    public boolean updateIndexStatus(String docId, String status) {
        // Only docId and indexStatus are set on a new object, so the other fields of the object
        // passed to updateVirtualFolder stay unset.
        VirtualFolderDo virtualFolderDo = new VirtualFolderDo();
        virtualFolderDo.setDocId(docId);
        virtualFolderDo.setIndexStatus(status);
        return VirtualFolderServiceHandler.getInstance().updateVirtualFolder(virtualFolderDo);
    }

    /**
     * Order matters here: the cached reader is released first, then the index directory, then the
     * indexNavi xml. A reader-cache failure is only logged. A failed directory deletion returns
     * false before the xml is touched.
     */
    private boolean deleteLocalIndex(VirtualFolderDo virtualFolderDo, String indexRootDir) {
        // 先释放搜索缓存的indexReader，避免其占用索引文件导致删除失败
        if (!HdxSearchBusinessDaoHandler.INSTANCE.deleteVfIndexReaderCache(virtualFolderDo.getIndexDir())) {
            CodeCCUtils.INSTANCE.errorLog(log, "[vf-index]Delete search indexReader cache fail.");
        }
        File indexDirectoryFile = FileUtils.getFile(indexRootDir + virtualFolderDo.getIndexDir());
        if (indexDirectoryFile.exists() && !IcsFileUtils.delFileOrDir(indexDirectoryFile, indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(log, "[vf-index]Delete index dir exist fail, docId:{0}",
                virtualFolderDo.getDocId());
            return false;
        }

        // The xml path comes from substituting the docId into VIRTUAL_FOLDER_INDEX_NAVI_XML with
        // an English locale, and it is used as given, not joined to indexRootDir. A missing file
        // counts as success.
        String indexNaviXmlPath = String.format(Locale.ENGLISH,
            VirtualFolderNaviConstants.VIRTUAL_FOLDER_INDEX_NAVI_XML, virtualFolderDo.getDocId());
        File indexNaviFile = FileUtils.getFile(indexNaviXmlPath);
        if (!indexNaviFile.exists()) {
            return true;
        }
        if (FileUtils.deleteQuietly(indexNaviFile)) {
            CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Delete indexNavi.xml success, path is {0}.", indexNaviXmlPath);
            return true;
        }
        CodeCCUtils.INSTANCE.errorLog(log, "[vf-index]Delete indexNavi.xml fail, path is {0}.", indexNaviXmlPath);
        return false;
    }

    @NotNull
    private HdxLibDo getHdxLibDo(String docId, String taskType, VirtualFolderDo virtualFolderDo, String absIndexDir) {
        // The folder's docId serves as both docId and libId, and the display name as both product
        // and lib name. Versions are empty, and the system language is both the index and the
        // content language.
        HdxLibDo hdxLibInfo = new HdxLibDo();
        hdxLibInfo.setIndexDir(absIndexDir);
        String sysLang = ConfigServiceHandler.getInstance().get("system.lang");
        hdxLibInfo.setDocId(docId);
        String productName = getVfProductName(virtualFolderDo, sysLang);
        hdxLibInfo.setProductName(productName);
        hdxLibInfo.setProductV("");
        hdxLibInfo.setLibId(docId);
        hdxLibInfo.setLibV("");
        hdxLibInfo.setLibName(productName);
        hdxLibInfo.setIndexLang(sysLang);
        hdxLibInfo.setLanguage(sysLang);
        hdxLibInfo.setPath(virtualFolderDo.getPath());
        hdxLibInfo.setVf(true);
        hdxLibInfo.setTaskType(taskType);
        // 获取索引配置
        hdxLibInfo.setIndexConfigDo(getIndexConfigDo());
        return hdxLibInfo;
    }

    /**
     * Type 1 gets a fixed label, the Chinese one when lang is "zh" and the English one otherwise.
     * Every other type shows the folder path.
     */
    private String getVfProductName(VirtualFolderDo virtualFolderDo, String lang) {
        // 非HDX和ICS类型的虚拟文件夹产品名称不显示路径，用默认值
        return virtualFolderDo.getType() ==
            1 ? (StringUtils.equals(lang,
            "zh") ? "\u975eHDX&ICS\u6587\u6863" : "Non-HDX&ICS documents")
            : virtualFolderDo.getPath();
    }

    private void interrupt(String docId) {
        // Logs, then posts the same "index:" + docId message format used for HDX tasks.
        CodeCCUtils.INSTANCE.infoLog(log, "[vf-index]Get interrupt message, docId:{0}", docId);
        eventBus.post("index:" + docId);
    }

    /**
     * 索引是否需要删除重建
     *
     * @param searchManagerBase 查询管理类
     * @param indexDir 索引路径
     * @param libLang 索引语言
     * @return 是否需要删除重建
     */
    @Override
    public boolean isNeedUpdate(SearchManagerBase searchManagerBase, String indexDir, String libLang) {
        // Delegates unchanged to AbstractIndexService.
        return super.isNeedUpdate(searchManagerBase, indexDir, libLang);
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first loaded, on the first
     * getInstance call.
     */
    private static class VfIndexBusinessDaoHandlerHolder {
        private static final VfIndexBusinessDaoHandler INSTANCE = new VfIndexBusinessDaoHandler();
    }
}
