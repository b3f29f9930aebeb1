/*
 * Records a finished download in the software-management data. addToSoftManager looks up the type
 * tied to the task, registers its directory through handlerDocPath and adds the file with the
 * given status. When the task has a type, it also finds the new file's id and saves the directory
 * and file ids back on that type.
 */
package com.huawei.support.icslite.business.download.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.softwaremanage.dto.SoftTypeDto;
import com.huawei.support.icslite.business.softwaremanage.dto.SoftwareManageDirDto;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareManageDirBusinessHandler;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareManageFileBusinessHandler;
import com.huawei.support.icslite.business.softwaremanage.service.impl.SoftwareTypeBusinessHandler;

import java.io.File;
import java.util.Objects;

public class ThreadHelper {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(ThreadHelper.class);

    public static void addToSoftManager(DownloadSingleTaskDto downloadSingleTaskDto, int status) {
        String downloadDir = downloadSingleTaskDto.getDownloadDir();
        String originalDownloadDir = downloadSingleTaskDto.getOriginalDownloadDir();
        // The offering directory falls back to the download directory when no original directory
        // is recorded.
        String offeringDir = StringUtils.defaultIfBlank(originalDownloadDir, downloadDir);
        String taskId = downloadSingleTaskDto.getTaskId();
        SoftTypeDto typeByTaskId = SoftwareTypeBusinessHandler.getInstance().getTypeByTaskId(taskId);
        // typeByTaskId may be null here; handlerDocPath then leaves both paths unchanged.
        SoftwareManageDirDto softwareManageDirDto = handlerDocPath(typeByTaskId, downloadDir, offeringDir);
        CodeCCUtils.INSTANCE.infoLog(log, "Download file finished, fileName is {0}",
                new Object[]{downloadSingleTaskDto.getFileName()});
        int dirId = softwareManageDirDto.getId();
        SoftwareManageFileBusinessHandler.getInstance().addFiles(
                dirId, downloadDir, downloadSingleTaskDto.getFileName(), status);

        if (Objects.nonNull(typeByTaskId)) {
            // The file is found by the same directory and name passed to addFiles, joined with the
            // platform separator.
            int fileId = SoftwareManageFileBusinessHandler.getInstance()
                    .getIdByPath(dirId, downloadDir + File.separator + downloadSingleTaskDto.getFileName());
            typeByTaskId.setDirId(dirId).setFileId(fileId);
            SoftwareTypeBusinessHandler.getInstance().updateType(typeByTaskId);
        }
    }

    private static SoftwareManageDirDto handlerDocPath(SoftTypeDto typeByTaskId, String downloadDir, String offeringDir) {
        String tempDownloadDir = downloadDir;
        String tempOfferingDir = offeringDir;
        // For any type other than "soft", every occurrence of the separator plus typeKey plus
        // "DOC" is removed from both paths, so typeKey "manual" turns "/data/x/manualDOC" into
        // "/data/x".
        if (Objects.nonNull(typeByTaskId) && !StringUtils.equals(typeByTaskId.getTypeKey(), "soft")) {
            String docExtraDirName = File.separator + typeByTaskId.getTypeKey() + "DOC";
            tempDownloadDir = downloadDir.replace(docExtraDirName, "");
            tempOfferingDir = offeringDir.replace(docExtraDirName, "");
        }
        return SoftwareManageDirBusinessHandler.getInstance().addDir(tempDownloadDir, tempOfferingDir);
    }
}
