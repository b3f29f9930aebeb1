/*
 * Names the identification subtasks. Each getTaskType string is what SensitiveDataAggregateService
 * compares requested task types against, so changing a string changes which requests reach that
 * task.
 */
package com.huawei.his.xarmor.dm.sdk.enums;

/**
 * 敏感数据识别的子任务类型
 */
public enum TaskTypeEnum {
    /**
     * 上下文特征提取
     */
    CONTEXT_FEATURE_EXTRACTION_TASK("contextFeatureExtractionTask"),
    /**
     * 文本弱口令
     */
    TEXT_WEAK_PASSWORD_TASK("textWeakPasswordTask"),
    /**
     * 正则检测
     */
    REGULAR_DETECTION_TASK("regularDetectionTask"),
    /**
     * 代码弱口令
     */
    CODE_WEAK_PASSWORD_TASK("codeWeakPasswordTask"),
    /**
     * 高熵值字符串搜索
     */
    HIGH_ENTROPY_SEARCH_TASK("highEntropySearchTask");

    private final String taskType;

    TaskTypeEnum(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskType() {
        return taskType;
    }
}
