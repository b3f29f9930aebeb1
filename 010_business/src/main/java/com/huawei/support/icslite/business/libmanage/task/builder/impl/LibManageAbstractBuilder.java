/*
 * Runs the shared steps of a library-management pass for ICS and HDX content. It initialises both
 * service pools, pages through stored old records to check each one and record its index progress,
 * and deletes pool entries still in the "Task queue" state. It then removes stored records whose
 * doc IDs are missing from content and starts verification. The three services are looked up from
 * the Spring context as each instance is built, so the context must be ready first. The handler
 * singletons' ICS and HDX pools are shared state: delLastLib empties them and getLoadLibSize
 * reports their combined size.
 */
package com.huawei.support.icslite.business.libmanage.task.builder.impl;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.libmanage.dependency.LibManageDependency;
import com.huawei.support.icslite.business.libmanage.service.HdxManageService;
import com.huawei.support.icslite.business.libmanage.service.IcsManageService;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.task.builder.LibManageBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LibManageAbstractBuilder implements LibManageBuilder {

    /**
     * The logger is keyed to LibManageServiceHandler, so messages from this class appear under
     * that logger's name.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibManageServiceHandler.class);

    /**
     * Resolved by bean name at field initialisation; the cast throws ClassCastException if the
     * bean has another type.
     */
    private IcsManageService icsManageService = (IcsManageService) SpringContextUtil.getBean("icsManageService");

    private HdxManageService hdxManageService = (HdxManageService) SpringContextUtil.getBean("hdxManageService");

    private LibManageService libManageService = (LibManageService) SpringContextUtil.getBean("libManageService");

    @Override
    public void updateLibData() {
        hdxManageService.initPool();
        icsManageService.initPool();
    }

    @Override
    public void loadAndCheckOldLib() {
        int icsSize = icsManageService.icsOldSize();
        List<IcsContentDo> icsContentlist = new ArrayList<>();
        Map<String, String> icsIndexProgressMap = LibManageDependency.getInstance().getIcsIndexProgress();
        // Reads in pages of 100. For icsSize 250 it requests offsets 0, 100 and 200, then stops at
        // 300; a size of 0 requests nothing.
        for (int icsMinIndex = 0; icsSize - icsMinIndex > 0; icsMinIndex += 100) {
            icsContentlist.addAll(icsManageService.getIcsOldAll(icsMinIndex, 100));
            // Each record is checked first, then its index progress is written into the map shared
            // through LibManageDependency.
            for (IcsContentDo ics : icsContentlist) {
                IcsLibManageServiceHandler.getInstance().checkOldIcs(ics);
                IcsLibManageServiceHandler.getInstance().setIcsIndexProgress(ics, icsIndexProgressMap);
            }
            // The list is cleared so the next page does not re-check records already handled.
            icsContentlist.clear();
        }

        int hdxSize = hdxManageService.oldSize();
        List<HdxContentDo> hdxContentlist = new ArrayList<>();
        Map<String, String> hdxIndexProgressMap = LibManageDependency.getInstance().getHdxIndexProgress();
        // The same 100-record paging as the ICS loop, applied to HDX records.
        for (int hdxMinIndex = 0; hdxSize - hdxMinIndex > 0; hdxMinIndex += 100) {
            hdxContentlist.addAll(hdxManageService.getHdxOldAll(hdxMinIndex, 100));
            for (HdxContentDo hdx : hdxContentlist) {
                HdxLibManageServiceHandler.getInstance().checkOldHdx(hdx);
                HdxLibManageServiceHandler.getInstance().setHdxIndexProgress(hdx, hdxIndexProgressMap);
            }
            hdxContentlist.clear();
        }
    }

    @Override
    public abstract void loadNewLib();

    @Override
    public void delLastLib() {
        // Only entries in the "Task queue" state are marked Deleted and removed from storage. The
        // state is set before checkUpdateVersionrelation, so that call sees the Deleted state. HDX
        // entries skip that call.
        for (IcsContentDo ics : IcsLibManageServiceHandler.getInstance().getIcsPool().values()) {
            if ("Task queue".equals(ics.getState())) {
                ics.setState("Deleted");
                IcsLibManageServiceHandler.getInstance().checkUpdateVersionrelation(ics);
                icsManageService.delIcsObject(ics.getDocId());
                CodeCCUtils.INSTANCE.infoLog(LOG, "[content] del ics lib, the libPath is {0}, the docId is {1}.", new Object[]{ics.getPath(), ics.getDocId()});
            }
        }

        for (HdxContentDo hdx : HdxLibManageServiceHandler.getInstance().getHdxPool().values()) {
            if ("Task queue".equals(hdx.getState())) {
                hdx.setState("Deleted");
                hdxManageService.delHdxObject(hdx.getDocId());
                CodeCCUtils.INSTANCE.infoLog(LOG, "[content] del hdx lib, the libPath is {0}, the docId is {1}.", new Object[]{hdx.getPath(), hdx.getDocId()});
            }
        }

        // Both pools are emptied after the scan, so getLoadLibSize returns 0 until they are filled
        // again.
        IcsLibManageServiceHandler.getInstance().getIcsPool().clear();
        HdxLibManageServiceHandler.getInstance().getHdxPool().clear();
    }

    @Override
    public void syncCustomSortData() {
        libManageService.syncCustomSortData();
    }

    @Override
    public void updateVersionrelation() {
        IcsLibManageServiceHandler.getInstance().updateVersionrelation();
    }

    @Override
    public void checkLib() {
        // Takes the doc IDs in getAllDocId but not in getDocIdforContent. For all = {a, b, c} and
        // content = {b}, a and c are deleted from both ICS and HDX storage. removeAll changes the
        // set returned by getAllDocId in place.
        Set<String> docIdSet = libManageService.getAllDocId();
        Set<String> docIdSetforContent = libManageService.getDocIdforContent();
        docIdSet.removeAll(docIdSetforContent);
        for (String docId : docIdSet) {
            icsManageService.delIcsObject(docId);
            hdxManageService.delHdxObject(docId);
        }
    }

    @Override
    public void verifyLib() {
        LibManageDependency.getInstance().startVerify();
    }

    public abstract void loadLibrary(String libPath);

    @Override
    public int getLoadLibSize() {
        // Sum of both pool sizes, for example 3 ICS entries plus 2 HDX entries gives 5.
        return IcsLibManageServiceHandler.getInstance().getIcsPool().values().size() + HdxLibManageServiceHandler.getInstance().getHdxPool().values().size();
    }

}
