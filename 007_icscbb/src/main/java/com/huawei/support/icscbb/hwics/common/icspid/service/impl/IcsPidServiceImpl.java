/*
 * Serves pid records for a document. create reads the pid XML entry out of a zip package through
 * ZipFilePool and parses it with IcsPidDao. add, del, get and the meta lookups pass straight
 * through to the same DAO after null checks on docId. Bad input is logged and answered with an
 * empty list or null rather than an exception. getPidWithVersionRelation chains two steps:
 * getIcsContentDoByIntegrationId picks, among documents related to docId through
 * IcsVersionRelationService, the one whose content record matches the integration JSON and
 * project, and getOne then searches that document's pids.
 */
package com.huawei.support.icscbb.hwics.common.icspid.service.impl;

import com.huawei.support.icscbb.hwics.common.content.dao.IcsContentDao;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.icspid.dao.IcsPidDao;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.service.IcsPidService;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.IcsVersionRelationService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.service.IcsBaseService;
import com.huawei.support.icscbb.util.pool.ZipFilePool;

import jakarta.annotation.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * 类  名：IcsPidServiceImpl
 * 功  能：pid服务实现
 */
@Service("icsPidServiceImpl")
@ComponentScan(basePackages = "com.huawei.support.hwics")
public class IcsPidServiceImpl implements IcsPidService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsPidServiceImpl.class);
    /**
     * Default page size in getAll, used when len is zero or negative and also when len exceeds
     * MAX_INDEX.
     */
    private static final int MIN_INDEX = 10;
    /**
     * Largest page size that getAll passes through unchanged; any larger len is replaced by
     * MIN_INDEX, not reduced to this value.
     */
    private static final int MAX_INDEX = 100;
    @Resource
    private IcsPidDao icsPidDao;

    @Resource
    private IcsContentDao icsContentDao;

    @Resource
    private IcsVersionRelationService icsVersionRelationService;

    /**
     * 创建表
     */
    @Override
    public void createTb() {
        icsPidDao.createTb();
    }

    /**
     * 创建
     *
     * @param icsBaseDo zip路径
     * @return Pid实例List
     */
    @Override
    public List<IcsPidDo> create(IcsBaseDo icsBaseDo) {
        List<IcsPidDo> icsPidList = new ArrayList<>();
        // Try-with-resources closes the entry stream. A null stream means the package has no pid
        // entry, and the method then returns an empty list.
        try (InputStream is = ZipFilePool.getInputStream(icsBaseDo.getPath(),
                LIB_PID_XML)) {
            if (is != null) {
                // addAll runs only after icsPidDao.create returns, so a SAXException during
                // parsing leaves the list empty rather than half filled.
                icsPidList.addAll(icsPidDao.create(is));
                for (IcsPidDo icsPidDo : icsPidList) {
                    IcsBaseService.setContent(icsPidDo, icsBaseDo);
                }
            }
        } catch (IOException e) {
            // Read failures are logged, not thrown. If the stream fails only on close, the pids
            // already parsed into the list are still returned.
            CodeCCUtils.INSTANCE.errorLog(LOG, "zipFile getInputStream error", e);
        } catch (SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "create  SAXException", e);
        }

        return icsPidList;
    }

    /**
     * 增加
     *
     * @param icsPidList pid的数据
     * @return true 或者是false
     */
    @Override
    public boolean add(List<IcsPidDo> icsPidList) {
        // icsPidList must not be null, because size() is called before the DAO receives the list.
        CodeCCUtils.INSTANCE.debugLog(LOG, "add: " + icsPidList.size());
        return icsPidDao.add(icsPidList);
    }

    /**
     * 通过doc删除
     *
     * @param docId 服务获取的docId
     * @return true 或者是false
     */
    @Override
    public boolean del(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "del, docId: " + docId);
        // Only null is rejected here; an empty docId is still passed on to the DAO.
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is null.");
            return false;
        }
        return icsPidDao.del(docId);
    }

    /**
     * 删除所有数据，未实现
     *
     * @return 始终为false
     */
    @Override
    public boolean delAll() {
        return false;
    }


    /**
     * 通过doc 获取的数据
     *
     * @param docId 服务获取的docId
     * @return pid实例List
     */
    @Override
    public List<IcsPidDo> get(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "get, docId: " + docId);
        List<IcsPidDo> list = new ArrayList<>();
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is null.");
            return list;
        }
        // The DAO result is copied into a fresh ArrayList, so callers may change the returned
        // list.
        list.addAll(icsPidDao.get(docId));
        return list;
    }


    /**
     * 通过pid作为检索条件获取数据
     *
     * @param docId doc Id
     * @param pidId pid ID
     * @return pid实例，未找到时为null
     */
    @Override
    public IcsPidDo getOne(String docId, String pidId) {
        IcsPidDo pidInfo = null;
        CodeCCUtils.INSTANCE.debugLog(LOG, "getOne, docId: " + docId + " pidId:" + pidId);
        if (docId == null || pidId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId or pidId is empty.");
            return null;
        }

        // The whole pid list of the document is loaded and scanned in order. The first entry whose
        // pidId equals the argument, compared case-sensitively, is returned. With duplicates, only
        // the earliest in DAO order is found, and null is returned when nothing matches.
        List<IcsPidDo> list = new ArrayList<>(icsPidDao.get(docId));
        for (IcsPidDo icsPidDo : list) {
            if (pidId.equals(icsPidDo.getPidId())) {
                pidInfo = icsPidDo;
                break;
            }
        }
        return pidInfo;
    }


    /**
     * 通过docId、meta、name获取
     *
     * @param docId    服务对应的docId
     * @param metaName Meta Name
     * @return pid List
     */
    @Override
    public List<IcsPidDo> getbyMetaName(String docId, String metaName) {
        List<IcsPidDo> list = new ArrayList<>();
        CodeCCUtils.INSTANCE.debugLog(LOG, "getbyMetaName, docId: " + docId + " metaName:" + metaName);
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is null.");
            return list;
        }

        // A null metaName means no filter: the call falls back to get(docId) and returns every pid
        // of the document.
        if (metaName == null) {
            list.addAll(get(docId));
        } else {
            list.addAll(icsPidDao.getbyMetaName(docId, metaName));
        }

        return list;
    }


    /**
     * 通过docId、meta、value获取
     *
     * @param docId     服务对应的docId
     * @param metaValue Meta Value
     * @return pid List
     */
    @Override
    public List<IcsPidDo> getbyMetaValue(String docId, String metaValue) {
        List<IcsPidDo> list = new ArrayList<>();
        CodeCCUtils.INSTANCE.debugLog(LOG, "getbyMetaValue, docId: " + docId + " metaValue:" + metaValue);
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is null.");
            return list;
        }

        // As in getbyMetaName, a null metaValue returns all pids of the document instead of none.
        if (metaValue == null) {
            list.addAll(get(docId));
        } else {
            list.addAll(icsPidDao.getbyMetaValue(docId, metaValue));
        }
        return list;
    }

    /**
     * 分页获取
     *
     * @param docId 服务对应的docId
     * @param start 分页开始位置
     * @param len   分页查询的条数
     * @return pid List
     */
    @Override
    public List<IcsPidDo> getAll(String docId, int start, int len) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getAll, start: " + start + " len:" + len);
        // A negative start becomes 0. Example: start -5 with len 0 gives start 0 and len 10; len
        // 50 stays 50; len 150 is above 100 and becomes 10.
        int myStart = Math.max(start, 0);
        int myLen = (len <= 0) ? MIN_INDEX : len;
        myLen = (myLen > MAX_INDEX) ? MIN_INDEX : myLen;
        return icsPidDao.getAll(docId, myStart, myLen);
    }


    /**
     * 获取所有的DocId
     *
     * @return 返回DocId的实例列表
     */
    @Override
    public Set<String> getAllDocId() {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getAllDocId");
        // Copying into a HashSet removes duplicate doc ids, and the result has no particular
        // order.
        return new HashSet<>(icsPidDao.getAllDocId());
    }

    /**
     * 根据版本关系获取PID
     *
     * @param docId         主文档Id
     * @param pidId         PID Id
     * @param integrationId 集成信息
     * @param projectId     项目Id
     * @return 返回PID，未找到时为null
     */
    @Override
    public IcsPidDo getPidWithVersionRelation(String docId, String pidId,
                                              String integrationId,
                                              String projectId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetPidWithVersionRelation, docId:{0}, pidId:{1}",
                new Object[] {docId, pidId});
        // isAnyBlank also rejects empty and whitespace-only ids, which the null-only checks in get
        // and getOne let through.
        if (StringUtils.isAnyBlank(docId, pidId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or pidId is null.");
            return null;
        }
        Optional<IcsContentDo> icsContentDoOptional =
                getIcsContentDoByIntegrationId(docId, integrationId, projectId);
        if (!icsContentDoOptional.isPresent()) {
            return null;
        }
        // The pid is looked up under the docId of the matched related document, not under the
        // docId passed in.
        return getOne(icsContentDoOptional.get().getDocId(), pidId);
    }

    /**
     * 根据集成信息获取文档信息
     *
     * @param docId         产品文档Id
     * @param integrationId 集成信息
     * @param projectId     IPD ID
     * @return 返回发布日期最早的匹配文档信息
     */
    @Override
    public Optional<IcsContentDo> getIcsContentDoByIntegrationId(String docId, String integrationId,
                                                                 String projectId) {
        if (StringUtils.isAnyBlank(docId, integrationId, projectId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetIcsContentDoByIntegrationId, "
                    + "DocId, integrationId or projectId is null.");
            return Optional.empty();
        }
        // The integration JSON is read for productid and productversionid; their values are cast
        // to String and compared with the content record below.
        Map<String, Object> stringObjectMap = JsonUtils.stringToMap(integrationId);
        // Each related doc id is checked against its content record, and ids that have no content
        // record are skipped.
        List<String> docIdList = icsVersionRelationService.getRelationDocIcList(docId);
        List<IcsContentDo> icsContentDoList = new ArrayList<>();
        for (String childDocId : docIdList) {
            IcsContentDo icsContentDo = icsContentDao.get(childDocId);
            if (Objects.isNull(icsContentDo)) {
                continue;
            }
            // All three must match exactly: product id and product version id from the JSON, and
            // projectId from the argument. Strings.CS.equals is case-sensitive and treats two
            // nulls as equal.
            if (Strings.CS.equals(icsContentDo.getProductid(),
                    (String) stringObjectMap.get("productid"))
                    && Strings.CS.equals(icsContentDo.getProductversionid(),
                    (String) stringObjectMap.get("productversionid"))
                    && Strings.CS.equals(icsContentDo.getProjectid(), projectId)) {
                icsContentDoList.add(icsContentDo);
            }
        }
        if (CollectionUtils.isEmpty(icsContentDoList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Not find doc intergrationId-[{0}].",
                    new Object[] {integrationId});
            return Optional.empty();
        }
        // Issue dates are compared as plain text, so the first element is the earliest only when
        // the dates are written in a form whose text order follows time. Ties keep related-list
        // order because List.sort is stable.
        icsContentDoList.sort((o1, o2) -> Strings.CS.compare(o1.getIssueDate(),o2.getIssueDate()));
        return Optional.of(icsContentDoList.get(0));
    }
}
