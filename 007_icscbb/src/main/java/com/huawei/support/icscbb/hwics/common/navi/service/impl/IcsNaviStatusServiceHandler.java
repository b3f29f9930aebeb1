/*
 * Singleton status service outside Spring that sends each call to a static IcsNaviStatusDaoHandler
 * method. Every call uses one mapper obtained from DbMapperUtils when the class initializes.
 * Guarded methods drop empty or blank input before any DAO call, returning nothing, null or an
 * empty list.
 */
package com.huawei.support.icscbb.hwics.common.navi.service.impl;

import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviStatusDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviStatusMapper;
import com.huawei.support.icscbb.hwics.common.navi.service.IcsNaviStatusService;
import com.huawei.support.icscbb.util.db.DbMapperUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * pid文件导航入库Service实现类
 * 
 */
public class IcsNaviStatusServiceHandler implements IcsNaviStatusService {
    /**
     * A static field, resolved once during class initialization and shared by every call on the
     * single instance.
     */
    private static final IcsNaviStatusMapper ICS_STATUS_MAPPER =
            DbMapperUtils.getMapper(IcsNaviStatusMapper.class);

    private IcsNaviStatusServiceHandler() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class IcsNaviStatusHandlerHolder {
        private static final IcsNaviStatusServiceHandler INSTANCE = new IcsNaviStatusServiceHandler();
    }

    /**
     * 此处使用一个内部类来维护单例 获取当前之后类名
     * 
     * @return 返回类实例对象
     */
    public static IcsNaviStatusServiceHandler getInstance() {
        return IcsNaviStatusHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        IcsNaviStatusDaoHandler.createNaviTopicTb(ICS_STATUS_MAPPER);
    }

    @Override
    public void addList(List<IcsNaviStatusDo> list) {
        // A null or empty list returns without touching the database.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        IcsNaviStatusDaoHandler.addList(ICS_STATUS_MAPPER, list);
    }

    @Override
    public void add(IcsNaviStatusDo icsNaviStatusDo) {
        // Both docId and status must be non-blank; otherwise the record is dropped silently.
        if (icsNaviStatusDo == null
                || StringUtils.isAnyBlank(icsNaviStatusDo.getDocId(), icsNaviStatusDo.getStatus())) {
            return;
        }
        IcsNaviStatusDaoHandler.add(ICS_STATUS_MAPPER, icsNaviStatusDo);
    }

    @Override
    public void delete(String docId) {
        if (StringUtils.isBlank(docId)) {
            return;
        }
        // A blank docId never reaches the delete, so an empty key cannot widen the deletion.
        IcsNaviStatusDaoHandler.delete(ICS_STATUS_MAPPER, docId);
    }

    @Override
    public boolean deleteAll() {
        // Passes back the DAO handler's boolean without checking it.
        return IcsNaviStatusDaoHandler.deleteAll(ICS_STATUS_MAPPER);
    }

    @Override
    public IcsNaviStatusDo getPidByDocId(String docId, String pidId) {
        // Only docId is checked. A null or blank pidId still goes into the query map.
        if (StringUtils.isAnyBlank(docId)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        // Both values travel in a single map under the keys docId and pidId.
        map.put("docId", docId);
        map.put("pidId", pidId);
        return IcsNaviStatusDaoHandler.getPidByDocId(ICS_STATUS_MAPPER, map);
    }

    @Override
    public List<IcsNaviStatusDo> getDocStatusByDocId(String docId) {
        if (StringUtils.isAnyBlank(docId)) {
            // A blank docId returns a new mutable empty list rather than null.
            return new ArrayList<>();
        }
        return IcsNaviStatusDaoHandler.getDocStatusByDocId(ICS_STATUS_MAPPER, docId);
    }

    @Override
    public void updateStatus(IcsNaviStatusDo statusDo) {
        // Same guard as add: both docId and status must be non-blank.
        if (statusDo == null
                || StringUtils.isAnyBlank(statusDo.getDocId(), statusDo.getStatus())) {
            return;
        }
        IcsNaviStatusDaoHandler.updateStatus(ICS_STATUS_MAPPER, statusDo);
    }

    @Override
    public List<String> getDocIdsByStatus(List<String> statuses) {
        // An empty status list returns an empty list, so the DAO is never queried with no
        // statuses.
        if (CollectionUtils.isEmpty(statuses)) {
            return new ArrayList<>();
        }
        return IcsNaviStatusDaoHandler.getDocIdsByStatus(ICS_STATUS_MAPPER, statuses);
    }

    @Override
    public List<IcsNaviStatusDo> getUnfinishedDoc() {
        // No guard; the DAO result is returned as is.
        return IcsNaviStatusDaoHandler.getUnfinishedDoc(ICS_STATUS_MAPPER);
    }
}
