/*
 * Loads and removes version relation data for a document package. add opens the versionrelation
 * XML entry of the zip at the package path and parses it with SaxIcsVersionRelation. It then runs
 * each parsed group and product through IcsBaseService.setContent and inserts them through their
 * own singleton handlers. del evicts the cached related doc id list in
 * IcsRelationDocIdPoolServiceHandler and then deletes the group and product rows for the docId.
 * Mappers are passed in on every call, so the one shared instance keeps no state of its own.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.dao;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.constant.IcsVersionRelationConstants;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationGroupMapper;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationProductMapper;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.parse.SaxIcsVersionRelation;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.service.IcsBaseService;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * 类  名：IcsVersionRelationDaoHandler
 * 功  能：IcsVersionRelation 处理
 */
public class IcsVersionRelationDaoHandler {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsVersionRelationDaoHandler.class);

    /**
     * 构造
     */
    private IcsVersionRelationDaoHandler() {
        // Empty
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class IcsVersionRelationDaoHandlerHolder {
        private static final IcsVersionRelationDaoHandler INSTANCE
                = new IcsVersionRelationDaoHandler();
    }

    public static IcsVersionRelationDaoHandler getInstance() {
        return IcsVersionRelationDaoHandlerHolder.INSTANCE;
    }

    /**
     * 添加
     * @param icsVersionRelationGroupMapper IcsVersionRelationGroupMapper
     * @param icsVersionRelationProductMapper IcsVersionRelationProductMapper
     * @param icsBaseDo zip路径
     * @return true 或者是false
     */
    public boolean add(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper,
                       IcsVersionRelationProductMapper icsVersionRelationProductMapper,
                       IcsBaseDo icsBaseDo) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "add: " + icsBaseDo.getDocId());
        // Both flags start true, so an empty or missing group or product list counts as success
        // and that insert is skipped.
        boolean isAddGroup = true;
        boolean isAddProduct = true;
        // create never returns null. Read or parse failures give a fresh, unfilled handler, and
        // add then has nothing to insert.
        SaxIcsVersionRelation saxIcsVersionRelation = create(icsBaseDo);
        List<IcsVersionRelationGroupDo> relationGroupDoList = saxIcsVersionRelation.getVersionRelationGroup();
        List<IcsVersionRelationProductDo> relationProductDoList = saxIcsVersionRelation.getVersionRelationProduct();
        if (CollectionUtils.isNotEmpty(relationGroupDoList)) {
            // Group items are passed through setContent with icsBaseDo before insertion; product
            // items get the same step below.
            createGroupDo(relationGroupDoList, icsBaseDo);
            isAddGroup = IcsVersionRelationGroupDaoHandler.getInstance()
                    .add(icsVersionRelationGroupMapper, relationGroupDoList);
        }
        if (CollectionUtils.isNotEmpty(relationProductDoList)) {
            createProductDo(relationProductDoList, icsBaseDo);
            isAddProduct = IcsVersionRelationProductDaoHandler.getInstance()
                    .add(icsVersionRelationProductMapper, relationProductDoList);
        }
        // Groups are inserted before products, and the two results are independent. A product
        // failure still returns false even though the group rows were already handed to their
        // handler.
        if (isAddGroup && isAddProduct) {
            return true;
        }
        CodeCCUtils.INSTANCE.errorLog(LOG, "icsVersionRelationGroupDoList or icsVersionRelationProductDoList add fail.");
        return false;
    }

    private void createGroupDo(List<IcsVersionRelationGroupDo> icsVersionRelationGroupDoList,
                               IcsBaseDo icsBaseDo) {
        for (IcsVersionRelationGroupDo icsVersionRelationGroupDo : icsVersionRelationGroupDoList) {
            IcsBaseService.setContent(icsVersionRelationGroupDo, icsBaseDo);
        }
    }

    private void createProductDo(List<IcsVersionRelationProductDo> icsVersionRelationProductDoList,
                                 IcsBaseDo icsBaseDo) {
        for (IcsVersionRelationProductDo icsVersionRelationProductDo : icsVersionRelationProductDoList) {
            IcsBaseService.setContent(icsVersionRelationProductDo, icsBaseDo);
        }
    }

    private SaxIcsVersionRelation create(IcsBaseDo icsBaseDo) {
        SaxIcsVersionRelation saxIcsVersionRelation = new SaxIcsVersionRelation();
        try (InputStream is = ZipFilePool.getInputStream(icsBaseDo.getPath(),
                IcsVersionRelationConstants.VERSION_RELATION_XML)) {
            // A null stream means the package has no versionrelation.xml entry. This is logged at
            // debug level and is not treated as an error.
            if (is != null) {
                // The assignment happens only if parsing completes, so a SAXException leaves the
                // fresh empty handler in place instead of a partly filled one.
                saxIcsVersionRelation = create(is);
            } else {
                CodeCCUtils.INSTANCE.debugLog(LOG, "icsVersionRelationGroupDtos is null");
            }
        } catch (IOException e) {
            // IO errors are logged and not thrown. If only the close fails, the result already
            // parsed is still returned.
            CodeCCUtils.INSTANCE.errorLog(LOG, "zipFile getInputStream error");
        } catch (SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "create  SAXException", e);
        }
        return saxIcsVersionRelation;
    }

    private SaxIcsVersionRelation create(InputStream inputStream) throws SAXException {
        SaxIcsVersionRelation saxIcsVersionRelation = new SaxIcsVersionRelation();
        // SAXParserUtils drives the parse, and the handler collects groups and products from the
        // parse events.
        SAXParserUtils.parseXml(inputStream, saxIcsVersionRelation);
        return saxIcsVersionRelation;
    }

    /**
     * 删除
     *
     * @param icsVersionRelationGroupMapper IcsVersionRelationGroupMapper
     * @param icsVersionRelationProductMapper IcsVersionRelationProductMapper
     * @param docId 集成信息ID
     * @return true 或者是false
     */
    public boolean del(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper,
                       IcsVersionRelationProductMapper icsVersionRelationProductMapper,
                       String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "del, docId: " + docId);
        // StringUtils.isEmpty rejects null and empty ids; an id made only of spaces still passes.
        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "del , docId is empty");
            return false;
        }
        // The cached related doc id list is dropped first, so it is not served for a docId whose
        // rows are being deleted.
        IcsRelationDocIdPoolServiceHandler.getInstance().delPool(docId);
        // Both deletes always run, because each result is stored before the check. The method
        // returns true only when both report success.
        boolean delGroupFlag = IcsVersionRelationGroupDaoHandler.getInstance().
                del(icsVersionRelationGroupMapper, docId);
        boolean delProductFlag = IcsVersionRelationProductDaoHandler.getInstance().
                del(icsVersionRelationProductMapper, docId);
        if (delGroupFlag && delProductFlag) {
            return true;
        }
        return false;
    }
}
