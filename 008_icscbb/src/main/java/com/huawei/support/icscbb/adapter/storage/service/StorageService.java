/*
 * Declares file storage operations: writing from a stream or a string, and opening zip archives as
 * either Commons Compress or JDK ZipFile objects. It also covers reading plain files or zip
 * entries, deleting, and a backup step that takes a current path and a backup path.
 */
package com.huawei.support.icscbb.adapter.storage.service;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipFile;

public interface StorageService {

    String writeFile(String source, String fullTargetPath, InputStream inputStream);

    String writeFile(String source, String fullTargetPath, String sourceData);

    ZipFile getZipFile(String filePath) throws IOException;

    /**
     * Counterpart of getZipFile that yields the JDK's java.util.zip.ZipFile type instead of the
     * Commons Compress one.
     */
    java.util.zip.ZipFile getJdkZipFile(String filePath) throws IOException;

    void closeZipFileQuietly(ZipFile zipFile);

    InputStream readFile(String filePath);

    InputStream readFileFromZip(ZipFile zipFile, String zipEntryName);

    InputStream readFileFromJdkZip(java.util.zip.ZipFile zipFile, String zipEntryName);

    InputStream readFileFromHwics(String pathInPreview, ZipFile previewFile, String name, boolean isCurrentVersion);

    InputStream readFileFromHwicsSafely(String pathInPreview, ZipFile previewFile, String name, boolean isCurrentVersion);

    boolean delFile(String filePath);

    void backupData(String currentPath, String backupPath);
}
