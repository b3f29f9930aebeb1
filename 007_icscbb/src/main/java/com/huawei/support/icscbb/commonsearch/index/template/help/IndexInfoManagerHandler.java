/*
 * Tracks indexing progress for one index language and stores it as a version-info document inside
 * the index being built. The constructor opens its own IndexManager for indexLang under
 * indexRootDir, and createVersionInfo writes the first document with progress 0. Each update call
 * raises the counter, and at every threshold step updateProgress rewrites the version-info
 * document and commits both this writer and the given IndexManagerHandler. close releases the
 * writer once the work is done.
 */
package com.huawei.support.icscbb.commonsearch.index.template.help;

import com.huawei.support.icscbb.commonsearch.index.manager.IndexManagerHandler;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.commonsearch.lucene.index.service.IndexManager;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.date.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;

/**
 * 索引信息处理类
 *
 */
public class IndexInfoManagerHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IndexInfoManagerHandler.class);
    /** 锁对象 */
    private static final Object LOCK_OBJ = new Object();
    /** 除法计算精度 */
    private static final int DIVIDE_SCALE = 5;
    /** 进度保存阈值 */
    private static final int THRESHOLD_DIVIDED = 10;
    /** 进度默认值 */
    private static final String DEFAULT_PROGRESS = "0";
    /** 进度最小值 */
    private static final String PROGRESS_DEFAULT_MIN = "0.01";
    /** 进度数字格式化 */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();
    /** Index语种和Index版本映射关系 */
    private static final Map<String, String> LANG_VERSION_MAP = Map.of("zh", "4.0",
            "en", "4.0");

    static {
        NUMBER_FORMAT.setMaximumFractionDigits(2);
    }

    /** 进度保存阈值 */
    private final int threshold;

    /** 文档总数 */
    private final int docNums;

    /** Index语种，如：zh */
    private final String indexLang;

    /** 索引管理 */
    private final IndexManagerHandler indexManagerHandler;

    /** 索引管理 */
    private IndexManager indexManager;

    /** 索引Doc计数器 */
    private volatile int count;

    /**
     * 构造函数
     *
     * @param docNums 文档总数
     * @param indexLang Index语种
     * @param indexManagerHandler IndexManager
     * @param indexRootDir indexDir
     */
    public IndexInfoManagerHandler(int docNums, String indexLang,
                                   IndexManagerHandler indexManagerHandler, String indexRootDir) {
        // Progress is saved every tenth of the documents, or at every document when there are
        // fewer than ten: docNums 250 gives threshold 25, and docNums 7 gives 7.
        this.threshold = (docNums < THRESHOLD_DIVIDED) ? docNums : docNums / THRESHOLD_DIVIDED;
        this.docNums = docNums;
        this.indexLang = indexLang;
        this.indexManagerHandler = indexManagerHandler;

        // Init index writer.
        try {
            // On failure the constructor throws, so no instance without an index writer is used.
            this.indexManager = new IndexManager(indexLang, indexRootDir, false);
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Init index writer error.", e);
            throw new IllegalStateException("Init index writer error.", e);
        }
    }

    /**
     * 生成索引版本信息，并写入底座索引
     */
    public void createVersionInfo() {
        // 获取version信息Document
        Document versionInfoDoc = getVersionInfoDoc(DEFAULT_PROGRESS);

        // 增加版本信息索引
        addDocument(versionInfoDoc);

        // Commit底座索引
        commit();
    }

    /** 增加index document */
    public void addDocument(Document document) {
        try {
            // A failure is logged and swallowed, so the caller is not told that the document was
            // not added.
            indexManager.addDocument(document);
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Index document add error.", e);
        }
    }

    /**
     * commit索引
     */
    private void commit() {
        try {
            indexManager.commit();
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Index commit error.", e);
        }
    }

    /**
     * 更新索引计数器，并且在计数达到阈值时，更新进度值，写入底座索引中保存，供用户查询
     */
    public void update() {
        synchronized (LOCK_OBJ) {
            // LOCK_OBJ is static, so increments and progress writes are serialized across every
            // instance and each call sees its own count.
            count++;

            // 判断处理进度是否需要更新，非指定间隔不需要更新。
            if (!isNeedUpdate()) {
                return;
            }
            updateProgress(getProgress());
        }
    }

    /**
     * 更新进度信息
     *
     * @param progress 进度值
     */
    public void updateProgress(String progress) {
        // The key passed here is the same indexinfo_id field and value that getVersionInfoDoc
        // stores, which ties this update to the version-info document.
        try {
            indexManager.
                    updateIndex("indexinfo_id", "2022", getVersionInfoDoc(progress));
            indexManager.commit();
            // The external handler is committed after this writer's own commit, and an exception
            // from either commit skips the rest and is only logged.
            this.indexManagerHandler.commit();
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,
                    "Index progress update error.", e);
        }
    }

    /**
     * 关闭indexManager
     */
    public void close() {
        if (indexManager != null) {
            this.indexManager.close();
        }
    }

    /**
     * 获得索引版本进度信息Document
     *
     * @param progress 进度值
     * @return {@link Document}
     */
    private Document getVersionInfoDoc(String progress) {
        // Every field is stored and built as a TextField through IndexUtils.getField, and
        // createtime takes the current date on each call, so every progress update refreshes it.
        Document document = new Document();
        document.add(
                IndexUtils.getField("progress", progress, Field.Store.YES,
                        TextField.class.getSimpleName()));
        document.add(IndexUtils.getField("version", getIndexVersion(indexLang), Field.Store.YES,
                TextField.class.getSimpleName()));
        document.add(
                IndexUtils.getField("indexinfo_id", "2022", Field.Store.YES,
                        TextField.class.getSimpleName()));
        document.add(IndexUtils.getField("indexLang", indexLang, Field.Store.YES,
                TextField.class.getSimpleName()));
        document.add(IndexUtils.getField("subversion", getIndexSubVersion(indexLang),
                Field.Store.YES, TextField.class.getSimpleName()));
        document.add(IndexUtils.getField("createtime", DateUtils.getCurrentDateStr(),
                Field.Store.YES,
                TextField.class.getSimpleName()));
        return document;
    }

    /**
     * Index版本号
     *
     * @param indexLang Index语种
     * @return {@link String}
     */
    private String getIndexVersion(String indexLang) {
        // The lookup lowercases the language, so ZH and zh match, and languages not in the map
        // fall back to 4.0.
        return LANG_VERSION_MAP.getOrDefault(StringUtils.lowerCase(indexLang), "4.0");
    }

    /**
     * Index子版本号
     *
     * @param indexLang Index语种
     * @return {@link String}
     */
    private String getIndexSubVersion(String indexLang) {
        // The match ignores case, so zh or ZH gives 3.1 and any other value, including null, gives
        // 2.1.
        return Strings.CI.equals(indexLang, "zh")
                ? "3.1"
                : "2.1";
    }

    /**
     * 获取百分比进度
     *
     * @return {@link String}
     */
    private String getProgress() {
        // count/docNums is rounded up at five decimals, scaled to a percent, then formatted to two
        // decimals: 1 of 300 gives 0.00334, then 0.334, then "0.33".
        double progressD = new BigDecimal(this.count)
                .divide(new BigDecimal(this.docNums), DIVIDE_SCALE, RoundingMode.UP)
                .multiply(new BigDecimal(100)).doubleValue();
        String progress = NUMBER_FORMAT.format(progressD);
        // A very small ratio can format as "0": 1 of 200000 gives 0.00001, then 0.001, then "0",
        // which is reported as 0.01 instead.
        return Strings.CS.equals(progress, DEFAULT_PROGRESS) ? PROGRESS_DEFAULT_MIN : progress;
    }

    /**
     * 判断处理进度是否需要更新，非指定间隔不需要更新
     *
     * @return boolean
     */
    private boolean isNeedUpdate() {
        // The second test saves the final value when docNums is not a multiple of threshold: with
        // docNums 255 and threshold 25 the last save would be at 250 without it, and is at 255
        // with it.
        return count % threshold == 0 || count == docNums;
    }
}
