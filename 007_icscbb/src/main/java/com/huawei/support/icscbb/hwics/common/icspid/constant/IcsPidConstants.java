/*
 * Constant names for the pid metadata XML: its path inside a zip, its element and attribute names,
 * and numeric limits. IcsPidDao and IcsPidDaoHandler implement this interface so they can use
 * these names without qualification. The handler splits inserts into pages of INSERT_MAX rows.
 */
package com.huawei.support.icscbb.hwics.common.icspid.constant;

/**
 * Constants Unit Class
 */
public interface IcsPidConstants {

    /*
     * ICSPID constants
     */
    String LIB_PID_XML = "resources/infocenter_service/metadata/pid_meta.xml";

    int POOL_MAX = 5;

    /**
     * pid节点
     */
    String PIDS = "pids";
    String PID = "pid";
    String PID_ID = "id";
    String PID_NAME = "name";

    /**
     * properties节点
     */
    String PROPERTYS = "propertys";
    String PROPERTY = "property";
    String PROPERTY_KEY = "key";
    String PROPERTY_VALUE = "value";

    /**
     * tags节点
     */
    String TAGS = "tags";
    String TAG = "tag";
    String TAG_VALUEID = "valueid";
    String TAG_METANAMEID = "metanameid";

    /**
     * relations节点
     */
    String RELATIONS = "relations";
    String RELATION = "relation";
    String RELATION_PID_ID = "pid_id";
    String RELATION_PROJECTID = "projectid";
    String RELATION_URL = "url";
    String RELATION_NAME = "name";

    /**
     * SQL 批量插入每页条数
     */
    int INSERT_MAX = 1000;

}
