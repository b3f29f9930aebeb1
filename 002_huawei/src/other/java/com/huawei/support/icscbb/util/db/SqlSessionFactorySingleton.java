/*
 * Enum singleton that holds one MyBatis SqlSessionFactory. buildSqlSessionFactory opens the config
 * resource named by resMybatisConfig, reads it as UTF-8, and passes the database credentials,
 * bootPassword and icsLogDir as properties. MyBatis uses those properties to fill ${...}
 * placeholders in the config, and the built factory is stored on INSTANCE. getSqlSessionFactory
 * only returns that stored field. It therefore yields null until a build has succeeded, and each
 * later successful build replaces the earlier factory.
 */
package com.huawei.support.icscbb.util.db;

import com.huawei.security.validator.util.Resources;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/**
 * 工厂类 单例
 */
public enum SqlSessionFactorySingleton {

    /**
     * INSTANCE
     */
    INSTANCE;

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SqlSessionFactorySingleton.class);

    /**
     * Null until buildSqlSessionFactory succeeds. A failed build leaves any earlier factory in
     * place.
     */
    private SqlSessionFactory sqlSessionFactory;

    SqlSessionFactorySingleton() {
        sqlSessionFactory = null;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    /**
     * build session factory
     *
     * @param resMybatisConfig config
     * @param userName         username for db
     * @param pwd              pwd for db user
     * @param bootPassword     boot password for change mk
     * @param icsLogDir        ics log dir
     */
    public void buildSqlSessionFactory(String resMybatisConfig, String userName, String pwd, String bootPassword,
            String icsLogDir) {
        // Both the stream and the reader are closed when the try ends, whether the build succeeded
        // or not.
        try (InputStream inputStream = Resources.getResourceAsStream(resMybatisConfig);
                Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            // Properties extends Hashtable, so a null argument here throws NullPointerException,
            // which this method does not catch.
            properties.setProperty("username", userName);
            properties.setProperty("password", pwd);
            properties.setProperty("bootPassword", bootPassword);
            properties.setProperty("icsLogDir", icsLogDir);
            sqlSessionFactory = new SqlSessionFactoryBuilder().build(reader, properties);
        } catch (IOException e) {
            // Only IOException is caught. Errors that the MyBatis builder raises as runtime
            // exceptions propagate to the caller.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Build SqlSessionFactory fail.", e);
        }
    }

    /**
     * get sql session factory instance
     *
     * @return sqlSessionFactory
     */
    public SqlSessionFactory getSqlSessionFactory() {
        // Callers must call buildSqlSessionFactory first, or they get null.
        return sqlSessionFactory;
    }
}
