package com.huawei.support.icslite.business.common.schedule;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.CustomSslException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;

import lombok.Generated;

/**
 * 定时刷新URL数据的单例
 */
public class UrlDataSchedule {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(UrlDataSchedule.class);

    private UrlDataSchedule() {
    }

    /**
     * 单例持有类
     */
    private static class UrlDataScheduleHolder {
        private static final UrlDataSchedule INSTANCE = new UrlDataSchedule();
    }


    public static UrlDataSchedule getInstance() {
        return UrlDataScheduleHolder.INSTANCE;
    }


    /**
     * 定时更新URL数据
     *
     * @return 更新成功或失败
     */
    public boolean scheduleUpdataUrlTask() {
        try {
            HttpClientDto httpClientDto = NetworkServiceHandler.getInstance().getHttpClientForHuawei();
            return UrlDataServiceHandler.getInstance().refreshLocalData(httpClientDto);
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "failed to get the httpClient.", e);
        } catch (CustomSslException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "scheduleCrlUpdate has CustomSslException", e);
        }
        return false;
    }


}
