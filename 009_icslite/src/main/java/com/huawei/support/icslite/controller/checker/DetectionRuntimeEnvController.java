/*
 * Exposes a GET endpoint that checks database health only on the first call. That call waits half
 * a second, asks DataBaseHandler whether the database is normal, logs the answer and returns it.
 * Every later call skips the check and returns true, because a shared static flag flips from true
 * to false on the first request.
 */
package com.huawei.support.icslite.controller.checker;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.db.dbconfig.DataBaseHandler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 检测运行环境控制类
 */
@RestController
@RequestMapping("/sys/detection")
@GranulationTag({"ICS Lite", "XLite"})
public class DetectionRuntimeEnvController {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DetectionRuntimeEnvController.class);

    // Shared by all requests. compareAndSet(true, false) succeeds for exactly one caller, so even
    // concurrent first requests run the real check only once.
    private static final AtomicBoolean IS_FIRST_CHECK = new AtomicBoolean(Boolean.TRUE);

    private static final long DB_INIT_WAIT_TIME = 500L;

    /**
     * 判断数据库是否是正常的
     *
     * @return 正常结果：是，非正常结果：否
     */
    @GetMapping(value = "/isnormaldb", produces = "application/json; charset=UTF-8", consumes = "application/json")
    public ServiceResponse<Boolean> isNormalDb() {
        if (IS_FIRST_CHECK.compareAndSet(true, false)) {
            // 首次检测前等待数据库初始化
            try {
                // The half-second pause happens only on the winning first call; later calls return
                // at once without sleeping.
                TimeUnit.MILLISECONDS.sleep(DB_INIT_WAIT_TIME);
            } catch (InterruptedException e) {
                // An interrupt cuts the wait short. It is logged and the database check still
                // runs.
                CodeCCUtils.INSTANCE.errorLog(LOG, "IsNormalDb interrupted.", e);
            }

            boolean isNormalDb = DataBaseHandler.getInstance().isNormalDb();
            CodeCCUtils.INSTANCE.infoLog(LOG, "Database detection result is {0}", isNormalDb);

            return ServiceResponse.getSuccResponse(isNormalDb);
        }
        return ServiceResponse.getSuccResponse(true);
    }
}
