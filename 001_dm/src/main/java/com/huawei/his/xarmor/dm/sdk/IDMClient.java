package com.huawei.his.xarmor.dm.sdk;

import com.huawei.his.xarmor.dm.sdk.entity.DataIdentifyEntity;
import com.huawei.his.xarmor.dm.sdk.entity.IdentifyMaskEntity;
import com.huawei.his.xarmor.dm.sdk.entity.JsonIdentify;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataEntity;
import com.huawei.his.xarmor.dm.sdk.entity.TextIdentify;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkException;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.file.entity.FileIdentifyEntity;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * 提供脱敏接口
 */
public interface IDMClient {

    /**
     * 文本脱敏
     *
     * @param source 原文
     * @param strategyId 策略
     * @return 脱敏后原文
     */
    String dataMask(String source, String strategyId);

    /**
     * 日志脱敏
     *
     * @param source 日志原文
     * @param strategyId 策略
     * @return 脱敏后的数据
     * @throws DmSdkRuntimeException 格式有误或无策略组、未开启日志脱敏均抛出异常
     */
    String dataMaskLog(String source, String strategyId) throws DmSdkRuntimeException;

    /**
     * 文本脱敏
     *
     * @param source 原文
     * @param strategyId 策略
     * @param type 类型
     * @return 脱敏后原文
     */
    String dataMask(String source, String strategyId, int type);

    /**
     * 文本识别
     *
     * @param source 原文
     * @param strategyId 策略
     * @return 识别后的数据
     */
    List<TextIdentify> identify(String source, String strategyId);

    /**
     * 文本识别
     *
     * @param source 原文
     * @param strategyId 策略
     * @param type 类型
     * @return 识别后的数据
     */
    List<TextIdentify> identify(String source, String strategyId, int type);

    /**
     * 日志识别
     *
     * @param source 日志原文
     * @param strategyId 策略
     * @return 识别后的数据
     * @throws DmSdkRuntimeException 格式有误或无策略组、未开启日志脱敏均抛出异常
     */
    List<TextIdentify> identifyLog(String source, String strategyId) throws DmSdkRuntimeException;

    /**
     * json数据脱敏
     *
     * @param source 原文
     * @param strategyId 策略
     * @return 脱敏后原文
     */
    String jsonDataMask(String source, String strategyId);

    /**
     * json数据脱敏
     *
     * @param source 原文
     * @param strategyId 策略
     * @param type 类型
     * @return 脱敏后原文
     */
    String jsonDataMask(String source, String strategyId, int type);

    /**
     * json识别接口
     *
     * @param jsonStr json字符串
     * @param strategyId 策略id
     * @return 识别结果
     */
    List<JsonIdentify> jsonIdentify(String jsonStr, String strategyId);

    /**
     * json识别接口
     *
     * @param jsonStr json字符串
     * @param strategyId 策略id
     * @param type 类型
     * @return 识别结果
     */
    List<JsonIdentify> jsonIdentify(String jsonStr, String strategyId, int type);

    /**
     * 自定义json脱敏
     *
     * @param jsonStr json字符串
     * @param strategyId 策略id
     * @param type 类型
     * @param escapeFieldList 要转义的字段
     * @return 脱敏后原文
     */
    String jsonDataMask(String jsonStr, String strategyId, int type, Set<String> escapeFieldList);

    /**
     * 文本识别脱敏
     *
     * @param source 原文
     * @param strategyId 策略
     * @return 识别、脱敏数据
     */
    IdentifyMaskEntity<TextIdentify, String> textIdentifyMask(String source, String strategyId);

    /**
     * 文本识别脱敏
     *
     * @param source 原文
     * @param strategyId 策略
     * @param type 类型
     * @return 识别、脱敏数据
     */
    IdentifyMaskEntity<TextIdentify, String> textIdentifyMask(String source, String strategyId, int type);

    /**
     * 日志识别脱敏
     *
     * @param source 日志原文
     * @param strategyId 策略
     * @return 识别、脱敏数据
     */
    IdentifyMaskEntity<TextIdentify, String> logIdentifyMask(String source, String strategyId);

    /**
     * 识别文件
     *
     * @param file 文件
     * @return 识别结果
     */
    Collection<FileIdentifyEntity> identifyFile(File file);

    /**
     * 敏感数据识别接口
     *
     * @param data 敏感数据
     * @param strategyId 策略id
     * @param groupId 组id
     * @return 敏感数据识别结果
     * @throws DmSdkException 敏感数据识别异常
     */
    IdentifyMaskEntity<DataIdentifyEntity, String> sensitiveDataIdentify(String data, String strategyId, String groupId) throws DmSdkException;

    /**
     * 文本识别接口，根据ruleId和strategyId识别指定ruleId的敏感数据
     *
     * @param data 文本数据
     * @param strategyId 策略id
     * @param groupId 组id
     * @param ruleId 规则id
     * @return 敏感数据识别结果
     * @throws DmSdkException 敏感数据识别异常
     */
    IdentifyMaskEntity<DataIdentifyEntity, String> textDataIdentify(String data, String strategyId, String groupId, String ruleId) throws DmSdkException;

    /**
     * 代码识别接口
     *
     * @param data 代码文本
     * @param strategyId 策略id
     * @param groupId 组id
     * @param ruleId 规则id
     * @param language 语言
     * @return 敏感数据识别结果
     * @throws DmSdkException 敏感数据识别异常
     */
    IdentifyMaskEntity<DataIdentifyEntity, String> codeDataIdentify(String data, String strategyId, String groupId, String ruleId, String language) throws DmSdkException;

    /**
     * 敏感数据识别接口
     *
     * @param sensitiveDataEntity 敏感数据
     * @param strategyId 策略id
     * @param groupId 组id
     * @param ruleId 规则id
     * @return 敏感数据识别结果
     * @throws DmSdkException 敏感数据识别异常
     */
    IdentifyMaskEntity<DataIdentifyEntity, String> sensitiveDataIdentify(SensitiveDataEntity sensitiveDataEntity, String strategyId, String groupId, String ruleId) throws DmSdkException;
}
