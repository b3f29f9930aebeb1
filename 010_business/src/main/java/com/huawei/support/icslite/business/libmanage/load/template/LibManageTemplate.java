/*
 * Provides the loading sequence shared by the path, file-path and double-click handlers. loadLib
 * fixes the order: old libraries are checked and their progress synced, the subclass loads new
 * ones, pool entries still marked "Task queue" are deleted and both pools cleared, custom sort
 * data and version relations are synced, doc IDs without content are purged, and dependency
 * verification starts. Subclasses supply loadNewLib, loadLibrary and the two process DTO
 * initialisers. loadLibByPath is the shared per-file step that routes a file by its extension. The
 * three service fields are used directly by several steps, so they must be set through the Lombok
 * setters before loadLib runs.
 */
package com.huawei.support.icslite.business.libmanage.load.template;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.load.service.impl.HdxLibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.load.service.impl.IcsLibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.service.HdxManageService;
import com.huawei.support.icslite.business.libmanage.service.IcsManageService;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lombok.Data;

/**
 * Lombok generates the getters and setters through which the service fields are injected.
 */
@Data
public abstract class LibManageTemplate {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibManageTemplate.class);

    protected IcsManageService icsManageService;

    protected HdxManageService hdxManageService;

    protected LibManageService libManageService;

    /**
     * Final so that subclasses change only the new-library step and never the order around it.
     */
    public final void loadLib() {
        this.loadAndCheckOldLib();
        this.loadNewLib();
        this.delLastLib();
        this.syncCustomSortData();
        this.updateVersionrelation();
        this.checkLib();
        this.verifyLib();
    }

    private void loadAndCheckOldLib() {
        OldLibManageHandler.getInstance().handler();
        LibLoadProcessServiceHandler.getInstance().synLibLoadProgressData();
    }

    public abstract void loadNewLib();

    /**
     * Runs after the new libraries load: any ICS or HDX pool entry whose state is still "Task
     * queue" is marked "Deleted" and its stored object is removed by docId.
     */
    private void delLastLib() {
        // 删除旧的ics
        for (IcsContentDo ics : IcsLibManageServiceHandler.getInstance().getIcsPool().values()) {
            if ("Task queue".equals(ics.getState())) {
                ics.setState("Deleted");
                // The state is set to "Deleted" before this call, so the version-relation check
                // sees the entry as deleted.
                IcsLibManageServiceHandler.getInstance().checkUpdateVersionrelation(ics);
                this.icsManageService.delIcsObject(ics.getDocId());
                CodeCCUtils.INSTANCE.infoLog(LOG, "[content] del ics lib, the libPath is {0}, the docId is {1}.", ics.getPath(), ics.getDocId());
            }
        }
        // 删除旧的hdx
        for (HdxContentDo hdx : HdxLibManageServiceHandler.getInstance().getHdxPool().values()) {
            if ("Task queue".equals(hdx.getState())) {
                hdx.setState("Deleted");
                this.hdxManageService.delHdxObject(hdx.getDocId());
                CodeCCUtils.INSTANCE.infoLog(LOG, "[content] del hdx lib, the libPath is {0}, the docId is {1}.", hdx.getPath(), hdx.getDocId());
            }
        }
        // Both pools are emptied once the stale entries are handled, so getLoadLibSize returns 0
        // straight after this step.
        IcsLibManageServiceHandler.getInstance().getIcsPool().clear();
        HdxLibManageServiceHandler.getInstance().getHdxPool().clear();
    }

    private void syncCustomSortData() {
        this.libManageService.syncCustomSortData();
    }

    private void updateVersionrelation() {
        IcsLibManageServiceHandler.getInstance().updateVersionrelation();
    }

    private void checkLib() {
        // Set difference finds orphaned IDs: with all IDs {a, b, c} and content IDs {b}, IDs a and
        // c are deleted. removeAll changes the set returned by getAllDocId.
        Set<String> allDocIds = this.libManageService.getAllDocId();
        Set<String> docIds = this.libManageService.getDocIdforContent();
        allDocIds.removeAll(docIds);
        for (String docId : allDocIds) {
            // The library type is unknown for an orphaned ID, so the delete is issued to both the
            // ICS and HDX services.
            this.icsManageService.delIcsObject(docId);
            this.hdxManageService.delHdxObject(docId);
        }
    }

    // 启动文档依赖校验任务
    private void verifyLib() {
        LibManageDependency.getInstance().startVerify();
    }

    /**
     * Counts the entries currently in both pools; the value depends on where loadLib has reached,
     * because delLastLib clears the pools.
     */
    public int getLoadLibSize() {
        return IcsLibManageServiceHandler.getInstance().getIcsPool().values().size()
            + HdxLibManageServiceHandler.getInstance().getHdxPool().values().size();
    }

    /**
     * Shared per-file step: a non-file is logged and skipped, HDX is tested before ICS, and a file
     * matching neither extension is ignored. The canonical path goes to the process DTO, while the
     * File itself goes to the services.
     */
    public void loadLibByPath(List<HdxContentDo> hdxContentList, File libFile) {
        if (!IcsFileUtils.isFile(libFile)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "The file cannot be read from listFiles.");
            return;
        }
        String filePath = IcsFileUtils.getCanonicalPath(libFile);
        if (this.isHdxLib(libFile)) {
            this.initHdxProcessDto(filePath);
            // HDX content is appended to the caller's list for a later batch updateHdx, whereas
            // ICS files are added immediately.
            HdxLibManageServiceHandler.getInstance().createAndCheckHdx(libFile, hdxContentList);
            return;
        }
        if (this.isIcsLib(libFile)) {
            this.initIcsProcessDto(filePath);
            IcsLibManageServiceHandler.getInstance().addIcsByPathSetting(libFile);
        }
    }

    public boolean isHdxLib(File libFile) {
        // Lowercasing with Locale.ROOT makes the extension test case-insensitive regardless of the
        // system locale.
        return StringUtils.endsWith(StringUtils.lowerCase(libFile.getName(), Locale.ROOT), ".hdx");
    }

    public boolean isIcsLib(File libFile) {
        return StringUtils.endsWith(StringUtils.lowerCase(libFile.getName(), Locale.ROOT), ".hwics");
    }

    public abstract void loadLibrary(String path);

    public abstract void initHdxProcessDto(String libPath);

    public abstract void initIcsProcessDto(String libPath);
}
