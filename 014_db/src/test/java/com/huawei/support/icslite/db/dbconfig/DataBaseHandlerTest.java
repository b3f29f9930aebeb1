/*
 * Tests DataBaseHandler on a small Derby database made at icslitedb under the shared app root,
 * where the handler looks for it. The handler's backup is expected at backup/icslitedb under the
 * same root. Each test starts from one NOTE table holding one row, so a row count shows which copy
 * a connection opened. The tests cover backup, recovery from backup, recovery with no backup, a
 * skipped backup, and the backup-then-delete used before a migration. Teardown shuts down both
 * databases and deletes their folders so the next test starts fresh.
 */
package com.huawei.support.icslite.db.dbconfig;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;
import com.huawei.support.icslite.config.AppRootFixture;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Backup of the running Derby database, its recovery from the backup, and the backup-then-delete
 * done before an old database is migrated.
 */
class DataBaseHandlerTest {
    private Path root;

    private File db;

    private File backup;

    @BeforeEach
    void setUp() throws Exception {
        root = AppRootFixture.appRoot();
        // Keeps derby.log in the temporary root.
        System.setProperty("derby.stream.error.file", root.resolve("derby.log").toString());
        db = root.resolve("icslitedb").toFile();
        backup = root.resolve("backup").resolve("icslitedb").toFile();
        // Built with the app root as the database folder, so the handler and the session factory
        // use the same path.
        SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
            root + File.separator);
        // create=true makes the database if missing. A single NOTE row, counted as 1, marks this
        // original copy.
        execute("jdbc:derby:" + db + ";create=true", "CREATE TABLE NOTE (ID INT)", "INSERT INTO NOTE VALUES (1)");
    }

    @AfterEach
    void tearDown() throws Exception {
        // A booted Derby database holds its files open, so both copies are shut down before their
        // folders are deleted.
        shutdown(db);
        shutdown(backup);
        FileUtils.deleteDirectory(db);
        FileUtils.deleteDirectory(root.resolve("backup").toFile());
    }

    @Test
    void backupCopiesTheRunningDatabaseAndMigrationCanOpenIt() throws Exception {
        DataBaseHandler.getInstance().backupNormalDb();
        // A second backup must replace the first without failing.
        DataBaseHandler.getInstance().backupNormalDb();

        // buildConnection opens the icslitedb under the folder it is given, here the backup
        // folder, which must hold the copied row.
        try (Connection connection = DbConnectionUtil.buildConnection("APP", root.resolve("backup") + File.separator)) {
            assertThat(connection).isNotNull();
            assertThat(count(connection)).isEqualTo(1);
        }
    }

    @Test
    void recoverReplacesTheDatabaseWithTheBackup() throws Exception {
        DataBaseHandler.getInstance().backupNormalDb();
        // A second row makes the live database count 2, so a count of 1 after recovery proves the
        // backup was restored.
        execute("jdbc:derby:" + db, "INSERT INTO NOTE VALUES (2)");

        DataBaseHandler.getInstance().recoverDb();

        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + db)) {
            assertThat(count(connection)).isEqualTo(1);
        }
        // Recovery copies the backup in but leaves the backup in place.
        assertThat(backup).isDirectory();
    }

    @Test
    void recoverWithoutBackupDeletesTheDatabase() {
        // No backup exists, so recovery can only delete the live database.
        DataBaseHandler.getInstance().recoverDb();

        assertThat(db).doesNotExist();
    }

    @Test
    void backupIsSkippedWhenTheDatabaseIsMissing() throws Exception {
        // The database is shut down and deleted so isNormalDb sees it missing and the backup is
        // skipped.
        shutdown(db);
        FileUtils.deleteDirectory(db);

        assertThat(DataBaseHandler.getInstance().isNormalDb()).isFalse();
        DataBaseHandler.getInstance().backupNormalDb();

        assertThat(backup).doesNotExist();
    }

    @Test
    void deleteDbKeepsACopyInBackupAndRemovesTheDatabase() throws Exception {
        shutdown(db);
        // A leftover folder in backup, which deleteDb must clear before it copies the database
        // there.
        FileUtils.forceMkdir(root.resolve("backup").resolve("stale").toFile());

        DataBaseHandler.getInstance().deleteDb();

        assertThat(db).doesNotExist();
        assertThat(root.resolve("backup").resolve("stale")).doesNotExist();
        try (Connection connection = DbConnectionUtil.buildConnection("APP", root.resolve("backup") + File.separator)) {
            assertThat(count(connection)).isEqualTo(1);
        }
        // With the database deleted, buildConnection gives null instead of creating a new one.
        assertThat(DbConnectionUtil.buildConnection("APP", root + File.separator)).isNull();
    }

    private static int count(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT COUNT(*) FROM NOTE")) {
            resultSet.next();
            return resultSet.getInt(1);
        }
    }

    private static void execute(String url, String... sqls) throws SQLException {
        try (Connection connection = DriverManager.getConnection(url);
             Statement statement = connection.createStatement()) {
            for (String sql : sqls) {
                statement.execute(sql);
            }
        }
    }

    /**
     * Shutting down a database that is not running throws just like a finished shutdown, so the
     * exception is ignored.
     */
    private static void shutdown(File database) {
        try {
            DriverManager.getConnection("jdbc:derby:" + database + ";shutdown=true").close();
        } catch (SQLException e) {
            // Derby reports a completed shutdown, or a database that is not booted, as an exception.
        }
    }
}
