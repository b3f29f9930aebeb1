/*
 * Exposes the ICSPIDSTATUS status-table operations as a Spring component. It holds the injected
 * IcsNaviStatusMapper and passes it, with each call's arguments, to the matching static method of
 * IcsNaviStatusDaoHandler. Error handling, logging and null-to-empty conversion all happen in that
 * handler. So these methods return whatever it returns, for example null from getPidByDocId when
 * the query fails.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsNaviStatusDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviStatusMapper;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IcsNaviStatusDao{
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviStatusDao.class);

    @Autowired
    IcsNaviStatusMapper icsNaviStatusMapper;

    public void createNaviTopicTb() {
        IcsNaviStatusDaoHandler.createNaviTopicTb(icsNaviStatusMapper);
    }

    public void addList(List<IcsNaviStatusDo> list) {
        IcsNaviStatusDaoHandler.addList(icsNaviStatusMapper, list);
    }

    public void add(IcsNaviStatusDo status) {
        IcsNaviStatusDaoHandler.add(icsNaviStatusMapper, status);
    }

    public void delete(String docId) {
        IcsNaviStatusDaoHandler.delete(icsNaviStatusMapper, docId);
    }

    public IcsNaviStatusDo getPidByDocId(Map<String, String> map) {
        return IcsNaviStatusDaoHandler.getPidByDocId(icsNaviStatusMapper, map);
    }

    public void updateStatus(IcsNaviStatusDo statusDo) {
        IcsNaviStatusDaoHandler.updateStatus(icsNaviStatusMapper, statusDo);
    }

    public List<String> getDocIdsByStatus(List<String> list) {
        return IcsNaviStatusDaoHandler.getDocIdsByStatus(icsNaviStatusMapper, list);
    }

    /**
     * Returns records whose status is one of the four start or parsing states listed by the
     * handler.
     */
    public List<IcsNaviStatusDo> getUnfinishedDoc() {
        return IcsNaviStatusDaoHandler.getUnfinishedDoc(icsNaviStatusMapper);
    }

    public List<IcsNaviStatusDo> getDocStatusByDocId(String docId) {
        return IcsNaviStatusDaoHandler.getDocStatusByDocId(icsNaviStatusMapper, docId);
    }

}
