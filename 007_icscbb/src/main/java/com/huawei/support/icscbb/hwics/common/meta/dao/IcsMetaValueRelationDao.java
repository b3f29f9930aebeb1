/*
 * Spring component that keeps the metadata-value relation table through
 * IcsMetaValueRelationMapper. It creates the table and its index, parses relation XML into
 * IcsMetaValueRelationDo objects, inserts them in batches of at most INSERT_MAX rows, deletes them
 * by document id and looks them up by document and start value id. create(IcsBaseDo) opens the
 * relation entry of a document archive through ZipFilePool and hands the stream to
 * create(InputStream). The database exceptions it catches are logged and turned into false or
 * empty results instead of being thrown.
 */
package com.huawei.support.icscbb.hwics.common.meta.dao;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueRelationDo;
import com.huawei.support.icscbb.hwics.common.meta.mapper.IcsMetaValueRelationMapper;
import com.huawei.support.icscbb.hwics.common.meta.parse.SaxIcsMetaValueRelation;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.service.IcsBaseService;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.mybatis.spring.MyBatisSystemException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

/**
 * IcsMetaValueRelation表的dao层
 */
@Component
public class IcsMetaValueRelationDao implements IcsMetaConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger((IcsMetaValueRelationDao.class));

    /**
     * Injected by Spring; every database call in this class goes through this mapper.
     */
    @Autowired
    IcsMetaValueRelationMapper icsMetaValueRelationMapper;

    /**
     * 创建IcsMetaValueRelation表
     */
    public void createTb() {
        try {
            // The index is built only when createTb returns normally, because an exception here
            // skips the next line and is only logged.
            icsMetaValueRelationMapper.createTb();
            icsMetaValueRelationMapper.createMetaValueRelationTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "CreateTb error.", e);
        }
    }

    /**
     * 解析元数据关系xml文档
     *
     * @param in 元数据关系xml输入流
     * @return metavalue关系集合IcsMetaValueRelationDo
     */
    public List<IcsMetaValueRelationDo> create(InputStream in) throws SAXException {
        // The SAX handler gathers relations during parsing, and they are copied into a new list
        // only after parseXml returns; a SAXException goes to the caller.
        SaxIcsMetaValueRelation saxIcsMetaValueRelation = new SaxIcsMetaValueRelation();
        SAXParserUtils.parseXml(in, saxIcsMetaValueRelation);
        List<IcsMetaValueRelationDo> icsMetaValueList = new ArrayList<>();
        saxIcsMetaValueRelation.getIcsMetaValueRelation(icsMetaValueList);
        return icsMetaValueList;
    }

    /**
     * 通过ics文件创建关系集合IcsMetaValueRelationDo
     *
     * @param icsBaseDo ics文档基类
     * @return metavalue关系集合 IcsMetaValueRelationDo
     */
    public List<IcsMetaValueRelationDo> create(IcsBaseDo icsBaseDo) {
        List<IcsMetaValueRelationDo> icsMetaValueRelationDoList = new ArrayList<>();
        // try-with-resources closes the entry stream; when getInputStream returns null the method
        // returns an empty list.
        try (InputStream in = ZipFilePool.getInputStream(icsBaseDo.getPath(), LIB_META_VALUE_RELATION);) {
            if (in != null) {
                // addAll runs only after create(in) has finished, so a parse failure leaves the
                // returned list empty rather than partly filled.
                icsMetaValueRelationDoList.addAll(create(in));
                for (IcsMetaValueRelationDo icsMetaValueRelationDo : icsMetaValueRelationDoList) {
                    // Each parsed relation is passed to IcsBaseService.setContent together with
                    // its source icsBaseDo before the list is returned.
                    IcsBaseService.setContent(icsMetaValueRelationDo, icsBaseDo);
                }
            }
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Create metaValue error.", e);
        }
        return icsMetaValueRelationDoList;
    }

    /**
     * 将解析结果存入表中
     *
     * @param icsMetaValueList 元数据关系集合
     * @return boolean true表示存入成功，false表示存入失败
     */
    public boolean add(List<IcsMetaValueRelationDo> icsMetaValueList) {
        int listSize = icsMetaValueList.size();
        //metaValueRelation数据较大，分批插入
        if (listSize < INSERT_MAX) {
            return addIcsMetaValueRelationList(icsMetaValueList);
        } else {
            boolean flag = false;
            // Example: with 2.5 × INSERT_MAX items, three batches go out, [0, M), [M, 2M) and [2M,
            // 2.5M). A list of exactly INSERT_MAX items makes one batch through the else branch.
            for (int num = 0; num < listSize; num += INSERT_MAX) {
                if (num + INSERT_MAX < listSize) {
                    // subList returns views of the caller's list, not copies. The last batch is
                    // cut off at listSize so it never reads past the end.
                    flag = addIcsMetaValueRelationList(icsMetaValueList.subList(num, num + INSERT_MAX));
                } else {
                    flag = addIcsMetaValueRelationList(icsMetaValueList.subList(num, listSize));
                }
                // Stops at the first failed batch. Batches already inserted are not undone here,
                // so false can mean a partial insert.
                if (!flag) {
                    CodeCCUtils.INSTANCE.errorLog(LOG, "AddIcsMetaValueRelationList fail.");
                    break;
                }
            }
            return flag;
        }
    }

    /**
     * Returns false only for the four caught exception types; any other runtime exception goes on
     * to the caller of add.
     */
    private boolean addIcsMetaValueRelationList(List<IcsMetaValueRelationDo> icsMetaValueList) {
        try {
            icsMetaValueRelationMapper.add(icsMetaValueList);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Add error.", e);
            return false;
        }
        return true;
    }

    /**
     * 删除表中指定文档的元数据关系
     *
     * @param docId 文档id
     * @return boolean true表示删除成功，false表示删除失败
     */
    public boolean del(String docId) {
        try {
            // True means only that the mapper threw none of the caught exceptions; it says nothing
            // about whether any rows matched docId.
            icsMetaValueRelationMapper.del(docId);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Del error.", e);
            return false;
        }
    }

    /**
     * 获取指定文档及指定startMetaValueId 对应的元数据关系
     *
     * @param docId            文档id
     * @param startMetaValueId 起点元数据值id
     * @return 对应的元数据关系集合
     */
    public List<IcsMetaValueRelationDo> getByDocIdAndStartMetaValueId(String docId, String startMetaValueId) {
        // The result is never null. When a caught exception occurs it is empty, so callers cannot
        // tell a failed query from no matches.
        List<IcsMetaValueRelationDo> list = new ArrayList<>();
        try {
            list.addAll(icsMetaValueRelationMapper.getByDocIdAndStartMetaValueId(docId, startMetaValueId));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetByDocIdAndStartMetaValueId error.", e);
        }
        return list;
    }
}
