/*
 * Spring-managed status service with the same input guards as IcsNaviStatusServiceHandler. It
 * delegates to an injected IcsNaviStatusDao instead of a static DAO handler. Each guarded method
 * returns early without touching the DAO.
 */
package com.huawei.support.icscbb.hwics.common.navi.service.impl;

import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviStatusDao;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.service.IcsNaviStatusService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * pid文件导航入库Service实现类
 * 
 */
@Service
public class IcsNaviStatusServiceImpl implements IcsNaviStatusService {
    /**
     * 状态表dao类
     */
    @Autowired
    IcsNaviStatusDao icsNaviStatusDao;

    @Override
    public void createTb() {
        // Table creation is delegated straight to the injected DAO.
        icsNaviStatusDao.createNaviTopicTb();
    }

    @Override
    public void addList(List<IcsNaviStatusDo> list) {
        // A null or empty list skips the insert.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        icsNaviStatusDao.addList(list);
    }

    @Override
    public void add(IcsNaviStatusDo icsNaviStatusDo) {
        // Both docId and status must be non-blank, or nothing is stored.
        if (icsNaviStatusDo == null
                || StringUtils.isAnyBlank(icsNaviStatusDo.getDocId(), icsNaviStatusDo.getStatus())) {
            return;
        }
        icsNaviStatusDao.add(icsNaviStatusDo);
    }

    @Override
    public void delete(String docId) {
        // A blank docId is ignored rather than passed on to the delete.
        if (StringUtils.isBlank(docId)) {
            return;
        }
        icsNaviStatusDao.delete(docId);
    }

    @Override
    public boolean deleteAll() {
        return false;
    }

    @Override
    public IcsNaviStatusDo getPidByDocId(String docId, String pidId) {
        // Only docId is checked; pidId goes into the map under key pidId even when null.
        if (StringUtils.isAnyBlank(docId)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("docId", docId);
        map.put("pidId", pidId);
        return icsNaviStatusDao.getPidByDocId(map);
    }

    @Override
    public List<IcsNaviStatusDo> getDocStatusByDocId(String docId) {
        // A blank docId yields a new empty list, never null.
        if (StringUtils.isAnyBlank(docId)) {
            return new ArrayList<>();
        }
        return icsNaviStatusDao.getDocStatusByDocId(docId);
    }

    @Override
    public void updateStatus(IcsNaviStatusDo statusDo) {
        // The same both-non-blank rule as add applies before any update.
        if (statusDo == null
                || StringUtils.isAnyBlank(statusDo.getDocId(), statusDo.getStatus())) {
            return;
        }
        icsNaviStatusDao.updateStatus(statusDo);
    }

    @Override
    public List<String> getDocIdsByStatus(List<String> statuses) {
        // An empty status list short-circuits to an empty result.
        if (CollectionUtils.isEmpty(statuses)) {
            return new ArrayList<>();
        }
        return icsNaviStatusDao.getDocIdsByStatus(statuses);
    }

    @Override
    public List<IcsNaviStatusDo> getUnfinishedDoc() {
        // Unguarded passthrough to the DAO.
        return icsNaviStatusDao.getUnfinishedDoc();
    }
}
