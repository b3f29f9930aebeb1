/*
 * Declares navigation operations per docId and path: generating, reading, initial listing by
 * filter state, counting files, consistency checks and deletion.
 */
package com.huawei.support.icslite.business.virtualfolder.service;

public interface VirtualFolderNaviBusiness {
    boolean generateNavi(String docId, String path, String filterType);

    String getNavi(String docId, String path);

    String getInitNavis(String docId, String filterState);

    int getFilesSumNum(String docId);

    void increaseOtherDirectoryNavi(String path);

    void checkAndUpdateVfNavi();

    boolean deleteVfNavi(String docId);
}
