package com.huawei.support.icslite.business.download.process.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_FAILED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_LOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_COMPLETE;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskConverter;
import com.huawei.support.icslite.business.preferences.serviceimpl.DocumentSettingServiceHandler;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderNaviBusinessHandler;
import com.huawei.support.icslite.common.utils.FileResourceUtils;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import lombok.Generated;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class VirtualFolderProcessor implements Processor {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(VirtualFolderProcessor.class);

    private static class VirtualFolderProcessorHolder {
        private static final VirtualFolderProcessor INSTANCE = new VirtualFolderProcessor();
    }

    public static VirtualFolderProcessor getInstance() {
        return VirtualFolderProcessorHolder.INSTANCE;
    }

    @Override
    public boolean process(DownloadSingleTaskDto downloadSingleTaskDto) {
        if (StringUtils.equals(downloadSingleTaskDto.getLoadingStatus(), DOWNLOAD_LOAD_LOADING)) {
            return true;
        }
        String destFilePath;
        // zip文件解压到目录，其他文件直接复制
        if (StringUtils.endsWithIgnoreCase(FilenameUtils.getExtension(downloadSingleTaskDto.getFileName()),
                "zip")) {
            destFilePath = createDirAndUnzip(
                    downloadSingleTaskDto.getDownloadDir(), downloadSingleTaskDto.getFileName());
        } else {
            destFilePath = copyFileToOtherDir(
                    downloadSingleTaskDto.getDownloadDir(), downloadSingleTaskDto.getFileName());
        }
        CodeCCUtils.INSTANCE.infoLog(log, "Add vf dest file path is {0}", destFilePath);
        // 处理失败，去改变任务状态从加载中变为加载失败
        if (StringUtils.isBlank(destFilePath)) {
            CodeCCUtils.INSTANCE.errorLog(log, "VirtualFolderProcessor handler file is not success!");
            downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_FAILED);
            downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
            downloadSingleTaskDto.setErrorMsg(String.format(Locale.ROOT,
                I18nResources.INSTANCE.getValueByKey("download.doc.loaded.error"),
                FileResourceUtils.getDiskName(DocumentSettingServiceHandler.getInstance().getDefaultLibPath())));
            DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
            return false;
        }
        // 处理成功直接把加载状态改成已完成
        downloadSingleTaskDto.setLoadingStatus(DOWNLOAD_LOAD_LOADING);
        DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
        VirtualFolderNaviBusinessHandler.getInstance().increaseOtherDirectoryNavi(downloadSingleTaskDto.getTaskId());
        return true;
    }

    private String copyFileToOtherDir(String downloadDir, String fileName) {
        String otherDirPath = VirtualFolderBusinessHandler.getInstance().getOtherDirPath();
        String realFileName = DownloadSingleUtils.getRealFileName(fileName, otherDirPath);
        try {
            String destFileName = otherDirPath + File.separator + realFileName;
            FileUtils.copyFile(
                    FileUtils.getFile(downloadDir + File.separator + fileName),
                    FileUtils.getFile(destFileName));
            return destFileName;
        } catch (IOException ioException) {
            CodeCCUtils.INSTANCE.errorLog(log, "CopyFileToOtherDir has ioexception", ioException);
        }
        return "";
    }

    private String createDirAndUnzip(String downloadDir, String fileName) {
        String destFilePath = VirtualFolderBusinessHandler.getInstance()
            .getOtherDirPath() + File.separator + fileName;
        File dirPathDir = FileUtils.getFile(destFilePath);
        if (dirPathDir.exists() && dirPathDir.isDirectory()
            || dirPathDir.mkdirs()) {
            if (!ZipFileUtils.unZip(downloadDir + File.separator + fileName, destFilePath)) {
                CodeCCUtils.INSTANCE.errorLog(
                    log, "Vf process zip has error,path is {0}", destFilePath);
                return "";
            }
            return destFilePath;
        }
        CodeCCUtils.INSTANCE.errorLog(log, "Create dir has error,path is {0}", destFilePath);
        return "";
    }
}
