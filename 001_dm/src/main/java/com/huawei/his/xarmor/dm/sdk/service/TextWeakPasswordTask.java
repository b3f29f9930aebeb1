/*
 * Background subtask that finds weak passwords in the request text when the weak-password library
 * switch is on. It reads the switch and the strategy id from a system property or environment
 * variable. Each non-blank input slice goes to WeakPasswordUtils. After all slices are done, the
 * collected hits are appended to the shared result list held by the parent task.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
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
 * 弱密码处理
 *
 */
public class TextWeakPasswordTask extends AbstractProcessingTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextWeakPasswordTask.class);

    /**
     * 子任务处理类
     *
     * @param id       当前任务编号,子任务用来标识任务
     * @param data     原始待识别的模型
     * @param list     原始使用的MaskModel
     */
    public TextWeakPasswordTask(String id, SensitiveDataStrategy data, IdentifyMaskEntity<DataIdentifyEntity, String> list) {
        super(id, data, list);
    }

    /**
     * 弱密码处理
     *
     * @throws DmSdkException 自定义弱密码错误的异常
     */
    @Override
    void process() throws DmSdkException {
        LOGGER.info("TextWeakPasswordTask start.");
        // 弱口令总开关
        String weakPasswordSwitchStr = CommonUtils.getSystemPropertyOrEnvVar(
                Constant.DM_SDK_WEAK_PASSWORD_LIBRARY_SWITCH, Constant.DEFAULT_FALSE);
        // Boolean.parseBoolean accepts only "true" in any letter case, so any other value turns
        // the task into a no-op.
        boolean isGetWeakPasswordLibrary = Boolean.parseBoolean(weakPasswordSwitchStr);
        if (!isGetWeakPasswordLibrary) {
            return;
        }
        // Names the strategy whose weak-password library is used; configuration can override the
        // default.
        String strategyId = CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_WEAK_PASSWORD_LIBRARY_STRATEGY,
                Constant.WEAK_PASSWORD_STRATEGY);
        List<DataIdentifyEntity> identifyList = new ArrayList<>();
        for (InputData inputData : data.getData()) {
            String text = data.getText().substring(inputData.getStartIndex(), inputData.getEndIndex());
            // Whitespace-only slices are skipped, so WeakPasswordUtils never receives blank text.
            if (StringUtils.isBlank(text)) {
                continue;
            }
            WeakPasswordUtils.process(strategyId, text, inputData, identifyList);
        }
        // Hits are merged in one step after the loop, so if WeakPasswordUtils throws partway, none
        // from this task are added.
        list.getIdentifyList().addAll(identifyList);
    }
}
