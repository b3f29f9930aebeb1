/*
 * Implements the process-entry mapping for HDX and ICS content. Each single-record method copies
 * path and docId, formats loadTime into libManageEndTime, draws a random task id, takes the file
 * name from the path and sets three string constants. The list methods call the single-record
 * methods for every element.
 */
package com.huawei.support.icslite.business.libmanage.mapper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.libloadprocess.dto.LibManageProcessDto;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class LibManageProcessDtoConverterImpl implements LibManageProcessDtoConverter {


    @Override
    public List<LibManageProcessDto> hdxDosToProcessDtos(List<HdxContentDo> hdxContentDos) {
        // A null list gives null, while an empty list gives an empty list.
        if (hdxContentDos == null) {
            return null;
        }

        List<LibManageProcessDto> list = new ArrayList<LibManageProcessDto>(hdxContentDos.size());
        for (HdxContentDo hdxContentDo : hdxContentDos) {
            // A null element is added as a null entry, which preserves the input's size and order.
            list.add(hdxDoToProcessDto(hdxContentDo));
        }

        return list;
    }

    @Override
    public LibManageProcessDto hdxDoToProcessDto(HdxContentDo hdxContentDo) {
        if (hdxContentDo == null) {
            // A null record gives null.
            return null;
        }

        LibManageProcessDto libManageProcessDto = new LibManageProcessDto();

        libManageProcessDto.setPath(hdxContentDo.getPath());
        libManageProcessDto.setDocId(hdxContentDo.getDocId());
        // Because loadTime is passed into the long parameter of formatDateTime, the end time is
        // always derived from the record's load time.
        libManageProcessDto.setLibManageEndTime(formatDateTime(hdxContentDo.getLoadTime()));
        // A new random UUID is drawn on every call, so the task id is never reused between
        // conversions.
        libManageProcessDto.setLibLoadTaskId(UUID.randomUUID().toString());
        // The path is wrapped in a one-element array for the FileUtils.getFile varargs call, and
        // getName keeps only the final segment.
        libManageProcessDto.setFileName(FileUtils.getFile(new String[]{hdxContentDo.getPath()}).getName());
        libManageProcessDto.setLibType("HDX");
        libManageProcessDto.setLibLoadType("0");
        libManageProcessDto.setLibManageStatus("2");
        return libManageProcessDto;
    }

    @Override
    public LibManageProcessDto icsDoToProcessDto(IcsContentDo icsContentDo) {
        if (icsContentDo == null) {
            return null;
        }

        LibManageProcessDto libManageProcessDto = new LibManageProcessDto();

        libManageProcessDto.setPath(icsContentDo.getPath());
        libManageProcessDto.setDocId(icsContentDo.getDocId());
        libManageProcessDto.setLibManageEndTime(formatDateTime(icsContentDo.getLoadTime()));
        libManageProcessDto.setLibLoadTaskId(UUID.randomUUID().toString());
        libManageProcessDto.setFileName(FileUtils.getFile(new String[]{icsContentDo.getPath()}).getName());
        // This is the only line that differs from the HDX conversion.
        libManageProcessDto.setLibType("ICS");
        libManageProcessDto.setLibLoadType("0");
        libManageProcessDto.setLibManageStatus("2");

        return libManageProcessDto;
    }

    @Override
    public List<LibManageProcessDto> icsDosToProcessDtos(List<IcsContentDo> hdxContentDos) {
        // A null list gives null. The parameter holds ICS records even though it is named after
        // HDX.
        if (hdxContentDos == null) {
            return null;
        }

        List<LibManageProcessDto> list = new ArrayList<LibManageProcessDto>(hdxContentDos.size());
        for (IcsContentDo icsContentDo : hdxContentDos) {
            // A null element gives a null entry at the same position.
            list.add(icsDoToProcessDto(icsContentDo));
        }

        return list;
    }
}
