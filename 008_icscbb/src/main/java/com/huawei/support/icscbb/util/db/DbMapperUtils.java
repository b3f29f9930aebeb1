package com.huawei.support.icscbb.util.db;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionManager;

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
        // A new SqlSessionManager is built on every call; no session is kept or reused here.
        SqlSession sqlSession = SqlSessionManager.newInstance(sqlSessionFactory);
        return sqlSession.getMapper(className);
    }
}
