/*
 * Implements the converter by hand. It copies the file name, download directory, URL and task type
 * from the query into a new task, then runs the interface's doToDtoAfter hook on that task.
 */
package com.huawei.support.icslite.business.websocket.service.dto.mapper;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketDlQueryDto;

public class WebsocketQueryConverterImpl implements WebsocketQueryConverter {

    @Override
    public DownloadSingleTaskDto domain2dto(WebsocketDlQueryDto websocketDlQueryDto) {
        // A null query yields null, and the after-mapping hook is not run.
        if (websocketDlQueryDto == null) {
            return null;
        } else {
            DownloadSingleTaskDto downloadSingleTaskDto = new DownloadSingleTaskDto();
            downloadSingleTaskDto.setFileName(websocketDlQueryDto.getFileName());
            downloadSingleTaskDto.setDownloadDir(websocketDlQueryDto.getDownloadDir());
            downloadSingleTaskDto.setDownloadUrl(websocketDlQueryDto.getDownloadUrl());
            downloadSingleTaskDto.setTaskType(websocketDlQueryDto.getTaskType());
            // This must follow the copies, since the hook rewrites the copied file name and
            // download directory.
            this.doToDtoAfter(websocketDlQueryDto, downloadSingleTaskDto);
            return downloadSingleTaskDto;
        }
    }
}
