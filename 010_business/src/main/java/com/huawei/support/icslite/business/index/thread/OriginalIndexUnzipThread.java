/*
 * A Runnable that extracts the index folder of a document archive into a per-document index
 * directory, chosen by library type (ICS or HDX). run passes the three constructor values to
 * unzipIcsIndex and discards its boolean result, so failures show up only in the log. For ICS, the
 * target directory is deleted before extraction. After extraction, if the first entry it lists is
 * a directory, that entry's contents are copied up and the entry removed. HDX output is left as
 * extracted.
 */
package com.huawei.support.icslite.business.index.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.huawei.support.icslite.business.index.common.IndexDirUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 原始索引解压缩线程
 */
public class OriginalIndexUnzipThread implements Runnable {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(OriginalIndexUnzipThread.class);

    /**
     * In-archive path passed to ZipFileUtils.unZipForExpectDir for ICS documents; HDX documents
     * use the path below.
     */
    private static final String ICS_RESOURCES_INDEX_RELATIVE_PATH = "resources/index/";

    private static final String HDX_RESOURCES_INDEX_RELATIVE_PATH = "resources/lib_index/";

    private String libType;

    private String docPath;

    private String docId;

    public OriginalIndexUnzipThread(String libType, String docPath, String docId) {
        this.libType = libType;
        this.docPath = docPath;
        this.docId = docId;
    }

    /**
     * 执行解压原始索引线程
     */
    @Override
    public void run() {
        unzipIcsIndex(libType, docPath, docId);
    }

    /**
     * 解压ICS索引文件
     *
     * @param docType    文档类型
     * @param icsDocPath ICS文档地址
     * @param docId      文档ID
     */
    private boolean unzipIcsIndex(String docType, String icsDocPath, String docId) {
        File file = FileUtils.getFile(icsDocPath);
        if (!file.exists()) {
            // A missing archive returns false without a log entry, unlike the later failures.
            return false;
        }

        String libIndexRelativePath;
        String libIndexPath;

        // 检查文档类型
        if (StringUtils.equals(docType, "ICS")) {
            libIndexRelativePath = ICS_RESOURCES_INDEX_RELATIVE_PATH;
            libIndexPath = IndexDirUtils.getIcsIndexLibDir(docId);
        } else if (StringUtils.equals(docType, "HDX")) {
            libIndexRelativePath = HDX_RESOURCES_INDEX_RELATIVE_PATH;
            libIndexPath = IndexDirUtils.getHdxOriginalIndexSaveDir(docId);
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Original index copy fail because libType is illegal.");
            return false;
        }

        // 检查索引库路径
        File libIndexPathFile = FileUtils.getFile(libIndexPath);
        // An ICS index lib directory left from an earlier load is removed, so that after the
        // extraction it holds only the new index folder that is copied up below.
        if (StringUtils.equals(docType, "ICS")) {
            FileUtils.deleteQuietly(libIndexPathFile);
        }

        // 检查解压文件夹
        if (!libIndexPathFile.exists() && !libIndexPathFile.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Original index save directory not exists and make directory fail.");
            return false;
        }

        // 解压原始索引文件到指定路径
        if (!ZipFileUtils.unZipForExpectDir(icsDocPath, libIndexPath, libIndexRelativePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Copy original index to save directory fail.");
            return false;
        }

        // 原始ICS索引需复制到索引库根目录
        if (StringUtils.equals(docType, "ICS")) {
            // The copy step reports nothing back, so true is returned even when it logs an
            // IOException.
            copyIndexToIndexLibRootDir(libIndexPath);
        }
        return true;
    }

    /**
     * 复制索引到索引库根目录下
     *
     * @param libIndexPath 索引库地址
     */
    private void copyIndexToIndexLibRootDir(String libIndexPath) {
        // listFiles yields null when the path is not a readable directory; ObjectUtils.isEmpty
        // treats null and an empty array alike, so both return here.
        File[] directories = FileUtils.getFile(libIndexPath).listFiles();

        if (ObjectUtils.isEmpty(directories)) {
            return;
        }

        try {
            // Only the first entry that listFiles returns is used, and File.listFiles guarantees
            // no order; a plain file there is skipped. Example: libIndexPath/X/a.idx becomes
            // libIndexPath/a.idx, then X is removed.
            File directory = directories[0];
            if (directory.isDirectory()) {
                FileUtils.copyDirectory(directory, FileUtils.getFile(libIndexPath));
                // Runs only after a successful copy; if copyDirectory throws, the subdirectory
                // stays beside the partial copy.
                FileUtils.deleteQuietly(directory);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Original index copy index of first directory fail.", e);
        }
    }
}
