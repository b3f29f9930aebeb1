/*
 * Declares the virtual-folder operations: table setup and default path, paged and full listing,
 * lookups by path and docId, adding by path and type, single and bulk deletion, index status
 * updates, consistency checks, opening a file inside a folder and changing the default path.
 */
package com.huawei.support.icslite.business.virtualfolder.service;

import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;

import java.util.List;
import java.util.Map;

public interface VirtualFolderBusiness {

    void createTb();

    String getVfPath();

    List<VirtualFolderDto> getVfs(int pageIndex, int pageSize);

    List<VirtualFolderDto> getAllVfs();

    List<String> getAllDocIds();

    List<String> getIndexDirsByDocIds(List<String> docIds);

    Map<String, String> addToDb(String path, int vfType);

    boolean delete(List<String> docId);

    boolean delete(String vfDocId);

    VirtualFolderDto getVfByPath(String path);

    VirtualFolderDto getVfByDocId(String docId);

    void removeEmptyVfs();

    boolean updateVfIndex(String indexStatus, String indexProcess, String docId);

    void startCheckVf();

    boolean openSourceFile(String docId, String fileRelativePath);

    boolean changeDefaultPath(String path);
}
