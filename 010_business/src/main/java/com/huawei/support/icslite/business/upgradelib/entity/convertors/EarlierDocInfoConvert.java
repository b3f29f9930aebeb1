package com.huawei.support.icslite.business.upgradelib.entity.convertors;

import com.huawei.support.icslite.business.upgradelib.entity.vo.EarlierDocInfoVo;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * 转换
 *
 *
 */
@Mapper
public interface EarlierDocInfoConvert {
    /**
     *  INSTANCE
     */
    EarlierDocInfoConvert INSTANCE = Mappers.getMapper(EarlierDocInfoConvert.class);

    /**
     * compareLibDto to EarlierDocInfoVo
     * @param compareLibDto compareLibDto
     * @return EarlierDocInfoVo
     */
    EarlierDocInfoVo compareDtoToEarlierVo(CompareLibDto compareLibDto);

}
