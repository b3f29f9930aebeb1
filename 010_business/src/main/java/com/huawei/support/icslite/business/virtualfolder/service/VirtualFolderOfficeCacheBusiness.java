/*
 * Declares office-file cache operations: status lookup, swapping a cache flag from an old to a new
 * value, creation, deletion, cleanup, and reading a source view as a stream.
 */
package com.huawei.support.icslite.business.virtualfolder.service;

import java.io.IOException;
import java.io.InputStream;

public interface VirtualFolderOfficeCacheBusiness {

    int getOfficeCacheStatus(String path, String type, String fileRelativePath);

    boolean updateCacheFlag(String docId, String type, int oldFlag, int newFlag);

    void createCache(String docId, String type, String fileRelativePath);


    InputStream getTopicSourceView(String path, String type) throws IOException;


    boolean deleteCache(String docId);

    void checkAndClearOfficeCache();
}
