/*
 * Declares the MapStruct mapping from topic relation records to IcsRelationDto, for one record or
 * a whole list. INSTANCE resolves to IcsRelationConverterImpl through Mappers.getMapper.
 */
package com.huawei.support.icslite.business.ics.navi.dto.mapper;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicRelationDo;
import com.huawei.support.icslite.business.ics.navi.dto.IcsRelationDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * 关联关系转换
 */
@Mapper
public interface IcsRelationConverter {
    /**
     * Shared stateless instance; the list form maps each element with the single-record form.
     */
    IcsRelationConverter INSTANCE = Mappers.getMapper(IcsRelationConverter.class);

    /**
     * 映射
     *
     * @param source 数据源
     * @return IcsRelationDto
     */
    IcsRelationDto domain2dto(IcsTopicRelationDo source);

    /**
     * 映射
     *
     * @param source 数据源数组
     * @return 结果
     */
    List<IcsRelationDto> domain2dto(List<IcsTopicRelationDo> source);
}
