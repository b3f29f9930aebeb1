/*
 * Loads, refreshes and removes HDX libraries through one shared instance, keeping records in the
 * content pool singleton and passing index, navigation, note and suggestion work to other
 * singletons. Adding a file builds a record, may take the docId of a matching ICS library, checks
 * its attributes and duplicates, then adds it to the pool; double-click loads report outcomes on
 * the async event bus. Updating picks the work by library type (base, mend, extend), and one docId
 * set is shared across a pass. Deleting cascades: a base removes its mends, and removing an extend
 * rebuilds the bases and mends that use it.
 */
package com.huawei.support.icslite.business.libmanage.serviceimpl;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dao.HdxContentDaoHandler;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;
import com.huawei.support.icslite.business.doubleclicklib.constant.DoubleClickConstants;
import com.huawei.support.icslite.business.doubleclicklib.entity.message.DoubleClickSceneMessage;
import com.huawei.support.icslite.business.libcompare.service.impl.LibCompareBusinessHandler;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessConstants;
import com.huawei.support.icslite.business.libloadprocess.constant.LibLoadProcessStateCode;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.business.libmanage.constant.LibManageContants;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;
import com.huawei.support.icslite.business.libmanage.mapper.LibResponseConverter;
import com.huawei.support.icslite.business.libmanage.service.HdxManageService;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.business.search.serviceimpl.HdxSearchSuggestBusinessHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.service.impl.DocNoteServiceHandler;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

/**
 * hdx库加载服务实现类
 */
public class HdxManageServiceHandler implements HdxManageService, LibManageContants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxManageServiceHandler.class);

    /**
     * Resource type passed to deleteDocResourceDir when a library's resource directory is removed.
     */
    private static final String RESOURCE_TYPE_HDX = "hdx";
    /**
     * Bus for DoubleClickSceneMessage posts; because the bus is an AsyncEventBus, post returns
     * before subscribers have run.
     */
    private final AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();
    /**
     * Only the nested holder class calls this; the JVM creates that instance once, the first time
     * getInstance touches the holder.
     */
    private HdxManageServiceHandler() {
    }

    /**
     * 获得自己
     *
     * @return hdx库加载服务实现类单例
     */
    public static HdxManageServiceHandler getInstance() {
        return HdxManageServiceHandlerHolder.INSTANCE;
    }

    /**
     * 创建表
     */
    @Override
    public void createTb() {
        HdxContentPoolServiceHandler.getInstance().createTb();
    }

    /**
     * 根据文件加载hdx库
     *
     * @param file 文件
     * @return HdxContentDo
     */
    @Override
    public synchronized Optional<HdxContentDo> addHdx(File file) {
        // Both this and the private overload are synchronized on this instance; the lock is
        // reentrant, so the nested call does not block.
        return addHdx(file, false);
    }

    /**
     * 从双击中加载库
     *
     * @param file hdx库文件
     * @return HdxContentDo
     */
    @Override
    public Optional<HdxContentDo> addDoubleClickHdx(File file) {
        // Not synchronized itself, but the private addHdx it calls is, so double-click and normal
        // loads still run one at a time.
        return addHdx(file, true);
    }

    /**
     * 查找是否有同一个hdx文件
     *
     * @param hdx hdx
     * @return true/false
     */
    @Override
    public boolean findHdx(HdxContentDo hdx) {
        return HdxContentPoolServiceHandler.getInstance().findHdx(hdx);
    }

    /**
     * Update hdx list.
     *
     * @param hdxContentList 库加载信息数据表实体类
     */
    @Override
    public void updateHdx(List<HdxContentDo> hdxContentList) {
        // One set for the whole list, so a docId already prepared earlier in this pass (for
        // example a base rebuilt by an extend's cascade) skips updateBefore's reset when it comes
        // up again.
        Set<String> docIdSet = new HashSet<>();
        for (HdxContentDo hdx : hdxContentList) {
            updateHdx(hdx, docIdSet, false);
        }
    }

    @Override
    public void updateHdx(HdxContentDo hdx) {
        // Uses a fresh set and passes true, so a mend record whose base is missing goes through
        // the double-click cleanup branch.
        Set<String> docIdSet = new HashSet<>();
        updateHdx(hdx, docIdSet, true);
    }

    /**
     * 更新HDX库
     *
     * @param hdxContentDo hdx对象
     * @param docIdSet docId集合
     * @param isDoubleClick 是否双击加载库
     */
    @Override
    public void updateHdx(HdxContentDo hdxContentDo, Set<String> docIdSet, boolean isDoubleClick) {
        // Order matters: navigation time and process record first, then the type-specific rebuild,
        // then the in-use flag and pool update, and only then the index, suggestion and note work
        // that reads the loaded library.
        LibManageProcessUtils.updateNaviTaskAddTime(hdxContentDo.getPath(), hdxContentDo.getDocId());
        // Mend libraries are skipped here because their success record is written in
        // updateFromMendHdxWhenDifferWayLoad, only after a base library is found.
        if (!StringUtils.equals(hdxContentDo.getLibType(), HdxLibraryConstants.LIBTYPE_MEND)) {
            LibManageProcessUtils.addSuccessProcessDtoToDb(hdxContentDo.getPath(), "HDX");
        }
        // Each updateFrom* call returns at once unless the record's type matches, so at most one
        // of the three does work for a given record.
        updateFromBaseHdx(hdxContentDo, docIdSet);
        if (isDoubleClick) {
            doubleClickUpdateFromMendHdx(hdxContentDo, docIdSet);
        } else {
            updateFromMendHdx(hdxContentDo, docIdSet);
        }
        updateFromExtendHdx(hdxContentDo, docIdSet);
        hdxContentDo.setbUse(true);
        // Written back after the cascades, so the pool holds the final in-use flag.
        HdxContentPoolServiceHandler.getInstance().update(hdxContentDo);
        libLoadedThirdModuleHandler(hdxContentDo);
    }

    /**
     * hdx库加载完成之后其他模型处理
     *
     * @param hdxContentDo hdx对象
     */
    private void libLoadedThirdModuleHandler(HdxContentDo hdxContentDo) {
        // 建立hdx索引
        LibManageDependency.getInstance().createHdxIndex(hdxContentDo.getDocId());
        // 联想词
        HdxSearchSuggestBusinessHandler.getInstance().updateSuggestWords(hdxContentDo.getDocId());
        // 文档笔记处理
        DocNoteServiceHandler.getInstance().updateHdxFlag(createDocNoteDo(hdxContentDo, DocNoteConstants.NOT_DELETED));
    }

    /**
     * 构建文档笔记do
     *
     * @param hdxContentDo hdx库对象
     * @param deleteFlag 删除标记 0：存在；1 已删除
     * @return 文档笔记do
     **/
    private DocNoteDo createDocNoteDo(HdxContentDo hdxContentDo, String deleteFlag) {
        // defaultIfBlank turns a null, empty or whitespace version into "", so the note record
        // never carries a null version.
        return new DocNoteDo().setLibId(hdxContentDo.getLibId())
            .setLibV(StringUtils.defaultIfBlank(hdxContentDo.getLibV(), ""))
            .setLang(hdxContentDo.getLang())
            .setDeleteFlag(deleteFlag);
    }

    /**
     * Double-click variant; it differs from updateFromMendHdx only in the cleanup done when the
     * base library is missing.
     */
    private void doubleClickUpdateFromMendHdx(HdxContentDo mendHdx, Set<String> docIdSet) {
        updateFromMendHdxWhenDifferWayLoad(mendHdx, docIdSet, true);
    }

    /**
     * Wraps navigation setup for a base library, with its extend list, between updateBefore and
     * updateAfter.
     */
    private void updateBaseHdx(HdxContentDo hdx, List<HdxContentDo> exdHdxList, Set<String> docIdSet) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "UpdateBaseHdx");
        updateBefore(hdx, docIdSet);
        LibManageDependency.getInstance().initHdxNavi(hdx, exdHdxList);
        updateAfter(hdx, docIdSet);
    }

    /**
     * A mend is initialised against its base and the base's extend list; the before/after
     * bookkeeping applies to the mend's own docId.
     */
    private void updateMendHdx(HdxContentDo base, HdxContentDo mend,
            List<HdxContentDo> exdHdxList, Set<String> docIdSet) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "UpdateMendHdx");
        updateBefore(mend, docIdSet);
        LibManageDependency.getInstance().initMend(base, mend, exdHdxList);
        updateAfter(mend, docIdSet);
    }

    /**
     * Extend libraries are initialised on their own, without base or mend context.
     */
    private void updateExtHdx(HdxContentDo exd, Set<String> docIdSet) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "UpdateExtHdx");
        updateBefore(exd, docIdSet);
        LibManageDependency.getInstance().initExpand(exd);
        updateAfter(exd, docIdSet);
    }

    /**
     * Skips the reset for a docId already in the set; the init step in the caller still runs each
     * time.
     */
    private void updateBefore(HdxContentDo hdx, Set<String> docIdSet) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "UpdateBefore, docId: {0}", hdx.getDocId());
        if (docIdSet.contains(hdx.getDocId())) {
            return;
        }
        // Marked out of use while its filtered HTML pieces are rebuilt; updateAfter sets it back
        // to true.
        hdx.setbUse(false);
        LibManageDependency.getInstance().generateFilterHtmlPieces(hdx.getDocId());
    }

    private void updateAfter(HdxContentDo hdx, Set<String> docIdSet) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "UpdateAfter, docId: {0}", hdx.getDocId());
        // Recording the docId makes later calls in the same pass skip updateBefore's reset for
        // this library.
        docIdSet.add(hdx.getDocId());
        hdx.setbUse(true);
    }

    /**
     * 更新基础HDX库, 更新时会带上该基础HDX库对应的扩展HDX库列表
     *
     * @param baseHdx HDX库加载数据表实体类
     */
    public void updateFromBaseHdx(HdxContentDo baseHdx, Set<String> docIdSet) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "UpdateFromBaseHdx");
        if (!StringUtils.equals(baseHdx.getLibType(), HdxLibraryConstants.LIBTYPE_BASE)) {
            return;
        }
        // The extend list is fetched here so navigation for the base includes its extend
        // libraries.
        List<HdxContentDo> exdHdxList = HdxContentPoolServiceHandler.getInstance().getExtendList(baseHdx);
        updateBaseHdx(baseHdx, exdHdxList, docIdSet);
    }

    /**
     * 只更新本合并HDX库
     *
     * @param mendHdx HDX库加载数据表实体类
     */
    public void updateFromMendHdx(HdxContentDo mendHdx, Set<String> docIdSet) {
        updateFromMendHdxWhenDifferWayLoad(mendHdx, docIdSet, false);
    }

    private void updateFromMendHdxWhenDifferWayLoad(HdxContentDo mendHdx, Set<String> docIdSet, boolean isDoubleClick) {
        if (!StringUtils.equals(mendHdx.getLibType(), HdxLibraryConstants.LIBTYPE_MEND)) {
            return;
        }
        // A null base means the mend library has no base library loaded.
        HdxContentDo baseHdx = HdxContentPoolServiceHandler.getInstance().getBaseByMend(mendHdx);
        String mendHdxPath = mendHdx.getPath();
        String docId = mendHdx.getDocId();
        // Without a base: drop the record, cache an error, clear custom sort data and return. For
        // double-click loads, the path is also removed from the double-click path pool, the
        // current path is reset, and a PATCH_HDX_LIB_CODE message is posted.
        if (baseHdx == null) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Can't find Base Lib with File: {0}",
                    new File(mendHdxPath).getName());
            HdxContentPoolServiceHandler.getInstance().del(docId);
            LibManageProcessUtils.addErrorProcessDtoToCache(mendHdxPath,
                    LibLoadProcessStateCode.NO_BASICS_LIB_FOR_PATCH_HDX_LIB_CODE, "HDX");
            if (isDoubleClick) {
                IcsCommonServiceHandler.getInstance().getDoubleClickLibPathPool().remove(mendHdxPath);
                IcsCommonServiceHandler.getInstance().setDoubleClickLibPath("");
                CodeCCUtils.INSTANCE.infoLog(LOG, "Name : {0} remove doubleClickLibPathPool success.",
                        docId + "_" + mendHdx.getLibName());
                eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.PATCH_HDX_LIB_CODE, mendHdxPath));
            }
            LibManageDependency.getInstance().delCustomSortData(docId);
            return;
        }
        // The end state and DB success record are written only here, once the base is confirmed.
        LibManageProcessUtils.updateProcessState(mendHdxPath, LibLoadProcessStateCode.LIB_MANAGE_LOAD_END_CODE);
        LibManageProcessUtils.addSuccessProcessDtoToDb(mendHdxPath, "HDX");
        // The mend uses its base's extend list, not one of its own.
        List<HdxContentDo> exdHdxList = HdxContentPoolServiceHandler.getInstance().getExtendList(baseHdx);
        updateMendHdx(baseHdx, mendHdx, exdHdxList, docIdSet);
    }

    /**
     * 更新本扩展HDX库时, 会更新从本扩展库延伸出来的基础HDX库及其合并HDX库
     *
     * @param extendHdx HDX库加载数据表实体类
     */
    public void updateFromExtendHdx(HdxContentDo extendHdx, Set<String> docIdSet) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "UpdateFromExtendHdx");
        if (!StringUtils.equals(extendHdx.getLibType(), HdxLibraryConstants.LIBTYPE_EXTEND)) {
            return;
        }
        // The extend is initialised first, so the bases and mends rebuilt afterwards see its new
        // content.
        updateExtHdx(extendHdx, docIdSet);
        updateHdxFromExtend(extendHdx, docIdSet);
    }

    /**
     * Rebuilds every base that uses this extend, and each base's mends. Example: bases B1 and B2
     * using it, with mends M1 and M2 → B1, M1, B2, M2. The shared set keeps each docId from being
     * reset twice.
     */
    private void updateHdxFromExtend(HdxContentDo extendHdx, Set<String> docIdSet) {
        List<HdxContentDo> baseList = HdxContentPoolServiceHandler.getInstance().getBaseByExtend(extendHdx);
        for (HdxContentDo baseHdx : baseList) {
            List<HdxContentDo> exdHdxList = HdxContentPoolServiceHandler.getInstance().getExtendList(baseHdx);
            updateBaseHdx(baseHdx, exdHdxList, docIdSet);
            List<HdxContentDo> mendHdxList = HdxContentPoolServiceHandler.getInstance().getMendList(baseHdx);
            for (HdxContentDo mendHdx : mendHdxList) {
                updateMendHdx(baseHdx, mendHdx, exdHdxList, docIdSet);
            }
        }
    }

    /**
     * 通过文档号获取文件名
     *
     * @param docId 文档号
     * @return 文件名，文件路径非法时，返回空字符串
     */
    @Override
    public String getFileName(String docId) {
        // Returns "" for an unknown docId, a blank path, or a path that is not a regular file.
        HdxContentDo hdx = HdxContentPoolServiceHandler.getInstance().get(docId);
        if (hdx == null) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "Hdx is null.");
            return "";
        }
        String path = hdx.getPath();
        if (StringUtils.isBlank(path)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Path is null.");
            return "";
        }
        File file = FileUtils.getFile(path);
        // isFile is false for directories and for paths that do not exist.
        if (!file.isFile()) {
            return "";
        }
        return file.getName();
    }

    /**
     * 强制删除hdx库文件
     *
     * @param docId 文档ID
     * @return docId对应Hdx文件是否删除成功
     */
    @Override
    public synchronized boolean del(String docId) {
        // delReturnFail returns null for an unknown docId as well, so deleting an unknown docId
        // reports true.
        return delReturnFail(docId) == null;
    }

    @Override
    public boolean cancelLibLoad(String docId) {
        return false;
    }

    /**
     * 强制删除hdx库文件
     *
     * @param docId 文档ID
     * @return null的话表示删除成功,否则表示删除失败
     */
    @Override
    public synchronized HdxContentDo delReturnFail(String docId) {
        // No record means there is nothing to delete, and that counts as success.
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        if (Objects.isNull(hdxContentDo)) {
            return null;
        }
        final String hdxContentPath = hdxContentDo.getPath();
        // Read before delHdxLoadedData, which clears this docId's load-process data through
        // delLibLoadProcessData.
        boolean isLocalLibFileDeleted = LibManageProcessUtils.isLocalLibFileDeleted("HDX", hdxContentPath);
        // A library loaded by picking its file (load type "2") leaves the picked files, so the
        // next scan does not load it again.
        if (StringUtils.equals(LibLoadProcessUtils.getLibLoadType("HDX", hdxContentPath),
            LibLoadProcessConstants.FILE_PATH_LIB_LOAD_TYPE)) {
            DocumentSettingServiceHandler.getInstance().deleteLibFilesSetting(hdxContentPath);
        }
        // If no strategy is found for the docId this becomes true, so the file-deletion step below
        // is still reached.
        boolean isContainMultiLibPath = LibManageStrategyEnum.getStrategy(docId)
            .map(stragy -> stragy.isContainMultiLibPath(docId))
            .orElse(true);
        // Pool and module data are removed whether or not the file itself is deleted afterwards.
        delHdxLoadedData(docId);
        // When the local file was not marked deleted and the path is not shared by several
        // libraries, the file stays on disk and the call counts as success.
        if (!isLocalLibFileDeleted && !isContainMultiLibPath) {
            return null;
        }
        // Success is logged to the operation log; if deletion fails, the record is returned so the
        // caller can tell which library failed.
        if (IcsFileUtils.delFile(hdxContentPath)) {
            OperationLogUtils.INSTANCE
                .successOperationLog("icslite-business-service", "DELETE", "DelHdx success. docId:{0}", docId);
            return null;
        }
        return hdxContentDo;
    }

    /**
     * 删除HDX库加载
     *
     * @param docId 文档ID
     * @return HDX对象
     **/
    @Override
    public HdxContentDo delHdxLoadedData(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "DelHdx, docId: {0}", docId);
        // Blank docIds return null without touching the pool.
        if (StringUtils.isBlank(docId)) {
            return null;
        }
        return delHdxObject(docId);
    }

    /**
     * 根据docId删除HDX库数据
     *
     * @param docId 文档号
     **/
    @Override
    public HdxContentDo delHdxObject(String docId) {
        if (docId == null) {
            return null;
        }
        CodeCCUtils.INSTANCE.debugLog(LOG, "DelHdxObject, docId: {0}.", docId);
        // An unknown docId skips all cleanup and returns null.
        HdxContentDo hdxContentDo = getHdx(docId);
        if (hdxContentDo != null) {
            // The in-memory record is marked deleted and out of use before the type-specific
            // cascades run.
            hdxContentDo.setLibDeleted(true);
            hdxContentDo.setState("Deleted");
            hdxContentDo.setbUse(false);
            HdxSearchSuggestBusinessHandler.getInstance().deleteSuggestWords(docId);
            // Only the method matching the record's library type does any work; the other two
            // return at once.
            delBaseHdx(hdxContentDo);
            delMendHdx(hdxContentDo);
            delExtendHdx(hdxContentDo);
            // Custom sort data is cleared only for docIds that do not start with "ICS".
            if (!StringUtils.startsWith(hdxContentDo.getDocId(), "ICS")) {
                LibManageDependency.getInstance().delCustomSortData(docId);
            }
            String path = hdxContentDo.getPath();
            // Closes any pooled zip handle for this path.
            ZipFilePool.removeAndClose(path);
            // 文档笔记处理
            DocNoteServiceHandler.getInstance().updateHdxFlag(createDocNoteDo(hdxContentDo, DocNoteConstants.DELETED));
            // 删除加载库的加载数据
            LibManageDependency.getInstance().delLibLoadProcessData(docId, "HDX");
            LibCompareBusinessHandler.getInstance().removeTask(docId);
        }
        return hdxContentDo;
    }

    /**
     * Removes the base's index, dependency entry and resource directory, then fully removes each
     * of its mends, and removes the base from the pool last.
     */
    private void delBaseHdx(HdxContentDo baseHdx) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "DelHdxObject by baseHdx");
        if (!StringUtils.equals(baseHdx.getLibType(), HdxLibraryConstants.LIBTYPE_BASE)) {
            return;
        }
        String docId = baseHdx.getDocId();
        LibManageDependency.getInstance().deleteHdxIndex(docId);
        LibManageDependency.getInstance().remove(docId);
        LibManageDependency.getInstance().deleteDocResourceDir(docId, RESOURCE_TYPE_HDX);
        // 删除本基础HDX库对应的所有合并HDX库
        List<HdxContentDo> mendList = HdxContentPoolServiceHandler.getInstance().getMendList(baseHdx);
        for (HdxContentDo mendHdx : mendList) {
            // Each mend is marked deleted and out of use, then has its index, pool record, sort
            // data, resource directory, zip handle and load-process data removed.
            mendHdx.setLastModified(0L);
            mendHdx.setState("Deleted");
            mendHdx.setbUse(false);
            String mendDocId = mendHdx.getDocId();
            LibManageDependency.getInstance().deleteHdxIndex(mendDocId);
            LibManageDependency.getInstance().remove(mendDocId);
            HdxContentPoolServiceHandler.getInstance().del(mendDocId);
            LibManageDependency.getInstance().delCustomSortData(mendDocId);
            LibManageDependency.getInstance().deleteDocResourceDir(mendDocId, RESOURCE_TYPE_HDX);
            ZipFilePool.removeAndClose(mendHdx.getPath());
            LibManageDependency.getInstance().delLibLoadProcessData(mendHdx.getDocId(), "HDX");
        }
        HdxContentPoolServiceHandler.getInstance().del(docId);
    }

    /**
     * A mend is removed on its own; its base is left loaded.
     */
    private void delMendHdx(HdxContentDo mendHdx) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "DelMendHdx by mendHdx");
        if (!StringUtils.equals(mendHdx.getLibType(), HdxLibraryConstants.LIBTYPE_MEND)) {
            return;
        }
        String docId = mendHdx.getDocId();
        LibManageDependency.getInstance().deleteHdxIndex(docId);
        LibManageDependency.getInstance().remove(docId);
        HdxContentPoolServiceHandler.getInstance().del(docId);
        LibManageDependency.getInstance().deleteDocResourceDir(docId, RESOURCE_TYPE_HDX);
    }

    /**
     * Removes the extend's index, dependency entry, pool record and resource directory, and
     * rebuilds the libraries that use it.
     */
    private void delExtendHdx(HdxContentDo extendHdx) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "DelExtendHdx by extendHdx");
        if (!StringUtils.equals(extendHdx.getLibType(), HdxLibraryConstants.LIBTYPE_EXTEND)) {
            return;
        }
        String docId = extendHdx.getDocId();
        LibManageDependency.getInstance().deleteHdxIndex(docId);
        LibManageDependency.getInstance().remove(docId);
        HdxContentPoolServiceHandler.getInstance().del(docId);
        // Runs after the pool deletion, so the extend lists that updateHdxFromExtend fetches for
        // each base come from a pool that no longer holds this extend.
        updateWithDelExtend(extendHdx);
        LibManageDependency.getInstance().deleteDocResourceDir(docId, RESOURCE_TYPE_HDX);
    }

    private void updateWithDelExtend(HdxContentDo extendHdx) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "UpdateWithDelExtend by extendHdx");
        // A fresh set, so each dependent base and mend is reset and re-initialised once.
        Set<String> docIdSet = new HashSet<>();
        updateHdxFromExtend(extendHdx, docIdSet);
    }

    /**
     * 根据docId取得Hdx文件信息
     *
     * @param docId 文档ID
     * @return HDX对象
     */
    @Override
    public HdxContentDo getHdx(String docId) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "GetHdx, docId: {0}", docId);
        // A null docId returns null without a pool lookup.
        if (docId != null) {
            return HdxContentPoolServiceHandler.getInstance().get(docId);
        }
        return null;
    }

    @Override
    public HdxContentDo getByPath(String filePath) {
        // A null or empty path returns null with an error log instead of a pool lookup.
        if (StringUtils.isEmpty(filePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "filePath isEmpty ");
            return null;
        }
        return HdxContentPoolServiceHandler.getInstance().getByPath(filePath);
    }

    /**
     * Get all hdx.
     *
     * @return Collection<LibResponseDto>
     */
    @Override
    public Collection<LibResponseDto> getAll(String productName, String productVer) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "GetAllHdx, productName: {0}, productVer:{1}.", productName, productVer);
        // Pool records for the product filter are converted to response DTOs.
        return LibResponseConverter.INSTANCE.domainHdx(HdxContentPoolServiceHandler.getInstance().getAll(productName, productVer));
    }

    /**
     * Size.
     *
     * @return HDX文件数量
     */
    @Override
    public int hdxSize() {
        return HdxContentPoolServiceHandler.getInstance().size();
    }

    /**
     * Hdx size.
     *
     * @param productName 产品名字
     * @param productVer 产品版本
     * @return int
     */
    @Override
    public int hdxSize(String productName, String productVer) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "HdxSize, productName{0} ,productVer{1}", productName, productVer);
        return HdxContentPoolServiceHandler.getInstance().size(productName, productVer);
    }

    /**
     * size - old.
     *
     * @return hdx文件数量
     */
    @Override
    public int oldSize() {
        return HdxContentPoolServiceHandler.getInstance().oldSize();
    }

    /**
     * Get all product
     *
     * @param map map
     */
    @Override
    public void getAllProduct(Map<String, Set<String>> map) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "GetAllProduct");
        List<HdxContentDo> libManageLoadedLibs = HdxContentPoolServiceHandler.getInstance().getAll("", "");
        // Only records that are in use and whose load process reports loaded are counted. Versions
        // go into an insertion-ordered set per product, so duplicates merge: versions V1, V1, V2
        // of product P give P → {V1, V2}.
        libManageLoadedLibs.forEach(hdxContentDo -> {
            if (hdxContentDo.isbUse() && LibManageProcessUtils.isLoaded("HDX",
                    hdxContentDo.getPath())) {
                Set<String> productVerSet = map.computeIfAbsent(hdxContentDo.getProductName(),
                        productVer -> new LinkedHashSet<>());
                if (productVerSet != null) {
                    productVerSet.add(hdxContentDo.getProductV());
                }
            }
        });
    }

    /**
     * 获取hdx老表所有库
     *
     * @return List<HdxContentDo>
     */
    @Override
    public List<HdxContentDo> getHdxOldAll(int start, int len) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "GetHdxOldAll");
        // start and len are passed to the pool unchanged for paging the old table.
        return HdxContentPoolServiceHandler.getInstance().getAllOld(start, len);
    }

    /**
     * 获取hdx所有的docId
     *
     * @return Set<String>
     */
    @Override
    public Set<String> getAllDocId() {
        return HdxContentPoolServiceHandler.getInstance().getAllDocId();
    }

    /**
     * 设置是否可以更新hdx库
     *
     * @param docId 文档id
     * @param bUpdate 是否可以更新hdx库
     * @return 设置是否成功
     */
    @Override
    public boolean setUpdate(String docId, boolean bUpdate) {
        // An empty docId returns false without calling the pool.
        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is Empty ");
            return false;
        }
        return HdxContentPoolServiceHandler.getInstance().setUpdate(docId, bUpdate);
    }

    /**
     * 更新验证结果
     *
     * @param docId 文档id
     * @param verifyResult 验证结果
     */
    @Override
    public void updateVerify(String docId, String verifyResult) {
        HdxContentPoolServiceHandler.getInstance().updateVerify(docId, verifyResult);
    }

    @Override
    public HdxContentDo getHdxByVerify() {
        // Returns the pool record whose verification result is "Undefined".
        return HdxContentPoolServiceHandler.getInstance().getByVerify("Undefined");
    }

    /**
     * 更新所有的验证结果
     *
     * @param oldVerify 旧的验证结果
     * @param newVerify 新的验证结果
     */
    @Override
    public void updateAllVerify(String oldVerify, String newVerify) {
        HdxContentPoolServiceHandler.getInstance().updateAllVerify(oldVerify, newVerify);
    }

    /**
     * 初始化公共池
     */
    @Override
    public void initPool() {
        HdxContentPoolServiceHandler.getInstance().initPool();
    }

    /**
     * 设置索引进度信息
     *
     * @param docId docId
     * @param indexProgress 当前进度信息
     * @return true：设置成功; 否则：false
     */
    @Override
    public boolean setIndexProgress(String docId, String indexProgress) {
        // Only the in-memory record is changed, and "%" is appended: "35" becomes "35%". An
        // unknown docId returns false.
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        if (hdxContentDo != null) {
            hdxContentDo.setIndexProgress(indexProgress + "%");
            return true;
        }
        return false;
    }

    /**
     * 前置处理
     *
     * @param path 库路径
     * @param libType 库类型
     **/
    @Override
    public synchronized void preprocess(String path, String libType) {
        // For each matching library that doubleClickDeleteSameLib reports, the consumer cancels
        // that library's load through the HDX strategy.
        Consumer<LibLoadProcessDto> libLoadProcessConsumer = libLoadProcessDto ->
            LibManageStrategyEnum.HDX.cancelLibLoad(libLoadProcessDto.getDocId());
        LibManageProcessUtils.doubleClickDeleteSameLib(path, libType, libLoadProcessConsumer);
    }

    /**
     * 根据文件加载hdx库
     *
     * @param file hdx库文件
     * @param isAddDoubleClick 是否双击加库
     * @return HdxContentDo
     */
    private synchronized Optional<HdxContentDo> addHdx(File file, boolean isAddDoubleClick) {
        // A null record means no usable configuration could be read from the file.
        HdxContentDo hdx = HdxContentPoolServiceHandler.getInstance().create(file);
        // The canonical path is used for the error record and the ICS lookup, so the same file is
        // matched however its path was written.
        String hdxFilePath = IcsFileUtils.getCanonicalPath(file);
        if (hdx == null) {
            LibManageProcessUtils.addErrorProcessDtoToCache(hdxFilePath, LibLoadProcessStateCode.CONFIG_ERROR_CODE,
                    "HDX");
            CodeCCUtils.INSTANCE.errorLog(LOG, "AddHdx: add(f) is null.");
            hdxLibNonComplianceHandler(hdxFilePath, isAddDoubleClick);
            return Optional.empty();
        }

        // 判断要加载的HDX库有没有在ics库中,如果有,获取对应的docId
        IcsContentDo icsContentDo = IcsManageServiceHandler.getInstance().getByPath(hdxFilePath);
        // The ICS docId is used only when it is not blank, so the same file shares one docId in
        // both pools.
        if (Objects.nonNull(icsContentDo) && StringUtils.isNotBlank(icsContentDo.getDocId())) {
            hdx.setDocId(icsContentDo.getDocId());
        }
        // Stays out of use until updateHdx finishes the type-specific setup and sets it to true.
        hdx.setbUse(false);
        return addHdxContentDo(file, isAddDoubleClick, hdx);
    }

    /**
     * Only double-click loads are reported: a non-compliance message is posted and the current
     * double-click path is reset.
     */
    private void hdxLibNonComplianceHandler(String hdxFilePath, boolean isAddDoubleClick) {
        if (!isAddDoubleClick) {
            return;
        }
        eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.NON_COMPLIANT_HDX_LIB_CODE, hdxFilePath));
        IcsCommonServiceHandler.getInstance().setDoubleClickLibPath("");
    }

    private Optional<HdxContentDo> addHdxContentDo(File file, boolean isAddDoubleClick, HdxContentDo hdx) {
        // A failed check has already recorded its own error, so this only logs and returns empty.
        boolean isCheck = libLoadCheck(hdx, file, isAddDoubleClick);
        if (!isCheck) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "AddHdx: add(f) is null.");
            return Optional.empty();
        }
        // Pool add failing is recorded as CONFIG_MISSING_CODE, with a non-compliance message for
        // double-click loads.
        if (HdxContentPoolServiceHandler.getInstance().add(hdx)) {
            if (isAddDoubleClick) {
                // For double-click loads, path → docId is recorded in the double-click path pool.
                IcsCommonServiceHandler.getInstance()
                        .setDoubleClickLibPathPool(hdx.getPath(), hdx.getDocId());
                CodeCCUtils.INSTANCE.infoLog(LOG, "SetDoubleClickLibPathPool success. name: {0}",
                        hdx.getDocId() + "_" + hdx.getLibName());
            } else {
                CodeCCUtils.INSTANCE.infoLog(LOG, "[content] Add hdx lib success, "
                        + "the libPath is {0}, the docId is {1}.", hdx.getPath(), hdx.getDocId());
            }
            return Optional.of(hdx);
        }
        if (isAddDoubleClick) {
            eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.NON_COMPLIANT_HDX_LIB_CODE, hdx.getPath()));
        }
        LibManageProcessUtils.addErrorProcessDtoToCache(hdx.getPath(), LibLoadProcessStateCode.CONFIG_MISSING_CODE,
            "HDX");
        return Optional.empty();
    }

    /**
     * Returns false when attributes fail, or on a duplicate from a normal load. A duplicate from a
     * double-click returns true after the existing copy's load is cancelled, and
     * LIB_DUPLICATE_CODE is still cached.
     */
    private boolean libLoadCheck(HdxContentDo hdxContentDo, File hdxFile, boolean isDoubleClick) {
        String hdxFileName = hdxFile.getName();
        String hdxFilePath = hdxContentDo.getPath();
        // Attributes are checked against the file's name, not its full path.
        if (!HdxContentDaoHandler.getInstance().checkAtr(hdxContentDo, hdxFileName)) {
            LibManageProcessUtils.addErrorProcessDtoToCache(hdxFilePath, LibLoadProcessStateCode.CONFIG_MISSING_CODE,
                "HDX");
            hdxLibNonComplianceHandler(hdxFilePath, isDoubleClick);
            return false;
        }
        if (!HdxContentPoolServiceHandler.getInstance().findHdx(hdxContentDo)) {
            return true;
        }
        CodeCCUtils.INSTANCE.errorLog(LOG, "The project has the same HDX properties file,which is : {0}",
            hdxFileName);
        LibManageProcessUtils.addErrorProcessDtoToCache(hdxFilePath, LibLoadProcessStateCode.LIB_DUPLICATE_CODE, "HDX");
        // 如果是双击事件来的加库，则需要进行如下处理
        if (isDoubleClick) {
            List<HdxContentDo> theSameHdx =
                HdxContentPoolServiceHandler.getInstance().getByLibIdAndLibVerAndLang(hdxContentDo);
            // With no matching record the load goes ahead anyway.
            if (CollectionUtils.isEmpty(theSameHdx)) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "LibLoadCheck the same hdx is empty : {0}",
                    hdxContentDo.getDocId());
                return true;
            }
            // Only the first matching record's path is preprocessed.
            String theSameLibPath = theSameHdx.get(0).getPath();
            CodeCCUtils.INSTANCE.infoLog(LOG,
                "DoubleClick libLoadCheck the loaded hdx path : {0} ; the will load hdx path : {1}",
                theSameLibPath, hdxContentDo.getPath());
            // preprocess is synchronized on the same instance the calling addHdx already holds, so
            // the reentrant call runs without waiting.
            preprocess(theSameLibPath, "HDX");
            return true;
        }
        return false;
    }

    /**
     * Hdx库管理服务实现类holder
     */
    private static class HdxManageServiceHandlerHolder {
        /**
         * The single instance, created when the holder class is first initialised.
         */
        private static final HdxManageServiceHandler INSTANCE = new HdxManageServiceHandler();
    }
}
