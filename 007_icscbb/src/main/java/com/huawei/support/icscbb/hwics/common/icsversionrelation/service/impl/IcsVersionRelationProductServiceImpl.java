/*
 * A Spring service for the product relation table that hands persistence to an injected DAO.
 * Adding runs create first, which copies the shared base content from the IcsBaseDo into every
 * product record in place, and then writes the whole list. Table creation and deletion by docId go
 * straight to the DAO. Delete refuses an empty id.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.constant.IcsVersionRelationConstants;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationProductDao;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.IcsVersionRelationProductService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.service.IcsBaseService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ics版本关系产品表service
 * <p>
 *
 */
@Service
public class IcsVersionRelationProductServiceImpl implements IcsVersionRelationProductService, IcsVersionRelationConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsVersionRelationProductServiceImpl.class);

    @Autowired
    private IcsVersionRelationProductDao icsVersionRelationProductDao;

    @Override
    public void createTb() {
        icsVersionRelationProductDao.createTb();
    }

    @Override
    public void create(List<IcsVersionRelationProductDo> icsVersionRelationProductDoList,IcsBaseDo icsBaseDo) {
        // An empty list leaves nothing to fill, and a null list throws a NullPointerException.
        // Each element is changed in place rather than copied.
        for (IcsVersionRelationProductDo icsVersionRelationProductDo : icsVersionRelationProductDoList) {
            IcsBaseService.setContent(icsVersionRelationProductDo,icsBaseDo);
        }
    }

    @Override
    public boolean add(List<IcsVersionRelationProductDo> icsVersionRelationProductDoList,IcsBaseDo icsBaseDo) {
        // create must run before the DAO write so that every record already carries the base
        // content when it is stored.
        create(icsVersionRelationProductDoList,icsBaseDo);
        return icsVersionRelationProductDao.add(icsVersionRelationProductDoList);
    }

    @Override
    public boolean del(String docId) {
        // For null or "", the method returns false without calling the DAO. Other ids, including
        // whitespace-only ones, are passed on.
        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "del , docId is empty");
            return false;
        }
        return icsVersionRelationProductDao.del(docId);
    }

}
