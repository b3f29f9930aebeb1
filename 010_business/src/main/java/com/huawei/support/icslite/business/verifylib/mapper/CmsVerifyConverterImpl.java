/*
 * Implements the converter by copying docId and path into a fresh VerifyDto, one method per
 * content type.
 */
package com.huawei.support.icslite.business.verifylib.mapper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.verifylib.dto.VerifyDto;

/**
 * CmsVerifyConverterImpl
 */
public class CmsVerifyConverterImpl implements CmsVerifyConverter {
    @Override
    public VerifyDto domainDto(IcsContentDo in) {
        // A null input yields null, which getOneTaskData wraps with Optional.ofNullable.
        if (in == null) {
            return null;
        } else {
            VerifyDto verifyDto = new VerifyDto();
            verifyDto.setDocId(in.getDocId());
            verifyDto.setPath(in.getPath());
            return verifyDto;
        }
    }

    @Override
    public VerifyDto domainDto(HdxContentDo in) {
        if (in == null) {
            return null;
        } else {
            // Each call builds a new VerifyDto, so no state is shared between tasks; all other
            // fields keep their defaults.
            VerifyDto verifyDto = new VerifyDto();
            verifyDto.setDocId(in.getDocId());
            verifyDto.setPath(in.getPath());
            return verifyDto;
        }
    }
}
