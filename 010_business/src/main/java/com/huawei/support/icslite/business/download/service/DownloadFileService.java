package com.huawei.support.icslite.business.download.service;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;

/**
 * DownloadFileService
 *
 */
public interface DownloadFileService {

    /**
     * 解压文件并入库数据
     * @param downloadSingleTaskDto downloadSingleTaskDto
     */
    void unZipAndLoadFile(DownloadSingleTaskDto downloadSingleTaskDto);

    /**
     * 下载数据并入库
     *
     * @param curTask curTask
     */
    void loadFile(DownloadSingleTaskDto curTask);

    /**
     * 打开文件资源管理器
     *
     * @param taskId taskId
     * @param downLoadSingleFilePath downLoadSingleFilePath
     * @return boolean
     */
    boolean openDir(String taskId,String downLoadSingleFilePath);

    /**
     * 校验文件夹路径是否多层
     * @param openPath openPath
     * @return boolean
     */
    boolean verifyPathFolder(String openPath);

    /**
     * 异步校验文件完整性
     *
     * @param downloadSingleTaskDto 单下载任务
     */
    void verifyFile(DownloadSingleTaskDto downloadSingleTaskDto);

    /**
     * 同步校验文件完整性
     *
     * @param downloadSingleTaskDto 单下载任务
     */
    void syncVerifyFile(DownloadSingleTaskDto downloadSingleTaskDto);
}
