package com.huawei.support.icscbb.commonsearch.index.constant;

import java.io.File;

/**
 * 索引目录常量
 */
public interface IndexConstants {
    /**
     * Sub index directory under a library's index root: the version suffix first, then the docId,
     * e.g. "_5" and "d1" give "/index_5/d1".
     */
    String HDX_INDEXDIR_FORMAT = File.separator + "index%s" + File.separator + "%s";
}
