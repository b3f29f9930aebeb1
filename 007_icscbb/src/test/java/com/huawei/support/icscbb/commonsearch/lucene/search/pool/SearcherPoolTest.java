/*
 * Writes to a Lucene index in a temporary folder while taking searchers from a SearcherPool, to
 * check reader reference counting. A searcher taken before a commit must stay usable after the
 * pool has replaced its reader with a newer one and after the path's entry is removed. Releasing
 * both searchers must then leave the newer reader closed.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.pool;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.store.FSDirectory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearcherPoolTest {
    @TempDir
    Path tempDir;

    @Test
    void searcherStaysOpenWhileTheIndexChangesOrItsEntryIsRemoved() throws Exception {
        SearcherPool pool = new SearcherPool();
        List<String> paths = List.of(tempDir.toString());
        try (FSDirectory directory = FSDirectory.open(tempDir);
            IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(new StandardAnalyzer()))) {
            Document document = new Document();
            document.add(new StringField("t_title", "Intro", Field.Store.YES));
            writer.addDocument(document);
            writer.commit();
            // Taken after the first commit, so this searcher sees one document.
            IndexSearcher first = pool.getSearcher(paths).get();
            writer.addDocument(document);
            writer.commit();
            // The second search sees the change and replaces the cached reader the first still uses.
            IndexSearcher second = pool.getSearcher(paths).get();
            // Drops the path's cached reader while both searchers are still held.
            pool.removeIndexReader(tempDir.toString());

            // Reading a stored field only works if the first searcher's reader was not closed when
            // it was replaced or removed.
            assertThat(first.doc(0).get("t_title")).isEqualTo("Intro");
            assertThat(second.count(new MatchAllDocsQuery())).isEqualTo(2);
            SearcherPool.release(first);
            SearcherPool.release(second);
            // A reference count of zero means the reader is closed, so nothing still holds it once
            // both searchers are released and the entry removed.
            assertThat(second.getIndexReader().getRefCount()).isZero();
        }
    }
}
