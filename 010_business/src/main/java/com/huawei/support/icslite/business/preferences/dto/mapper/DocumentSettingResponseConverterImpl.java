/*
 * Turns DocumentSettingDto objects into DocumentSettingResponseDto objects by copying the id and
 * library path. The list method sends each element through the single-object method, so both
 * follow the same null rules.
 */
package com.huawei.support.icslite.business.preferences.dto.mapper;

import com.huawei.support.icslite.business.preferences.dto.DocumentSettingDto;
import com.huawei.support.icslite.business.preferences.dto.DocumentSettingResponseDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他配置对象转换
 *
 */
public class DocumentSettingResponseConverterImpl implements DocumentSettingResponseConverter {
    @Override
    public DocumentSettingResponseDto domainDto(DocumentSettingDto documentSettingDto) {
        // A null source gives null, not an empty response object.
        if ( documentSettingDto == null ) {
            return null;
        }

        DocumentSettingResponseDto documentSettingResponseDto = new DocumentSettingResponseDto();

        documentSettingResponseDto.setLibPath( documentSettingDto.getLibPath() );
        documentSettingResponseDto.setId( documentSettingDto.getId() );

        return documentSettingResponseDto;
    }

    @Override
    public List<DocumentSettingResponseDto> domainDtos(List<DocumentSettingDto> documentSettingDtos) {
        if ( documentSettingDtos == null ) {
            return null;
        }

        // The list is sized to the input and keeps its order. A null entry maps to a null entry,
        // for example [a, null] gives [ra, null], and a null list gives null.
        List<DocumentSettingResponseDto> list = new ArrayList<DocumentSettingResponseDto>( documentSettingDtos.size() );
        for ( DocumentSettingDto documentSettingDto : documentSettingDtos ) {
            list.add( domainDto( documentSettingDto ) );
        }

        return list;
    }
}
