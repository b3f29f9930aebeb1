/*
 * Single entry point that routes masking and identification calls. The text, log and JSON methods
 * get a processor from DataMaskFactory by strategy id (and length limit) and delegate to it, and
 * file identification goes to DMFileIdentifyService. The entity-based identify methods validate
 * input, run a service chain built by SensitiveDataHandler.link over a SensitiveDataStrategy, and
 * call ScheduledTaskSingleton.upload before returning. The code and text variants also filter hits
 * through processResult, and text adds filterSpecialChar. processResult sets each hit's cutValue
 * first, the later filters read it, and it is cleared before return.
 */
package com.huawei.his.xarmor.dm.sdk;

import com.huawei.his.xarmor.dm.sdk.common.mask.DataMaskFactory;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.JsonIdentify;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataEntity;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataStrategy;
import com.huawei.his.xarmor.dm.sdk.entity.TextIdentify;
import com.huawei.his.xarmor.dm.sdk.enums.DataOperateTypeEnum;
import com.huawei.his.xarmor.dm.sdk.enums.TaskTypeEnum;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkException;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.file.DMFileIdentifyService;
import com.huawei.his.xarmor.dm.sdk.file.entity.FileIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.service.AccurateVerificationService;
import com.huawei.his.xarmor.dm.sdk.service.CodeProcessService;
import com.huawei.his.xarmor.dm.sdk.service.InitialScreeningService;
import com.huawei.his.xarmor.dm.sdk.service.PreProcessService;
import com.huawei.his.xarmor.dm.sdk.service.ScheduledTaskSingleton;
import com.huawei.his.xarmor.dm.sdk.service.SensitiveDataAggregateService;
import com.huawei.his.xarmor.dm.sdk.service.SensitiveDataHandler;
import com.huawei.his.xarmor.dm.sdk.service.TextInitialService;
import com.huawei.his.xarmor.dm.sdk.util.KeyWordUtils;
import com.huawei.his.xarmor.dm.sdk.util.MatcherUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class has no instance fields, so each call works only on its arguments and on static
 * factories and services.
 */
public final class DMClient implements IDMClient {


    private static final Logger LOGGER = LoggerFactory.getLogger(DMClient.class);

    /**
     * Passed only by the jsonIdentify overloads to getJsonInstance; the jsonDataMask overloads use
     * factory methods without it.
     */
    private static final boolean IS_JSON_IDENTIFY = true;

    /**
     * 私有类
     */
    private static final class DmClientInstanceHolder {
        /**
         * Holder idiom: the instance is created the first time getSingleton touches this class,
         * and JVM class initialization runs that exactly once.
         */
        static final DMClient DM_CLIENT_INSTANCE = new DMClient();
    }

    /**
     * @return DMClient
     */
    public static DMClient getSingleton() {
        return DmClientInstanceHolder.DM_CLIENT_INSTANCE;
    }

    /**
     * 构造器
     */
    private DMClient() {
        // Do nothing
    }

    /**
     * @param strategyId 策略id
     * @param text       text
     * @return String
     * @throws DmSdkRuntimeException 异常
     */
    @Override
    public String dataMask(String strategyId, String text) throws DmSdkRuntimeException {
        // Without an explicit limit the text processor is built with Constant.MAX_DATA_LENGTH; the
        // three-argument overload passes the caller's limit instead.
        return DataMaskFactory.getTextInstance(strategyId, Constant.MAX_DATA_LENGTH).doMask(text);
    }

    @Override
    public String dataMaskLog(String strategyId, String text) throws DmSdkRuntimeException {
        // The log processor is chosen by strategy id alone, with no length limit.
        return DataMaskFactory.getLogInstance(strategyId).doMask(text);
    }

    /**
     * @param strategyId       strategyId
     * @param text             text
     * @param textStrMaxLength 长度
     * @return String
     * @throws DmSdkRuntimeException 异常
     */
    @Override
    public String dataMask(String strategyId, String text, int textStrMaxLength) throws DmSdkRuntimeException {
        return DataMaskFactory.getTextInstance(strategyId, textStrMaxLength).doMask(text);
    }

    /**
     * @param strategyId 策略Id
     * @param text       文本
     * @return List<TextIdentify>
     * @throws DmSdkRuntimeException 异常
     */
    @Override
    public List<TextIdentify> identify(String strategyId, String text) throws DmSdkRuntimeException {
        return DataMaskFactory.getTextInstance(strategyId, Constant.MAX_DATA_LENGTH).identify(text);
    }

    /**
     * @param strategyId       strategyId
     * @param text             text
     * @param textStrMaxLength maxlen
     * @return List<TextIdentify>
     * @throws DmSdkRuntimeException 异常
     */
    @Override
    public List<TextIdentify> identify(String strategyId, String text, int textStrMaxLength)
            throws DmSdkRuntimeException {
        return DataMaskFactory.getTextInstance(strategyId, textStrMaxLength).identify(text);
    }

    /**
     * @param strategyId strategyId
     * @param text       text
     * @return List<TextIdentify>
     * @throws DmSdkRuntimeException 异常
     */
    @Override
    public List<TextIdentify> identifyLog(String strategyId, String text) throws DmSdkRuntimeException {
        return DataMaskFactory.getLogInstance(strategyId).identify(text);
    }

    /**
     * @param strategyId strategyId
     * @param jsonStr    jsonStr
     * @return String
     * @throws DmSdkRuntimeException 异常
     */
    @Override
    public String jsonDataMask(String strategyId, String jsonStr) throws DmSdkRuntimeException {
        return DataMaskFactory.getJsonInstance(strategyId, Constant.MAX_DATA_LENGTH).doMask(jsonStr);
    }

    /**
     * @param strategyId       strategyId
     * @param jsonStr          jsonStr
     * @param jsonStrMaxLength 最大长度
     * @return String
     * @throws DmSdkRuntimeException 异常
     */
    @Override
    public String jsonDataMask(String strategyId, String jsonStr, int jsonStrMaxLength) throws DmSdkRuntimeException {
        return DataMaskFactory.getJsonInstance(strategyId, jsonStrMaxLength).doMask(jsonStr);
    }

    /**
     * @param strategyId strategyId
     * @param jsonStr    jsonStr
     * @return List<JsonIdentify>
     * @throws DmSdkRuntimeException 异常
     */
    @Override
    public List<JsonIdentify> jsonIdentify(String strategyId, String jsonStr) throws DmSdkRuntimeException {
        // The flag selects the identify-oriented JSON processor rather than the masking one used
        // by jsonDataMask.
        return DataMaskFactory.getJsonInstance(strategyId, Constant.MAX_DATA_LENGTH, IS_JSON_IDENTIFY)
                .identify(jsonStr);
    }

    /**
     * @param strategyId       strategyId
     * @param jsonStr          jsonStr
     * @param jsonStrMaxLength 最大长度
     * @return List<JsonIdentify>
     * @throws DmSdkRuntimeException 异常
     */
    @Override
    public List<JsonIdentify> jsonIdentify(String strategyId, String jsonStr, int jsonStrMaxLength)
            throws DmSdkRuntimeException {
        return DataMaskFactory.getJsonInstance(strategyId, jsonStrMaxLength, IS_JSON_IDENTIFY).identify(jsonStr);
    }

    /**
     * @param strategyId        strategyId
     * @param jsonStr           jsonStr
     * @param jsonStrMaxLength  最大长度
     * @param ignoreDataMaskKey 忽略的key
     * @return String
     * @throws DmSdkRuntimeException 异常
     */
    @Override
    public String jsonDataMask(String strategyId, String jsonStr, int jsonStrMaxLength, Set<String> ignoreDataMaskKey)
            throws DmSdkRuntimeException {
        return DataMaskFactory.getJsonInstance(strategyId, jsonStrMaxLength, ignoreDataMaskKey).doMask(jsonStr);
    }

    @Override
    public IdentifyMaskEntity<TextIdentify, String> textIdentifyMask(String strategyId, String text) {
        // Returns the identified items and the masked text together from a single processor call.
        return DataMaskFactory
                .getTextInstance(strategyId, Constant.MAX_DATA_LENGTH)
                .identifyMask(text);
    }

    @Override
    public IdentifyMaskEntity<TextIdentify, String> textIdentifyMask(String strategyId, String text, int textStrMaxLength) {
        return DataMaskFactory
                .getTextInstance(strategyId, textStrMaxLength)
                .identifyMask(text);
    }

    @Override
    public IdentifyMaskEntity<TextIdentify, String> logIdentifyMask(String strategyId, String log) {
        // Like dataMaskLog, this path applies no length limit.
        return DataMaskFactory
                .getLogInstance(strategyId)
                .identifyMask(log);
    }

    @Override
    public Collection<FileIdentifyEntity> identifyFile(File file) {
        // Files bypass DataMaskFactory and go to the file identification singleton.
        return DMFileIdentifyService.getSingleton()
                .identify(file);
    }

    /**
     * @param identifyStrategyId  策略ID
     * @param precisesStrategyId  精准策略ID
     * @param keywordStrategyId   关键字策略ID
     * @param inputText           文本
     * @param inputType           类型
     * @return IdentifyMaskEntity 脱敏对象
     * @throws DmSdkException 异常
     */
    @Override
    public IdentifyMaskEntity<DataIdentifyEntity, String> codeDataIdentify(String identifyStrategyId,
                                                                   String precisesStrategyId,
                                                                   String keywordStrategyId,
                                                                   String inputText,
                                                                   String inputType) throws DmSdkException {
        // Blank input and text longer than Constant.MAX_DATA_10000_LENGTH are rejected before any
        // service runs.
        if (StringUtils.isBlank(inputText)) {
            throw new DmSdkException("The inputText is null.");
        }
        if (inputText.length() > Constant.MAX_DATA_10000_LENGTH) {
            throw new DmSdkException("The text length exceeds " + Constant.MAX_DATA_10000_LENGTH);
        }
        // Links CodeProcessService and SensitiveDataAggregateService over one shared result
        // entity, with regular detection, code weak-password and high-entropy tasks enabled. The
        // keyword strategy id goes into the strategy and is applied again afterwards by
        // processResult.
        IdentifyMaskEntity<DataIdentifyEntity, String> result = SensitiveDataHandler.link(new CodeProcessService(),
                new SensitiveDataAggregateService()).processData(SensitiveDataStrategy.builder()
                .identifyStrategyId(identifyStrategyId)
                .precisesStrategyId(precisesStrategyId)
                .keywordStrategyId(keywordStrategyId)
                .text(inputText)
                .taskType(Arrays.asList(TaskTypeEnum.REGULAR_DETECTION_TASK.getTaskType(),
                        TaskTypeEnum.CODE_WEAK_PASSWORD_TASK.getTaskType(),
                        TaskTypeEnum.HIGH_ENTROPY_SEARCH_TASK.getTaskType()))
                .stringType(inputType).build(), new IdentifyMaskEntity<DataIdentifyEntity, String>());
        // processResult sets cutValue on each kept hit and uses it to filter and de-duplicate the
        // list.
        processResult(result, keywordStrategyId);
        // cutValue is only working state for the filters, so it is nulled and the returned hits
        // carry their raw value. Hits with null valueInfo were already removed by processResult,
        // so this loop never meets them.
        result.getIdentifyList().stream().forEach(dataIdentify -> {dataIdentify.getValueInfo().setCutValue(null);});
        // Runs only on the success path; any exception thrown above skips the upload.
        ScheduledTaskSingleton.upload();
        return result;
    }

    /**
     * @param result 脱敏对象
     * @param keywordStrategyId   关键字策略ID
     * @throws DmSdkException 异常
     */
    private void processResult(IdentifyMaskEntity<DataIdentifyEntity, String> result,
                               String keywordStrategyId) throws DmSdkException {
        // Hits to drop are collected here and removed after the loop, because removing from the
        // list inside the for-each could throw ConcurrentModificationException.
        List<DataIdentifyEntity> entityList = new ArrayList<>();
        for (DataIdentifyEntity dataIdentify : result.getIdentifyList()) {
            // A hit without valueInfo is always dropped.
            if (dataIdentify.getValueInfo() == null) {
                entityList.add(dataIdentify);
                continue;
            }
            String value = dataIdentify.getValueInfo().getValue();
            // Blank values are skipped, not dropped: they stay in the list without a cutValue. In
            // the text path filterSpecialChar removes them later.
            if (StringUtils.isBlank(value)) {
                continue;
            }

            // cutValue must be set before the checks below, all of which read it.
            dataIdentify.getValueInfo().setCutValue(processTruncateChar(dataIdentify));

            // Weak-password hits are kept here unconditionally, then set aside after the loop so
            // they bypass de-duplication.
            if (dataIdentify.getValueInfo().getOpType()
                    .equalsIgnoreCase(DataOperateTypeEnum.DATA_OP_TYPE_WEAK_PASSWORD.getDataOpType())) {
                continue;
            }

            // Hits from the DM_PASSWORD rule skip the character and letter-digit tests; they are
            // dropped only when a keyword matches.
            if (StringUtils.isNotBlank(dataIdentify.getRuleName()) && dataIdentify.getRuleName()
                    .equalsIgnoreCase(Constant.DM_PASSWORD)) {
                checkSpecialChar(dataIdentify, entityList, keywordStrategyId);
                continue;
            }
            
            // Other hits are dropped if their cutValue contains a character in the isChinese range
            // or if MatcherUtils.hasBothLettersAndDigits reports false. Only the remaining hits
            // reach the keyword check.
            if (isChinese(dataIdentify.getValueInfo().getCutValue())) {
                entityList.add(dataIdentify);
                continue;
            }

            if (!MatcherUtils.hasBothLettersAndDigits(dataIdentify.getValueInfo().getCutValue())) {
                entityList.add(dataIdentify);
                continue;
            }
            checkSpecialChar(dataIdentify, entityList, keywordStrategyId);
        }
        // After removal the weak-password hits are split off and the rest are de-duplicated. The
        // list is then rebuilt in place with the unique hits first and the weak-password hits
        // appended unchanged.
        result.getIdentifyList().removeAll(entityList);
        List<DataIdentifyEntity> weakPassowrdList = result.getIdentifyList().stream()
                .filter(e -> e.getValueInfo().getOpType()
                        .equalsIgnoreCase(DataOperateTypeEnum.DATA_OP_TYPE_WEAK_PASSWORD.getDataOpType())).collect(
                        Collectors.toList());
        result.getIdentifyList().removeAll(weakPassowrdList);
        // The "value" key means cutValue, not the raw value. So pwd="x1" and pwd = x1 from CLEAN
        // hits on the same linePosition both cut to x1 and collapse to one hit.
        List<DataIdentifyEntity> identifyEntityList = distinctByMultipleFields(result.getIdentifyList(),
                Arrays.asList("value","linePosition"));
        // The list from getIdentifyList is mutated in place rather than replaced, so the result
        // entity returned to the caller sees the new content.
        result.getIdentifyList().clear();
        result.getIdentifyList().addAll(identifyEntityList);
        result.getIdentifyList().addAll(weakPassowrdList);
    }

    /**
     * 去重
     *
     * @param identifyList 脱敏列表
     * @param fieldNames   字段
     * @return List<DataIdentifyEntity> 脱敏列表
     */
    private List<DataIdentifyEntity> distinctByMultipleFields(List<DataIdentifyEntity> identifyList,
                                                              List<String> fieldNames) {
        // Weak-password hits are filtered out again here, so only other hits are returned even for
        // a mixed list. The merge function keeps the first hit met for each key. Collectors.toMap
        // promises no ordering, so survivors come back in map order, not input order.
        return identifyList.stream()
                .filter(e -> !e.getValueInfo().getOpType()
                        .equalsIgnoreCase(DataOperateTypeEnum.DATA_OP_TYPE_WEAK_PASSWORD.getDataOpType()))
                .collect(Collectors.collectingAndThen(Collectors.toMap(dataIdentify -> {
                    // Builds a List key from the named fields in order, and List equality compares
                    // element-wise, so two hits giving (x1, 3) share a key. An unsupported field
                    // name throws IllegalArgumentException.
                    List<Object> keyParts = new ArrayList<>();
                    for (String field : fieldNames) {
                        switch (field) {
                            case "value":
                                keyParts.add(dataIdentify.getValueInfo().getCutValue());
                                break;
                            case "linePosition":
                                keyParts.add(dataIdentify.getValueInfo().getLinePosition());
                                break;
                            default:
                                throw new IllegalArgumentException("Unsupported field: " + field);
                        }
                    }
                    return keyParts;
                }, dataIdentify -> dataIdentify, (existing, replacement) -> existing),
                        map -> new ArrayList<>(map.values())));
    }

    /**
     * @param dataIdentify 脱敏实体类
     * @return String 处理后内容
     */
    private String processTruncateChar(DataIdentifyEntity dataIdentify) {
        // Only CLEAN hits are trimmed; every other op type uses its value unchanged.
        String content = "";
            if (dataIdentify.getValueInfo().getOpType().equalsIgnoreCase(DataOperateTypeEnum.DATA_OP_TYPE_CLEAN.getDataOpType())) {
                // StringUtils.split treats each of the characters = : ： 是 为 as a separator, merges
                // adjacent separators and drops empty tokens.
                String[] parts = StringUtils.split(dataIdentify.getValueInfo().getValue(), "=:：是为");
                // 没有=:：是为内容, 直接返回原始内容
                if(parts.length < 2) {
                    return dataIdentify.getValueInfo().getValue();
                }
                // Takes the second token and strips double quotes, the two-character sequence
                // backslash-apostrophe, spaces, semicolons and parentheses; later tokens are
                // ignored. For example, pwd = "ab12"; splits into 'pwd ' and ' "ab12";' and yields
                // ab12, while a=b=c yields b.
                content = StringUtils.replaceEach(parts[1]
                        , new String[]{"\"", "\\'", " ", ";", ")", "("}
                        , new String[]{"", "", "", "", "", ""});
            } else {
                content = dataIdentify.getValueInfo().getValue();
            }
        return content;
    }

    /**
     * @param dataIdentify  脱敏实体类
     * @param entityList entityList
     * @param keywordStrategyId 关键字策略ID
     */
    private void checkSpecialChar(DataIdentifyEntity dataIdentify,
                                  List<DataIdentifyEntity> entityList, String keywordStrategyId) {
        // With no keyword strategy nothing is added to the removal list, so the hit is kept.
        if (StringUtils.isBlank(keywordStrategyId)) {
            return;
        }
        String content = dataIdentify.getValueInfo().getCutValue();
        try {
            // Keywords are listed per rule name. A rule that is absent from the map or has an
            // empty list keeps the hit.
            Map<String, List<String>> keywordMap = KeyWordUtils.getKeywordMap(
                    keywordStrategyId);
            if (!keywordMap.containsKey(dataIdentify.getRuleName())) {
                return;
            }

            if (CollectionUtils.isEmpty(keywordMap.get(dataIdentify.getRuleName()))) {
                return;
            }
            for (String keyWord : keywordMap.get(dataIdentify.getRuleName())) {
                // Only the cutValue is upper-cased; keywords are compared as stored. The first
                // contained keyword marks the hit for removal, for example keyword TEST drops
                // cutValue test123.
                if (content.toUpperCase(Locale.ROOT).contains(keyWord)) {
                    entityList.add(dataIdentify);
                    break;
                }
            }
        } catch (Exception exception) {
            // A lookup failure is logged and the hit is kept, so one bad keyword strategy does not
            // fail the whole identification.
            LOGGER.error("getKeywordMap is error", exception);
        }
    }

    /*
     * @param value     内容
     */
    private boolean isChinese(String value) {
        boolean flag = false;
        // Returns true at the first character between Constant.START_CHINESE and
        // Constant.END_CHINESE inclusive; an empty string yields false.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= Constant.START_CHINESE && c <= Constant.END_CHINESE) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * @param identifyStrategyId  策略ID
     * @param precisesStrategyId  精准策略ID
     * @param keywordStrategyId   关键字策略ID
     * @param inputText           文本
     * @return IdentifyMaskEntity 脱敏对象
     * @throws DmSdkException 异常
     */
    @Override
    public IdentifyMaskEntity<DataIdentifyEntity, String> textDataIdentify(String identifyStrategyId,
                                                                   String precisesStrategyId,
                                                                   String keywordStrategyId,
                                                                   String inputText) throws DmSdkException {
        // Same limits as codeDataIdentify: blank text or more than Constant.MAX_DATA_10000_LENGTH
        // characters is rejected.
        if (StringUtils.isBlank(inputText)) {
            throw new DmSdkException("The inputText is null.");
        }
        if (inputText.length() > Constant.MAX_DATA_10000_LENGTH) {
            throw new DmSdkException("The text length exceeds " + Constant.MAX_DATA_10000_LENGTH);
        }
        // Links PreProcessService, TextInitialService and SensitiveDataAggregateService with
        // context-feature extraction and text weak-password tasks. Unlike codeDataIdentify,
        // keywordStrategyId is not put into the strategy; it is applied only by processResult.
        IdentifyMaskEntity<DataIdentifyEntity, String> result = SensitiveDataHandler.link(new PreProcessService(),
                new TextInitialService(), new SensitiveDataAggregateService()).processData(SensitiveDataStrategy.builder()
                .identifyStrategyId(identifyStrategyId)
                .precisesStrategyId(precisesStrategyId)
                .text(inputText)
                .taskType(Arrays.asList(TaskTypeEnum.CONTEXT_FEATURE_EXTRACTION_TASK.getTaskType(),
                        TaskTypeEnum.TEXT_WEAK_PASSWORD_TASK.getTaskType())).build(),
                new IdentifyMaskEntity<DataIdentifyEntity, String>());
        processResult(result, keywordStrategyId);
        // Must run after processResult, which sets the cutValue it reads; it also removes the
        // blank-value hits that processResult left in place.
        filterSpecialChar(result);
        // Clears the working cutValue for the same reason as in codeDataIdentify.
        result.getIdentifyList().stream().forEach(dataIdentify -> {dataIdentify.getValueInfo().setCutValue(null);});
        ScheduledTaskSingleton.upload();
        return result;
    }

    /**
     * @param result 脱敏对象
     */
    private void filterSpecialChar(IdentifyMaskEntity<DataIdentifyEntity, String> result) {
        // A hit that is neither CLEAN nor weak-password is kept only if its cutValue contains an
        // entry of Constant.SPECIAL_CHAR_LIST and MatcherUtils.hasBothLettersAndDigits holds.
        // Every other such hit is removed after the loop.
        List<DataIdentifyEntity> entityList = new ArrayList<>();
        for (DataIdentifyEntity dataIdentify : result.getIdentifyList()) {
            if (dataIdentify.getValueInfo() == null) {
                entityList.add(dataIdentify);
                continue;
            }
            String value = dataIdentify.getValueInfo().getValue();
            if (StringUtils.isBlank(value)) {
                entityList.add(dataIdentify);
                continue;
            }
            // CLEAN and weak-password hits pass without the character checks.
            if (dataIdentify.getValueInfo().getOpType()
                    .equalsIgnoreCase(DataOperateTypeEnum.DATA_OP_TYPE_CLEAN.getDataOpType())
                    || dataIdentify.getValueInfo().getOpType()
                    .equalsIgnoreCase(DataOperateTypeEnum.DATA_OP_TYPE_WEAK_PASSWORD.getDataOpType())) {
                continue;
            }
            boolean hasSpecialChar = false;
            for (String specialChar : Constant.SPECIAL_CHAR_LIST) {
                // Stops at the first listed special string found in the cutValue.
                if(dataIdentify.getValueInfo().getCutValue().contains(specialChar)) {
                    hasSpecialChar = true;
                    break;
                }
            }

            if (!hasSpecialChar) {
                entityList.add(dataIdentify);
                continue;
            }
            if (!MatcherUtils.hasBothLettersAndDigits(dataIdentify.getValueInfo().getCutValue())) {
                entityList.add(dataIdentify);
            }
        }
        result.getIdentifyList().removeAll(entityList);
    }

    /**
     * @param identifyStrategyId  策略ID
     * @param precisesStrategyId  精准策略ID
     * @param text                输入文本
     * @return IdentifyMaskEntity 脱敏对象
     * @throws DmSdkException 异常
     */
    @Override
    public IdentifyMaskEntity<DataIdentifyEntity, String> sensitiveDataIdentify(String identifyStrategyId,
                                                                         String precisesStrategyId,
                                                                         String text) throws DmSdkException {
        // This path allows up to Constant.MAX_DATA_LENGTH characters rather than the 10000 limit
        // of the code and text paths.
        if (StringUtils.isBlank(text)) {
            throw new DmSdkException("The text is null.");
        }
        if (text.length() > Constant.MAX_DATA_LENGTH) {
            throw new DmSdkException("The text length exceeds " + Constant.MAX_DATA_LENGTH);
        }
        // Links PreProcessService, InitialScreeningService and AccurateVerificationService with no
        // task list. The chain's result is returned without processResult filtering or cutValue
        // clearing.
        IdentifyMaskEntity<DataIdentifyEntity, String> result = SensitiveDataHandler.link(new PreProcessService(),
                        new InitialScreeningService(), new AccurateVerificationService())
                .processData(SensitiveDataStrategy.builder()
                .identifyStrategyId(identifyStrategyId)
                .precisesStrategyId(precisesStrategyId)
                .text(text).build(), new IdentifyMaskEntity<DataIdentifyEntity, String>());
        ScheduledTaskSingleton.upload();
        return result;
    }

    /**
     * @param sensitiveData           敏感内容
     * @param identifyStrategyId      识别策略ID
     * @param precisesStrategyId      精准策略ID
     * @param text                    输入文本
     * @return IdentifyMaskEntity 脱敏对象
     * @throws DmSdkException 异常
     */
    @Override
    public IdentifyMaskEntity<DataIdentifyEntity, String> sensitiveDataIdentify(
            SensitiveDataEntity sensitiveData, String identifyStrategyId, String precisesStrategyId,
            String text) throws DmSdkException {

        // A null sensitiveData is rejected with the same exception type as blank text.
        if (sensitiveData == null || StringUtils.isBlank(text)) {
            throw new DmSdkException("The input text is null.");
        }

        if (text.length() > Constant.MAX_DATA_LENGTH) {
            throw new DmSdkException("The input text exceeds " + Constant.MAX_DATA_LENGTH);
        }

        // Same chain as the three-argument overload, with the caller's sensitiveData also placed
        // in the strategy.
        IdentifyMaskEntity<DataIdentifyEntity, String> result = SensitiveDataHandler.link(new PreProcessService(),
                        new InitialScreeningService(), new AccurateVerificationService())
                .processData(SensitiveDataStrategy.builder()
                        .sensitiveData(sensitiveData)
                        .identifyStrategyId(identifyStrategyId)
                        .precisesStrategyId(precisesStrategyId)
                        .text(text).build(), new IdentifyMaskEntity<DataIdentifyEntity, String>());
        ScheduledTaskSingleton.upload();
        return result;
    }


}
