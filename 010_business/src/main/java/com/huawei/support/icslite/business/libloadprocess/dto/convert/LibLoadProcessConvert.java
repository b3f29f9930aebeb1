/*
 * Declares the MapStruct conversions between the per-stage process DTOs (lib manage, index, navi)
 * and the single LibLoadProcessDo record. It also declares the conversion from the DO to the
 * LibLoadProcessDto view, for one record or a list.
 */
package com.huawei.support.icslite.business.libloadprocess.dto.convert;

import com.huawei.support.icslite.business.libloadprocess.dto.IndexProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDo;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.LibManageProcessDto;
import com.huawei.support.icslite.business.libloadprocess.dto.NaviProcessDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface LibLoadProcessConvert {
    /**
     * Mappers.getMapper loads the class named LibLoadProcessConvertImpl in this package, so
     * callers share this one stateless instance instead of constructing the implementation.
     */
    LibLoadProcessConvert INSTANCE = Mappers.getMapper(LibLoadProcessConvert.class);

    LibLoadProcessDo libManageDtoToDo(LibManageProcessDto libManageProcessDtos);

    List<LibLoadProcessDo> libManageDtosToDos(List<LibManageProcessDto> libManageProcessDtos);

    LibManageProcessDto doToLibManageDto(LibLoadProcessDo libLoadProcessDo);

    LibLoadProcessDo indexDtoToDo(IndexProcessDto indexProcessDto);

    LibLoadProcessDo naviDtoToDo(NaviProcessDto naviProcessDo);

    List<LibLoadProcessDto> dosToDtos(List<LibLoadProcessDo> processDos);

    LibLoadProcessDto doToDto(LibLoadProcessDo libLoadProcessDo);
}
