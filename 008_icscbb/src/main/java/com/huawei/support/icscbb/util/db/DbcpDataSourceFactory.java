/*
 * Lets a MyBatis configuration obtain a pooled Commons DBCP BasicDataSource in place of the
 * unpooled data source the parent class would use.
 */
package com.huawei.support.icscbb.util.db;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.ibatis.datasource.unpooled.UnpooledDataSourceFactory;

/**
 * DBCP 类型的DataSourceFactory
 */
public class DbcpDataSourceFactory extends UnpooledDataSourceFactory {
    public DbcpDataSourceFactory() {

        this.dataSource = new BasicDataSource();
    }
}
