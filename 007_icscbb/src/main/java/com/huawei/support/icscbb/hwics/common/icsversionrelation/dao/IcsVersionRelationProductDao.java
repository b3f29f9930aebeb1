package com.huawei.support.icscbb.hwics.common.icsversionrelation.dao;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.constant.IcsVersionRelationConstants;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationProductMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The type Ics version relation product dao.
 */
@Component
public class IcsVersionRelationProductDao implements IcsVersionRelationConstants {
    /**
     * Injected mapper handed to the singleton handler on each call. The handler itself holds no
     * mapper.
     */
    @Autowired
    private IcsVersionRelationProductMapper icsVersionRelationProductMapper;

    /**
     * Create tb.
     */
    public void createTb() {
        IcsVersionRelationProductDaoHandler.getInstance().createTb(icsVersionRelationProductMapper);
    }

    /**
     * Add boolean.
     *
     * @param icsVersionRelationProductDos the ics version relation product dos
     * @return the boolean
     */
    public boolean add(List<IcsVersionRelationProductDo> icsVersionRelationProductDos) {
        // Same batching as the handler: at most 1000 rows per insert, and false after the first
        // failed batch.
        return IcsVersionRelationProductDaoHandler.getInstance().add(icsVersionRelationProductMapper, icsVersionRelationProductDos);
    }

    /**
     * Del boolean.
     *
     * @param docId the doc id
     * @return the boolean
     */
    public boolean del(String docId) {
        return IcsVersionRelationProductDaoHandler.getInstance().del(icsVersionRelationProductMapper, docId);
    }

    /**
     * Get list.
     *
     * @param docId the doc id
     * @return the list
     */
    public List<IcsVersionRelationProductDo> get(String docId) {
        return IcsVersionRelationProductDaoHandler.getInstance().get(icsVersionRelationProductMapper, docId);
    }
}
