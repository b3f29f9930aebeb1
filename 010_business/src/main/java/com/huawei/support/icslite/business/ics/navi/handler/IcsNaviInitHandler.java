/*
 * Starts navigation parsing for a content doc. On the caller's thread, initNavi can parse
 * metadata, marks the ICS load process as parsing, posts a double-click scene event and seeds
 * per-pid status rows. It then queues parseNewNav on INIT_NEW_NAV_POOL. That task reloads the
 * profile from the navi status store and builds a docId-to-path map for the doc and its related
 * docs. It then runs NaviInitServiceHandler, records the outcome in the load process and the doc
 * status, and triggers the lib-compare navi build. initPidStatus always finishes before the task
 * is queued, so pid rows exist before parsing begins.
 */
package com.huawei.support.icslite.business.ics.navi.handler;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.service.impl.IcsPidPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.IcsNaviStatusServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.service.impl.NaviInitServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.doubleclicklib.constant.DoubleClickConstants;
import com.huawei.support.icslite.business.doubleclicklib.entity.message.DoubleClickSceneMessage;
import com.huawei.support.icslite.business.ics.navi.dto.mapper.IcsContentConverter;
import com.huawei.support.icslite.business.libcompare.service.impl.LibCompareBusinessHandler;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class IcsNaviInitHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviInitHandler.class);
    /**
     * One static pool is shared by every initNavi call, so parse tasks for all docs queue on it.
     */
    private static final ThreadPoolExecutor INIT_NEW_NAV_POOL = ThreadPoolFactory
            .getThreadPool("initNewNavTaskExecutor", 1, 50, 1, 1000);
    private final AsyncEventBus eventBus;

    private IcsNaviInitHandler() {
        eventBus = EventBusUtils.INSTANCE.getEventBus();
    }

    public static IcsNaviInitHandler getInstance() {
        return IcsNaviInitHandlerHolder.INSTANCE;
    }

    /**
     * profile must be non-null. A blank docId logs NAVI_INIT_PARAMETERS_ERROR and returns before
     * any state changes. rePaths is read only when isUpdateDb is true, and is keyed by the doc's
     * own id.
     */
    public void initNavi(IcsContentDo profile, Map<String, String> rePaths, boolean isUpdateDb) {
        String docId = profile.getDocId();
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "init navi failed, CODE:{0}",
                    NaviCommonConstants.NAVI_INIT_PARAMETERS_ERROR);
            return;
        }

        if (isUpdateDb) {
            NaviInitServiceHandler.getInstance().parseMeta(rePaths.get(profile.getDocId()),
                    IcsContentConverter.INSTANCE.dto2do(profile));
        }
        // The load-process entry is found by the profile path. It is marked parsing only when an
        // ICS entry exists and has no navi status yet, so an existing status is never overwritten.
        Optional<LibLoadProcessDto> libLoadProcessDto = LibLoadProcessUtils.getLibLoadProcessDto("ICS",
                LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(profile.getPath()));

        if (libLoadProcessDto.isPresent() && StringUtils.isBlank(libLoadProcessDto.get().getNaviStatus())) {
            LibLoadProcessServiceHandler.getInstance().updateNaviStatus(docId, "ICS",
                    NaviCommonConstants.NAVI_PID_STATUS_PARSING, profile.getPath());
        }

        if (IcsCommonServiceHandler.getInstance().getDoubleClickLibPathPool().containsValue(docId)) {
            eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.COMPLIANT_LIB_CODE, profile.getPath()));
        }

        initPidStatus(docId, getPidsByDocId(docId));
        // initNavi returns as soon as the task is queued, so callers cannot assume navi data is
        // ready.
        INIT_NEW_NAV_POOL.execute(() -> parseNewNav(docId, isUpdateDb));
    }

    /**
     * The profile is rebuilt from the status store, looked up with a null pid, rather than taken
     * from initNavi. If that conversion yields null, the task ends without updating the load
     * process or the doc status.
     */
    private void parseNewNav(String docId, boolean isUpdateDb) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "init navi start, docid:{0}", docId);

        IcsContentDo profile = IcsContentConverter.INSTANCE
                .statusDo2IcsContentDo(IcsNaviStatusServiceHandler.getInstance().getPidByDocId(docId, null));
        if (Objects.isNull(profile)) {
            return;
        }

        // The path map comes from the content-pool copy of the doc; if the pool has no entry, the
        // map is empty.
        Map<String, String> rePaths = getVersionRelationsPathMap(
                IcsContentPoolServiceHandler.getInstance().get(docId));
        boolean isSuccess = init(isUpdateDb, IcsContentConverter.INSTANCE.dto2do(profile), getPidsByDocId(docId), rePaths);
        // The load-process end status is written only when isUpdateDb is true, but the doc status
        // below is updated either way.
        if (isUpdateDb) {
            LibLoadProcessServiceHandler.getInstance().updateNaviEnd(docId, "ICS",
                    isSuccess ? NaviCommonConstants.NAVI_PID_STATUS_SUCCESS
                            : NaviCommonConstants.NAVI_PID_STATUS_FAILED,
                    profile.getPath());
        }

        updateDocStatus(docId, profile, isSuccess);

        LibCompareBusinessHandler.getInstance().createIcsNavi(docId);

        CodeCCUtils.INSTANCE.infoLog(LOGGER, "init navi end, docid:{0}", docId);
    }

    /**
     * Returns an insertion-ordered map: the doc's own id and path first, then each related doc
     * found in the content pool. Example: doc A with related B and C, where C is not pooled, gives
     * {A=pathA, B=pathB}. A null profile gives an empty map.
     */
    public Map<String, String> getVersionRelationsPathMap(IcsContentDo profile) {
        Map<String, String> rePaths = new LinkedHashMap<>();
        if (profile == null) {
            return rePaths;
        }
        String docId = profile.getDocId();
        rePaths.put(docId, profile.getPath());
        List<String> reDocIds = IcsVersionRelationPoolServiceHandler.getInstance().getRelationDocIcList(docId);
        for (String reDocId : reDocIds) {
            IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(reDocId);
            if (icsContentDo == null) {
                continue;
            }
            rePaths.put(reDocId, icsContentDo.getPath());
        }
        return rePaths;
    }

    /**
     * The pool result is copied before streaming. The collected ids keep the pool's order despite
     * the parallel stream. An empty pool logs NAVI_INIT_NOTFOUND_RESOURCE and returns an empty
     * list, so initPidStatus then writes nothing.
     */
    private List<String> getPidsByDocId(String docId) {
        List<IcsPidDo> pidList = new ArrayList<>(IcsPidPoolServiceHandler.getInstance().get(docId));
        if (CollectionUtils.isEmpty(pidList)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "init navi failed, CODE:{0}",
                    NaviCommonConstants.NAVI_INIT_NOTFOUND_RESOURCE);
            return new ArrayList<>();
        }

        List<String> pids = pidList.parallelStream().map(IcsPidDo::getPidId).collect(Collectors.toList());
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "DocId:{0}, pidList total:{1}", docId, pids.size());
        return pids;
    }

    /**
     * With isUpdateDb, the navi data is first written to the DB using the path for profile's own
     * doc id. A null profile falls back to an empty IcsTopicBaseDo for that key lookup. The
     * success flag comes only from initNavi.
     */
    private boolean init(boolean isUpdateDb, IcsTopicBaseDo profile, List<String> pidList, Map<String, String> rePaths) {
        if (isUpdateDb) {
            String docId = Optional.ofNullable(profile).orElse(new IcsTopicBaseDo()).getDocId();
            NaviInitServiceHandler.getInstance().initNaviToDb(rePaths.get(docId), profile, pidList);
        }
        return NaviInitServiceHandler.getInstance().initNavi(profile, pidList, rePaths);
    }

    /**
     * A pid with no existing row gets a START row; otherwise its row is set to UPDATE_START. Each
     * status object carries only docId, pidId and status.
     */
    private void initPidStatus(String docId, List<String> pids) {
        for (String pidId : pids) {
            IcsNaviStatusDo status = new IcsNaviStatusDo();
            status.setDocId(docId);
            status.setPidId(pidId);

            if (IcsNaviStatusServiceHandler.getInstance().getPidByDocId(docId, pidId) == null) {
                status.setStatus(NaviCommonConstants.NAVI_PID_STATUS_START);
                IcsNaviStatusServiceHandler.getInstance().add(status);
            } else {
                status.setStatus(NaviCommonConstants.NAVI_PID_STATUS_UPDATE_START);
                IcsNaviStatusServiceHandler.getInstance().updateStatus(status);
            }
        }
    }

    /**
     * Moves the first doc status row still in PARSING or UPDATE_PARSING to its matching outcome.
     * Only when no such row exists does it add a new row with the profile's project, language,
     * path, issue date and SUCCESS or FAILED.
     */
    private void updateDocStatus(String docId, IcsContentDo profile, boolean isSuccess) {
        List<IcsNaviStatusDo> statusDos = IcsNaviStatusServiceHandler.getInstance().getDocStatusByDocId(docId);
        if (CollectionUtils.isNotEmpty(statusDos)) {
            for (IcsNaviStatusDo status : statusDos) {
                if (StringUtils.equals(status.getStatus(),NaviCommonConstants.NAVI_PID_STATUS_PARSING) ||
                        StringUtils.equals(status.getStatus(),NaviCommonConstants.NAVI_PID_STATUS_UPDATE_PARSING)) {

                    String type = getStatus(isSuccess, status);
                    status.setStatus(type);
                    IcsNaviStatusServiceHandler.getInstance().updateStatus(status);

                    return;
                }
            }
        }

        IcsNaviStatusDo status = new IcsNaviStatusDo();
        status.setDocId(docId);
        status.setProjectId(profile.getProjectid());
        status.setLang(profile.getLang());
        status.setPath(profile.getPath());
        status.setIssuedate(profile.getIssueDate());
        status.setStatus(isSuccess
                ? NaviCommonConstants.NAVI_PID_STATUS_SUCCESS : NaviCommonConstants.NAVI_PID_STATUS_FAILED);
        IcsNaviStatusServiceHandler.getInstance().add(status);
    }

    /**
     * Example: UPDATE_PARSING with isSuccess false gives UPDATE_FAILED, and PARSING with true
     * gives SUCCESS. Any other status comes back unchanged.
     */
    private String getStatus(boolean isSuccess, IcsNaviStatusDo statusDo) {
        String type;
        if (StringUtils.equals(statusDo.getStatus(),NaviCommonConstants.NAVI_PID_STATUS_UPDATE_PARSING)) {
            type = isSuccess
                    ? NaviCommonConstants.NAVI_PID_STATUS_UPDATE_SUCCESS
                    : NaviCommonConstants.NAVI_PID_STATUS_UPDATE_FAILED;
        } else if (StringUtils.equals(statusDo.getStatus(),NaviCommonConstants.NAVI_PID_STATUS_PARSING)) {
            type = isSuccess
                    ? NaviCommonConstants.NAVI_PID_STATUS_SUCCESS : NaviCommonConstants.NAVI_PID_STATUS_FAILED;
        } else {
            type = statusDo.getStatus();
        }
        return type;
    }

    private static class IcsNaviInitHandlerHolder {
        private static final IcsNaviInitHandler INSTANCE = new IcsNaviInitHandler();
    }
}
