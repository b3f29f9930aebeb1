/*
 * Exposes content-record operations as a Spring service, forwarding most calls to the injected
 * IcsContentDao. Several operations first pass their ids, paths or verify values through
 * IcsContentServiceHelper. A null or blank value there is logged and answered with null, false or
 * an empty list, and never reaches the DAO. List and set results from the DAO are copied into new
 * collections before they are returned, so callers may modify them.
 */
package com.huawei.support.icscbb.hwics.common.content.service.impl;

import com.huawei.support.icscbb.hwics.common.content.dao.IcsContentDao;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.IcsContentService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsContentQueryDto;

import jakarta.annotation.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;

@Service("icsContentServiceImpl")
@ComponentScan(basePackages = {"com.huawei.support.hwics"})
public class IcsContentServiceImpl implements IcsContentService {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsContentServiceImpl.class);
    // Default page length used by getOldAll, and also the length substituted when a request
    // exceeds MAX_INDEX.
    private static final int MIN_INDEX = 10;
    // Largest page length getOldAll passes through unchanged.
    private static final int MAX_INDEX = 100;

    @Resource
    private IcsContentDao icsContentDao;

    @Override
    public void createTb() {
        icsContentDao.createTb();
    }

    @Override
    public IcsContentDo create(File file) {
        // The file must be non-null, because its name is read for the debug log before the DAO is
        // called.
        CodeCCUtils.INSTANCE.debugLog(LOG, "create: " +  file.getName());
        return icsContentDao.create(file);
    }

    @Override
    public boolean add(IcsContentDo ics) {
        return icsContentDao.add(ics);
    }

    @Override
    public boolean addBatch(List<IcsContentDo> icsContentDos) {
        return false;
    }

    @Override
    public boolean findIcs(IcsBaseDo ics) {
        return icsContentDao.findIcs(ics);
    }

    @Override
    public boolean del(String docId) {
        // A blank or null docId is logged and skipped, in which case safeCheck yields null instead
        // of a Boolean.
        Boolean result = IcsContentServiceHelper.safeCheck(docId, "docId is Empty.", (id) -> {
            return icsContentDao.del(id);
        });
        // Folds the null from a rejected id into false and avoids unboxing a null Boolean.
        return result != null && result;
    }

    @Override
    public boolean delAll() {
        return false;
    }

    @Override
    public IcsContentDo get(String docId) {
        // Only null is screened here; unlike getByPath, a blank docId still goes to the DAO.
        if (docId == null) {
            return null;
        }
        return icsContentDao.get(docId);
    }

    @Override
    public IcsContentDo getByPath(String filePath) {
        return IcsContentServiceHelper.safeCheck(filePath, "filePath is Empty.",(path) -> {
            return icsContentDao.getByPath(path);
        });
    }

    @Override
    public List<IcsContentDo> getByProjectid(String projectid, String lang) {
        List<IcsContentDo> icsContentList = new ArrayList<>();
        // Any missing argument yields an empty list rather than null, so callers can iterate
        // without checks.
        if (projectid == null || lang == null) {
            return icsContentList;
        }
        icsContentList.addAll(icsContentDao.getByProjectId(projectid, lang));
        return icsContentList;
    }

    @Override
    public List<IcsContentDo> getByProjectidAndVer(String projectid, String productversion, String lang) {
        List<IcsContentDo> icsContentList = new ArrayList<>();
        if (projectid == null || productversion == null || lang == null) {
            return icsContentList;
        }
        icsContentList.addAll(icsContentDao.getByProjectIdAndVer(projectid, productversion, lang));
        return icsContentList;
    }

    @Override
    public List<IcsContentDo> getAll(String productName, String productVer) {
        // No validation happens here; null or blank product values are handed to the DAO as they
        // are.
        CodeCCUtils.INSTANCE.debugLog(LOG, String.format(Locale.ENGLISH, "getAll, productName:%s "
                +",productVer:%s", productName, productVer));
        return new ArrayList<>(icsContentDao.getAllFromProduct(productName, productVer));
    }

    @Override
    public List<IcsContentDo> getOldAll(int start, int len) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getAll, start: " + start+" len:"+len);
        // Normalises paging. Example: start -5 becomes 0; len 0 becomes 10; len 50 stays 50; len
        // 150 exceeds 100 and falls back to 10, not 100.
        int myStart = Math.max(start, 0);
        int myLen = len <= 0 ? MIN_INDEX : len;
        myLen = myLen > MAX_INDEX ? MIN_INDEX : myLen;
        return new ArrayList<>(icsContentDao.getAll(myStart, myLen));
    }

    /**
     * 返回满足条件的数量.
     *
     * @param productName 产品名称
     * @param productVer  产品版本
     * @return 满足条件的数量.
     */
    @Override
    public int icsSize(String productName, String productVer) {
        return icsContentDao.icsSize(productName, productVer);
    }

    /**
     * 返回老的ics数量
     *
     * @return ics 数量
     */
    @Override
    public int icsOldSize() {
        return icsContentDao.icsSize();
    }

    @Override
    public void getAllProduct(Map<String, Set<String>> map) {

    }

    @Override
    public Set<String> getAllDocId() {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getAllDocId");
        return new HashSet<>(icsContentDao.getAllDocId());
    }

    @Override
    public boolean checkAtr(IcsContentDo ics, String fileName) {
        return icsContentDao.checkAtr(ics, fileName);
    }

    @Override
    public List<IcsContentDo> getList(IcsContentQueryDto icsContentQueryDto) {
        List<IcsContentDo> icsContentDoList = new ArrayList<>();
        // The DTO is neither a String nor a Collection, so only null is rejected; the caller then
        // gets an empty list.
        return IcsContentServiceHelper.safeCheckList(icsContentQueryDto,
                "get getList failed, icsContentQueryDto is null", (ics) -> {
            return icsContentDao.getList(ics);
        });
    }

    @Override
    public List<IcsContentDo> getIcsList(List<IcsContentDo> icsContentDoList) {
        return null;
    }


    /**
     * docid 不为空且docid数据存在时，将其bUpdate设置为传入的值
     * @param docId docid
     * @param bUpdate bUpdate是否更新
     * @return true/false
     */
    @Override
    public boolean setUpdate(String docId, boolean bUpdate) {
        // Two nested checks. A blank docId is rejected first; otherwise the record is fetched and
        // a missing record is rejected in turn. Only when both pass is the flag set and true
        // returned.
        Boolean result = IcsContentServiceHelper.safeCheck(docId, "docId is null", (id) -> {
            IcsContentDo icsContentDo = icsContentDao.get(docId);
            return IcsContentServiceHelper.safeCheck(icsContentDo, "icsContentDo is null", (ics) -> {
                // The flag is set on the object returned by icsContentDao.get; no DAO write
                // follows in this method.
                icsContentDo.setbUpdate(bUpdate);
                return true;
            });
        });
        return result != null && result;
    }


    @Override
    public boolean setProfileHdxProp(String docId, String hdx) {
        return false;
    }

    @Override
    public void updateVerify(String docId, String verify) {
        // Both values must be non-blank for the update to run. The lambdas return null because
        // only the DAO side effect matters, and the outcome is not reported to the caller.
        IcsContentServiceHelper.safeCheck(docId, "DocId is empty.", (id) -> {
            return IcsContentServiceHelper.safeCheck(verify, "Verify is empty.", (v) -> {
                icsContentDao.updateVerify(id, v);
                return null;
            });
        });
    }

    @Override
    public IcsContentDo getByVerify(String verify) {
        // A blank verify value gives null without querying the DAO.
        return IcsContentServiceHelper.safeCheck(verify, "Verify is empty.", (v) -> {
            return icsContentDao.getByVerify(v);
        });
    }

    @Override
    public void updateAllVerify(String oldVerify, String newVerify) {
        // Both old and new values must be non-blank; otherwise the bulk replacement is skipped
        // after the first failing check is logged.
        IcsContentServiceHelper.safeCheck(oldVerify, "oldVerify is empty.", (oldV) -> {
            return IcsContentServiceHelper.safeCheck(newVerify, "newVerify is empty.", (newV) -> {
                icsContentDao.updateAllVerify(oldV, newV);
                return null;
            });
        });
    }
}
