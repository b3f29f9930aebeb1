/*
 * Maps a websocket download query onto a single download task through a MapStruct mapper, then
 * adjusts the task. domain2dto copies the plain fields first. Only after that does doToDtoAfter
 * run, so it sees the copied file name, download URL and download directory.
 */
package com.huawei.support.icslite.business.websocket.service.dto.mapper;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketDlQueryDto;
import com.huawei.wsf.core.HWDecoder;

import java.io.File;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.factory.Mappers;

/**
 * SupportAssist 插件转换类
 */
@Mapper
public interface WebsocketQueryConverter {
    /**
     * Shared mapper instance obtained from the MapStruct factory; the message handlers call
     * domain2dto through it.
     */
    WebsocketQueryConverter INSTANCE = Mappers.getMapper(WebsocketQueryConverter.class);

    @AfterMapping
    default void doToDtoAfter(WebsocketDlQueryDto websocketDlQueryDto, @MappingTarget DownloadSingleTaskDto downloadSingleTaskDto) {
        // 对自身offering下载链接做特殊处理
        downloadSingleTaskDto.setFileName(HWDecoder.decodeForHTML(downloadSingleTaskDto.getFileName()));
        // The download directory is extended only when the query has a non-blank offering
        // directory and DownloadSingleUtils.isUnVerifyDownload rejects the URL. For example,
        // download dir "D:/dl" and resolved offering dir "x" become "D:/dl" plus the separator
        // plus "x".
        if (!StringUtils.isBlank(websocketDlQueryDto.getOfferingDir()) &&
                !DownloadSingleUtils.isUnVerifyDownload(downloadSingleTaskDto.getDownloadUrl())) {
            String offeringDir = websocketDlQueryDto.getOfferingDir();
            String newOfferingDir = DownloadSingleUtils.getRealPath(offeringDir);
            // The resolved offering directory is kept separately from the combined download
            // directory built on the next line.
            downloadSingleTaskDto.setOriginalDownloadDir(newOfferingDir);
            downloadSingleTaskDto.setDownloadDir(downloadSingleTaskDto.getDownloadDir()
                    + StringUtils.prependIfMissing(newOfferingDir, File.separator));
        }
    }

    DownloadSingleTaskDto domain2dto(WebsocketDlQueryDto websocketDlQueryDto);
}
