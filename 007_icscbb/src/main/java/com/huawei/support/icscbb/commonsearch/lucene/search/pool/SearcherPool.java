package com.huawei.support.icscbb.commonsearch.lucene.search.pool;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.huawei.support.icscbb.commonsearch.lucene.search.constant.SearchConstants;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.SearchUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.file.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.FSDirectory;

/**
 * IndexSearcher池，用来复用IndexReader
 *
 */
public class SearcherPool {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SearcherPool.class);

    /**
     * 实例缓存池
     */
    private Cache<String, IndexReader> cachePool;

    /**
     * 是否检查更新，默认为true，即检查更新。
     */
    private boolean checkUpdateFlag;

    /**
     * Defaults are at most 20 cached readers, expiry after 30 minutes without access, and update
     * checks on.
     */
    public SearcherPool() {
        this(SearchConstants.MAX_CACHE_SIZE, SearchConstants.CACHE_EXPIRE_TIME, true);
    }

    /**
     * @param maxCacheSize      缓存个数
     * @param cacheExpireTime   惰性过期时间 单位：分钟
     * @param checkUpdateFlag   是否检查更新
     */
    public SearcherPool(int maxCacheSize, int cacheExpireTime, boolean checkUpdateFlag) {
        this.cachePool = initCachePool(maxCacheSize, cacheExpireTime);
        this.checkUpdateFlag = checkUpdateFlag;
    }

    private Cache<String, IndexReader> initCachePool(int maxCacheSize, int cacheExpireTime) {
        // Runs on size eviction, expiry, invalidate and replacement by put, and releases the
        // cache's reference to the removed reader, which closes once no search holds it either.
        // The key is a path; only its last name is logged.
        RemovalListener<String, IndexReader> listener = notification -> {
            File file = FileUtils.getFile(notification.getKey());
            CodeCCUtils.INSTANCE.debugLog(LOGGER, "Data key: {0} is removed from localRecord!", file.getName());
            IndexReader indexReader = notification.getValue();
            if (indexReader != null) {
                decRef(indexReader);
            }
        };

        // maximumSize counts cached directories, not bytes. Each cache hit resets the access
        // timer.
        return CacheBuilder.newBuilder()
                .maximumSize(maxCacheSize)
                .expireAfterAccess(cacheExpireTime, TimeUnit.MINUTES)
                .removalListener(listener)
                .build();
    }

    /**
     * 获取IndexSearcher
     *
     * @param paths
     * @return
     */
    public Optional<IndexSearcher> getSearcher(Collection<String> paths) throws SearchException {
        // Each input path is expanded through SearchUtils.getIndexDirs; the set drops duplicate
        // directories.
        HashSet<String> filePaths = removeIllegalPaths(paths);
        // Null or empty input yields an empty Optional rather than an exception.
        if (CollectionUtils.isEmpty(filePaths)) {
            return Optional.empty();
        }

        Optional<IndexReader> indexReaderOptional = getIndexReader(filePaths);
        // A new IndexSearcher is built on every call; only readers are cached.
        return indexReaderOptional.map(IndexSearcher::new);
    }

    /**
     * 释放getSearcher取得的IndexSearcher，每次getSearcher之后须调用一次
     *
     * @param indexSearcher
     */
    public static void release(IndexSearcher indexSearcher) {
        decRef(indexSearcher.getIndexReader());
    }

    private static void decRef(IndexReader indexReader) {
        try {
            indexReader.decRef();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[decRef]IOException", e);
        }
    }

    /**
     * 删除指定索引位置IndexReader
     *
     * @param path
     */
    public void removeIndexReader(String path) {
        if (StringUtils.isBlank(path)) {
            return;
        }
        File file = FileUtils.getFile(path);
        // The key is the canonical path. The entry is removed only if it was cached under that
        // same string, and the removal listener then releases its reader.
        String filePath = IcsFileUtils.getCanonicalPath(file);
        cachePool.invalidate(filePath);
    }

    private HashSet<String> removeIllegalPaths(Collection<String> paths) {
        if (CollectionUtils.isEmpty(paths)) {
            return new HashSet<>();
        }

        HashSet<String> filePaths = new HashSet<>();
        int cpuNums = Runtime.getRuntime().availableProcessors();
        for(String path : paths) {
            filePaths.addAll(SearchUtils.getIndexDirs(path, cpuNums));
        }
        return filePaths;
    }

    private Optional<IndexReader> getIndexReader(Set<String> filePaths) throws SearchException {
        List<IndexReader> indexReaderList = new ArrayList<>();
        // A path that fails to open is logged and skipped, so the remaining paths are still
        // searched.
        for (String filePath : filePaths) {
            Optional<IndexReader> indexReaderOptional = Optional.empty();
            try {
                indexReaderOptional = getIndexReader(filePath);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get IndexReader failed, maybe not illegal index dir.", e);
            }
            if (!indexReaderOptional.isPresent()) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to get IndexReader.");
                continue;
            }
            indexReaderList.add(indexReaderOptional.get());
        }

        // 移除refCount为0的IndexReader
        indexReaderList.removeIf((indexReader) -> indexReader.getRefCount() == 0);

        // 如果indexReaders为空，直接抛出异常，给用户提示
        if (CollectionUtils.isEmpty(indexReaderList)) {
            // Readers with refCount 0 are already closed and were dropped above. This throws only
            // when every path failed or every reader was closed. A single reader is returned
            // without a MultiReader wrapper.
            throw new SearchException("Create IndexReader from all paths failed.");
        } else if (indexReaderList.size() == 1) {
            // 当长度为1时，直接返回indexReaderList第一个索引，否则调用getMultiReader
            return Optional.of(indexReaderList.get(0));
        }
        // The MultiReader takes its own references to the cached sub-readers, and releasing it
        // releases them.
        return getMultiReader(indexReaderList.toArray(new IndexReader[0]));
    }

    private Optional<IndexReader> getIndexReader(String filePath) throws IOException {
        IndexReader indexReader = cachePool.getIfPresent(filePath);
        // The lock-free lookup serves hits. On a miss, the second lookup under the lock stops two
        // threads from opening the same directory twice. The lock is class-wide, so misses are
        // serialised across all pool instances. Each returned reader carries a reference for the
        // search, so removal from the cache does not close it under that search; a reader already
        // closed by its removal counts as a miss.
        if (indexReader == null || !indexReader.tryIncRef()) {
            // 缓存中不存在该索引
            synchronized (SearcherPool.class) {
                // 双重校验，获取之前其他线程生成的indexReader
                indexReader = cachePool.getIfPresent(filePath);
                if (indexReader == null || !indexReader.tryIncRef()) {
                    indexReader = createIndexReader(filePath);
                }
            }
        }
        // Null here means createIndexReader failed.
        if (indexReader == null) {
            return Optional.empty();
        }
        if (checkUpdateFlag) {
            // The cast holds because every cached value comes from DirectoryReader.open or
            // openIfChanged. openIfChanged returns null when the index is unchanged. A newer
            // reader replaces the entry, and that put makes the listener release the old one.
            DirectoryReader dirReader;
            try {
                dirReader = DirectoryReader.openIfChanged((DirectoryReader) indexReader);
            } catch (IOException e) {
                decRef(indexReader);
                throw e;
            }
            if (dirReader != null) {
                dirReader.incRef();
                cachePool.put(filePath, dirReader);
                decRef(indexReader);
                return Optional.of(dirReader);
            }
        }
        return Optional.of(indexReader);
    }

    /**
     * Caches and returns the reader on success, with a reference for the search. On IOException the
     * directory is closed and null is returned.
     */
    private IndexReader createIndexReader(String filePath) {
        FSDirectory directory = null;
        DirectoryReader directoryReader = null;
        try {
            directory = FSDirectory.open(Paths.get(filePath));
            directoryReader = DirectoryReader.open(directory);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to create IndexReader.");
        } finally {
            if (directoryReader == null) {
                StreamUtils.closeCloseable(directory);
            } else {
                directoryReader.incRef();
                cachePool.put(filePath, directoryReader);
            }
        }

        return directoryReader;
    }

    private Optional<IndexReader> getMultiReader(IndexReader[] indexReaders) throws SearchException {
        try {
            return Optional.of(new MultiReader(indexReaders, false));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[getMultiReader]IOException", e);
            // The IOException is only logged; the SearchException carries the message alone.
            throw new SearchException( "Create multiReader failed.");
        } finally {
            for (IndexReader indexReader : indexReaders) {
                decRef(indexReader);
            }
        }
    }

}
