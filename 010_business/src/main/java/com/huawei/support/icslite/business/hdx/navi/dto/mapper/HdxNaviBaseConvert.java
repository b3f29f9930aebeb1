package com.huawei.support.icslite.business.hdx.navi.dto.mapper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviBaseDo;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.factory.Mappers;

/**
 * HdxNaviBaseConvert
 */
@Mapper
public interface HdxNaviBaseConvert {
    /**
     * NaviBase convert
     */
    HdxNaviBaseConvert INSTANCE = Mappers.getMapper(HdxNaviBaseConvert.class);

    /**
     * Domain2dto
     *
     * @param contentDo 领域对象
     * @return NaviBaseDo
     */
    @Mapping(source = "path", target = "docPath")
    NaviBaseDo domain2dto(HdxContentDo contentDo);
}
