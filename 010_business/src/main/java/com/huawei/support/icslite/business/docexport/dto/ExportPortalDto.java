package com.huawei.support.icslite.business.docexport.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * dp pid 的关联关系
 *
 */
@Getter
@Setter
public class ExportPortalDto extends ExportBaseDto {

    /**
     * pid集合
     */
    private List<ExportPidSaveDto> pidDtoList;
}
