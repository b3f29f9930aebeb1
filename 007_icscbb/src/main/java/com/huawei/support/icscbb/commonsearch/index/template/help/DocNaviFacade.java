/*
 * Rebuilds the hierarchical document navigation index for one library document. createDocNavIndex
 * gets the document's IndexManager from the handler. It deletes the old docNav and pid entries for
 * the library's index language, runs a DocNaviHandler for each of six navigation ids, commits, and
 * registers the manager with the handler again. Failures in the delete and commit steps are logged
 * and do not stop the run.
 */
package com.huawei.support.icscbb.commonsearch.index.template.help;

import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.DocNaviHandler;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.PidMetaHandler;
import com.huawei.support.icscbb.commonsearch.index.manager.IcsIndexManagerHandler;
import com.huawei.support.icscbb.commonsearch.lucene.index.dto.FieldInfoDto;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.commonsearch.lucene.index.service.IndexManager;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.Optional;

/**
 * 分层目录门面类
 */
public class DocNaviFacade {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(DocNaviFacade.class);

    /** 生成目录索引的最大数量 */
    private static final int MAX_DOCNAVI_NUM = 6;

    /**
     * 创建文档层级目录树
     *
     * @param icsIndexManagerHandler 索引管理器句柄
     * @param hwIcsLibDo IcsLibrary信息实体
     * @param pidMetaHandler PID元数据处理器
     */
    public static void createDocNavIndex(IcsIndexManagerHandler icsIndexManagerHandler,
        HwIcsLibDo hwIcsLibDo, PidMetaHandler pidMetaHandler) {
        // An interrupt while fetching and a null manager both give an empty Optional, so the
        // method returns before deleting anything or adding the manager back.
        Optional<IndexManager> indexManagerOpt = getIndexManager(icsIndexManagerHandler, hwIcsLibDo.getDocId());
        if (!indexManagerOpt.isPresent()
        ) {
            return;
        }

        IndexManager indexManager = indexManagerOpt.get();
        // Old entries are cleared before the parse writes new ones, and both deletes are limited
        // to hwIcsLibDo.getIndexLang().
        deleteOldDocNavIndex(indexManager, hwIcsLibDo);
        deleteOldPidNameIndex(indexManager, hwIcsLibDo);

        DocNaviHandler docNaviHandler;
        String docNavId;
        for (int num = 0; num < MAX_DOCNAVI_NUM; num++) {
            // A new handler is built for each id, so no parse state carries over from one id to
            // the next.
            docNaviHandler = new DocNaviHandler(pidMetaHandler, indexManager, hwIcsLibDo);
            // num 0 gives docnav and later passes give docnav1 through docnav5, so MAX_DOCNAVI_NUM
            // = 6 yields six ids.
            docNavId = "docnav" + (num == 0 ? "" : String.valueOf(num));
            docNaviHandler.parser(docNavId);
        }
        try {
            // One commit covers both deletes and whatever the six parses added through this
            // manager.
            indexManager.commit();
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "DocNav index commit fail.", e);
        }

        // This line is also reached when the commit failed, because that exception is only logged.
        icsIndexManagerHandler.add(hwIcsLibDo.getDocId(), indexManager);
    }

    /**
     * 获取索引管理器
     *
     * @param icsIndexManagerHandler 索引管理器句柄
     * @param docId 文档id
     * @return 索引管理器，获取失败时为空
     */
    private static Optional<IndexManager> getIndexManager(IcsIndexManagerHandler icsIndexManagerHandler,
                                                          String docId) {
        IndexManager indexManager = null;
        try {
            indexManager = icsIndexManagerHandler.get(docId);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Not get index manager.", e);
        }
        return Optional.ofNullable(indexManager);
    }

    /**
     * 删除旧的文档层级目录树索引文件
     * 
     * @param indexManager 索引管理器
     * @param hwIcsLibDo IcsLibrary信息实体
     */
    private static void deleteOldDocNavIndex(IndexManager indexManager, HwIcsLibDo hwIcsLibDo) {
        // Matches every document whose type field is docNav.
        FieldInfoDto fieldInfoDto = new FieldInfoDto("type", "docNav");
        try {
            indexManager.deleteIndex(fieldInfoDto, hwIcsLibDo.getIndexLang());
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Delete docNav index fail.", e);
        }
    }

    /**
     * 删除旧的PID名称索引
     */
    private static void deleteOldPidNameIndex(IndexManager indexManager, HwIcsLibDo hwIcsLibDo) {
        FieldInfoDto fieldInfoDto = new FieldInfoDto("type", "pid");
        try {
            indexManager.deleteIndex(fieldInfoDto, hwIcsLibDo.getIndexLang());
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Delete pidName index fail.", e);
        }
    }
}
