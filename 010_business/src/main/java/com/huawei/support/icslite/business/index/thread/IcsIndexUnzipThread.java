package com.huawei.support.icslite.business.index.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.huawei.support.icslite.business.index.common.IndexDirUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Extracts a document's index into its index lib directory. run drops the boolean result.
 */
public class IcsIndexUnzipThread implements Runnable {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsIndexUnzipThread.class);
    private static final String ICS_RESOURCES_INDEX_RELATIVE_PATH = "resources/index/";

    private String docPath;
    private String docId;

    public IcsIndexUnzipThread(String docPath, String docId) {
        this.docPath = docPath;
        this.docId = docId;
    }

    @Override
    public void run() {
        // unzip
        this.unzipIcsIndex(docPath, docId);
    }

    /**
     * Unzip index - collect index template
     *
     * @param icsDocPath icsDocPath
     * @param docId      docId
     * @return bool
     */
    private boolean unzipIcsIndex(String icsDocPath, String docId) {
        File zipFile = FileUtils.getFile(icsDocPath);
        if (!zipFile.exists()) {
            return false;
        }

        String indexLibPath = IndexDirUtils.getIcsIndexLibDir(docId);
        File libIndexDir = FileUtils.getFile(indexLibPath);
        // An existing directory is removed first so that it holds only the new extraction. A failed
        // delete or mkdirs stops the work before anything is extracted.
        FileUtils.deleteQuietly(libIndexDir);
        if (!libIndexDir.mkdirs()) {
            return false;
        }

        boolean result = ZipFileUtils.unZipForExpectDir(icsDocPath, indexLibPath, ICS_RESOURCES_INDEX_RELATIVE_PATH);
        // Runs even if extraction failed, so any partial output is still flattened.
        copyIndexToIndexLibRootDir(indexLibPath);

        return result;
    }

    /**
     * Copy to the index lib directory
     *
     * @param indexLibPath lib index path
     */
    private void copyIndexToIndexLibRootDir(String indexLibPath) {
        File indexLibDir = FileUtils.getFile(indexLibPath);

        File[] files = indexLibDir.listFiles();

        // Covers an empty directory as well as a null listing, which is returned when the path is
        // not a readable directory.
        if (ObjectUtils.isEmpty(files)) {
            return;
        }

        try {
            // The first listed entry is taken as the extracted index root. Its contents are copied
            // up into the lib root and then the nested copy is deleted.
            File defaultIndexDir = files[0];
            FileUtils.copyDirectory(defaultIndexDir, FileUtils.getFile(indexLibPath));


            FileUtils.deleteQuietly(defaultIndexDir);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Ics Index unzip, Copy dir fail.", e);
        }
    }
}
