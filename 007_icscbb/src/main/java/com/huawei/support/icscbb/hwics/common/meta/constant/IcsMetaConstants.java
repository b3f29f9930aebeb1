/*
 * Shared constants for the metadata library: paths of the three XML entries read from a document
 * archive, the XML names their parsers match, and numeric limits. The DAO classes and handlers get
 * these constants by implementing this interface.
 */
package com.huawei.support.icscbb.hwics.common.meta.constant;

public interface IcsMetaConstants
{
    /**
     * Entry path that is passed, together with a document's archive path, to ZipFilePool when meta
     * names are loaded.
     */
    public static final String LIB_META_NAME = "resources/infocenter_service/metadata/meta_name_list.xml";

    public static final int POOL_MAX = 10;

    public static final String META_NAME_NODE = "metaname";

    public static final String META_NAME_ID = "metanameid";

    public static final String META_NAME = "name";

    public static final String LIB_META_VALUE = "resources/infocenter_service/metadata/meta_value_list.xml";

    public static final String META_VALUE_NODE = "metavalue";

    public static final String META_VALUE_ID = "valueid";

    public static final String META_VALUE = "value";

    public static final String META_VALUE_PARENT = "parent";

    public static final String META_VALUE_METANAMEID = "metanameid";

    public static final String META_VALUE_PRIORITY = "priority";

    /**
     * Batch size for the handlers' add methods. A list of this size or more is sent to the mapper
     * in slices of at most this many rows.
     */
    public static final int INSERT_MAX = 1000;

    public static final String LIB_META_VALUE_RELATION = "resources/infocenter_service/metadata/metavalue_relation.xml";

    public static final String META_RELATION = "metarelation";

    public static final String START_META_NAME_ID = "startmetanameid";

    public static final String START_META_VALUE_ID = "startmetavalueid";

    public static final String RELATION_TYPE = "relationtype";

    public static final String END_META_NAME_ID = "endmetanameid";

    public static final String END_META_VALUE_ID = "endmetavalueid";
}
