/*
 * Wraps a caller-supplied MyBatis mapper for the version-relation group table and turns the caught
 * persistence exceptions into log entries, so callers get a boolean, an empty list or an empty set
 * instead of an exception. Inserts are split into batches of at most INSERT_MAX rows and stop at
 * the first failed batch. getDocidList joins this table with the content pool: for each group row
 * of a document it asks IcsContentPoolServiceHandler for documents with the same project, version
 * and language, orders them with sort, and keeps the first docId. getMainDocIdList goes the other
 * way, from a document's content record to the matching group docIds.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.dao;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.constant.IcsVersionRelationConstants;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationGroupMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;

/**
 * The type Ics version relation group dao handler.
 */
public class IcsVersionRelationGroupDaoHandler implements IcsVersionRelationConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsVersionRelationGroupDaoHandler.class);

    /**
     * Private so that the holder's INSTANCE is the only instance; the handler keeps no per-call
     * state, since every method takes the mapper as an argument.
     */
    private IcsVersionRelationGroupDaoHandler() {}

    /**
     * Get instance ics version relation group dao handler.
     *
     * @return the ics version relation group dao handler
     */
    public static IcsVersionRelationGroupDaoHandler getInstance() {
        // The JVM initializes the holder class on the first call here, which creates INSTANCE
        // once; every later call returns the same object.
        return IcsVersionRelationGroupDaoHandler.IcsVersionRelationGroupDaoHandlerHolder.INSTANCE;
    }

    /**
     * Create tb.
     *
     * @param icsVersionRelationGroupMapper the ics version relation group mapper
     */
    public void createTb(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper) {
        // The index is created only when the table creation call returns normally; if the table
        // already exists, the first call throws, the index step is skipped, and the exception is
        // logged as a warning rather than rethrown.
        try {
            // create table.
            icsVersionRelationGroupMapper.createTb();
            // create index.
            icsVersionRelationGroupMapper.createRelationGroupTbIndex();
        } catch (
                DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException |
                 PersistenceException  e) {
            // when the table has been created, do not throw exception.
            CodeCCUtils.INSTANCE.warnLog(LOG, "Table 'ICSVERSIONRELATIONGROUP' already exists or create error.", e);
        }
    }

    /**
     * Add boolean.
     *
     * @param icsVersionRelationGroupMapper the ics version relation group mapper
     * @param icsVersionRelationGroupDos    the ics version relation group dos
     * @return the boolean
     */
    public boolean add(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper, List<IcsVersionRelationGroupDo> icsVersionRelationGroupDos) {
        // Stays false until a batch runs; after the loop it holds the result of the last batch
        // attempted, so true means every batch succeeded.
        boolean isAdd = false;
        int listSize = icsVersionRelationGroupDos.size();
        // A list shorter than INSERT_MAX is sent in one mapper call, and that call's result is
        // returned directly.
        if (listSize < INSERT_MAX) {
            return addIcsVersionRelationGroupDos(icsVersionRelationGroupMapper, icsVersionRelationGroupDos);
        }
        // Walks the list in windows of INSERT_MAX rows; a list of 2.5 times INSERT_MAX rows goes
        // in three calls, the last carrying the remaining half batch. A list of exactly INSERT_MAX
        // rows takes the else branch on the first pass and is sent whole.
        for (int num = 0; num < listSize; num += INSERT_MAX) {
            // subList is a view on the caller's list, so that list must not be changed
            // structurally while this method runs.
            if (num + INSERT_MAX < listSize) {
                isAdd = addIcsVersionRelationGroupDos(icsVersionRelationGroupMapper, icsVersionRelationGroupDos.subList(num, num + INSERT_MAX));
            } else {
                isAdd = addIcsVersionRelationGroupDos(icsVersionRelationGroupMapper, icsVersionRelationGroupDos.subList(num, listSize));
            }
            // A failed batch ends the loop; this method does not remove batches already inserted,
            // so a false result can leave part of the list stored.
            if (!isAdd) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "icsVersionRelationGroupDos add fail.");
                break;
            }
        }
        return isAdd;
    }

    /**
     * Runs one mapper insert and reports success as true; any of the caught exception types is
     * logged at error level and becomes false.
     */
    private boolean addIcsVersionRelationGroupDos(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper, List<IcsVersionRelationGroupDo> icsVersionRelationGroupDos) {
        try {
            icsVersionRelationGroupMapper.add(icsVersionRelationGroupDos);
            return true;
        } catch (
                DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException | PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "add ERROR", e);
        }
        return false;
    }

    /**
     * Del boolean.
     *
     * @param icsVersionRelationGroupMapper the ics version relation group mapper
     * @param docId                         the doc id
     * @return the boolean
     */
    public boolean del(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper, String docId) {
        // Any of the four caught exception types from the delete is logged and reported as false;
        // other exceptions propagate to the caller.
        try {
            icsVersionRelationGroupMapper.del(docId);
            icsVersionRelationGroupMapper.del(docId);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "del ERROR", e);
        }
        return false;
    }

    /**
     * Del all boolean.
     *
     * @param icsVersionRelationGroupMapper the ics version relation group mapper
     * @return the boolean
     */
    public boolean delAll(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper) {
        // updateSeq runs only after delAll returns normally; a caught failure in either call is
        // logged and yields false.
        try {
            icsVersionRelationGroupMapper.delAll();
            icsVersionRelationGroupMapper.updateSeq();
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException  e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "IcsVersionRelationGroupMapper delAll ERROR", e);
        }
        return false;
    }

    /**
     * Get list.
     *
     * @param icsVersionRelationGroupMapper the ics version relation group mapper
     * @param docId                         the doc id
     * @return the list
     */
    public List<IcsVersionRelationGroupDo> get(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper, String docId) {
        // The list is filled only if the mapper call returns, so a caught failure gives an empty
        // list, the same result as a docId with no rows.
        List<IcsVersionRelationGroupDo> list = new ArrayList<>();
        try {
            list.addAll(icsVersionRelationGroupMapper.get(docId));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "get ERROR", e);
        }
        return list;
    }

    /**
     * get all docId.
     *
     * @param icsVersionRelationGroupMapper the ics version relation group mapper
     * @return the doc ids
     */
    public Set<String> getAllDocId(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper) {
        // Collecting into a HashSet merges any duplicate docIds the mapper returns; on a caught
        // failure the set is empty.
        Set<String> docidSet = new HashSet<>();
        try {
            docidSet.addAll(icsVersionRelationGroupMapper.getAllDocId());
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getAllDocId ERROR", e);
        }
        return docidSet;
    }

    /**
     * 通过projectid、version和lang查找所有的docid。
     *
     * @param icsVersionRelationGroupMapper the ics version relation group mapper
     * @param relationProjectid             the relation project id
     * @param version                       the version
     * @param lang                          the language
     * @return the doc ids
     */
    public Set<String> getByDocIdProjectidAndVer(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper, String relationProjectid, String version, String lang) {
        // Same pattern as getAllDocId: duplicates are merged, and a caught failure yields an empty
        // set.
        Set<String> list = new HashSet<>();
        try {
            list.addAll(icsVersionRelationGroupMapper.getByDocIdProjectidAndVer(relationProjectid, version, lang));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getByDocIdProjectidAndVer ERROR", e);
        }
        return list;
    }

    /**
     * Returns the group rows for a project and language, or an empty list when one of the caught
     * exceptions occurs.
     */
    public List<IcsVersionRelationGroupDo> getListByProjectIdAndLang(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper, String projectId, String language) {
        List<IcsVersionRelationGroupDo> list = new ArrayList<>();
        try {
            list.addAll(icsVersionRelationGroupMapper.getListByProjectIdAndLang(projectId, language));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getVersionRelationsByProjectId ERROR", e);
        }
        return list;
    }

    /**
     * 通过docid得到取对应的数据并通过projectid和version和lang，得到其关联的所有的docId
     *
     * @param icsVersionRelationGroupMapper the ics version relation group mapper
     * @param docId                         the doc id
     * @return the related doc ids
     */
    public Set<String> getDocidList(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper, String docId) {
        // One buffer is reused for the content documents of each group row; it is cleared at the
        // end of every iteration so one row's candidates never mix with the next.
        List<IcsVersionRelationGroupDo> icsVersionRelationGroupDoList= new ArrayList<>();
        List<IcsContentDo> icsContentDtos = new ArrayList<>();
        // Goes through the singleton's get, so a failed lookup yields no rows and the method
        // returns an empty set.
        icsVersionRelationGroupDoList.addAll(getInstance().get(icsVersionRelationGroupMapper, docId));
        Set<String> docidSet = new HashSet<>();
        for (IcsVersionRelationGroupDo icsVersionRelationGroupDo : icsVersionRelationGroupDoList) {
            //获取projectid,lang,version相同的所有文档,只保留最新版本的文档，将最新版本的docid写入set。
            icsContentDtos.addAll(IcsContentPoolServiceHandler.getInstance().getByProjectidAndVer(icsVersionRelationGroupDo.getRelationProjectid(), icsVersionRelationGroupDo.getVersion(), icsVersionRelationGroupDo.getLang()));
            // A row with no matching content adds nothing; otherwise the list is ordered by sort
            // and its first element, the preferred library version, supplies the docId.
            if(!icsContentDtos.isEmpty()){
                sort(icsContentDtos);
                docidSet.add(icsContentDtos.get(0).getDocId());
            }
            icsContentDtos.clear();
        }
        // The input document is removed, so the result holds only the other related documents; a
        // docId reached through several rows appears once.
        docidSet.remove(docId);
        return docidSet;
    }

    /**
     * Sort.
     *
     * @param icsContentDtos the ics content dos
     */
    public static void sort(List<IcsContentDo> icsContentDtos) {
        // Sorts the caller's list in place, using sortByLibraryVersion on each item's library
        // version as the order.
        Collections.sort(icsContentDtos, new Comparator<IcsContentDo>() {
            @Override
            public int compare(IcsContentDo o1, IcsContentDo o2) {
                String libVersionOne = o1.getLibV();
                String libVersionTwo = o2.getLibV();
                return sortByLibraryVersion(libVersionOne, libVersionTwo);
            }
        });
    }

    /**
     * Puts non-draft versions before drafts and, within each group, orders by case-insensitive
     * string comparison in descending order; a null or blank version counts as "Draft A".
     * Examples: "V2" against "Draft B" returns -1, so "V2" comes first. Blank against "Draft B"
     * compares "Draft B" to "Draft A", a positive result, so "Draft B" comes first. "V2" against
     * "V1" is negative, so "V2" comes first. The comparison is lexical, so digits are not compared
     * as numbers.
     */
    private static int sortByLibraryVersion(String libVersionOne, String libVersionTwo) {
        String libVersionOneTemp = libVersionOne;
        String libVersionTwoTemp = libVersionTwo;
        if (StringUtils.isBlank(libVersionOne)) {
            libVersionOneTemp = "Draft A";
        }
        if (StringUtils.isBlank(libVersionTwo)) {
            libVersionTwoTemp = "Draft A";
        }
        // 草稿版本排在正式版本之后
        if (Strings.CI.startsWith(libVersionTwoTemp, "Draft") && !Strings.CI.startsWith(libVersionOneTemp, "Draft")) {
            return -1;
        }
        if (Strings.CI.startsWith(libVersionOneTemp, "Draft") && !Strings.CI.startsWith(libVersionTwoTemp, "Draft")) {
            return 1;
        }
        // 版本号降序比较
        return libVersionTwoTemp.compareToIgnoreCase(libVersionOneTemp);
    }

    /**
     * 通过docId对应文档的projectid、lang和产品版本，找出与之相关联的所有的docid
     *
     * @param icsVersionRelationGroupMapper the ics version relation group mapper
     * @param docId                         the doc id
     * @return the related doc ids
     */
    public Set<String> getMainDocIdList(IcsVersionRelationGroupMapper icsVersionRelationGroupMapper, String docId) {
        // A null docId returns an immutable empty set before any lookup, so callers must not add
        // to the result.
        if (docId == null) {
            return Collections.emptySet();
        }
        // The document's own content record supplies the project id, language and product version
        // that the group lookup matches on.
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (icsContentDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "icsContentDo  is null");
            return Collections.emptySet();
        }
        String projectId = icsContentDo.getProjectid();
        String lang =  icsContentDo.getLang();
        String version = icsContentDo.getProductV();
        // Unlike getDocidList, nothing here removes the given docId from the result.
        return getByDocIdProjectidAndVer(icsVersionRelationGroupMapper, projectId, version, lang);
    }

    /**
     * The holder's static field is created when the class is first used, and getInstance is what
     * triggers that first use.
     */
    private static class IcsVersionRelationGroupDaoHandlerHolder {
        private static final IcsVersionRelationGroupDaoHandler INSTANCE = new IcsVersionRelationGroupDaoHandler();

    }
}
