/*
 * Spring bean for the navigation refresh status table that delegates to the injected
 * HdxNaviStatusDao. It applies the same doc ID and status checks as the singleton handler.
 * Single-record add and update are skipped when the record, doc ID or status is missing, blank doc
 * IDs are ignored on delete, and a blank doc ID reads as null.
 */
package com.huawei.support.icscbb.hdx.common.navi.service.impl;

import com.huawei.support.icscbb.hdx.common.navi.dao.HdxNaviStatusDao;
import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;
import com.huawei.support.icscbb.hdx.common.navi.service.NaviStatusService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能描述
 * 导航刷新状态服务实现
 */
@Service
public class NaviStatusServiceImpl implements NaviStatusService {

    /**
     * Package-private field set by Spring injection; it stays null if the class is built with new.
     */
    @Autowired
    HdxNaviStatusDao hdxNaviStatusDao;

    @Override
    public void createTb() {
        hdxNaviStatusDao.createNaviTopicTb();
    }

    @Override
    public void add(HdxNaviStatusDo hdxNaviStatusDo) {
        // A record without a doc ID or status is dropped silently.
        if (hdxNaviStatusDo == null || StringUtils.isAnyBlank(hdxNaviStatusDo.getDocId(), hdxNaviStatusDo.getStatus())) {
            return;
        }
        hdxNaviStatusDao.add(hdxNaviStatusDo);
    }

    @Override
    public boolean addBatch(List<HdxNaviStatusDo> hdxNaviStatusDos) {
        return false;
    }

    @Override
    public void delete(String docId) {
        if (StringUtils.isBlank(docId)) {
            return;
        }
        hdxNaviStatusDao.delete(docId);
    }

    @Override
    public boolean deleteAll() {
        return false;
    }

    @Override
    public HdxNaviStatusDo getByDocId(String docId) {
        if (StringUtils.isBlank(docId)) {
            return null;
        }

        return hdxNaviStatusDao.getByDocId(docId);
    }

    @Override
    public void updateStatus(HdxNaviStatusDo hdxNaviStatusDo) {
        if (hdxNaviStatusDo == null || StringUtils.isAnyBlank(hdxNaviStatusDo.getDocId(), hdxNaviStatusDo.getStatus())) {
            return;
        }
        hdxNaviStatusDao.updateStatus(hdxNaviStatusDo);
    }

    @Override
    public List<HdxNaviStatusDo> getUnfinishedDoc () {
        // No filtering here; the DAO decides which documents count as unfinished.
        return hdxNaviStatusDao.getUnfinishedDoc();
    }

}
