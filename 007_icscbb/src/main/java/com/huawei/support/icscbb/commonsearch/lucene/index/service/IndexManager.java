/*
 * Wraps one Lucene IndexWriter obtained from IndexWriterFactory and turns field descriptors or
 * prepared documents into add, update and delete calls on it. The constructor opens the writer and
 * fails rather than leave it null. Every later method uses that writer, and close hands it back to
 * the factory, which also releases its analyzer and directory. Adds go through addDocument, which
 * commits by itself once buffered memory passes a fixed limit. Updates and deletes become durable
 * only after commit is called.
 */
package com.huawei.support.icscbb.commonsearch.lucene.index.service;

import com.huawei.support.icscbb.commonsearch.lucene.index.constant.IndexConstants;
import com.huawei.support.icscbb.commonsearch.lucene.index.dto.FieldInfoDto;
import com.huawei.support.icscbb.commonsearch.lucene.index.dto.IndexTripleInfoDto;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.PhraseQueryUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Query;

public class IndexManager implements Closeable {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IndexManager.class);
    /**
     * 7 * 1024 * 1024 = 7,340,032 bytes, well below the writer's 32 MB RAM buffer, so the commit
     * in addDocument normally comes before that buffer would fill.
     */
    private static final long MAX_INDEX_MEMORY_SIZE = 7 * 1024 * 1024;

    private IndexWriter indexWriter;

    public IndexManager(final String lang, final String indexDir,
        final boolean isCreate) throws IndexException {
        initIndexWrite(lang, indexDir, isCreate);
    }

    public IndexWriter getIndexWriter() {
        return indexWriter;
    }

    private void initIndexWrite(final String lang, final String indexDir,
        final boolean isCreate) throws IndexException {
        indexWriter = IndexWriterFactory.getWriter(lang, indexDir, isCreate);
        // The factory returns null for a blank lang or index directory and after all lock retries
        // fail, so construction stops here instead of leaving a null writer.
        if (indexWriter == null) {
            throw new IndexException("Create IndexManager failed.");
        }
    }

    /**
     * 添加doc索引
     * 
     */
    public void addIndex(final Collection<FieldInfoDto> fieldInfos) throws IndexException {
        Document document = new Document();
        for (FieldInfoDto fieldInfo : fieldInfos) {
            // Fields with blank names are dropped; if every field is dropped, an empty document is
            // still added.
            if (StringUtils.isBlank(fieldInfo.getFieldName())) {
                continue;
            }
            document.add(IndexUtils.getField(fieldInfo.getFieldName(), fieldInfo.getFieldValue(),
                fieldInfo.store(), TextField.class.getSimpleName()));
        }
        try {
            // The document is cleared in finally, after either a successful add or a failure, so
            // its field list does not outlive the call.
            addDocument(document);
        } finally {
            // 释放内存
            document.clear();
        }
    }

    public void addTripleIndex(final IndexTripleInfoDto indexTripleInfoDto) throws IOException, IndexException {
        if (indexTripleInfoDto == null) {
            return;
        }
        // The file name is appended straight to TRIPLEDIR, e.g. "x.txt" becomes
        // "resources/infocenter_service/kgdata/entity/x.txt"; the parent path is passed
        // separately.
        ArrayList<Document> documents = IndexUtils.createTripleIndexDocs(indexTripleInfoDto.getPath(),
            IndexConstants.TRIPLEDIR + indexTripleInfoDto.getFileName());
        if (documents.size() <= 0) {
            return;
        }
        for (int i = 0; i < documents.size(); i++) {
            Document doc = documents.get(i);
            // Null entries in the returned list are skipped; each added document is cleared
            // afterwards, and every add may trigger a commit.
            if (doc != null) {
                addDocument(doc);
                doc.clear();
            }
        }
    }

    /**
     * 删除doc索引
     * 
     */
    public long deleteIndex(final FieldInfoDto fieldInfo, final String lang) throws IndexException {
        try {
            // 删除指定索引
            Query query = PhraseQueryUtils.getQuery(fieldInfo.getFieldName(), fieldInfo.getFieldValue(), lang, null);
            // Lucene returns the operation's sequence number here, not a count of deleted
            // documents; the deletion is durable only after commit.
            return indexWriter.deleteDocuments(query);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[deleteIndex]IOException", e);
            throw new IndexException("Error occurred while deleting index.");
        } catch (ParseException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ParseException", e);
            throw new IndexException("Create query fail.");
        }
    }

    /**
     * 更新doc索引
     * 
     */
    public void updateIndex(final FieldInfoDto fieldInfo, final Collection<FieldInfoDto> fieldInfos)
        throws IndexException {
        // The Term matches an indexed term exactly, with no analysis of fieldValue.
        Term term = new Term(fieldInfo.getFieldName(), fieldInfo.getFieldValue());
        Document document = new Document();
        for (FieldInfoDto element : fieldInfos) {
            if (StringUtils.isBlank(element.getFieldName())) {
                continue;
            }
            document.add(IndexUtils.getField(element.getFieldName(), element.getFieldValue(), element.store(),
                TextField.class.getSimpleName()));
        }
        try {
            // Deletes every document containing the term and adds the new one in one step; unlike
            // addDocument, this does not check memory or commit.
            indexWriter.updateDocument(term, document);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[updateIndex]IOException", e);
            throw new IndexException("Error occurred while updateIndex index.");
        }
    }

    /**
     * 更新doc索引
     * 
     */
    public void updateIndex(final String fieldName, final String fieldValue, final Document document)
        throws IndexException {
        Term term = new Term(fieldName, fieldValue);
        try {
            indexWriter.updateDocument(term, document);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[updateIndex]IOException", e);
            throw new IndexException("Error occurred while updateIndex index.");
        }
    }

    @Override
    public void close() {
        // Closes the writer together with its analyzer and directory; a second call returns early
        // because the writer is no longer open.
        IndexWriterFactory.closeWriter(indexWriter);
    }

    public boolean isOpen() {
        return indexWriter.isOpen();
    }

    /**
     * 提交数据
     * 
     */
    public void commit() throws IndexException {
        try {
            indexWriter.commit();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[commit]IOException", e);
            throw new IndexException("Error occurred while commit.");
        }
    }

    /**
     * addDocument
     * 
     */
    public void addDocument(Document document) throws IndexException {
        try {
            indexWriter.addDocument(document);
            // 判断内存中的数据是否超过限制
            if (indexWriter.ramBytesUsed() > MAX_INDEX_MEMORY_SIZE) {
                // 提交数据
                commit();
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[addDocument]IOException", e);
            throw new IndexException("addDocument error.");
        }
    }

}
