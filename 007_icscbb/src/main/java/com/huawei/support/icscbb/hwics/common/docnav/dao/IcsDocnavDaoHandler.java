/*
 * Performs the docnav work behind IcsDocnavDao. It reads docnav XML from a package archive through
 * ZipFilePool, parses it with SaxIcsDocnav, and writes, reads or deletes rows through the
 * IcsDocnavMapper each method is handed. It keeps no mapper of its own, so one lazily created
 * instance serves all callers. The listed Spring and MyBatis exceptions are caught, logged and
 * turned into false, an empty collection or nothing, while other exceptions propagate.
 * createFromIcsBaseDo walks up to six docnav files per package and feeds the ids found so far into
 * each later parse.
 */
package com.huawei.support.icscbb.hwics.common.docnav.dao;

import com.huawei.support.icscbb.hwics.common.docnav.constant.IcsDocnavConstants;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.mapper.IcsDocnavMapper;
import com.huawei.support.icscbb.hwics.common.docnav.parse.SaxIcsDocnav;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.xml.sax.SAXException;

public class IcsDocnavDaoHandler implements IcsDocnavConstants {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsDocnavDaoHandler.class);

    /**
     * Instances come only from getInstance.
     */
    private IcsDocnavDaoHandler() {

    }

    public static IcsDocnavDaoHandler getInstance() {
        // Holder idiom: INSTANCE is built when the holder class is first initialised, on the first
        // call, and the JVM makes that initialisation thread-safe.
        return IcsDocnavDaoHandlerHolder.INSTANCE;
    }

    /**
     * <p>创建表.</p>
     *
     * @param icsDocnavMapper mapper
     */
    public void createTb(IcsDocnavMapper icsDocnavMapper) {
        // Table and index share one try. If table creation throws, index creation is skipped and
        // the failure is logged only as a warning.
        try {
            icsDocnavMapper.createTb();
            icsDocnavMapper.createDocNavTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            // 表已存在或创建失败
            CodeCCUtils.INSTANCE.warnLog(LOG, "Table 'ICSDOCNAV' already exists or create error.", e);
        }
    }

    /**
     * <p>创建docnav</p>.
     *
     * @param is  xml流.
     * @throws SAXException 解析异常
     * @return icsDocnavDo
     */
    public IcsDocnavDo create(InputStream is, List<String> docnaviIdList) throws SAXException {
        // A fresh parser per call, since it collects the parsed record. It receives the ids from
        // earlier docnav files of the same package.
        SaxIcsDocnav saxParser = new SaxIcsDocnav(docnaviIdList);
        SAXParserUtils.parseXml(is, saxParser);
        return saxParser.getIcsDocnav();
    }

    /**
     * <p>增加docnav多条记录</p>.
     *
     * @param icsDocnavList icsDocnavList
     * @param icsDocnavMapper mapper
     * @return true/false
     */
    public boolean add(List<IcsDocnavDo> icsDocnavList, IcsDocnavMapper icsDocnavMapper) {
        // Chunked insert. Example: 2500 rows go in as [0,1000), [1000,2000) and [2000,2500);
        // exactly 1000 rows form one chunk [0,1000). Chunks already inserted before a failure are
        // not undone here.
        boolean isAdd = false;
        if (CollectionUtils.isEmpty(icsDocnavList)) {
            return false;
        }
        int listSize = icsDocnavList.size();
        // Lists under INSERT_MAX need no splitting and go in with one mapper call.
        if (listSize < INSERT_MAX) {
            return addIcsDocnavList(icsDocnavList, icsDocnavMapper);
        }
        // 大于1000，分段插入
        for (int num = 0; num < listSize; num += INSERT_MAX) {
            // 按1000切割
            if (num + INSERT_MAX < listSize) {
                isAdd = addIcsDocnavList(icsDocnavList.subList(num, num + INSERT_MAX), icsDocnavMapper);
            } else {
                isAdd = addIcsDocnavList(icsDocnavList.subList(num, listSize), icsDocnavMapper);
            }
            if (!isAdd) {
                // 插入失败，不再插入
                CodeCCUtils.INSTANCE.errorLog(LOG, "icsDocnavList add fail.");
                break;
            }
        }
        // Holds the result of the last chunk attempted, so it is true only when every chunk
        // succeeded.
        return isAdd;
    }

    private boolean addIcsDocnavList(List<IcsDocnavDo> icsDocnavList, IcsDocnavMapper icsDocnavMapper) {
        // Any of the caught exception types counts as failure; unlike del, PersistenceException is
        // caught here too.
        try {
            icsDocnavMapper.add(icsDocnavList);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
               | UncategorizedSQLException | PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "add ERROR", e);
            return false;
        }
    }

    /**
     * <p>删除docnav</p>.
     *
     * @param docId id号
     * @param icsDocnavMapper mapper
     * @return true/false
     */
    public boolean del(String docId, IcsDocnavMapper icsDocnavMapper) {
        // Any exception outside the four caught types propagates to the caller.
        try {
            icsDocnavMapper.del(docId);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "del ERROR", e);
            return false;
        }
    }

    /**
     * 删除docnav表所有数据.
     */
    public boolean delAll(IcsDocnavMapper icsDocnavMapper) {
        try {
            // If the delete throws, updateSeq is not called and false is returned.
            icsDocnavMapper.delAll();
            icsDocnavMapper.updateSeq();
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "delAll ERROR", e);
            return false;
        }
    }

    /**
     * <p>根据id号查询唯一的docnav</p>.
     *
     * @param docId id号
     * @param icsDocnavMapper mapper
     * @return icsDocnavList
     */
    public List<IcsDocnavDo> get(String docId, IcsDocnavMapper icsDocnavMapper) {
        List<IcsDocnavDo> list = new ArrayList<>();
        try {
            // The mapper's rows are copied into a new list, so a caught failure still returns a
            // usable empty list.
            list.addAll(icsDocnavMapper.get(docId));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "get ERROR", e);
        }
        return list;
    }

    /**
     * 获取全表docId.
     *
     * @param icsDocnavMapper mapper
     * @return 所有的docId
     */
    public Set<String> getAllDocId(IcsDocnavMapper icsDocnavMapper) {
        Set<String> docidSet = new HashSet<>();
        try {
            // The HashSet drops duplicate docIds returned by the mapper.
            docidSet.addAll(icsDocnavMapper.getAllDocId());
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "icsDocnavMapper getAllDocId ERROR", e);
        }
        return docidSet;
    }

    public void updateFilterJson(String docId, String docnavId, String filterJson, IcsDocnavMapper icsDocnavMapper) {
        try {
            // Caught failures are only logged; nothing is returned or rethrown.
            icsDocnavMapper.updateFilterJson(docId, docnavId, filterJson);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "updateFilterJson ERROR", e);
        }
    }

    /**
     * <p>获取icsDocnav</p>.
     *
     * @param icsBaseDo icsBaseDo
     * @return icsDocnavList
     */
    public List<IcsDocnavDo> createFromIcsBaseDo(IcsBaseDo icsBaseDo) {
        // Tries indices 0 to LIB_DOCNAV_MAX-1. A missing file at one index does not stop later
        // ones, e.g. docnav2 may be absent while docnav3 is still read. Each found id is appended
        // before the next parse so the parser sees all earlier ids.
        List<IcsDocnavDo> icsDocnavList = new ArrayList<>();
        List<String> docnaviIdList = new LinkedList<>();
        for (int num = 0; num < LIB_DOCNAV_MAX; num++) {
            IcsDocnavDo icsDocnavDo = createIcsDocnavDo(icsBaseDo, num, docnaviIdList);
            if (icsDocnavDo != null) {
                docnaviIdList.add(icsDocnavDo.getDocnavId());
                icsDocnavList.add(icsDocnavDo);
            }
        }
        return icsDocnavList;
    }

    private IcsDocnavDo createIcsDocnavDo(IcsBaseDo icsBaseDo, int index, List<String> docnaviIdList) {
        IcsDocnavDo icsDocnavDo = null;
        // Index 0 gives "docnav"; index 4 gives "docnav4".
        String docNavId = IcsDocnavConstants.LIB_DOCNAV_NAME + (index == 0 ? "" : index);
        String docnavPath = IcsDocnavConstants.LIB_DOCNAV + docNavId + IcsDocnavConstants.LIB_DOCNAV_XML;
        // try-with-resources closes the stream; a null resource is allowed and simply not closed.
        try (InputStream is = ZipFilePool.getInputStream(icsBaseDo.getPath(), docnavPath)) {
            if (is == null) {
                // 不是所有的hdx包都有6个docnav，如果没有，则直接返回
                return null;
            }
            icsDocnavDo = create(is, docnaviIdList);
            if (icsDocnavDo == null) {
                return null;
            }
            // Falls back to the file-derived id when the XML supplied none.
            if (StringUtils.isEmpty(icsDocnavDo.getDocnavId())) {
                icsDocnavDo.setDocnavId(docNavId);
            }
            icsDocnavDo.setDocnavPath(docnavPath);
            // Copies the package-level fields from icsBaseDo into the docnav record.
            IcsBaseService.setContent(icsDocnavDo, icsBaseDo);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "zipFile getInputStream error", e);
        } catch (SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "create SAXException", e);
        }
        return icsDocnavDo;
    }

    /**
     * 懒加载单例模式.
     */
    private static final class IcsDocnavDaoHandlerHolder {
        /**
         * Single shared handler, created when IcsDocnavDaoHandlerHolder is first initialised.
         */
        private static final IcsDocnavDaoHandler INSTANCE = new IcsDocnavDaoHandler();
    }
}
