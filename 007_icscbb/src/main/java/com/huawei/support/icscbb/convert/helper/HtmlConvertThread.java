/*
 * A Runnable that converts the topic list of one request and then signals a shared CountDownLatch.
 * run does nothing when either field is null. Otherwise it calls handleHtmlListMain and logs any
 * exception, including interruption, instead of rethrowing it. The latch is counted down in
 * finally, so a waiting thread is released whether the conversion succeeds or fails.
 */
package com.huawei.support.icscbb.convert.helper;

import com.huawei.support.icscbb.convert.dto.HtmlHandleBaseDto;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.concurrent.CountDownLatch;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * html convert thread
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HtmlConvertThread implements Runnable {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HtmlConvertThread.class);

    private CountDownLatch countDownLatch;

    private HtmlHandleBaseDto handleHtmlDto;

    @Override
    public void run() {
        if (handleHtmlDto == null || countDownLatch == null) {
            return;
        }
        try {
            HtmlConvertHelper.handleHtmlListMain(handleHtmlDto);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "HtmlConvertThread failed to convert html list.", e);
        } finally {
            countDownLatch.countDown();
        }
    }
}
