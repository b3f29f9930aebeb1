/*
 * Keeps one MyBatis SqlSessionFactory for the whole process in an enum singleton.
 * buildSqlSessionFactory reads a MyBatis XML configuration from a resource path, passes the user,
 * password, boot password and log directory as properties, and stores the factory it builds.
 * getSqlSessionFactory only returns what was stored. The factory has to be built before mappers
 * are requested: until then the getter returns null, and DbMapperUtils.getMapper then returns null
 * too.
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
 * SqlSessionFactory单例类
 * <p>SqlSessionFactory管理器
 */
public enum SqlSessionFactorySingleton {

    INSTANCE;

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SqlSessionFactorySingleton.class);

    /**
     * Stays null until a build succeeds; a build that fails with an IOException keeps whatever
     * value was there before.
     */
    private SqlSessionFactory sqlSessionFactory = null;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    /**
     * 构建SqlSessionFactory
     *
     * @param resMybatisConfig mybatis配置文件路径
     * @param userName         用户(内存表用户)
     * @param pwd              密码(内存表密码)
     * @param bootPassword     引导密钥
     * @param icsLogDir        ics日志存放路径
     */
    public void buildSqlSessionFactory(String resMybatisConfig, String userName, String pwd, String bootPassword,
                                       String icsLogDir) {
        try (InputStream inputStream = Resources.getResourceAsStream(resMybatisConfig);
             Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            // If any argument is null, setProperty throws NullPointerException, which escapes
            // because only IOException is caught.
            Properties properties = new Properties();
            // 内存表用户名、密码、bootPassword、日志路径
            properties.setProperty("username", userName);
            properties.setProperty("password", pwd);
            properties.setProperty("bootPassword", bootPassword);
            properties.setProperty("icsLogDir", icsLogDir);
            // Properties passed to build fill ${...} placeholders in the XML configuration, so
            // credentials and paths need not be written in the file.
            sqlSessionFactory = new SqlSessionFactoryBuilder().build(reader, properties);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Build SqlSessionFactory fail.", e);
        }
    }

    /**
     * 获取SqlSessionFactory
     *
     * @return SqlSessionFactory
     */
    public SqlSessionFactory getSqlSessionFactory() {
        return sqlSessionFactory;
    }

}
