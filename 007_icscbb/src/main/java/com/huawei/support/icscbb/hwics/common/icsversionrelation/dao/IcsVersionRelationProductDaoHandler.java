/*
 * Wraps a caller-supplied MyBatis mapper for the version-relation product table and turns the
 * caught persistence exceptions into log entries and boolean or empty-list results. It follows the
 * same pattern as the group handler: a lazily created singleton, table creation followed by index
 * creation, and inserts split into batches of at most INSERT_MAX. Delete, delete-all and lookup by
 * docId each run as a single call.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.dao;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.constant.IcsVersionRelationConstants;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationProductMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;

/**
 * 与ICSVERSIONRELATIONPRODUCT表增删改查交互的类。
 */
public class IcsVersionRelationProductDaoHandler implements IcsVersionRelationConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsVersionRelationProductDaoHandler.class);

    /**
     * Only the holder creates an instance; the handler keeps no per-call state, because the mapper
     * is passed to each method.
     */
    private IcsVersionRelationProductDaoHandler() {}

    /**
     * The JVM initializes this class, and creates INSTANCE, only when getInstance first reads the
     * field.
     */
    private static class IcsVersionRelationProductDaoHandlerHolder {
        private static final IcsVersionRelationProductDaoHandler INSTANCE = new IcsVersionRelationProductDaoHandler();
    }

    /**
     * Get instance ics version relation product dao handler.
     *
     * @return the ics version relation product dao handler
     */
    public static IcsVersionRelationProductDaoHandler getInstance() {
        // The first call initializes the holder and its INSTANCE once; every later call returns
        // that same object.
        return IcsVersionRelationProductDaoHandlerHolder.INSTANCE;
    }

    /**
     * Create tb.
     *
     * @param icsVersionRelationProductMapper the ics version relation product mapper
     */
    public void createTb(IcsVersionRelationProductMapper icsVersionRelationProductMapper) {
        // If createTb throws, for instance because the table exists, the index call is skipped and
        // the failure is only logged as a warning.
        try {
            // create table.
            icsVersionRelationProductMapper.createTb();
            // create index.
            icsVersionRelationProductMapper.createRelationProductTbIndex();
        } catch (
                DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException |
                 PersistenceException  e) {
            // when the table has been created, do not throw exception.
            CodeCCUtils.INSTANCE.warnLog(LOG, "Table 'ICSVERSIONRELATIONPRODUCT' already exists or create error.", e);
        }
    }

    /**
     * Add boolean.
     *
     * @param icsVersionRelationProductMapper the ics version relation product mapper
     * @param icsVersionRelationProductDos    the ics version relation product dos
     * @return the boolean
     */
    public boolean add(IcsVersionRelationProductMapper icsVersionRelationProductMapper, List<IcsVersionRelationProductDo> icsVersionRelationProductDos) {
        // Holds the result of the last batch tried, so it is true only when every batch succeeded.
        boolean isAdd = false;
        int listSize = icsVersionRelationProductDos.size();
        // A list shorter than INSERT_MAX is inserted in one call, whose result is returned
        // directly.
        if (listSize < INSERT_MAX) {
            return addIcsVersionRelationProductDos(icsVersionRelationProductMapper, icsVersionRelationProductDos);
        }
        // Sends windows of INSERT_MAX rows, with the final window holding what remains; for 2.5
        // times INSERT_MAX rows that is three calls.
        for (int num = 0; num < listSize; num += INSERT_MAX) {
            if (num + INSERT_MAX < listSize) {
                isAdd = addIcsVersionRelationProductDos(icsVersionRelationProductMapper, icsVersionRelationProductDos.subList(num, num + INSERT_MAX));
            } else {
                isAdd = addIcsVersionRelationProductDos(icsVersionRelationProductMapper, icsVersionRelationProductDos.subList(num, listSize));
            }
            // Stops at the first failed batch; earlier batches stay inserted, so false does not
            // mean nothing was written.
            if (!isAdd) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "addIcsVersionRelationProductDos add fail.");
                break;
            }
        }
        return isAdd;
    }

    /**
     * One mapper insert: true when it returns, false after logging any of the caught exception
     * types.
     */
    private boolean addIcsVersionRelationProductDos(IcsVersionRelationProductMapper icsVersionRelationProductMapper, List<IcsVersionRelationProductDo> icsVersionRelationProductDos) {
        try {
            icsVersionRelationProductMapper.add(icsVersionRelationProductDos);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException | PersistenceException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "add ERROR", e);
        }
        return false;
    }

    /**
     * Del boolean.
     *
     * @param icsVersionRelationProductMapper the ics version relation product mapper
     * @param docId                           the doc id
     * @return the boolean
     */
    public boolean del(IcsVersionRelationProductMapper icsVersionRelationProductMapper, String docId) {
        // Deletes the rows for docId in one call; a caught failure is logged and reported as
        // false, and other exceptions propagate.
        try {
            icsVersionRelationProductMapper.del(docId);
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "del ERROR", e);
        }
        return false;
    }

    /**
     * Del all boolean.
     *
     * @param icsVersionRelationProductMapper the ics version relation product mapper
     * @return the boolean
     */
    public boolean delAll(IcsVersionRelationProductMapper icsVersionRelationProductMapper) {
        // updateSeq runs only if delAll returns normally; a caught failure in either call yields
        // false.
        try {
            icsVersionRelationProductMapper.delAll();
            icsVersionRelationProductMapper.updateSeq();
            return true;
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException  e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "IcsVersionRelationProductMapper delAll ERROR", e);
        }
        return false;
    }

    /**
     * Get list.
     *
     * @param icsVersionRelationProductMapper the ics version relation product mapper
     * @param docId                           the docId
     * @return the list
     */
    public List<IcsVersionRelationProductDo> get(IcsVersionRelationProductMapper icsVersionRelationProductMapper, String docId) {
        // A caught failure leaves the list empty, which callers cannot tell apart from a docId
        // with no rows.
        List<IcsVersionRelationProductDo> list = new ArrayList<>();
        try {
            list.addAll(icsVersionRelationProductMapper.get(docId));
        } catch (DataIntegrityViolationException | MyBatisSystemException | BadSqlGrammarException | UncategorizedSQLException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "get ERROR", e);
        }
        return list;
    }
}
