/*
 * Builds the pool of index managers for one HDX library: init casts the library to HdxLibDo and
 * creates one IndexManager per requested thread, each in its own numbered subdirectory, all pooled
 * under the library's document id. A creation failure is logged and skipped, so the pool can hold
 * fewer managers than threadNum.
 */
package com.huawei.support.icscbb.commonsearch.index.manager;

import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.LibBaseDo;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.commonsearch.lucene.index.service.IndexManager;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.File;

public class HdxIndexManagerHandler extends IndexManagerHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxIndexManagerHandler.class);

    public void init(LibBaseDo libBaseDo, int threadNum) {
        HdxLibDo hdxLibDo = (HdxLibDo) libBaseDo;
        for (int i = 0; i < threadNum; i++) {
            // With threadNum 3 the directories are the library's index directory plus index0,
            // index1 and index2; a zero or negative threadNum creates none.
            createHdxIndexManager(hdxLibDo, File.separator + "index" + i);
        }
    }

    private void createHdxIndexManager(HdxLibDo hdxLibDo, String subIndexDir) {
        String indexDir = hdxLibDo.getIndexDir() + subIndexDir;
        try {
            IndexManager hdxIndexManager = new IndexManager(hdxLibDo.getIndexLang(), indexDir, false);
            add(hdxLibDo.getDocId(), hdxIndexManager);
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Hdx init index manager error", e);
        }
    }
}
