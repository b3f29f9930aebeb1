package com.huawei.support.icslite.business.preferences.dto.mapper;

import com.huawei.support.icslite.business.preferences.dto.CrlConfigDo;
import com.huawei.support.icslite.business.preferences.dto.CrlInfoDto;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * convert interface
 */
@Mapper
public interface CrlConverter {

    /**
     * instance mapper
     */
    CrlConverter INSTANCE = Mappers.getMapper(CrlConverter.class);

    /**
     * crl db model to dto
     *
     * @param crlConfigDo db model
     * @return dto
     */
    CrlInfoDto domainDto(CrlConfigDo crlConfigDo);
}
