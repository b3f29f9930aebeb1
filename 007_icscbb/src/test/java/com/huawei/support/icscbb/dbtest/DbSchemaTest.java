/*
 * Sets up the shared Derby database with the HDX index, ICS index and ICS content tables, then
 * reads rows back the way the migration does. It opens a second connection with
 * DbConnectionUtil.buildConnection on the same folder, loads rows with DbMigrateResultSetHandler
 * into the Old* classes, and maps them through the converters into current DOs. Further tests
 * check that a row which cannot be read fails the whole read and that deleteAll restarts the id
 * sequence. The last test checks that statement errors reach the handlers as exceptions they catch
 * and turn into 0 or an empty list.
 */
package com.huawei.support.icscbb.dbtest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.OldDbHdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.OldDbIcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.HdxIndexServiceHandler;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.IcsIndexServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dao.IcsContentDaoHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.OldDbIcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.mapper.IcsContentMapper;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icslite.business.ics.content.dto.mapper.IcsContentDtoConverter;
import com.huawei.support.icslite.business.index.dto.mapper.HdxIndexDoConverter;
import com.huawei.support.icslite.business.index.task.IcsIndexDoConverter;
import com.huawei.support.icslite.db.dbconfig.DbConnectionUtil;
import com.huawei.support.icslite.db.dbconfig.DbMigrateResultSetHandler;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tables against the migration that copies them out of a backed-up database of an older
 * version, and the paths where a statement or the id sequence is at stake.
 */
class DbSchemaTest {
    /**
     * Folder returned by DerbyFixture; the migration connection is opened on it with a trailing
     * separator added.
     */
    private static Path dbDir;

    @BeforeAll
    static void setUp() throws Exception {
        dbDir = DerbyFixture.start();
        HdxIndexServiceHandler.getInstance().createIndexTb();
        IcsIndexServiceHandler.getInstance().createIndexTb();
        IcsContentPoolServiceHandler.getInstance().createTb();
    }

    /**
     * Runs select * on the named table and converts every row into the given class the way the
     * migration reads a backed-up database.
     */
    private static <T> List<T> readAsMigration(Connection connection, String table, Class<T> type)
        throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("select * from " + table)) {
            return new DbMigrateResultSetHandler<>(resultSet, type).getBeanList();
        }
    }

    @Test
    void migrationReadsTheRowsBackUnderTheUserAndColumnsItExpects() throws SQLException {
        HdxIndexDo hdx = new HdxIndexDo();
        hdx.setDocId("mig-h1");
        hdx.setState("10001");
        hdx.setErrMessage("none");
        hdx.setRate("30");
        // createTime is set explicitly so the check can see it come back unchanged through the
        // migration read.
        hdx.setCreateTime("2024-05-01");
        HdxIndexServiceHandler.getInstance().addIndex(hdx);
        IcsIndexDo ics = new IcsIndexDo();
        ics.setDocId("mig-i1");
        ics.setLanguage("zh");
        ics.setProductVersion("R5");
        ics.setLibType("ics");
        IcsIndexServiceHandler.getInstance().addIndex(ics);
        IcsContentDo content = new IcsContentDo();
        content.setDocId("mig-c1");
        content.setProjectid("P-5");
        content.setLang("zh");
        content.setLibV("V5");
        content.setProductV("R5");
        content.setLibName("Lib five");
        content.setFlag(true);
        IcsContentPoolServiceHandler.getInstance().add(content);

        // The migration opens a backed-up database the same way (DbMigrationHandlerTemplate).
        try (Connection connection = DbConnectionUtil.buildConnection("ICSLITEPUBLIC", dbDir + File.separator)) {
            // Each block maps the Old* rows into current DOs and compares the columns that must
            // survive the copy, for example mig-h1 coming back with state 10001, message none and
            // rate 30.
            assertThat(HdxIndexDoConverter.INSTANCE.domainOldIndexDos(
                readAsMigration(connection, "TB_HDXINDEX", OldDbHdxIndexDo.class)))
                .filteredOn(row -> "mig-h1".equals(row.getDocId()))
                .extracting(HdxIndexDo::getState, HdxIndexDo::getErrMessage, HdxIndexDo::getRate,
                    HdxIndexDo::getCreateTime)
                .containsExactly(tuple("10001", "none", "30", "2024-05-01"));
            assertThat(IcsIndexDoConverter.INSTANCE.domainOldIndexDos(
                readAsMigration(connection, "TB_INDEX", OldDbIcsIndexDo.class)))
                .filteredOn(row -> "mig-i1".equals(row.getDocId()))
                .extracting(IcsIndexDo::getLanguage, IcsIndexDo::getProductVersion, IcsIndexDo::getLibType)
                .containsExactly(tuple("zh", "R5", "ics"));
            assertThat(IcsContentDtoConverter.INSTANCE.domainOldContentDos(
                readAsMigration(connection, "TB_ICSCONTENT_2021_12", OldDbIcsContentDo.class)))
                .filteredOn(row -> "mig-c1".equals(row.getDocId()))
                .extracting(IcsContentDo::getProjectid, IcsContentDo::getLang, IcsContentDo::getLibV,
                    IcsContentDo::getProductV, IcsContentDo::getLibName)
                .containsExactly(tuple("P-5", "zh", "V5", "R5", "Lib five"));
        }
    }

    @Test
    void migrationReadThatFailsOnARowIsNotTakenForAllRows() throws SQLException {
        // The query yields '1' and then 'x', so casting the second row to INT fails after the
        // first row has been read.
        try (Connection connection = DbConnectionUtil.buildConnection("ICSLITEPUBLIC", dbDir + File.separator);
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(
                 "SELECT CAST(V AS INT) AS DOCID FROM (VALUES '1', 'x') AS T(V)")) {
            // The rows are read in the constructor, so it must throw IllegalStateException
            // wrapping the SQLException rather than return a list holding only the first row.
            assertThatThrownBy(() -> new DbMigrateResultSetHandler<>(resultSet, OldDbHdxIndexDo.class))
                .isInstanceOf(IllegalStateException.class).hasCauseInstanceOf(SQLException.class);
        }
    }

    @Test
    void deleteAllRestartsTheIdsAMigrationCopiesInto() {
        HdxIndexDo hdx = new HdxIndexDo();
        hdx.setDocId("seq-h1");
        HdxIndexServiceHandler.getInstance().addIndex(hdx);

        // deleteAll must empty the table and restart the identity, because the re-added row is
        // expected to get id "1" and be the only row.
        HdxIndexServiceHandler.getInstance().deleteAll();
        HdxIndexServiceHandler.getInstance().addIndex(hdx);

        assertThat(HdxIndexServiceHandler.getInstance().selectIndex("seq-h1").getId()).isEqualTo("1");
        assertThat(HdxIndexServiceHandler.getInstance().queryTotalNums()).isEqualTo(1);
    }

    /**
     * Neither call may throw: each statement error must reach its handler as an exception type it
     * catches.
     */
    @Test
    void statementErrorsReachTheHandlersAsTheExceptionsTheyCatch() {
        // DOCID is NOT NULL: the insert fails with a data integrity violation, reported as 0 rows.
        assertThat(HdxIndexServiceHandler.getInstance().addIndex(new HdxIndexDo())).isZero();
        // An empty list leaves no condition: a grammar error, reported as an empty result.
        assertThat(IcsContentDaoHandler.getInstance()
            .getIcsList(DbMapperUtils.getMapper(IcsContentMapper.class), Collections.emptyList())).isEmpty();
    }
}
