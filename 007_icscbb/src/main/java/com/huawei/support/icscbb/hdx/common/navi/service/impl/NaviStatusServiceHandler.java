/*
 * Gives singleton access to the navigation refresh status table without Spring, with each method
 * passing one shared mapper to static HdxNaviStatusDaoHandler methods. Single-record writes are
 * skipped silently when the record, its doc ID or its status is missing, and a blank doc ID reads
 * as null. Batch add, delete-all, table creation and the unfinished-document query pass through
 * without checks.
 */
package com.huawei.support.icscbb.hdx.common.navi.service.impl;

import com.huawei.support.icscbb.hdx.common.navi.dao.HdxNaviStatusDaoHandler;
import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;
import com.huawei.support.icscbb.hdx.common.navi.mapper.HdxNaviStatusMapper;
import com.huawei.support.icscbb.hdx.common.navi.service.NaviStatusService;
import com.huawei.support.icscbb.util.db.DbMapperUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述
 * 导航刷新状态处理快速接口
 */
public class NaviStatusServiceHandler implements NaviStatusService {

    /**
     * Fetched once when the class is initialized and shared by all calls; every DAO method
     * receives this same mapper.
     */
    private static final HdxNaviStatusMapper HDX_NAVI_STATUS_MAPPER = DbMapperUtils.getMapper(HdxNaviStatusMapper.class);

    private NaviStatusServiceHandler() {
    }

    private static class NaviStatusServiceHandlerHolder {
        /**
         * Created lazily and thread-safely by the JVM on the first getInstance call.
         */
        private static final NaviStatusServiceHandler INSTANCE = new NaviStatusServiceHandler();
    }

    /**
     * Service Holder
     *
     * @return 单例实例
     */
    public static NaviStatusServiceHandler getInstance() {
        return NaviStatusServiceHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        HdxNaviStatusDaoHandler.createNaviTopicTb(HDX_NAVI_STATUS_MAPPER);
    }

    @Override
    public void add(HdxNaviStatusDo hdxNaviStatusDo) {
        // Both doc ID and status must be present; an invalid record is dropped with no error and
        // no return value.
        if (hdxNaviStatusDo == null ||
                StringUtils.isAnyBlank(hdxNaviStatusDo.getDocId(), hdxNaviStatusDo.getStatus())) {
            return;
        }

        HdxNaviStatusDaoHandler.add(HDX_NAVI_STATUS_MAPPER, hdxNaviStatusDo);
    }

    @Override
    public boolean addBatch(List<HdxNaviStatusDo> hdxNaviStatusDos) {
        // No null or empty check here; the list goes to the DAO as given.
        return HdxNaviStatusDaoHandler.addBatch(HDX_NAVI_STATUS_MAPPER, hdxNaviStatusDos);
    }

    @Override
    public void delete(String docId) {
        if (StringUtils.isBlank(docId)) {
            return;
        }

        HdxNaviStatusDaoHandler.delete(HDX_NAVI_STATUS_MAPPER, docId);
    }

    @Override
    public boolean deleteAll() {
        return HdxNaviStatusDaoHandler.deleteAll(HDX_NAVI_STATUS_MAPPER);
    }

    @Override
    public HdxNaviStatusDo getByDocId(String docId) {
        if (StringUtils.isBlank(docId)) {
            // A blank doc ID is signalled by null rather than an exception, so callers must check
            // for it.
            return null;
        }

        return HdxNaviStatusDaoHandler.getByDocId(HDX_NAVI_STATUS_MAPPER, docId);
    }

    @Override
    public void updateStatus(HdxNaviStatusDo hdxNaviStatusDo) {
        if (hdxNaviStatusDo == null ||
                StringUtils.isAnyBlank(hdxNaviStatusDo.getDocId(), hdxNaviStatusDo.getStatus())) {
            return;
        }

        HdxNaviStatusDaoHandler.updateStatus(HDX_NAVI_STATUS_MAPPER, hdxNaviStatusDo);
    }

    @Override
    public List<HdxNaviStatusDo> getUnfinishedDoc() {
        return HdxNaviStatusDaoHandler.getUnfinishedDoc(HDX_NAVI_STATUS_MAPPER);
    }

}
