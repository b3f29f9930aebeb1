package com.huawei.support.icscbb.util.db;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * DB内存操作工具类
 *
 * 提供获取AutoMapper待实例化对象的方法
 */
public class DbMapperUtils {
    /**
     * Mapper 泛型方法
     *
     * @param className class类名
     * @param <T> 实例化对象
     * @return 实例化对象
     */
    public static <T> T getMapper(Class<T> className) {
        // Stays null until buildSqlSessionFactory has succeeded, so callers must check the
        // returned mapper for null.
        SqlSessionFactory sqlSessionFactory = SqlSessionFactorySingleton.INSTANCE.getSqlSessionFactory();
        if (sqlSessionFactory == null) {
            return null;
        }
        // Each mapper call runs in a session of its own and is committed; the template turns
        // MyBatis errors into the Spring data-access exceptions the DAO handlers catch.
        SqlSession sqlSession = new SqlSessionTemplate(sqlSessionFactory);
        return sqlSession.getMapper(className);
    }
}
