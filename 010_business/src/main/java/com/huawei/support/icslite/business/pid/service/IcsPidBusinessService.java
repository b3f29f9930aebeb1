package com.huawei.support.icslite.business.pid.service;

import com.huawei.support.icslite.business.pid.dto.IcsPidDto;

/**
 * ics pid业务相关
 *
 *
 */
public interface IcsPidBusinessService {

    /**
     * 根据DocId & Pid 获取小册信息
     *
     * @param docId 小册docId
     * @param pidId 小册pid
     * @return IcsPidDto
     */
    IcsPidDto getPidDto(String docId, String pidId);
}
