package com.huawei.support.icscbb.hwics.common.icsversionrelation.constant;

/**
 * 接口：IcsVersionRelationConstants
 * 功能描述：用于定义IcsVersionRelation相关常量，请勿随意变更。
 */
public interface IcsVersionRelationConstants {
    /**
     * VERSION_RELATION_XML xml名称
     */
    String VERSION_RELATION_XML = "resources/infocenter_service/metadata/versionrelation.xml";

    /**
     * PRODUCT Product
     */
    String PRODUCT = "product";

    /**
     * RELATION Relation
     */
    String RELATION = "relation";

    /**
     * INTERGRATION_ID IntergrationId
     */
    String INTERGRATION_ID = "intergrationid";

    /**
     * PROJECT_ID ProjectId
     */
    String PROJECT_ID = "projectid";

    /**
     * NAME Name
     */
    String NAME = "name";

    /**
     * VERSION Version
     */
    String VERSION = "version";

    /**
     * CATEGORY Category
     */
    String CATEGORY = "category";

    /**
     * RELEASE_TIME ReleaseTime
     */
    String RELEASE_TIME = "releasetime";

    int INSERT_MAX = 1000;

    String LIBV_PREFIX = "Draft";

    /**
     * Passed to BasePool.checkPool each time IcsRelationDocIdPoolServiceHandler creates a pool
     * entry.
     */
    int POOL_MAX = 5;
}
