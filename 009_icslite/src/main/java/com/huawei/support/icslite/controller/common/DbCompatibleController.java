/*
 * Offers a POST endpoint that checks database health through DataBaseHandler. Only when the
 * database is not normal does it recover the database and then restart the application through
 * IcsCommonServiceHandler. A healthy database is left untouched, and that decision is only logged.
 */
package com.huawei.support.icslite.controller.common;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.db.dbconfig.DataBaseHandler;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据库兼容性处理控制类
 */
@Controller
@ResponseBody
@RequestMapping("/db")
@GranulationTag({"ICS Lite", "XLite"})
public class DbCompatibleController {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DbCompatibleController.class);

    /**
     * 判断数据库是否正常，不正常则恢复数据库并重启应用
     */
    @PostMapping(value = "/deletedbthenreboot", produces = "application/json; charset=UTF-8",
        consumes = "application/json")
    public void deleteDbThenReboot() {
        // This check runs on every call, with no first-call flag or wait.
        boolean isNormalDb = DataBaseHandler.getInstance().isNormalDb();
        if (isNormalDb) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Because the icsLiteDb is normal, so will not delete it");
        } else {
            // Recovery is called before the restart, and the endpoint returns nothing, so the
            // caller gets no result from either step.
            DataBaseHandler.getInstance().recoverDb();
            IcsCommonServiceHandler.getInstance().restartApp();
        }
    }
}
