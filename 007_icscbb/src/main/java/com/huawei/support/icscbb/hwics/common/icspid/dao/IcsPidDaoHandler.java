/*
 * Does the pid table work for IcsPidDao: creating the table and its index, parsing pid_meta.xml
 * from a zip entry into IcsPidDo records, batched inserts, deletes and lookups by document id. A
 * single lazily created instance is shared. Each method takes the mapper as an argument instead of
 * holding it, so the instance carries only the logger. Database methods catch the listed Spring
 * and MyBatis exceptions, log them, and return false or an empty collection, so callers see a
 * failure only as a result value.
 */
package com.huawei.support.icscbb.hwics.common.icspid.dao;

import com.huawei.support.icscbb.hwics.common.icspid.constant.IcsPidConstants;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.mapper.IcsPidMapper;
import com.huawei.support.icscbb.hwics.common.icspid.parse.SaxIcsPid;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.xml.sax.SAXException;

public class IcsPidDaoHandler implements IcsPidConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsPidDaoHandler.class);

    private IcsPidDaoHandler() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, the first time getInstance runs, and class
     * initialisation makes that thread-safe.
     */
    private static class IcsPidDaoHandlerHolder {
        private static final IcsPidDaoHandler INSTANCE = new IcsPidDaoHandler();
    }

    public static IcsPidDaoHandler getInstance() {
        return IcsPidDaoHandlerHolder.INSTANCE;
    }

    /**
     * If createTb fails, index creation is skipped. Either failure is logged only as a warning
     * because an existing table is an expected outcome.
     */
    public void createTb(IcsPidMapper icsPidMapper) {
        try {
            icsPidMapper.createTb();
            //创建索引
            icsPidMapper.createPidTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(LOG,"Table 'ICSPID' already exists or create error.",e);
        }
    }

    /**
     * 读取并解析文件
     *
     * @param icsBaseDo
     * @return List<IcsPidDo>
     */
    public List<IcsPidDo> create(IcsBaseDo icsBaseDo) {
        List<IcsPidDo> icsPidList = new ArrayList<>();
        // try-with-resources closes the zip entry stream on every exit; a null resource is skipped
        // at close.
        try (InputStream is = ZipFilePool.getInputStream(icsBaseDo.getPath(), LIB_PID_XML)) {

            // A missing pid_meta.xml entry yields an empty list rather than an error.
            if (is == null) {
                return icsPidList;
            }

            icsPidList.addAll(create(is));

            // This runs only after the whole file has parsed; each record is passed with icsBaseDo
            // to IcsBaseService.setContent.
            for (IcsPidDo icsPidDo : icsPidList) {
                IcsBaseService.setContent(icsPidDo, icsBaseDo);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "zipFile getInputStream error", e);
        } catch (SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "create  SAXException", e);
        }
        return icsPidList;
    }

    public List<IcsPidDo> create(InputStream inputStream) throws SAXException {
        // A fresh handler per call, so records from one parse never mix with another's.
        SaxIcsPid saxParser = new SaxIcsPid();
        SAXParserUtils.parseXml(inputStream, saxParser);
        return saxParser.getIcsPidList();
    }

    /**
     * Inserts in pages of INSERT_MAX rows; for 2500 rows that is three calls, for 0-1000,
     * 1000-2000 and 2000-2500. It stops at the first failing page and returns false, and the
     * earlier pages are not undone here.
     */
    public boolean add(IcsPidMapper icsPidMapper, List<IcsPidDo> icsPidList) {
        boolean isAdd = false;
        int listSize = icsPidList.size();

        // Fewer than INSERT_MAX rows go in one call; an empty list still reaches the mapper.
        if(listSize < INSERT_MAX) {
            isAdd = addIcsPidList(icsPidMapper, icsPidList);
        } else {
            for(int num = 0; num < listSize; num += INSERT_MAX) {
                // At exactly 1000 rows, 0 + 1000 is not below 1000, so the else branch takes the
                // single page as subList(0, 1000).
                if(num + INSERT_MAX < listSize) {
                    isAdd = addIcsPidList(icsPidMapper, icsPidList.subList(num, num + INSERT_MAX));
                } else {
                    isAdd = addIcsPidList(icsPidMapper, icsPidList.subList(num, listSize));
                }
                if (!isAdd) {
                    CodeCCUtils.INSTANCE.errorLog(LOG, "icsPidList add fail.");
                    break;
                }
            }
        }

        return isAdd;
    }

    /**
     * Returns false instead of throwing for the listed exceptions, so add can stop paging.
     */
    private boolean addIcsPidList(IcsPidMapper icsPidMapper, List<IcsPidDo> icsPidList) {
        try {
            icsPidMapper.add(icsPidList);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException | PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "add ERROR", e);
            return false;
        }
        return true;
    }

    /**
     * True means only that none of the listed exceptions was thrown; a docId that matches no rows
     * also returns true.
     */
    public boolean del(IcsPidMapper icsPidMapper, String docId) {
        try {
            icsPidMapper.del(docId);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "del ERROR", e);
        }
        return false;
    }

    public boolean delAll(IcsPidMapper icsPidMapper) {
        try {
            // updateSeq runs only after delAll succeeds.
            icsPidMapper.delAll();
            icsPidMapper.updateSeq();
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "IcsPidMapper delAll ERROR", e);
        }
        return false;
    }

    public List<IcsPidDo> get(IcsPidMapper icsPidMapper, String docId) {
        List<IcsPidDo> list = new ArrayList<>();
        try {
            // An empty result and a failed query both give an empty list here.
            list.addAll(icsPidMapper.get(docId));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "get ERROR", e);
        }
        return list;
    }

    public List<IcsPidDo> getbyMetaName(IcsPidMapper icsPidMapper, String docId, String metaName) {
        List<IcsPidDo> list = new ArrayList<>();
        try {
            // metaName is wrapped in double quotes, so abc is passed as "abc"; a null metaName
            // becomes the quoted text "null".
            list.addAll(icsPidMapper.getbyMetaName(docId, "\"" + metaName + "\""));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getbyMetaName ERROR", e);
        }
        return list;
    }

    public List<IcsPidDo> getbyMetaValue(IcsPidMapper icsPidMapper, String docId, String metaValue) {
        List<IcsPidDo> list = new ArrayList<>();
        try {
            // Uses the same quoting as getbyMetaName, applied to the value.
            list.addAll(icsPidMapper.getbyMetaValue(docId, "\"" + metaValue + "\""));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getbyMetaValue ERROR", e);
        }
        return list;
    }

    public List<IcsPidDo> getAll(IcsPidMapper icsPidMapper, String docId, int start, int len) {
        List<IcsPidDo> list = new ArrayList<>();
        try {
            // start and len go to the mapper unchanged; no range check is made here.
            list.addAll(icsPidMapper.getAll(docId, start, len));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getAll ERROR", e);
        }
        return list;
    }

    public Set<String> getAllDocId(IcsPidMapper icsPidMapper) {
        Set<String> docidSet = new HashSet<>();
        try {
            // Collecting into a HashSet drops any duplicate ids the mapper returns.
            docidSet.addAll(icsPidMapper.getAllDocId());
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getAllDocId ERROR", e);
        }
        return docidSet;
    }

}
