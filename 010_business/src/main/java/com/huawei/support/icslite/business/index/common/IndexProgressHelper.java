/*
 * Tracks the progress of an index build from a background task. asyncUpdateIndexProgress submits a
 * loop that, once a second, reads the progress field of an index-info document through
 * queryIndexInfo and hands the value to the subclass's updateProgress. The loop stops on "100", on
 * a missing document or field, on cancelTask, or after enough failed queries. If the progress
 * stays unchanged past a configured number of minutes, the subclass's exitProcess is called. Other
 * helpers build JVM options for the index process, create its heap dump directory, map task types
 * to statuses and push progress to the library service.
 */
package com.huawei.support.icslite.business.index.common;

import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.commonsearch.search.entity.LibSearchParam;
import com.huawei.support.icscbb.commonsearch.search.query.LibQuery;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.customsort.service.impl.CustomSortServiceHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.lucene.document.Document;

public abstract class IndexProgressHelper {

    protected static final String INDEX_PROGRESS_FINISH = "100";

    /**
     * Callers get an unmodifiable view, so add or remove calling on it throws
     * UnsupportedOperationException; edit the entries inside getExcludeJarList instead.
     */
    protected static final List<String> EXCLUDE_JAR_LIST = getExcludeJarList();

    /**
     * Pause in milliseconds before each progress query; threadProc also adds it to the retry
     * budget after each failed query.
     */
    protected static final int INDEX_PROGRESS_QUERY_SLEEP = 1000;

    protected static final float ICSINDEX_BOOST = 1.0f;

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IndexProgressHelper.class);

    // 查询进度出错时累计的最长重试时间，30分钟
    private static final int MAX_RETRY_TIME = 30 * 60 * 1000;

    // 进度在该分钟数内未更新，就强制结束
    private static final String MAX_INDEX_PROGRESS_UPDATE_TIME = "30";

    private static final long MILLS_OF_ONE_MINUTES = 60 * 1000L;

    private final static String INDEX_PROCESS_TIMEOUT = "260";

    /**
     * Held for the whole of updateIndexProgress, so a query, the stall check and the subclass's
     * updateProgress run as one step and never interleave for the same helper.
     */
    protected final Object progressLock = new Object();   // 进度更新锁对象

    /**
     * Last distinct progress value seen, and when it was first seen; in this class both are
     * written only by checkProcessStatus, to detect a build that has stopped moving.
     */
    protected String lastIndexProgress;

    protected long lastIndexModifyTime;

    /**
     * Kept so cancelTask can interrupt the polling task; it stays null until
     * asyncUpdateIndexProgress runs.
     */
    private Future<?> progressUpdateFuture;

    /**
     * Volatile so a cancelTask call from another thread is seen by the polling loop on its next
     * check.
     */
    private volatile boolean isInterrupt = false;

    private static List<String> getExcludeJarList() {
        List<String> excludeJars = new ArrayList<>(Arrays.asList("common-adapter-encryption",
                                                                 "icscbb-cms-verify",
                                                                 "bcpg-jdk18on",
                                                                 "bcpkix-jdk18on",
                                                                 "icslite-db",
                                                                 "hibernate-validator",
                                                                 "spring",
                                                                 "derby",
                                                                 "javafx"));
        return Collections.unmodifiableList(excludeJars);
    }

    /**
     * 查询索引信息文档
     *
     * @param lang String
     * @return Document
     */
    public static Document queryIndexInfo(SearchManagerBase searchManagerBase, String indexDir, String lang,
        String searchText, String searchField) throws IOException, SearchException {
        // Builds a search with one field at boost 1.0 over the single index directory; an empty or
        // null result gives null, otherwise only the first hit is returned.
        LibSearchParam searchParam = new LibSearchParam();
        searchParam.setLang(lang);
        searchParam.setSearchText(searchText);
        List<SearchField> searchFields = new ArrayList<>();
        searchFields.add(new SearchField(searchField, ICSINDEX_BOOST, false));
        searchParam.setSearchFields(searchFields);
        // indexlib路径
        List<String> indexLibdirs = new ArrayList<>();
        indexLibdirs.add(indexDir);
        List<Document> docList = searchManagerBase.searchDocuments(searchParam, new LibQuery(), indexLibdirs);

        if (CollectionUtils.isEmpty(docList)) {
            return null;
        }

        return docList.get(0);
    }

    /**
     * 启动线程定时查询并更新索引进度
     */
    protected void asyncUpdateIndexProgress(SearchManagerBase searchManagerBase, String indexLibPath,
        String indexType) {
        ThreadPoolExecutor threadPoolExecutor = ThreadPoolFactory.getThreadPool("common", 3, 300, 10, 5);
        // The future is stored before the task runs its first query, which lets cancelTask
        // interrupt it at any point. An interrupt during the sleep surfaces here as
        // InterruptedException and only logs a warning.
        progressUpdateFuture = threadPoolExecutor.submit(() -> {
            try {
                threadProc(searchManagerBase, indexLibPath, indexType);
            } catch (InterruptedException exception) {
                CodeCCUtils.INSTANCE.warnLog(LOGGER, "[index]TimeUnit happen interrupt. Index already finish.");
            }
        });
    }

    private void threadProc(SearchManagerBase searchManagerBase, String indexLibPath, String indexType)
        throws InterruptedException {
        // Counts only failed queries and is never reset. Each failure adds 1000 and the loop runs
        // while the total is at most 1,800,000, so the 1801st failure ends polling. A successful
        // query that is not yet finished costs nothing.
        int retryTime = 0;
        while (retryTime <= MAX_RETRY_TIME && !isInterrupt()) {
            // Sleeps before the first query too, so nothing is read during the first second after
            // submission.
            TimeUnit.MILLISECONDS.sleep(INDEX_PROGRESS_QUERY_SLEEP);
            try {
                if (updateIndexProgress(searchManagerBase, indexLibPath, indexType)) {
                    break;
                }
            } catch (SearchException exception) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]ThreadProc error.", exception);
                retryTime = retryTime + INDEX_PROGRESS_QUERY_SLEEP;
            } catch (IOException ignore) {
                CodeCCUtils.INSTANCE.debugLog(LOGGER, "[index]ThreadProc, index maybe waiting.");
                retryTime = retryTime + INDEX_PROGRESS_QUERY_SLEEP;
            }
        }
    }

    protected boolean updateIndexProgress(SearchManagerBase searchManagerBase, String indexLibPath, String indexType)
        throws SearchException, IOException {
        synchronized (progressLock) {
            // Looks the index-info document up in the indexinfo_id field with a fixed search text;
            // indexType is passed as the search language.
            Document document = queryIndexInfo(searchManagerBase, indexLibPath, indexType, "2022", "indexinfo_id");
            // Returning true ends threadProc's loop, so a missing document or an empty progress
            // field stops polling just like a finished build.
            if (document == null) {
                return true;
            }
            String[] progressValues = document.getValues("progress");
            if (ArrayUtils.isEmpty(progressValues)) {
                return true;
            }
            String curIndexProgress = progressValues[0];
            // Runs before updateProgress, so a stalled build can reach exitProcess even though the
            // same value is still reported afterwards.
            checkProcessStatus(curIndexProgress);
            // A blank value is reported as "0", but the finish test below uses the raw value,
            // which must be exactly "100".
            updateProgress(StringUtils.defaultIfBlank(curIndexProgress, "0"));
            return StringUtils.equals(curIndexProgress, INDEX_PROGRESS_FINISH);
        }
    }

    /**
     * 推送索引进度，更新ICS的集合任务状态
     *
     * @param progress String
     */
    protected void pushIndexProgressMessage(String projectId, String progress, String tableName) {
        // Looks the service up by bean name at each call. The library service is always updated;
        // the custom sort handler is updated as well only when projectId starts with "ICS" and
        // tableName is exactly "HDX", with a percent sign appended, so "45" becomes "45%".
        LibManageService libManageService = (LibManageService) SpringContextUtil.getBean("libManageService");
        libManageService.setIndexProgress(projectId, progress, tableName);

        if (StringUtils.startsWith(projectId, "ICS") && StringUtils.equals(tableName, "HDX")) {
            CustomSortServiceHandler.getInstance().updateIndexProgress(projectId, progress + "%");
        }
    }

    public String getTaskStatusByTaskType(String taskType) {
        // Only "create" maps to the creating status "10001"; "recreate", "increment-create", null
        // and any other value all map to updating, "10004".
        return StringUtils.equals(taskType, IcsIndexConstants.ICSINDEX_TASK_TYPE_NEW)
            ? IcsIndexConstants.INDEX_TASKSTATUS_CREATEING
            : IcsIndexConstants.INDEX_TASKSTATUS_UPDATING;
    }

    public List<String> getProcessJvmOpts() {
        List<String> jvmOpts = new ArrayList<>();
        // The xms and xmx settings are added verbatim, so they must already be complete JVM
        // options; blank or unset values are skipped.
        String jvmXms = ConfigServiceHandler.getInstance().get("index.process.env.jvm.xms");

        if (StringUtils.isNotBlank(jvmXms)) {
            jvmOpts.add(jvmXms);
        }

        String jvmXmx = ConfigServiceHandler.getInstance().get("index.process.env.jvm.xmx");

        if (StringUtils.isNotBlank(jvmXmx)) {
            jvmOpts.add(jvmXmx);
        }

        // The current time in milliseconds goes into the file name, so each launched process gets
        // its own dump file under the application root.
        String heapDumpPath = String.format(Locale.ENGLISH, IcsIndexConstants.INDEX_SET_JAVA_OPTS_HEAP_DUMP_PATH,
            (IcsCommonServiceHandler.getInstance().getAppRootDir()), System.currentTimeMillis());

        jvmOpts.add("-XX:+HeapDumpOnOutOfMemoryError");
        jvmOpts.add(heapDumpPath);

        return jvmOpts;
    }

    public void createDumpDir() {
        File indexDumpDir = FileUtils.getFile(IcsIndexConstants.INDEX_DUMP_PATH);
        // A failed mkdirs is only logged; callers are not told and continue without the directory.
        if (!indexDumpDir.exists() && !indexDumpDir.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create index dump log dir fail.");
        }
    }

    /**
     * 更新进度
     *
     * @param progress String
     */
    protected abstract void updateProgress(String progress);

    protected abstract void exitProcess();

    public void cancelTask() {
        isInterrupt = true;
        // Setting the flag first stops a loop that is between queries, and cancel(true) interrupts
        // one that is asleep. If polling has not started, only the flag takes effect.
        if (progressUpdateFuture != null) {
            progressUpdateFuture.cancel(true);
        }
    }

    public boolean isInterrupt() {
        return isInterrupt;
    }

    private void checkProcessStatus(String curIndexProgress) {
        // Equal to the last value means no change: compare the time since that value first
        // appeared with the configured minutes, default 30. At 30 the limit is 60,000 × 30 =
        // 1,800,000 ms. A non-numeric setting makes Long.parseLong throw NumberFormatException,
        // which threadProc does not catch, so polling ends.
        if (StringUtils.equals(curIndexProgress, this.lastIndexProgress)) {
            long diffModifyTime = System.currentTimeMillis() - this.lastIndexModifyTime;
            long timeout = Long
                .parseLong(ConfigServiceHandler.getInstance().getOrSetDefault("index.process.update.timeout",
                    MAX_INDEX_PROGRESS_UPDATE_TIME));

            if (diffModifyTime > MILLS_OF_ONE_MINUTES * timeout) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Index progress update more than 5 minutes, exit process.");
                exitProcess();
            }
        } else {
            // A new value restarts the stall clock from now.
            this.lastIndexProgress = curIndexProgress;
            this.lastIndexModifyTime = System.currentTimeMillis();
        }
    }

    protected long getProcessTimeOut() {
        // Reads the setting through getOrSetDefault with "260" as the fallback; a non-numeric
        // value throws NumberFormatException to the caller.
        return Long.parseLong(
            ConfigServiceHandler.getInstance().getOrSetDefault("index.process.timeout", INDEX_PROCESS_TIMEOUT));
    }

}
