/*
 * Static entry points for index maintenance. They remove an index directory outright, build a
 * document index through a template picked by task type, build a triple index, and delete
 * documents that match field criteria. Deletions fan out over the index subdirectories that
 * SearchUtils derives from a root directory and the processor count. One IndexManager is opened
 * per directory and the deletions each reports are summed. A failure in one directory is logged
 * and skipped, so the total covers only the directories that succeeded.
 */
package com.huawei.support.icscbb.commonsearch.index.service;

import com.huawei.support.icscbb.commonsearch.index.entity.LibBaseDo;
import com.huawei.support.icscbb.commonsearch.index.entity.TripleInfo;
import com.huawei.support.icscbb.commonsearch.index.template.DefaultIndexTemplate;
import com.huawei.support.icscbb.commonsearch.index.template.HdxIndexTemplate;
import com.huawei.support.icscbb.commonsearch.index.template.IcsIndexTemplate;
import com.huawei.support.icscbb.commonsearch.lucene.index.dto.FieldInfoDto;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.commonsearch.lucene.index.service.IndexManager;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.SearchUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Strings;

/**
 * 搜索-索引创建
 *
 */
public class IndexFacade {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IndexFacade.class);

    /**
     * The class only offers static methods.
     */
    private IndexFacade() {
    }

    /**
     * 删除索引,包含索引中的文档
     *
     * @param indexDir ics指定索引文件夹
     * @return boolean
     */
    public static boolean delete(String indexDir) {
        // deleteQuietly does not throw; it returns false when nothing was deleted, for example
        // when the directory does not exist.
        return FileUtils.deleteQuietly(FileUtils.getFile(indexDir));
    }

    /**
     * 创建索引
     *
     * @param libBase 请求处理参数
     * @param taskType where to handler
     * @return boolean
     */
    public static boolean create(LibBaseDo libBase, String taskType) {
        Optional<DefaultIndexTemplate> indexHandler = getIndexHandler(libBase, taskType);
        // An unknown task type yields an empty Optional, so create returns false without touching
        // any index.
        return indexHandler.map(defaultIndexTemplate -> defaultIndexTemplate.process(libBase)).orElse(false);
    }

    /**
     * Matching is case sensitive: "hwicstask" uses the ICS template, while "hdxtask" and "vftask"
     * share the HDX template.
     */
    private static Optional<DefaultIndexTemplate> getIndexHandler(LibBaseDo libBase, String taskType) {
        if (Strings.CS.equals(taskType, "hwicstask")) {
            return Optional.of(new IcsIndexTemplate());
        } else if (Strings.CS.equals(taskType, "hdxtask")) {
            return Optional.of(new HdxIndexTemplate());
        } else if (Strings.CS.equals(taskType, "vftask")) {
            // For "vftask" the caller's LibBaseDo is flagged before processing, so the request
            // object is changed as a side effect.
            libBase.setVf(true);
            return Optional.of(new HdxIndexTemplate());
        }
        return Optional.empty();
    }


    /**
     * 创建三元组索引
     *
     * @param tripleInfo 请求处理参数
     * @return boolean
     */
    public static boolean createTripleIndex(TripleInfo tripleInfo) {
        TripleHandler tripleHandler = new TripleHandler();
        return tripleHandler.process(tripleInfo);
    }

    /**
     * 通过属性删除索引
     *
     * @param fieldInfo fieldInfo
     * @param indexRootDir  indexRootDir
     * @param lang lang
     * @return long
     */
    public static long deleteIndex(FieldInfoDto fieldInfo, String indexRootDir, String lang) {
        // Both delete methods derive the directory list the same way, from the root and the
        // runtime processor count.
        List<String> indexDirs = SearchUtils.getIndexDirs(indexRootDir, Runtime.getRuntime().availableProcessors());
        long count = 0L;
        for (String indexDir : indexDirs) {
            // try-with-resources closes each manager before the next directory is opened, and an
            // IndexException skips only this directory.
            try (IndexManager icsIndexManager = new IndexManager(lang, indexDir, false)) {
                count = count + icsIndexManager.deleteIndex(fieldInfo, lang);
            } catch (IndexException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Delete index error.", e);
            }
        }
        return count;
    }

    /**
     * Batch form of deleteIndex: every criterion is applied in every directory, and all counts are
     * summed; an empty list gives 0.
     */
    public static long deleteBatchIndex(List<FieldInfoDto> fieldInfoDtoList, String indexRootDir, String lang){
        List<String> indexDirs = SearchUtils.getIndexDirs(indexRootDir, Runtime.getRuntime().availableProcessors());
        long count = 0L;
        for (String indexDir : indexDirs) {
            count = count + getDeleteCount(fieldInfoDtoList, lang, indexDir);
        }
        return count;
    }

    private static long getDeleteCount(List<FieldInfoDto> fieldInfoDtoList, String lang, String indexDir) {
        long count = 0L;
        // If a deletion throws partway through the list, the rest of the list is skipped for this
        // directory, but the count gathered so far is still returned.
        try (IndexManager icsIndexManager = new IndexManager(lang, indexDir, false)) {
            for (FieldInfoDto fieldInfoDto : fieldInfoDtoList) {
                count = count + icsIndexManager.deleteIndex(fieldInfoDto, lang);
            }
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Delete index error.", e);
        }
        return count;
    }
}
