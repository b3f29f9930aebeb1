/*
 * Scans every non-blank parsed line of the strategy data for weak passwords when a switch enables
 * it. Each line is normalised through a reused DataLineEntity and handed, together with its
 * InputData, to WeakPasswordUtils. The hits it gathers are appended to the shared identify list.
 * It depends on data.getData() having been filled beforehand, for example by CodeProcessService.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.DataLineEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.InputData;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataStrategy;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkException;
import com.huawei.his.xarmor.dm.sdk.util.WeakPasswordUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 代码棱镜弱口令任务
 *
 */

public class CodeWeakPasswordTask extends AbstractProcessingTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(CodeWeakPasswordTask.class);

    /**
     * weak password task construct
     *
     * @param id   id
     * @param data data
     * @param list list
     */
    public CodeWeakPasswordTask(
            final String id, final SensitiveDataStrategy data,
            final IdentifyMaskEntity<DataIdentifyEntity, String> list) {
        super(id, data, list);
    }

    @Override
    void process() throws DmSdkException {
        LOGGER.info("CodeWeakPasswordTask start.");

        // Off by default. Boolean.parseBoolean accepts only "true" in any case, so any other
        // value, including a missing one, leaves the task doing nothing.
        if (!Boolean.parseBoolean(CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_WEAK_PASSWORD_LIBRARY_SWITCH,
                Constant.DEFAULT_FALSE))) {
            return;
        }

        // The strategy is read from a system property or environment variable, with a built-in
        // default id.
        String strategyId = CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_WEAK_PASSWORD_LIBRARY_STRATEGY,
                Constant.WEAK_PASSWORD_STRATEGY);
        List<DataIdentifyEntity> identifyList = new ArrayList<>();
        // A single entity is reused for all lines and reset at the top of each iteration, so no
        // state carries over from the previous line.
        DataLineEntity dataLineEntity = new DataLineEntity();
        for (InputData inputData : data.getData()) {
            dataLineEntity.reset();
            String text = inputData.getText();
            if (StringUtils.isBlank(text)) {
                continue;
            }

            // The line text is replaced by the entity's rebuilt form. The original InputData is
            // still passed on, so hits can be tied to the line's offsets.
            dataLineEntity.buildFromText(text);
            text = dataLineEntity.getText();

            WeakPasswordUtils.process(strategyId, text, inputData, identifyList);
        }
        // Hits are collected locally and appended in one step after every line has been processed.
        list.getIdentifyList().addAll(identifyList);
    }

}
