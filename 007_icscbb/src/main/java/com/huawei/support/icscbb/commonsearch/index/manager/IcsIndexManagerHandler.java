/*
 * Builds index manager pools for an ICS library and for each library related to it. init first
 * creates threadNum managers for the library's own document id, each in a numbered subdirectory.
 * It then creates one manager per related library, keyed by that relation's document id. Each
 * index directory is the library's index directory plus a sub-path that IndexDirHelper derives
 * from the document id, soft version and task type. A failed creation is only logged.
 */
package com.huawei.support.icscbb.commonsearch.index.manager;

import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.LibBaseDo;
import com.huawei.support.icscbb.commonsearch.index.util.IndexDirHelper;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.commonsearch.lucene.index.service.IndexManager;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Optional;

public class IcsIndexManagerHandler extends IndexManagerHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsIndexManagerHandler.class);

    public void init(LibBaseDo libBaseDo, int threadNum) {
        HwIcsLibDo hwIcsLibDo = (HwIcsLibDo) libBaseDo;
        for (int i = 0; i < threadNum; i++) {
            // These are pooled under the main library's document id, so get on that id hands them
            // out one at a time.
            createIndexManager(hwIcsLibDo, hwIcsLibDo.getDocId(), File.separator + "index" + i);
        }
        // A null relation list is treated as empty; each related library gets a single manager
        // with no numbered subdirectory.
        Optional.ofNullable(hwIcsLibDo.getRelationLibInfos())
                .orElse(new ArrayList<>())
                .forEach(hwIcsRelationDo -> createIndexManager(hwIcsLibDo, hwIcsRelationDo.getDocId(),
                        ""));
    }

    private void createIndexManager(HwIcsLibDo hwIcsLibDo, String refDocId, String subIndexDir) {
        String indexDir =
                hwIcsLibDo.getIndexDir() + IndexDirHelper.getSubIndexDir(
                        refDocId,
                        hwIcsLibDo.getSoftVersion(),
                        hwIcsLibDo.getTaskType())
                        + subIndexDir;
        try {
            add(refDocId, new IndexManager(hwIcsLibDo.getIndexLang(), indexDir, false));
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "init index manager error.", e);
        }
    }
}
