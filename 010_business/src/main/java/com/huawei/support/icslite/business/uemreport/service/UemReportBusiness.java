package com.huawei.support.icslite.business.uemreport.service;

import com.huawei.support.icslite.business.uemreport.dto.PpReportDTO;
import com.huawei.support.icslite.business.uemreport.dto.PvReportDTO;

/**
 * <功能描述> UEM业务处理
 */

public interface UemReportBusiness {
    /**
     * 初始化PVDto
     *
     * @param pvData pv dto
     * @return pvDto是否需要上报
     */
    boolean initPv(PvReportDTO pvData);

    /**
     * 缓存PV数据
     *
     * @param pvData pv dto
     * @return 是否缓存成功
     */
    boolean cachePv(PvReportDTO pvData);

    /**
     * 缓存PP数据
     *
     * @param ppData pp dto
     * @return 是否缓存成功
     */
    boolean cachePp(PpReportDTO ppData);

    /**
     * 是否可以上报
     *
     * @return true是能，false否
     */
    boolean shouldReported();

    /**
     * 版权数据是否可以上报
     *
     * @return 是否可以上报
     */
    boolean canReported();
}
