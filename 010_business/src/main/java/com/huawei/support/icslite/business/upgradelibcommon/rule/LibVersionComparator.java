package com.huawei.support.icslite.business.upgradelibcommon.rule;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.exception.VersionCompareException;
import com.huawei.support.icslite.business.upgradelibcommon.util.CommonLibUpgradeUtils;

import java.io.Serializable;
import java.util.Comparator;

import lombok.Generated;

/**
 * 根据libVersion降序排序
 *
 */
public class LibVersionComparator implements Comparator<CompareLibDto>, Serializable {

    @Generated private static final CommonLogger log = CommonLoggerFactory.getLogger(LibVersionComparator.class);

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(CompareLibDto beforeDocInfoDto, CompareLibDto afterDocInfoDto) {
        try {
            return CommonLibUpgradeUtils.compareLibVersion(afterDocInfoDto.getLibVersion(),
                    beforeDocInfoDto.getLibVersion());
        } catch (VersionCompareException e) {
            CodeCCUtils.INSTANCE.errorLog(log,
                    "Illegal libVersion format in compare, this LibId: {0}, this libVersion: {1}, "
                            + "that LibId: {2}, that libVersion: {3}",
                    beforeDocInfoDto.getLibId(),
                    beforeDocInfoDto.getLibVersion(),
                    afterDocInfoDto.getLibId(),
                    afterDocInfoDto.getLibVersion());
            return 0;
        }
    }
}
