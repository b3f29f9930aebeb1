/*
 * Implements ExcelConverter by copying five fields from the task record into a new export row.
 * createTime and currentStatus pass through the interface's formatting helpers, and the
 * after-mapping hook is called last. The list method converts element by element, keeping order.
 */
package com.huawei.support.icslite.business.downloadmanage.convert;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadExcelDto;

import java.util.ArrayList;
import java.util.List;

public class ExcelConverterImpl implements ExcelConverter {
    @Override
    public DownloadExcelDto dtoToExcelDto(DownloadSingleTaskDto downloadSingleTaskDto) {
        // A null task gives a null row, so in toExcelDtoList a null element becomes a null entry.
        if ( downloadSingleTaskDto == null ) {
            return null;
        }
        DownloadExcelDto downloadExcelDto = new DownloadExcelDto();
        downloadExcelDto.setCreateTime( formatDateTime( downloadSingleTaskDto.getCreateTime() ) );
        downloadExcelDto.setCurrentStatus( changeStatusToI18n( downloadSingleTaskDto.getCurrentStatus() ) );
        downloadExcelDto.setFileName( downloadSingleTaskDto.getFileName() );
        downloadExcelDto.setDownloadUrl( downloadSingleTaskDto.getDownloadUrl() );
        downloadExcelDto.setErrorMsg( downloadSingleTaskDto.getErrorMsg() );
        // Must stay after setCurrentStatus; otherwise the error label it sets would be overwritten
        // by the plain status label.
        taskDtoToExcelDto( downloadExcelDto, downloadSingleTaskDto );

        return downloadExcelDto;
    }

    @Override
    public List<DownloadExcelDto> toExcelDtoList(List<DownloadSingleTaskDto> downloadSingleTaskDtos) {
        if ( downloadSingleTaskDtos == null ) {
            return null;
        }

        List<DownloadExcelDto> list = new ArrayList<DownloadExcelDto>( downloadSingleTaskDtos.size() );
        for ( DownloadSingleTaskDto downloadSingleTaskDto : downloadSingleTaskDtos ) {
            list.add( dtoToExcelDto( downloadSingleTaskDto ) );
        }

        return list;
    }
}
