/*
 * Spring-managed entry point for ICS content records. It holds the injected IcsContentMapper and
 * forwards every call to the IcsContentDaoHandler singleton, passing that mapper along, because
 * the handler keeps no mapper of its own. The usual flow is create(file), which parses the zip and
 * assigns a document id, followed by add, which inserts the record only if the parse flag is still
 * set. Reads, counts and verify updates get the handler's fallback values (null, empty
 * collections, 0 or false) when one of its listed database exceptions occurs, instead of an
 * exception.
 */
package com.huawei.support.icscbb.hwics.common.content.dao;

import com.huawei.support.icscbb.hwics.common.content.constant.IcsLibraryConstants;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.mapper.IcsContentMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsContentQueryDto;

import jakarta.annotation.Resource;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class IcsContentDao implements IcsLibraryConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsContentDao.class);

    /**
     * Injected by the container; each method hands this field to the handler, so an instance built
     * with new would pass null.
     */
    @Resource
    private IcsContentMapper icsContentMapper;

    /**
     * 生成ICS文档ID（前缀 + 当前时间戳 + 4位随机数）
     */
    public String createId(IcsContentDo ics) {
        // The handler logs "createId" again, so one call writes two info lines.
        CodeCCUtils.INSTANCE.infoLog(LOG, "createId");
        return IcsContentDaoHandler.getInstance().createId(ics);
    }

    public void createTb() {
        IcsContentDaoHandler.getInstance().createTb(this.icsContentMapper);
    }

    /**
     * 解析zip包中的profile.xml，校验属性并生成文档ID
     */
    public IcsContentDo create(File file) {
        // Delegates to createIcsDo, not the bare parse, so whenever the flag is true the result
        // has passed the attribute check and carries a document id.
        return IcsContentDaoHandler.getInstance().createIcsDo(file);
    }

    /**
     * 加入一个ics内容
     */
    public boolean add(IcsContentDo icsContentDo) {
        // Returns false without touching the database for any object whose flag is false, e.g. one
        // that create returned for a bad zip.
        return IcsContentDaoHandler.getInstance().add(icsContentMapper, icsContentDo);
    }

    public boolean del(String docId) {
        return IcsContentDaoHandler.getInstance().del(icsContentMapper, docId);
    }

    public IcsContentDo get(String docId) {
        return IcsContentDaoHandler.getInstance().get(icsContentMapper, docId);
    }

    public IcsContentDo getByPath(String filePath) {
        return IcsContentDaoHandler.getInstance().getByPath(icsContentMapper, filePath);
    }

    /**
     * True when a record with the same project id, library version, language and issue date
     * exists, and also when one of those keys is missing or the query fails.
     */
    public boolean findIcs(IcsBaseDo newIcs) {
        return IcsContentDaoHandler.getInstance().findIcs(icsContentMapper, newIcs);
    }

    public List<IcsContentDo> getByProjectId(String projectId, String lang) {
        return IcsContentDaoHandler.getInstance().getByProjectId(icsContentMapper, projectId, lang);
    }

    public List<IcsContentDo> getByProjectIdAndVer(String projectId, String productVersion, String lang) {
        return IcsContentDaoHandler.getInstance()
                .getByProjectIdAndVer(icsContentMapper, projectId, productVersion, lang);
    }

    /**
     * start and len go unchanged to the mapper's paged query.
     */
    public List<IcsContentDo> getAll(int start, int len) {
        return IcsContentDaoHandler.getInstance().getAll(icsContentMapper, start, len);
    }

    public int icsSize() {
        return IcsContentDaoHandler.getInstance().icsSize(icsContentMapper);
    }

    public int icsSize(String productName, String productVer) {
        return IcsContentDaoHandler.getInstance().icsSize(icsContentMapper, productName, productVer);
    }

    public Set<String> getAllDocId() {
        return IcsContentDaoHandler.getInstance().getAllDocId(icsContentMapper);
    }

    public List<IcsContentDo> getAllFromProduct(String productName, String productVer) {
        return IcsContentDaoHandler.getInstance().getAllFromProduct(icsContentMapper, productName, productVer);
    }

    public List<IcsContentDo> getList(IcsContentQueryDto icsContentQueryDto) {
        return IcsContentDaoHandler.getInstance().getList(icsContentMapper, icsContentQueryDto);
    }

    public IcsContentDo getByVerify(String verify) {
        return IcsContentDaoHandler.getInstance().getByVerify(icsContentMapper, verify);
    }

    public void updateVerify(String docId, String verify) {
        IcsContentDaoHandler.getInstance().updateVerify(icsContentMapper, docId, verify);
    }

    public void updateAllVerify(String oldVerify, String newVerify) {
        IcsContentDaoHandler.getInstance().updateAllVerify(icsContentMapper, oldVerify, newVerify);
    }

    public boolean checkAtr(IcsContentDo icsContentDo, String fileName) {
        return IcsContentDaoHandler.getInstance().checkAtr(icsContentDo, fileName);
    }
}
