/*
 * Copies five fields of a CompareLibDto, namely document id, product version, library name,
 * library version and issue date, into a new EarlierDocInfoVo.
 */
package com.huawei.support.icslite.business.upgradelib.entity.convertors;

import com.huawei.support.icslite.business.upgradelib.entity.vo.EarlierDocInfoVo;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

/**
 * 转换
 *
 *
 */
public class EarlierDocInfoConvertImpl implements EarlierDocInfoConvert{


    /**
     * compareLibDto to EarlierDocInfoVo
     *
     * @param compareLibDto compareLibDto
     * @return EarlierDocInfoVo
     */
    @Override
    public EarlierDocInfoVo compareDtoToEarlierVo(CompareLibDto compareLibDto) {
        // A null input gives null rather than an empty value object.
        if (compareLibDto == null) {
            return null;
        } else {
            // Only these five fields are set; every other field of the new value object keeps its
            // default.
            EarlierDocInfoVo earlierDocInfoVo = new EarlierDocInfoVo();
            earlierDocInfoVo.setDocId(compareLibDto.getDocId());
            earlierDocInfoVo.setProductVersion(compareLibDto.getProductVersion());
            earlierDocInfoVo.setLibName(compareLibDto.getLibName());
            earlierDocInfoVo.setLibVersion(compareLibDto.getLibVersion());
            earlierDocInfoVo.setIssueDate( compareLibDto.getIssueDate());
            return earlierDocInfoVo;
        }
    }
}
