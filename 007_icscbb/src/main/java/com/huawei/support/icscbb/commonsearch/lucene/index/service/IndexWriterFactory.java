/*
 * Builds Lucene IndexWriters over a file-system directory and closes them together with their
 * resources. getWriter resolves the directory, then tries up to 30 times to open a writer,
 * sleeping two seconds after each lock failure; any other I/O error, or an interrupt, becomes an
 * IndexException. A null result means blank input or exhausted retries, and on any failure the
 * analyzer and directory opened here are closed. closeWriter releases the writer, its analyzer and
 * its directory together.
 */
package com.huawei.support.icscbb.commonsearch.lucene.index.service;

import com.huawei.support.icscbb.commonsearch.lucene.analyzer.SimpleAnalyzerFactory;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;

/**
 * IndexWriter工厂，索引被锁定时对创建IndexWriter循环等待重试
 */
public class IndexWriterFactory {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IndexWriterFactory.class);
    /**
     * Lucene flushes buffered documents to a new segment once they use this many megabytes.
     */
    private static final double RAM_BUFFER_SIZE_MB = 32.0;
    // 如果创建大于30次
    private static final int MAX_INDEXWRITER_CREATE_TIMES = 30;
    // 时间单位2秒
    private static final int TIME_UNIT_TIME = 2;

    private IndexWriterFactory() {

    }

    public static IndexWriter getWriter(final String lang, final String indexDir,
        final boolean isCreate) throws IndexException {
        IndexWriter writer = null;
        // Blank input yields null rather than an exception; IndexManager turns that null into an
        // IndexException.
        if (StringUtils.isAnyBlank(lang, indexDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "lang or indexDir is empty.");
            return writer;
        }
        Analyzer analyzer = SimpleAnalyzerFactory.getInstance().getAnalyzer(lang);
        FSDirectory directory = null;
        try {
            File file = FileUtils.getFile(indexDir);
            // The canonical form resolves ".." and symbolic links before the directory is opened.
            File canonicalFile = file.getCanonicalFile();
            directory = FSDirectory.open(canonicalFile.toPath());
            int writerCreateTime = 1;
            // Worst case is 30 failed attempts, each followed by a 2-second sleep, so about 60
            // seconds pass before null is returned.
            while (writerCreateTime <= MAX_INDEXWRITER_CREATE_TIMES) {
                // A config stays bound to the writer it was given to, even one that failed to get
                // the lock, so each attempt needs its own.
                IndexWriterConfig config = new IndexWriterConfig(analyzer);
                // CREATE replaces any existing index in the directory; CREATE_OR_APPEND opens it
                // if present and creates it otherwise.
                config.setOpenMode(isCreate ? IndexWriterConfig.OpenMode.CREATE
                    : IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
                config.setRAMBufferSizeMB(RAM_BUFFER_SIZE_MB);
                try {
                    writer = new IndexWriter(directory, config); 
                } catch (LockObtainFailedException e) {
                    CodeCCUtils.INSTANCE.warnLog(LOGGER, "Failed to create IndexWriter.");
                }
                if (writer != null) {
                    break;
                }
                writerCreateTime++;
                TimeUnit.SECONDS.sleep(TIME_UNIT_TIME);
            }

        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[getWriter]IOException", e);
            throw new IndexException("Error occurred when creating IndexWriter.");
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[getWriter]InterruptedException", e);
            throw new IndexException("An Interrupted error occurred when creating IndexWriter.");
        } finally {
            // A null writer means nothing owns the directory or analyzer, so they are closed here,
            // whether the cause was an exception or exhausted retries.
            if (writer == null) {
                StreamUtils.closeCloseable(directory);
                StreamUtils.closeCloseable(analyzer);
            }
        }
        return writer;
    }

    public static void closeWriter(final IndexWriter writer) {
        if (writer == null) {
            return;
        }
        // 如果writer已关闭,不需要关闭analyzer
        if (!writer.isOpen()) {
            return;
        }
        // The directory and analyzer are read before the writer is closed, and the writer closes
        // first so its pending work reaches the directory.
        Directory directory = writer.getDirectory();
        Analyzer analyzer = writer.getAnalyzer();
        StreamUtils.closeCloseable(writer);
        StreamUtils.closeCloseable(analyzer);
        StreamUtils.closeCloseable(directory);
    }
}
