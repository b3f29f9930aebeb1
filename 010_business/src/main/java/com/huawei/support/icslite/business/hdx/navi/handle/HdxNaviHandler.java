/*
 * Runs the navigation initialisation of one document and records its progress. initNaviProcess
 * marks the document as parsing in both the navigation status store and the library load process.
 * It then switches on the library type to a base, expand or patch initialisation. For base and
 * patch, HdxNaviPathHandle supplies the current file path and deletes the file that lost: the old
 * one after success, the new one after failure. The outcome is stored as success or failed, and a
 * successful document whose id starts with "HDX" is queued for library comparison.
 */
package com.huawei.support.icslite.business.hdx.navi.handle;

import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviBaseDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviExpandDo;
import com.huawei.support.icscbb.hdx.common.navi.service.impl.NaviContentServiceHandler;
import com.huawei.support.icscbb.hdx.common.navi.service.impl.NaviStatusServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.libcompare.service.impl.LibCompareBusinessHandler;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;

import java.util.List;
import java.util.Optional;

/**
 * 导航业务入口
 */
public class HdxNaviHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxNaviHandler.class);

    private HdxNaviHandler() {
    }

    /**
     * 获取HdxNaviHandler实例
     *
     * @return HdxNaviHandler
     */
    public static HdxNaviHandler getInstance() {
        // The holder class is loaded on the first call, so the single instance is created lazily,
        // and the class loader makes this thread-safe.
        return HdxNaviHandlerHolder.INSTANCE;
    }

    /**
     * 初始化导航数据
     *
     * @param newXmlPath xml路径
     * @param baseDo     基准库
     * @param profile    profileDto
     * @param exdHdxList 扩展库列表
     * @param libType    libType
     */
    public void initNaviProcess(String newXmlPath, NaviBaseDo baseDo, NaviBaseDo profile,
        List<NaviExpandDo> exdHdxList, HdxLibType libType
    ) {
        // A null profile is swapped for a fresh object so the reads below need no null checks.
        if (profile == null) {
            profile = new NaviBaseDo();
        }

        NaviBaseDo profileDo = profile;
        String docId = profileDo.getDocId();

        // A blank document id has no status record, so the method returns before any state
        // changes.
        if (StringUtils.isBlank(docId)) {
            return;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "InitNaviProcess start. docId:{0}", docId);
        // A document seen for the first time gets a new status record keyed by its id. An existing
        // record is reused, so updateStatus overwrites it.
        HdxNaviStatusDo status = NaviStatusServiceHandler.getInstance().getByDocId(docId);
        if (status == null) {
            status = new HdxNaviStatusDo();
            status.setDocId(docId);
        }
        status.setStatus(NaviHdxConstants.NAVI_STATUS_PARSING);

        Optional<LibLoadProcessDto> libLoadProcessDto =
                LibLoadProcessUtils.getLibLoadProcessDto("HDX",
                        LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(profile.getDocPath()));
        // The load process entry is set to parsing only if an HDX entry exists for this path and
        // has no navi status yet. A status that is already set is not overwritten.
        if (libLoadProcessDto.isPresent() && StringUtils.isBlank(libLoadProcessDto.get().getNaviStatus())) {
            LibLoadProcessServiceHandler.getInstance().updateNaviStatus(docId, "HDX",
                    NaviHdxConstants.NAVI_STATUS_PARSING, profile.getDocPath());
        }
        // The parsing status is stored before the initialisation runs, so it is visible while the
        // work is under way.
        NaviStatusServiceHandler.getInstance().updateStatus(status);
        // The current file path is read before the initialisation, because afterwards a newly
        // written higher-numbered file could be returned instead.
        String oldXmlPath = HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId);
        // The code starts as failed, so the default branch ends with a failed status.
        int code = NaviHdxConstants.NAVI_INIT_FAILED;
        switch (libType) {
            case BASE:
                code = NaviContentServiceHandler.getInstance().init(newXmlPath, profile, exdHdxList);
                // On success the previous file is deleted and the new one kept. On failure the new
                // file is deleted, so the earlier navigation file stays.
                if (code != NaviHdxConstants.NAVI_INIT_FAILED) {
                    HdxNaviPathHandle.getInstance().deleteOldFile(docId, oldXmlPath, newXmlPath);
                } else {
                    HdxNaviPathHandle.getInstance().deleteOldFile(docId, newXmlPath, oldXmlPath);
                }
                break;
            case EXPAND:
                // The expand case ignores newXmlPath and the expand list. It uses the next
                // numbered path from HdxNaviPathHandle and deletes no file afterwards.
                code = NaviContentServiceHandler.getInstance().initExpand(HdxNaviPathHandle.getInstance()
                        .getNewXmlPath(docId), profile);
                break;
            case MEND:
                // The patch case also passes the base library. Its cleanup follows the same rule
                // as the base case.
                code = NaviContentServiceHandler.getInstance().initPatch(newXmlPath, baseDo, profile, exdHdxList);
                if (code != NaviHdxConstants.NAVI_INIT_FAILED) {
                    HdxNaviPathHandle.getInstance().deleteOldFile(docId, oldXmlPath, newXmlPath);
                } else {
                    HdxNaviPathHandle.getInstance().deleteOldFile(docId, newXmlPath, oldXmlPath);
                }
                break;
            default:
                break;
        }

        CodeCCUtils.INSTANCE.infoLog(LOGGER, "{0} navi init end. code: {1}", docId, code);
        // Any code other than NAVI_INIT_FAILED counts as success.
        status.setStatus(code == NaviHdxConstants.NAVI_INIT_FAILED ? NaviHdxConstants.NAVI_STATUS_FAILED
                : NaviHdxConstants.NAVI_STATUS_SUCCESS);

        if (StringUtils.equals(status.getStatus(), NaviHdxConstants.NAVI_STATUS_SUCCESS)
                && StringUtils.startsWith(docId, "HDX")) {
            // The current path is looked up again after cleanup, so it points at the file that was
            // kept.
            LibCompareBusinessHandler.getInstance().addTaskToSet(docId, profile.getDocPath(),
                    HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId));
        }

        // The load process and the status record both get the final status; the status record is
        // written last.
        LibLoadProcessServiceHandler.getInstance().updateNaviEnd(docId, "HDX",
                status.getStatus(), profile.getDocPath());
        NaviStatusServiceHandler.getInstance().updateStatus(status);
    }

    /**
     * HdxLibType
     */
    public enum HdxLibType {
        /**
         * HDX基准库类型
         */
        BASE,

        /**
         * HDX扩展库类型
         */
        EXPAND,

        /**
         * HDX补丁库类型
         */
        MEND
    }

    private static class HdxNaviHandlerHolder {
        private static final HdxNaviHandler INSTANCE = new HdxNaviHandler();
    }
}
