/*
 * Shared base for index services. It submits index tasks to a per-instance thread pool, decides
 * whether an existing index must be rebuilt, and builds timestamps and CPU throttling settings for
 * index building. isNeedUpdate reads an index-info document, first under the configured system
 * language and then under the library language, and compares its language and version.
 * getIndexCreateTime and isLastestIndex use the same second-precision date format, so a stamp made
 * by the first is later judged against the library load time by the second.
 */
package com.huawei.support.icslite.business.index.common;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.index.entity.IndexConfigDo;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.lucene.document.Document;

/**
 * 索引服务抽象类
 */

public abstract class AbstractIndexService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(AbstractIndexService.class);
    /**
     * This lock is static, so every instance of every subclass serializes its pool checks and
     * submissions on it, although each instance has its own executor.
     */
    private static final Object OBJECT_LOCK = new Object();
    private static final long INCREATE_MILLTIME = 3000L;
    /**
     * Map.of makes the map immutable. Both entries and the default in getIndexVersion are 4.0, so
     * any language, in any letter case and including null, resolves to 4.0.
     */
    private static final Map<String, String> LANG_VERSION_MAP = Map.of("zh", "4.0", "en", "4.0");

    /**
     * 索引任务线程池，任务提交时加锁
     */
    protected final ThreadPoolExecutor indexTaskExecutor = ThreadPoolFactory.getThreadPool("indexTaskExecutor", 1, 600,
            1, 300);

    /**
     * eventBus
     */
    protected final AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();


    /**
     * 判断索引线程池的活跃线程数是否已达到最大线程数，已经加synchronized了
     *
     * @return 活跃线程数是否等于最大线程数
     */
    protected boolean hasIdleThreads() {
        synchronized (OBJECT_LOCK) {
            // Returns true when every thread the pool may have is busy, meaning no thread is free
            // for a new task.
            return indexTaskExecutor.getActiveCount() == indexTaskExecutor.getMaximumPoolSize();
        }

    }

    /**
     * 提交到索引线程池
     *
     * @param runnable runnable
     */
    protected void execute(Runnable runnable) {
        synchronized (OBJECT_LOCK) {
            // Uses the same lock as hasIdleThreads, but the check and the submission are separate
            // locked steps.
            indexTaskExecutor.execute(runnable);
        }

    }

    /**
     * 删除指定的、没用的索引
     *
     * @param subFile     要遍历的父文件
     * @param searchChars 匹配字符串
     */
    protected void deleteLocalIndexOfNoUse(File subFile, String[] searchChars) {
        // listFiles returns null when subFile is not a readable directory. ArrayUtils.isEmpty
        // treats null and empty alike, so the method does nothing in that case, and also when no
        // prefixes are given.
        File[] pathList = subFile.listFiles();
        if (ArrayUtils.isEmpty(pathList) || ArrayUtils.isEmpty(searchChars)) {
            return;
        }
        String indexRootPath = IcsLiteStorageInstance.getInstance().getIndexPath();
        String fileName;
        for (File pathFile : pathList) {
            fileName = pathFile.getName();
            // Only direct children are matched, by name prefix; a child named idx_old against the
            // prefix idx_ is removed whole, whether it is a file or a directory.
            if (StringUtils.startsWithAny(fileName, searchChars)) {
                IcsFileUtils.delFileOrDir(pathFile, indexRootPath);
            }
        }
    }

    /**
     * 判断是否需要更新索引
     *
     * @param searchManagerBase searchManagerBase
     * @param indexdir          indexdir
     * @param libLang           ics文库语种
     * @return 是否需要更新索引
     */
    protected boolean isNeedUpdate(SearchManagerBase searchManagerBase, String indexdir, String libLang) {
        Document document = this.getIndexBaseInfo(searchManagerBase, indexdir, libLang);
        if (document == null) {
            // With no index-info document, for example after a failed query, the index is always
            // rebuilt.
            return true;
        }
        String indexLang = document.get("indexLang");
        String indexVersion = document.get("version");
        // A rebuild is needed when the index language differs from system.lang or its stored
        // version differs from the expected one; indexLang zh with version 4.0 under system.lang
        // zh needs none.
        return !StringUtils.equals(indexLang, ConfigServiceHandler.getInstance().get("system.lang")) ||
                !StringUtils.equals(indexVersion, getIndexVersion(indexLang));
    }

    /**
     * 获取索引版本
     *
     * @param indexLang 索引语种
     * @return 索引版本
     */
    private String getIndexVersion(String indexLang) {
        return LANG_VERSION_MAP.getOrDefault(StringUtils.lowerCase(indexLang), "4.0");
    }

    /**
     * 获取索引基础信息
     *
     * @param searchManagerBase searchManagerBase
     * @param indexdir          indexdir
     * @param libLang           ics文库语种
     * @return 索引基础信息文档
     */
    private Document getIndexBaseInfo(SearchManagerBase searchManagerBase, String indexdir, String libLang) {
        Document document = null;
        try {
            document = IndexProgressHelper.queryIndexInfo(searchManagerBase, indexdir,
                    ConfigServiceHandler.getInstance().get("system.lang"),
                    "2022", "indexinfo_id");
            if (document == null) {
                document = IndexProgressHelper.queryIndexInfo(searchManagerBase, indexdir, libLang,
                        "2022", "indexinfo_id");
            }
        } catch (IOException | SearchException e) {
            // Query errors are logged and swallowed, leaving null, which isNeedUpdate treats as
            // needing an update.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetIndexBaseInfo, Query index info error.", e);
        }
        return document;
    }

    /**
     * 判断索引是否是最新的索引
     *
     * @param indexCreateTime 索引生成时间
     * @param libLoadTime     文件包的加载时间
     * @return boolean 是否最新的索引
     */
    protected boolean isLastestIndex(String indexCreateTime, long libLoadTime) {
        Date indexCreateDate = this.parseDatetime(indexCreateTime);
        if (indexCreateDate == null) {
            // A blank or unparseable creation time counts as latest, so it never triggers a
            // rebuild.
            return true;
        }
        Date libLoadDate = new Date(libLoadTime);
        // The parsed time has whole-second precision while libLoadTime keeps milliseconds. An
        // index stamped in the same second as a load made 500 ms into that second therefore
        // compares earlier and returns false. Equal instants return true.
        return indexCreateDate.compareTo(libLoadDate) >= 0;
    }

    /**
     * 根据包加载时间构造索引创建时间
     *
     * @param libLoadTime 文件包的加载时间.
     * @return 索引创建时间
     */
    protected String getIndexCreateTime(long libLoadTime) {
        long createTime = System.currentTimeMillis();
        /**
         * 如果当前时间小于上次导入时间, 要获取时间基于上次导入时间
         */
        createTime = createTime <= libLoadTime ? libLoadTime + INCREATE_MILLTIME : createTime + INCREATE_MILLTIME;
        // A new SimpleDateFormat on each call avoids sharing that non-thread-safe class, and
        // format accepts the long as a Number.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createTime);
    }

    /**
     * 获取索引构造模块渐进式配置实体
     *
     * @return IndexConfigDO
     */
    protected IndexConfigDo getIndexConfigDo() {
        ConfigServiceHandler configService = ConfigServiceHandler.getInstance();
        String experienceMode = configService.get("system.experience.mode");
        String cpuThreshold = configService.get("index.process.cpu.threshold");
        // Experience modes 0 and 1 replace the configured CPU threshold with its default setting.
        if (StringUtils.equalsAny(experienceMode, "0", "1")) {
            cpuThreshold = configService.get("index.process.cpu.threshold.default");
        }
        // Integer.parseInt throws NumberFormatException if the sleep time or threshold setting is
        // missing or not an integer.
        return new IndexConfigDo(experienceMode, Integer.parseInt(configService
                        .get("index.process.cpu.sleep.time")),
                Integer.parseInt(cpuThreshold)
        );
    }

    /**
     * 时间转换为Date格式
     *
     * @param dateStr 时间字符串
     * @return Date 日期
     */
    private Date parseDatetime(String dateStr) {
        if (StringUtils.isBlank(dateStr)) {
            return null;
        }
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr);
        } catch (ParseException e) {
            // Parse failures are logged and give null, which isLastestIndex reads as latest.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "parseDatetime error.", e);
        }
        return date;
    }
}
