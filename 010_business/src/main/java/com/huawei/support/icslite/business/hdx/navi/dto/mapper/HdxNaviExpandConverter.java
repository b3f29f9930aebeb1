package com.huawei.support.icslite.business.hdx.navi.dto.mapper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviExpandDo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * HdxNaviExpandConverter
 */
@Mapper
public interface HdxNaviExpandConverter {
    /**
     * NaviExpand convert
     */
    HdxNaviExpandConverter INSTANCE = Mappers.getMapper(HdxNaviExpandConverter.class);

    /**
     * 领域对象转化器
     *
     * @param hdxDo 领域对象
     * @return NaviExpandDo
     */
    @Mappings({@Mapping(source = "path", target = "docPath"),
        @Mapping(source = "baseTopicId", target = "targetTopicId"),
        @Mapping(source = "position", target = "targetPosition"),
        @Mapping(source = "priority", target = "targetPriority")})
    NaviExpandDo dto2do(HdxContentDo hdxDo);

    /**
     * dto2do
     *
     * @param expands expand列表
     * @return NaviExpandDo列表
     */
    List<NaviExpandDo> dto2do(List<HdxContentDo> expands);

}
