/*
 * Finds values for identified key entries in two stages. First, the precise strategy's text mask
 * searches the entry's clause, then searches backward from the key as AccurateVerificationService
 * does, marking found values with the clean operation type. Second, for entries still without a
 * value (other than the weak-password rule), it scans a window around the key for long runs of
 * letters, digits and symbols. It accepts those that pass the URL and Shannon entropy checks,
 * marked with the code operation type. Entries left without a value are removed from the shared
 * list.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.sdk.common.IDataMask;
import com.huawei.his.xarmor.dm.sdk.common.mask.DataMaskFactory;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.TextIdentify;
import com.huawei.his.xarmor.dm.sdk.entity.ValuePositionEntity;
import com.huawei.his.xarmor.dm.sdk.enums.DataOperateTypeEnum;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkException;
import com.huawei.his.xarmor.dm.sdk.util.ShannonEntropyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 特征提取
 *
 */

public class ContextFeatureExtractionTask extends AbstractProcessingTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContextFeatureExtractionTask.class);

    /**
     * 候选特征串：至少8个字母、数字或符号
     */
    private static final Pattern SPECIAL_PATTERN
            = Pattern.compile("[a-zA-Z0-9!@#$%^&*()_+\\[\\]\\-~='\"{}:.<>|\\/?]{8,}");

    /**
     * 构造函数
     *
     * @param id   id
     * @param data 策略数据
     * @param list 列表
     */
    public ContextFeatureExtractionTask(final String id, final SensitiveDataStrategy data, final IdentifyMaskEntity<DataIdentifyEntity, String> list) {
        super(id, data, list);
    }

    @Override
    void process() throws DmSdkException {
        // 准备全局精准策略相关配置
        IDataMask<TextIdentify, String> dataMask = DataMaskFactory.getTextInstance(
                data.getPrecisesStrategyId(), Constant.MAX_DATA_LENGTH);

        // An entry can be queued here by the backward search and still gain a value from
        // processSpecialString afterwards. The final removal therefore keeps only queued entries
        // whose value is still null.
        List<DataIdentifyEntity> deleteList = new ArrayList<>(16);

        for (int i = 0; i < list.getIdentifyList().size(); i++) {
            DataIdentifyEntity curDataIdentify = list.getIdentifyList().get(i);
            String[] indexArr = curDataIdentify.getKeyInfo().getPosition().split(",");
            String[] position = curDataIdentify.getClausePosition().split(",");
            int startIndex = Integer.parseInt(indexArr[0]);

            String text = data.getText().substring(Integer.parseInt(position[0]), Integer.parseInt(position[1]));
            dataMask.identifyText(text, curDataIdentify.getRuleName(), startIndex, curDataIdentify);
            // 如果前面没找到value，那么往前找value
            forwardDataIdentify(dataMask, data, deleteList, i == 0 ? null : list.getIdentifyList().get(i - 1), curDataIdentify);
            // Runs after the backward search, so the entropy scan only touches entries that both
            // mask searches left empty.
            processSpecialString(curDataIdentify, data, position);
        }

        // 去除keyinfo而valueinfo为空的dataidentify
        list.getIdentifyList().removeAll(deleteList.stream().filter(e -> e.getValueInfo() == null).collect(Collectors.toList()));
    }

    private void processSpecialString(DataIdentifyEntity currentEntity, SensitiveDataStrategy data, String[] position) {
        if (currentEntity.getValueInfo() != null) {
            return;
        }

        // Entries whose rule name is 弱密码 (matched case-insensitively) get no entropy fallback.
        if (currentEntity.getRuleName().equalsIgnoreCase("弱密码")) {
            return;
        }

        // 在key位置前20、后60个字符的范围内查找特征串
        String[] indexArr = currentEntity.getKeyInfo().getPosition().split(",");
        // For example, a key at "100,108" gives the window [80, 168). A key starting before 20 is
        // clamped to 0, and an end past the text is clamped to its length.
        int startIndex = Integer.parseInt(indexArr[0]) - 20;
        int endIndex = Integer.parseInt(indexArr[1]) + 60;

        if (startIndex < 0) {
            startIndex = 0;
        }
        if (endIndex >= data.getText().length()) {
            endIndex = data.getText().length();
        }
        String text = data.getText().substring(startIndex, endIndex);
        List<String> featureStrings = extractFeatureStrings(text);
        // Every candidate that passes both checks overwrites the value, so the last qualifying run
        // in the window wins.
        for (String str : featureStrings) {
            if (!validateContent(str)) {
                continue;
            }
            double shannonValue = ShannonEntropyUtils.stringShannonEntropy(str);
            if (ShannonEntropyUtils.validate(str, shannonValue, false)) {
                ValuePositionEntity valueInfo = ValuePositionEntity.builder()
                        .position(startIndex + text.indexOf(str) + "," + (startIndex + text.indexOf(str) + str.length()))
                        .shannonValue(shannonValue)
                        .opType(DataOperateTypeEnum.DATA_OP_TYPE_CODE.getDataOpType())
                        .value(str)
                        .build();
                currentEntity.setValueInfo(valueInfo);
            }
        }


        // Counted whenever any candidate run was found, even if none passed the entropy check and
        // the entry stays empty.
        if (CollectionUtils.isNotEmpty(featureStrings)) {
            DMStatisticService.assembleData(data.getSensitiveData(), currentEntity.getRuleName(), "1");
        }
    }

    private boolean validateContent(String content) {
        // 去网址
        if (content == null || content.length() < 8 || content.endsWith(".com") || content.startsWith("http")) {
            return false;
        }
        return true;
    }

    private List<String> extractFeatureStrings(String input) {
        List<String> result = new ArrayList<>();
        // find() is greedy and does not overlap, so a 20-character run yields one match, not
        // several. Whitespace and characters outside the class end a run.
        Matcher matcher = SPECIAL_PATTERN.matcher(input);
        while (matcher.find()) {
            result.add(matcher.group());
        }
        return result;
    }

    private void forwardDataIdentify(
            IDataMask<TextIdentify, String> dataMask, SensitiveDataStrategy data,
            List<DataIdentifyEntity> deleteList,
            DataIdentifyEntity preDataIdentify, DataIdentifyEntity currentEntity) {
        // Unlike the accurate verification pass, a value found in the clause is re-marked with the
        // clean operation type before being counted.
        if (currentEntity.getValueInfo() != null) {
            currentEntity.getValueInfo().setOpType(DataOperateTypeEnum.DATA_OP_TYPE_CLEAN.getDataOpType());
            // 打印指标统计日志
            DMStatisticService.assembleData(data.getSensitiveData(), currentEntity.getRuleName(), "1");
            return;
        }
        try {
            int startIndex = currentEntity.getSentenceIndex();
            // Same window rule as above: start at the later of the sentence start and the previous
            // value start, and fall back to the sentence start if that passes the key.
            if ((preDataIdentify != null) && (preDataIdentify.getValueInfo() != null)) {
                String[] indexArr = preDataIdentify.getValueInfo().getPosition().split(",");
                startIndex = Math.max(Integer.parseInt(indexArr[0]), currentEntity.getSentenceIndex());
            }
            String[] indexArr = currentEntity.getKeyInfo().getPosition().split(",");
            int endIndex = Integer.parseInt(indexArr[0]);
            if (startIndex > endIndex) {
                startIndex = currentEntity.getSentenceIndex();
            }
            dataMask.identifyText(
                    data.getText().substring(startIndex, endIndex),
                    currentEntity.getRuleName(), startIndex, currentEntity);
        } catch (Exception exception) {
            // Failures are only logged. The entry then still lacks a value and is queued for
            // removal, unless the entropy scan fills it later.
            LOGGER.error("forwardDataIdentify error");
        }

        if (currentEntity.getValueInfo() == null) {
            deleteList.add(currentEntity);
        } else {
            currentEntity.getValueInfo().setOpType(DataOperateTypeEnum.DATA_OP_TYPE_CLEAN.getDataOpType());
            // 打印指标统计日志
            DMStatisticService.assembleData(data.getSensitiveData(), currentEntity.getRuleName(), "1");
        }
    }
}
