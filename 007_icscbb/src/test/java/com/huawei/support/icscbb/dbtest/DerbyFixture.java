package com.huawei.support.icscbb.dbtest;

import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Builds the program's session factory (spring/mybatis_config.xml) once per test JVM, on a Derby
 * database in a temporary folder, as DataBaseHandler.initDb does with the app root. The handlers
 * keep the mappers they get when their class loads, so this must run first.
 */
public final class DerbyFixture {
    private static Path dbDir;

    private DerbyFixture() {
    }

    /**
     * Starts the database once.
     *
     * @return the folder that holds icslitedb
     * @throws IOException when the folder cannot be made
     */
    public static synchronized Path start() throws IOException {
        if (dbDir == null) {
            dbDir = Files.createTempDirectory("icscbb-db");
            System.setProperty("derby.stream.error.file", dbDir.resolve("derby.log").toString());
            SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
                dbDir + File.separator);
        }
        return dbDir;
    }
}
