/*
 * Holds the Lucene write lock on a temporary folder with a plain IndexWriter while
 * IndexWriterFactory.getWriter asks for a writer on the same folder in another thread. The lock is
 * released after a pause, and the factory call is then expected to return a writer within ten
 * seconds. If getWriter failed at once on the held lock, the future would complete with an
 * exception and the test would fail.
 */
package com.huawei.support.icscbb.commonsearch.lucene.index.service;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexWriterFactoryTest {
    @TempDir
    Path tempDir;

    @Test
    void writerIsCreatedOnceTheOtherWriterReleasesTheLock() throws Exception {
        FSDirectory directory = FSDirectory.open(tempDir);
        IndexWriter other = new IndexWriter(directory, new IndexWriterConfig(new StandardAnalyzer()));
        CompletableFuture<IndexWriter> writer = CompletableFuture.supplyAsync(() -> {
            try {
                return IndexWriterFactory.getWriter("en", tempDir.toString(), false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Gives the asynchronous call time to meet the held lock before the other writer releases
        // it.
        TimeUnit.MILLISECONDS.sleep(500);
        other.close();
        directory.close();

        IndexWriter created = writer.get(10, TimeUnit.SECONDS);
        assertThat(created).isNotNull();
        IndexWriterFactory.closeWriter(created);
    }
}
