/*
 * Service layer over the meta value relation table. It checks input before handing work to the
 * autowired DAO. Table creation goes straight to the DAO. Adding first asks the DAO to build
 * relation records from a base object, and stores them only when that list is non-empty. Deletion
 * and lookup reject a blank document id before any DAO call. Failures are logged through the
 * shared error logger and reported as false or an empty list instead of being thrown.
 */
package com.huawei.support.icscbb.hwics.common.meta.service.impl;

import com.huawei.support.icscbb.hwics.common.meta.dao.IcsMetaValueRelationDao;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueRelationDo;
import com.huawei.support.icscbb.hwics.common.meta.service.IcsMetaValueRelationService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;

/**
 * 处理IcsMetaValueRelation表操作。
 *
 */
@Service
@ComponentScan(basePackages = { "com.huawei.support.hwics" })
public class IcsMetaValueRelationServiceImpl implements IcsMetaValueRelationService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsMetaValueRelationServiceImpl.class);

    @Autowired
    private IcsMetaValueRelationDao icsMetaValueRelationDao;

    @Override
    public void createTb() {
        this.icsMetaValueRelationDao.createTb();
    }

    @Override
    public boolean add(IcsBaseDo icsBaseDo) {
        List<IcsMetaValueRelationDo> icsMetaValueRelationDoList = this.icsMetaValueRelationDao.create(icsBaseDo);
        // A null or empty list from create means there is nothing to store, so the DAO add is
        // skipped and false is returned.
        if (CollectionUtils.isEmpty(icsMetaValueRelationDoList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "MetaValueRelationDoList is Empty.");
            return false;
        }
        return this.icsMetaValueRelationDao.add(icsMetaValueRelationDoList);
    }

    @Override
    public boolean del(String docId) {
        // StringUtils.isBlank rejects null, empty and whitespace-only ids. For example, an id of a
        // single space returns false without reaching the DAO.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is blank.");
            return false;
        }
        return this.icsMetaValueRelationDao.del(docId);
    }

    @Override
    public List<IcsMetaValueRelationDo> getByDocIdAndStartMetaValueId(String docId, String startMetaValueId) {
        List<IcsMetaValueRelationDo> list = new ArrayList<IcsMetaValueRelationDo>();
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is blank.");
            return list;
        }
        // startMetaValueId is passed through unchecked. The DAO results are copied into the list
        // created above, which is what the caller receives.
        list.addAll(this.icsMetaValueRelationDao.getByDocIdAndStartMetaValueId(docId, startMetaValueId));
        return list;
    }
}
