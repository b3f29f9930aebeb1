/*
 * Counts masking events in memory and uploads them in batches to the master service. addStatistic
 * and assembleData merge events into a shared concurrent map keyed by their identity, so repeated
 * events only raise one entry's atomic counter. A daemon Timer, started when the class loads,
 * calls doUploadLog once per period; that method drains the map and posts the entries. The post
 * uses the host from DMService and the project and environment from the cached client config, and
 * it chooses between an OP-specific body and a plain JSON list.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.DMClientConfig;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.DataMaskStatistic;
import com.huawei.his.xarmor.dm.sdk.entity.OpDataMaskStatistic;
import com.huawei.his.xarmor.dm.sdk.entity.SensitiveDataEntity;
import com.huawei.his.xarmor.dm.sdk.enums.SysEnvEnum;
import com.huawei.his.xarmor.dm.sdk.exception.DmSdkRuntimeException;
import com.huawei.his.xarmor.dm.sdk.factory.DMLoggerWrapper;
import com.huawei.his.xarmor.dm.sdk.util.DMCacheUtils;
import com.huawei.his.xarmor.dm.sdk.util.DMConfigUtils;
import com.huawei.his.xarmor.dm.sdk.util.DMJsonUtils;
import com.huawei.his.xarmor.dm.sdk.util.HttpUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class DMStatisticService {
    private static final DMLoggerWrapper LOGGER = new DMLoggerWrapper(DMStatisticService.class);
    private static final Map<String, DataMaskStatistic> POST_MAP = new ConcurrentHashMap<>(256);
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Upload period in milliseconds, for example 1 hour gives 3600000; it must be positive,
     * because Timer.schedule rejects a period of zero or less.
     */
    private static final long DISTANCE_TIME = Duration.ofHours(DMClientConfig.getUploadLogDuration()).toMillis();
    /**
     * Sent as operateType: "0" when the mask switch property is true, otherwise "1"; it is read
     * once at class load.
     */
    private static final String MASK_SWITCH =
            Boolean.parseBoolean(CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_MASK_SWITCH,
                    Constant.DEFAULT_FALSE)) ?
                    "0" : "1";

    private static final String VERSION = DMConfigUtils.getCfgParamValue("DM_SDK_VERSION");

    static {
        // A daemon thread, so the timer does not keep the JVM alive; the first upload runs one
        // full period after class load, not immediately.
        Timer timer = new Timer(true);
        timer.schedule(new ScheduleTask(), DISTANCE_TIME, DISTANCE_TIME);
    }

    private static class ScheduleTask extends TimerTask {
        @Override
        public void run() {
            DMStatisticService.doUploadLog();
        }
    }

    /**
     * Removes all pending statistics from the map and then sends them, whether or not the upload
     * succeeds, so failed batches are not retried.
     */
    public static void doUploadLog() {
        if (POST_MAP.size() == 0) {
            return;
        }
        // remove returns null when another caller has already taken the key, so an entry lands in
        // only one batch; entries added after this loop wait for the next run.
        Collection<DataMaskStatistic> uploadList = new ArrayList<>();
        for (String key : POST_MAP.keySet()) {
            DataMaskStatistic removed = POST_MAP.remove(key);
            if (removed != null) {
                uploadList.add(removed);
            }
        }
        try {
            LOGGER.debug("DMStatisticService uploadToServer begin...");
            uploadToServer(uploadList);
            LOGGER.debug("DMStatisticService uploadToServer end size : {}", uploadList.size());
        } catch (DmSdkRuntimeException | IOException | CancellationException exc) {
            LOGGER.error("Failed to report logs." + exc.getMessage());
        }
    }

    private static DataMaskStatistic getDefaultDataMaskStatistic(String ruleName, String algorithm, String isAuto) {
        DataMaskStatistic dataMaskStatistic = new DataMaskStatistic();
        dataMaskStatistic.setMaskKey(ruleName);
        dataMaskStatistic.setVersion(VERSION);
        dataMaskStatistic.setMaskType(algorithm);
        dataMaskStatistic.setMaskCount(1L);
        dataMaskStatistic.setIsAuto(isAuto);
        return dataMaskStatistic;
    }

    /**
     * Reduces an algorithm JSON spec to its category text; for example, the default spec built in
     * DMService gives "MASK", and a null spec gives the empty string.
     */
    private static String getAlgorithm(String algorithm) {
        if (algorithm != null) {
            JsonNode node = DMJsonUtils.parseToJsonNode(algorithm);
            JsonNode categoryNode = node.get("category");
            return categoryNode.asText();
        } else {
            return "";
        }

    }

    /**
     * The key joins rule, category and isAuto with "_"; for example, rule r, MASK and "1" give
     * r_MASK_1. putIfAbsent stores a new entry with count 1 on the first event, and later events
     * bump the stored entry's atomic counter instead. The entry's maskType is the category, which
     * decides whether uploadToServer sends it.
     */
    public static void addStatistic(String ruleName, String algorithm, String isAuto) {
        algorithm = getAlgorithm(algorithm);
        String mapKey = ruleName + "_" + algorithm + "_" + isAuto;
        DataMaskStatistic dataMaskStatistic = POST_MAP.putIfAbsent(mapKey,
                getDefaultDataMaskStatistic(ruleName, algorithm, isAuto));
        if (dataMaskStatistic != null) {
            dataMaskStatistic.getAtomicCount().incrementAndGet();
        }
    }


    /**
     * Keys by project and rule, and adds dataset id and type when sensitiveData is given.
     * isSuccess is not part of the key, so the first event for a key fixes the isSuccess value
     * uploaded for all the events merged into it.
     */
    public static void assembleData(SensitiveDataEntity sensitiveData, String ruleName, String isSuccess) {
        StringBuilder mapKey = new StringBuilder();
        if (sensitiveData==null) {
            mapKey.append(DMCacheUtils.getConfig().getProjectId()).append("-")
                    .append(ruleName);
        }else {
            mapKey.append(DMCacheUtils.getConfig().getProjectId()).append("-")
                    .append(sensitiveData.getDatasetId()).append("-").append(sensitiveData.getDatasetType()).append("-")
                    .append(ruleName);
        }

        // The candidate entry is built even when the key already exists, and it is then discarded.
        DataMaskStatistic dataMaskStatistic = POST_MAP.putIfAbsent(mapKey.toString(),
                assembleStatisticData(sensitiveData, ruleName, isSuccess));
        if (dataMaskStatistic != null) {
            dataMaskStatistic.getAtomicCount().incrementAndGet();
        }
    }


    /**
     * Builds a new DR entry with count 1; dataset fields are copied only when sensitiveData is
     * non-null, and projectId, createBy and operateType come from the config and constants.
     */
    private static DataMaskStatistic assembleStatisticData(SensitiveDataEntity sensitiveData,
                                                           String keyWordName,
                                                           String isSuccess) {
        DataMaskStatistic dataMaskStatistic = new DataMaskStatistic();
        DMClientConfig config = DMCacheUtils.getConfig();

        if (sensitiveData != null) {

            dataMaskStatistic.setSubscriberId(sensitiveData.getSubscriberId());
            dataMaskStatistic.setDatasetId(sensitiveData.getDatasetId());
            dataMaskStatistic.setDatasetName(sensitiveData.getDatasetName());
            dataMaskStatistic.setDatasetOwner(sensitiveData.getDatasetOwner());
            dataMaskStatistic.setDatasetType(sensitiveData.getDatasetType());
            dataMaskStatistic.setSecurityLevel(sensitiveData.getSecurityLevel());
            dataMaskStatistic.setPrivacyLevel(sensitiveData.getPrivacyLevel());
            dataMaskStatistic.setDataSource(sensitiveData.getDataSource());
            dataMaskStatistic.setType(sensitiveData.getType());
        }

        dataMaskStatistic.setMaskKey(keyWordName);
        dataMaskStatistic.setMaskType("DR");
        dataMaskStatistic.setRecordType(Constant.DM_SDK_RECORD_TYPE);// 记录类型，'DR'脱敏
        dataMaskStatistic.setRecordObject(keyWordName);// 记录对象，脱敏规则名称
        dataMaskStatistic.setVersion(VERSION);
        dataMaskStatistic.setMaskCount(1L);
        dataMaskStatistic.setIsAuto(Constant.AUTO_TRUE);
        dataMaskStatistic.setIsSuccess(isSuccess);
        dataMaskStatistic.setProjectId(config.getProjectId());
        dataMaskStatistic.setCreateBy(Constant.SDK_LOG_CREATE_BY);
        dataMaskStatistic.setOperateType(MASK_SWITCH);
        return dataMaskStatistic;
    }

    /**
     * Copies each atomic counter into maskCount and keeps only entries whose maskType is DR,
     * ignoring case. Every assembleData entry qualifies; an addStatistic entry qualifies only if
     * its category is DR. The list is posted once, even when filtering leaves it empty. In HIS_OP
     * the body is the OP mapping sent to /statistic-logs; otherwise the entries are serialized as
     * they are to /datamask-statistic.
     */
    private static void uploadToServer(Collection<DataMaskStatistic> uploadList) throws IOException {
        for (DataMaskStatistic dmStatistic : uploadList) {
            dmStatistic.setMaskCount(dmStatistic.getAtomicCount().longValue());
        }
        Collection<DataMaskStatistic> newUploadList = uploadList
                .stream()
                .filter(e -> "DR".equalsIgnoreCase(e.getMaskType()))
                .collect(Collectors.toList());
        String url = DMService.getDmMasterHost() + "/v1/projects/"
                + DMCacheUtils.getConfig().getProjectId();
        String body;
        if (SysEnvEnum.HIS_OP.getEnvType().equalsIgnoreCase(DMCacheUtils.getConfig().getSysEnv())) {
            body = convertToBody(newUploadList);
            url += "/statistic-logs";
        } else {
            url += "/datamask-statistic";
            body = MAPPER.writeValueAsString(newUploadList);
        }
        HttpUtils.postJson(url, DMIAMService.getIamHeaders(), body);
    }

    /**
     * Maps each entry onto the OP layout: maskKey becomes recordObject, maskType becomes
     * recordType, and maskCount, already refreshed from the atomic counter, becomes count.
     */
    private static String convertToBody(Collection<DataMaskStatistic> uploadList)
            throws JsonProcessingException {
        List<OpDataMaskStatistic> opStatistics = new ArrayList<>();
        for (DataMaskStatistic statistic : uploadList) {
            OpDataMaskStatistic opStatistic = new OpDataMaskStatistic();
            opStatistic.setCount(statistic.getMaskCount());
            opStatistic.setAtomicCount(statistic.getAtomicCount());
            opStatistic.setInstancePathName(statistic.getInstancePathName());
            opStatistic.setIpString(statistic.getIpString());
            opStatistic.setRecordObject(statistic.getMaskKey());
            opStatistic.setRecordType(statistic.getMaskType());
            opStatistic.setVersion(statistic.getVersion());
            opStatistic.setIsAuto(statistic.getIsAuto());
            opStatistic.setSubscriberId(statistic.getSubscriberId());
            opStatistic.setDatasetId(statistic.getDatasetId());
            opStatistic.setDatasetName(statistic.getDatasetName());
            opStatistic.setDatasetOwner(statistic.getDatasetOwner());
            opStatistic.setDatasetType(statistic.getDatasetType());
            opStatistic.setSecurityLevel(statistic.getSecurityLevel());
            opStatistic.setPrivacyLevel(statistic.getPrivacyLevel());
            opStatistic.setDataSource(statistic.getDataSource());
            opStatistic.setProjectId(statistic.getProjectId());
            opStatistic.setType(statistic.getType());
            opStatistics.add(opStatistic);
        }
        return MAPPER.writeValueAsString(opStatistics);
    }
}
