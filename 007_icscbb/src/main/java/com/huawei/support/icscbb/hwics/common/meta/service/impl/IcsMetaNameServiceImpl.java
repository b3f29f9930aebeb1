/*
 * Spring-managed metaname service that goes straight to an injected IcsMetaNameDao with no
 * caching. add builds the record list from an IcsBaseDo and inserts it only when the list is
 * non-empty. get and getMetaNameListByDocId both read the document's full list: the first picks
 * one entry by metaname id and the second returns the whole list in a new ArrayList.
 */
package com.huawei.support.icscbb.hwics.common.meta.service.impl;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dao.IcsMetaNameDao;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;
import com.huawei.support.icscbb.hwics.common.meta.service.IcsMetaNameService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;

@Service
@ComponentScan(basePackages = {"com.huawei.support.hwics"})
public class IcsMetaNameServiceImpl implements IcsMetaNameService, IcsMetaConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsMetaNameServiceImpl.class);

    @Autowired
    private IcsMetaNameDao icsMetaNameDao;

    @Override
    public void createTb() {
        icsMetaNameDao.createTb();
    }

    @Override
    public boolean add(IcsBaseDo icsBaseDo) {
        // 创建IcsMetaNameDo
        List<IcsMetaNameDo> icsMetaNameDoList = icsMetaNameDao.create(icsBaseDo);
        // 校验创建是否成功
        if (CollectionUtils.isEmpty(icsMetaNameDoList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "MetaNameDoList is Empty.");
            return false;
        }
        // 添加IcsMetaNameDo数据
        return icsMetaNameDao.add(icsMetaNameDoList);
    }

    @Override
    public boolean del(String docId) {
        // 校验传入数据
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is null.");
            return false;
        }
        // 删除数据
        return icsMetaNameDao.del(docId);
    }

    @Override
    public boolean delAll() {
        return false;
    }

    @Override
    public IcsMetaNameDo get(String docId, String metaNameId) {
        // 校验传入数据
        if (docId == null || metaNameId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or metaNameId is null.");
            return null;
        }
        IcsMetaNameDo metaNameDo = null;
        // Loads every metaname of the document and scans it linearly. The first entry whose id
        // equals metaNameId wins, and null is returned if none match or the DAO returns null.
        List<IcsMetaNameDo> metaNameList = icsMetaNameDao.get(docId);
        if (metaNameList != null) {
            for (IcsMetaNameDo icsMetaNameDo : metaNameList) {
                if (metaNameId.equals(icsMetaNameDo.getMetaNameId())) {
                    metaNameDo = icsMetaNameDo;
                    break;
                }
            }
        }
        return metaNameDo;
    }


    /**
     * @descript:获取所有表中的docid
     */
    @Override
    public Set<String> getAllDocId() {
        Set<String> docidSet = new HashSet<>();
        // Collecting into a set drops duplicate docIds.
        docidSet.addAll(icsMetaNameDao.getAllDocId());
        return docidSet;
    }

    @Override
    public List<IcsMetaNameDo> getMetaNameListByDocId(String docId) {
        List<IcsMetaNameDo> icsMetaNameDoList = new ArrayList<>();
        // A blank id returns an empty, modifiable list instead of null, so callers can iterate
        // without a null check.
        if(StringUtils.isBlank(docId)){
            CodeCCUtils.INSTANCE.errorLog(LOG,"Get MetaName list failed, docId is null");
            return icsMetaNameDoList;
        }

        icsMetaNameDoList.addAll(icsMetaNameDao.get(docId));

        // An empty result is only logged, and the same empty list is returned either way.
        if (CollectionUtils.isEmpty(icsMetaNameDoList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get MetaName list failed, docId: {0}", docId);
            return icsMetaNameDoList;
        }
        return icsMetaNameDoList;
    }
}
