/*
 * Wraps one shared DocNoteMapper behind a lazily created singleton and forwards each call to it,
 * passing the given objects through unchanged except in insertOrUpdateDocNotes. Callers reach it
 * only through getInstance, and every method uses the same static mapper. Some methods catch the
 * listed Spring, MyBatis and persistence exceptions, log them, and return 0 or an immutable empty
 * list instead. The rest let mapper exceptions reach the caller, so a caller must know which kind
 * it is calling before relying on a return value to signal failure.
 */
package com.huawei.support.icslite.docnote.dao;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHdxNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHomeNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryIcsNoteDo;
import com.huawei.support.icslite.docnote.mapper.DocNoteMapper;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;

public class DocNoteDaoHandler {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DocNoteDaoHandler.class);

    /**
     * Fetched once when this class initialises and shared by every call on the single instance.
     */
    private static final DocNoteMapper DOC_NOTE_MAPPER = DbMapperUtils.getMapper(DocNoteMapper.class);

    /**
     * Private, so the only instance is the one the holder class builds.
     */
    private DocNoteDaoHandler() {
    }

    /**
     * Returns the same instance on every call.
     */
    public static DocNoteDaoHandler getInstance() {
        return DocNoteDaoHandlerHolder.INSTANCE;
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the instance is built
     * lazily, and JVM class initialisation ensures it is built once even under concurrent first
     * calls.
     */
    private static class DocNoteDaoHandlerHolder {
        private static final DocNoteDaoHandler INSTANCE = new DocNoteDaoHandler();
    }

    /**
     * The index step runs only if table creation returns normally; a caught exception from either
     * step is logged as a warning, not rethrown, so the caller carries on either way.
     */
    public void createTb() {
        try {
            DOC_NOTE_MAPPER.createTb();
            DOC_NOTE_MAPPER.createTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(log, "Table 'DOCNOTE' already exists or create error.", e);
        }
    }

    /**
     * Returns the mapper's result, or 0 after logging a caught exception, so a 0 alone does not
     * tell a failed insert from one that changed nothing.
     */
    public int add(DocNoteDo docNoteDo) {
        try {
            return DOC_NOTE_MAPPER.add(docNoteDo);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "DocNoteDaoHandler.add Error", e);
            return 0;
        }
    }

    /**
     * On a caught exception it logs and returns Collections.emptyList(), which is immutable, so
     * callers must copy the result before adding to it.
     */
    public List<DocNoteDo> getIcsTopicNote(QueryIcsNoteDo paramDo) {
        try {
            return DOC_NOTE_MAPPER.getIcsTopicNote(paramDo);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "DocNoteDaoHandler.getIcsTopicNote Error", e);
            return Collections.emptyList();
        }
    }

    /**
     * Same error handling as getIcsTopicNote, but the query carries libId instead of projectId,
     * issueDate and pidId.
     */
    public List<DocNoteDo> getHdxTopicNote(QueryHdxNoteDo paramDo) {
        try {
            return DOC_NOTE_MAPPER.getHdxTopicNote(paramDo);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "DocNoteDaoHandler.getHdxTopicNote Error", e);
            return Collections.emptyList();
        }
    }

    /**
     * Takes the same parameter type as getIcsTopicNote but has no catch, so mapper exceptions
     * propagate here.
     */
    public List<DocNoteDo> getIcsNote(QueryIcsNoteDo paramDo) {
        return DOC_NOTE_MAPPER.getIcsNote(paramDo);
    }

    public List<DocNoteDo> getHdxNote(QueryHdxNoteDo paramDo) {
        return DOC_NOTE_MAPPER.getHdxNote(paramDo);
    }

    /**
     * Takes no query object; a caught failure yields an immutable empty list after logging.
     */
    public List<DocNoteDo> getIcsNoteTopicId() {
        try {
            return DOC_NOTE_MAPPER.getIcsNoteTopicId();
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "DocNoteDaoHandler.getIcsNoteTopicId Error", e);
            return Collections.emptyList();
        }
    }

    public List<DocNoteDo> getHdxNoteTopicId() {
        try {
            return DOC_NOTE_MAPPER.getHdxNoteTopicId();
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "DocNoteDaoHandler.getHdxNoteTopicId Error", e);
            return Collections.emptyList();
        }
    }

    public List<DocNoteDo> getProduct() {
        return DOC_NOTE_MAPPER.getProduct();
    }

    /**
     * getHomeNotes and getHomeNoteSize take the same QueryHomeNoteDo type, pass it through
     * unchanged and catch nothing.
     */
    public List<DocNoteDo> getHomeNotes(QueryHomeNoteDo paramDo) {
        return DOC_NOTE_MAPPER.getHomeNotes(paramDo);
    }

    public int getHomeNoteSize(QueryHomeNoteDo paramDo) {
        return DOC_NOTE_MAPPER.getHomeNoteSize(paramDo);
    }

    public List<DocNoteDo> getAllDocNotes() {
        return DOC_NOTE_MAPPER.getAllDocNotes();
    }

    /**
     * The id list goes to the mapper as given; no null or empty check is made here.
     */
    public List<DocNoteDo> getDocNotesByRemarkIds(List<String> remarkIds) {
        return DOC_NOTE_MAPPER.getDocNotesByRemarkIds(remarkIds);
    }

    /**
     * Calls the mapper once per note in list order with no catch, so an exception stops the loop
     * and later notes are not sent. Each note is changed in place: a null or empty libV or
     * topicUrl becomes an empty string first, and the caller sees that change in its own objects.
     * A null list throws NullPointerException.
     */
    public void insertOrUpdateDocNotes(List<DocNoteDo> notes) {
        for (DocNoteDo docNote : notes) {
            docNote.setLibV(StringUtils.defaultIfEmpty(docNote.getLibV(), ""));
            docNote.setTopicUrl(StringUtils.defaultIfEmpty(docNote.getTopicUrl(), ""));
            DOC_NOTE_MAPPER.insertOrUpdateDocNote(docNote);
        }
    }

    /**
     * Returns 0 after logging a caught exception, like add.
     */
    public int update(DocNoteDo paramDo) {
        try {
            return DOC_NOTE_MAPPER.update(paramDo);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "DocNoteDaoHandler.update Error", e);
            return 0;
        }
    }

    /**
     * Both flag updates take a whole DocNoteDo and, unlike update, let mapper exceptions through.
     */
    public int updateHdxFlag(DocNoteDo docNote) {
        return DOC_NOTE_MAPPER.updateHdxFlag(docNote);
    }

    public int updateIcsFlag(DocNoteDo docNote) {
        return DOC_NOTE_MAPPER.updateIcsFlag(docNote);
    }

    /**
     * Deletes by one remarkId; a caught exception is logged and gives 0.
     */
    public int del(String remarkId) {
        try {
            return DOC_NOTE_MAPPER.del(remarkId);
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException
                | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "DocNoteDaoHandler.del Error", e);
            return 0;
        }
    }

    /**
     * Sends every id in one mapper call, with no catch.
     */
    public int delBatch(List<String> remarkIds) {
        return DOC_NOTE_MAPPER.delBatch(remarkIds);
    }

    /**
     * Deletes every row; mapper exceptions reach the caller.
     */
    public void deleteAll() {
        DOC_NOTE_MAPPER.deleteAll();
    }

    /**
     * The whole list goes to the mapper in one call.
     */
    public int addBatch(List<DocNoteDo> list) {
        return DOC_NOTE_MAPPER.addBatch(list);
    }
}
