/*
 * Maps DocumentSettingDto objects to the response shape, either one at a time or as a list. The
 * instance below is the entry point callers use.
 */
package com.huawei.support.icslite.business.preferences.dto.mapper;

import com.huawei.support.icslite.business.preferences.dto.DocumentSettingDto;
import com.huawei.support.icslite.business.preferences.dto.DocumentSettingResponseDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface DocumentSettingResponseConverter {

	/**
	 * MapStruct's Mappers.getMapper finds the implementation by the interface name plus the Impl
	 * suffix, so DocumentSettingResponseConverterImpl here.
	 */
	DocumentSettingResponseConverter INSTANCE = Mappers.getMapper(DocumentSettingResponseConverter.class);

	DocumentSettingResponseDto domainDto(DocumentSettingDto documentSettingDto);

	List<DocumentSettingResponseDto> domainDtos(List<DocumentSettingDto> documentSettingDtos);
}
