/*
 * Builds triple index entries from a zip archive. It lists the files that sit directly in a folder
 * named "entity", pairs each name with the archive path as an IndexTripleInfoDto, and adds them
 * through one IndexManager on the request's index directory. The archive is read completely before
 * the manager opens. process returns false for a null request, a blank index directory, an
 * unreadable archive or an indexing failure.
 */
package com.huawei.support.icscbb.commonsearch.index.service;

import com.huawei.support.icscbb.commonsearch.index.entity.TripleInfo;
import com.huawei.support.icscbb.commonsearch.lucene.index.dto.IndexTripleInfoDto;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.commonsearch.lucene.index.service.IndexManager;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class TripleHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(TripleHandler.class);
    /**
     * Zip entry names use forward slashes whatever the platform, so this separator is fixed.
     */
    private static final String FILE_SEPERATER_SPLIT = "/";
    private static final String TRIPLEENTITY = "entity";
    private static final int FILELIMIT = 200;
    private static final long MAX_FILE_COUNT = 500;

    /**
     * @param tripleInfo TRIPLEINFOS
     * @return Boolean
     */
    public boolean process(TripleInfo tripleInfo){
        if(tripleInfo == null){
            return false;
        }
        CodeCCUtils.INSTANCE.infoLog(LOGGER,"[index]Start create index:{0}",tripleInfo.getDocId());
        if(StringUtils.isBlank(tripleInfo.getIndexDir())){
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"[index]Index root dir is null, from ics lite storage adapter");
            return false;
        }
        boolean isSuccess = true;
        // The archive is read before the manager opens. An archive that cannot be read returns
        // false. An empty result, from no entity files or too many, still opens the manager and
        // returns true.
        List<IndexTripleInfoDto> indexTripleInfoDtos = getParsePath(tripleInfo);
        if (indexTripleInfoDtos == null) {
            return false;
        }
        // A failure on any entry abandons the entries after it and makes the result false.
        try(IndexManager indexManager = new IndexManager(tripleInfo.getLanguage(),tripleInfo.getIndexDir(), false)){
            for (IndexTripleInfoDto indexTripleInfoDto : indexTripleInfoDtos) {
                indexManager.addTripleIndex(indexTripleInfoDto);
            }
        }catch (IndexException | IOException e) {
            isSuccess = false;
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"Get indexManager  error",e);
        }
        return  isSuccess;
    }

    /**
     * 解析压缩包
     * @param tripleInfo tripleInfo
     * @return List
     */
    private List<IndexTripleInfoDto> getParsePath(TripleInfo tripleInfo) {
        List<String> fileNames;

        // process already rejects null; here a null request gives an empty list, which process
        // treats as nothing to index, not as a failure.
        if(tripleInfo == null){
            return Collections.emptyList();
        }
        // Entry names are decoded with the GBK charset before they are matched.
        try (ZipFile zipFile = ZipFile.builder().setCharset("GBK").setFile(FileUtils.getFile(tripleInfo.getPath())).get()) {
            fileNames = getFileNames(zipFile);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"An IO error occurred",e);
            // null, unlike an empty list, marks an unreadable archive so that process can return
            // false.
            return null;
        }

        return change2IndexTripleInfoDto(fileNames,tripleInfo);
    }

    /**
     * Example: 150 entity files pass unchanged, while 201 are rejected entirely rather than cut
     * down to 200.
     */
    private List<String> getFileNames(ZipFile zipFile) {
        List<String> files = getkgEntiy(zipFile);
        if(CollectionUtils.isEmpty(files)){
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"No csv file");
            return Collections.emptyList();
        }
        if(files.size() > FILELIMIT){
            CodeCCUtils.INSTANCE.errorLog(LOGGER,"File is out of limit");
            return Collections.emptyList();
        }
        return files;
    }

    /**
     * Walks the entries in archive order and keeps only the names that getFileName accepts. Blank
     * results, such as directories, root-level files and files outside an entity folder, do not
     * count toward the cap.
     */
    private List<String> getkgEntiy(ZipFile zipFile) {
        List<String> files = new ArrayList<>();
        Enumeration<ZipArchiveEntry> dataFiles = zipFile.getEntries();
        long fileCount = 0;
        ZipArchiveEntry entry;
        while (dataFiles.hasMoreElements()) {
            entry = dataFiles.nextElement();
            String fileName = getFileName(entry);
            if (StringUtils.isBlank(fileName)) {
                continue;
            }
            files.add(fileName);
            fileCount++;
            // The scan stops once 501 names are collected (fileCount > 500). Since 501 exceeds
            // FILELIMIT, getFileNames then rejects the archive.
            if (fileCount > MAX_FILE_COUNT) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER,"Zip file match MAX_FILE_COUNT!");
                return files;
            }
        }
        return files;
    }

    private String getFileName(ZipArchiveEntry entry){
        if (entry.isDirectory()) {
            return "";
        }

        String name = entry.getName();
        // An entry at the archive root has no slash, so it cannot be inside an entity folder.
        if(Strings.CS.indexOf(name,FILE_SEPERATER_SPLIT) < 0){
            return "";
        }
        // Example: for "data/entity/a.csv", beforeLast is "data/entity", entity is "entity" and
        // the result is "a.csv". For "entity/a.csv", beforeLast "entity" has no slash, lastIndexOf
        // gives -1 and the whole of it is taken. Only the immediate parent counts, so
        // "entity/sub/b.csv" has parent "sub" and is skipped.
        String beforeLast = StringUtils.substring(name, 0, Strings.CS.lastIndexOf(name,FILE_SEPERATER_SPLIT));
        String entity = StringUtils.substring(beforeLast, Strings.CS.lastIndexOf(beforeLast, FILE_SEPERATER_SPLIT) + 1);
        String fileName = "";
        if (Strings.CS.equals(entity,TRIPLEENTITY)) {
            fileName = StringUtils.substring(name, Strings.CS.lastIndexOf(name,FILE_SEPERATER_SPLIT) + 1);
        }
        return fileName;
    }

    private List<IndexTripleInfoDto> change2IndexTripleInfoDto(List<String> fileNames,TripleInfo tripleInfodata) {
        if(CollectionUtils.isEmpty(fileNames)){
            return Collections.emptyList();
        }
        // Each DTO carries the archive path plus the bare file name, not the entry's full path
        // inside the archive.
        return fileNames.stream().map(filename -> new IndexTripleInfoDto(tripleInfodata.getPath(),
                filename)).collect(Collectors.toList());
    }
}
