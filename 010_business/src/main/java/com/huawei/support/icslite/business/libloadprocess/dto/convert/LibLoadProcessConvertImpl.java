/*
 * Implements LibLoadProcessConvert by copying properties field by field between the process DTOs
 * and LibLoadProcessDo. Every method returns null for a null argument, and the two list methods
 * pass each element to the matching single-object method, keeping input order. Each stage DTO
 * fills only its own slice of the DO. The lib manage mapping carries task, file and add-time data.
 * The index and navi mappings carry only doc id, path, lib type, their own stage fields and
 * libLoadProgress, leaving every other property as a new LibLoadProcessDo holds it.
 */
package com.huawei.support.icslite.business.libloadprocess.dto.convert;

import com.huawei.support.icslite.business.libloadprocess.dto.IndexProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDo;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.LibManageProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.NaviProcessDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LibLoadProcessConvertImpl implements LibLoadProcessConvert {
    @Override
    public LibLoadProcessDo libManageDtoToDo(LibManageProcessDto libManageProcessDtos) {
        if (libManageProcessDtos == null) {
            return null;
        } else {
            // Twelve properties are copied here. No index, navi or progress field is set from this
            // DTO, so the resulting DO has no stage progress until a separate index or navi
            // conversion supplies it.
            LibLoadProcessDo libLoadProcessDo = new LibLoadProcessDo();
            libLoadProcessDo.setLibLoadTaskId(libManageProcessDtos.getLibLoadTaskId());
            libLoadProcessDo.setCreateTime(libManageProcessDtos.getCreateTime());
            libLoadProcessDo.setDocId(libManageProcessDtos.getDocId());
            libLoadProcessDo.setLibLoadType(libManageProcessDtos.getLibLoadType());
            libLoadProcessDo.setFileName(libManageProcessDtos.getFileName());
            libLoadProcessDo.setPath(libManageProcessDtos.getPath());
            libLoadProcessDo.setLibType(libManageProcessDtos.getLibType());
            libLoadProcessDo.setLibManageStartTime(libManageProcessDtos.getLibManageStartTime());
            libLoadProcessDo.setLibManageStatus(libManageProcessDtos.getLibManageStatus());
            libLoadProcessDo.setLibManageEndTime(libManageProcessDtos.getLibManageEndTime());
            libLoadProcessDo.setNaviTaskAddTime(libManageProcessDtos.getNaviTaskAddTime());
            libLoadProcessDo.setIndexTaskAddTime(libManageProcessDtos.getIndexTaskAddTime());
            return libLoadProcessDo;
        }
    }

    @Override
    public List<LibLoadProcessDo> libManageDtosToDos(List<LibManageProcessDto> libManageProcessDtos) {
        if (libManageProcessDtos == null) {
            return null;
        } else {
            // The list is sized to the input, and an empty input gives an empty list. A null
            // element becomes a null entry because libManageDtoToDo returns null for it, so [a,
            // null, b] maps to [A, null, B].
            List<LibLoadProcessDo> list = new ArrayList(libManageProcessDtos.size());
            Iterator iterator = libManageProcessDtos.iterator();

            while(iterator.hasNext()) {
                LibManageProcessDto libManageProcessDto = (LibManageProcessDto)iterator.next();
                list.add(this.libManageDtoToDo(libManageProcessDto));
            }

            return list;
        }
    }

    @Override
    public LibManageProcessDto doToLibManageDto(LibLoadProcessDo libLoadProcessDo) {
        if (libLoadProcessDo == null) {
            return null;
        } else {
            // This copies back exactly the twelve properties that libManageDtoToDo writes, so
            // converting a DTO to a DO and back keeps all of them. Any index or navi status, times
            // or progress on the DO are dropped.
            LibManageProcessDto libManageProcessDto = new LibManageProcessDto();
            libManageProcessDto.setLibLoadTaskId(libLoadProcessDo.getLibLoadTaskId());
            libManageProcessDto.setCreateTime(libLoadProcessDo.getCreateTime());
            libManageProcessDto.setDocId(libLoadProcessDo.getDocId());
            libManageProcessDto.setLibLoadType(libLoadProcessDo.getLibLoadType());
            libManageProcessDto.setFileName(libLoadProcessDo.getFileName());
            libManageProcessDto.setPath(libLoadProcessDo.getPath());
            libManageProcessDto.setLibType(libLoadProcessDo.getLibType());
            libManageProcessDto.setLibManageStartTime(libLoadProcessDo.getLibManageStartTime());
            libManageProcessDto.setLibManageStatus(libLoadProcessDo.getLibManageStatus());
            libManageProcessDto.setLibManageEndTime(libLoadProcessDo.getLibManageEndTime());
            libManageProcessDto.setNaviTaskAddTime(libLoadProcessDo.getNaviTaskAddTime());
            libManageProcessDto.setIndexTaskAddTime(libLoadProcessDo.getIndexTaskAddTime());
            return libManageProcessDto;
        }
    }

    @Override
    public LibLoadProcessDo indexDtoToDo(IndexProcessDto indexProcessDto) {
        if (indexProcessDto == null) {
            return null;
        } else {
            // Only the doc id, path and lib type identify the record here. libLoadTaskId,
            // createTime, libLoadType and fileName stay unset, so the result carries the index
            // stage fields plus libLoadProgress and nothing else about the task.
            LibLoadProcessDo libLoadProcessDo = new LibLoadProcessDo();
            libLoadProcessDo.setDocId(indexProcessDto.getDocId());
            libLoadProcessDo.setPath(indexProcessDto.getPath());
            libLoadProcessDo.setLibType(indexProcessDto.getLibType());
            libLoadProcessDo.setIndexStartTime(indexProcessDto.getIndexStartTime());
            libLoadProcessDo.setIndexStatus(indexProcessDto.getIndexStatus());
            libLoadProcessDo.setIndexProgress(indexProcessDto.getIndexProgress());
            libLoadProcessDo.setIndexEndTime(indexProcessDto.getIndexEndTime());
            libLoadProcessDo.setLibLoadProgress(indexProcessDto.getLibLoadProgress());
            return libLoadProcessDo;
        }
    }

    @Override
    public LibLoadProcessDo naviDtoToDo(NaviProcessDto naviProcessDto) {
        if (naviProcessDto == null) {
            return null;
        } else {
            // This has the same shape as indexDtoToDo, but for the navi stage. There is no navi
            // progress field, so libLoadProgress is the only progress value carried.
            LibLoadProcessDo libLoadProcessDo = new LibLoadProcessDo();
            libLoadProcessDo.setDocId(naviProcessDto.getDocId());
            libLoadProcessDo.setPath(naviProcessDto.getPath());
            libLoadProcessDo.setLibType(naviProcessDto.getLibType());
            libLoadProcessDo.setNaviStartTime(naviProcessDto.getNaviStartTime());
            libLoadProcessDo.setNaviStatus(naviProcessDto.getNaviStatus());
            libLoadProcessDo.setNaviEndTime(naviProcessDto.getNaviEndTime());
            libLoadProcessDo.setLibLoadProgress(naviProcessDto.getLibLoadProgress());
            return libLoadProcessDo;
        }
    }

    @Override
    public List<LibLoadProcessDto> dosToDtos(List<LibLoadProcessDo> processDos) {
        if (processDos == null) {
            return null;
        } else {
            // This follows the same null, empty and ordering rules as libManageDtosToDos, passing
            // each element to doToDto.
            List<LibLoadProcessDto> list = new ArrayList(processDos.size());
            Iterator iterator = processDos.iterator();

            while(iterator.hasNext()) {
                LibLoadProcessDo libLoadProcessDo = (LibLoadProcessDo)iterator.next();
                list.add(this.doToDto(libLoadProcessDo));
            }

            return list;
        }
    }

    @Override
    public LibLoadProcessDto doToDto(LibLoadProcessDo libLoadProcessDo) {
        if (libLoadProcessDo == null) {
            return null;
        } else {
            // The outward view keeps identity, file data, all three stage statuses, indexProgress
            // and libLoadProgress. It carries no start, end or add time other than createTime.
            LibLoadProcessDto libLoadProcessDto = new LibLoadProcessDto();
            libLoadProcessDto.setLibLoadTaskId(libLoadProcessDo.getLibLoadTaskId());
            libLoadProcessDto.setCreateTime(libLoadProcessDo.getCreateTime());
            libLoadProcessDto.setDocId(libLoadProcessDo.getDocId());
            libLoadProcessDto.setLibLoadType(libLoadProcessDo.getLibLoadType());
            libLoadProcessDto.setFileName(libLoadProcessDo.getFileName());
            libLoadProcessDto.setPath(libLoadProcessDo.getPath());
            libLoadProcessDto.setLibType(libLoadProcessDo.getLibType());
            libLoadProcessDto.setLibManageStatus(libLoadProcessDo.getLibManageStatus());
            libLoadProcessDto.setNaviStatus(libLoadProcessDo.getNaviStatus());
            libLoadProcessDto.setIndexStatus(libLoadProcessDo.getIndexStatus());
            libLoadProcessDto.setIndexProgress(libLoadProcessDo.getIndexProgress());
            libLoadProcessDto.setLibLoadProgress(libLoadProcessDo.getLibLoadProgress());
            return libLoadProcessDto;
        }
    }
}
