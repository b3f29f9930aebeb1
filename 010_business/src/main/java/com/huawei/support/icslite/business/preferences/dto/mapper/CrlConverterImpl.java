/*
 * Copies a CrlConfigDo into a new CrlInfoDto. Only the download URL, last-modify date, path and
 * auto-upgrade values are carried over, and null input yields null.
 */
package com.huawei.support.icslite.business.preferences.dto.mapper;

import com.huawei.support.icslite.business.preferences.dto.CrlConfigDo;
import com.huawei.support.icslite.business.preferences.dto.CrlInfoDto;

/**
 * crl 数据库转换
 */
public class CrlConverterImpl implements CrlConverter {
    @Override
    public CrlInfoDto domainDto(CrlConfigDo crlConfigDo) {
        // Null in, null out, so callers must check the result before using it.
        if ( crlConfigDo == null ) {
            return null;
        }

        CrlInfoDto crlInfoDto = new CrlInfoDto();

        crlInfoDto.setDownloadUrl( crlConfigDo.getDownloadUrl() );
        crlInfoDto.setLastModifyDate( crlConfigDo.getLastModifyDate() );
        crlInfoDto.setPath( crlConfigDo.getPath() );
        crlInfoDto.setAutoUpgrade( crlConfigDo.getAutoUpgrade() );

        return crlInfoDto;
    }
}
