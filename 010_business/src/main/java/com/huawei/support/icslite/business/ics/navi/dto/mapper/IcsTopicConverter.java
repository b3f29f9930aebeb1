/*
 * Declares the MapStruct mapping from topic records to IcsTopicDto, for one record or a list.
 * INSTANCE resolves to IcsTopicConverterImpl through Mappers.getMapper.
 */
package com.huawei.support.icslite.business.ics.navi.dto.mapper;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icslite.business.ics.navi.dto.IcsTopicDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * 映射器转换
 */
@Mapper
public interface IcsTopicConverter {
    /**
     * Shared stateless instance used by callers instead of building their own.
     */
    IcsTopicConverter INSTANCE = Mappers.getMapper(IcsTopicConverter.class);

    /**
     * 映射IcsTopicDto实例
     *
     * @param topic 话题
     * @return 实例
     */
    IcsTopicDto domain2dto(IcsTopicDo topic);

    /**
     * 映射IcsTopicDto实例
     *
     * @param topicList 话题
     * @return 实例
     */
    List<IcsTopicDto> domain2dto(List<IcsTopicDo> topicList);
}
