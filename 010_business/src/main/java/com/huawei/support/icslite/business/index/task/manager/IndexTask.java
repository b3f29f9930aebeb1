/*
 * Holds one indexing job for a document, with its resource type and mode, and orders jobs by two
 * priority numbers, smaller values first.
 */
package com.huawei.support.icslite.business.index.task.manager;

import lombok.Getter;
import lombok.Setter;

/**
 * 索引任务：先按第一优先级（加载来源）、再按第二优先级（同来源内的到达顺序）排序，数值小者先执行
 */
@Getter
@Setter
public class IndexTask implements Comparable<IndexTask> {
    private String docId;

    private int firstPriorityNum;

    private int secondPriorityNum;

    /**
     * 资源类型：ics / hdx / vf
     */
    private String resType;

    /**
     * 任务类型，例如 create、recreate、increment-create
     */
    private String mode;

    /**
     * 索引任务
     *
     * @param docId docId
     * @param firstPriorityNum 第一优先级
     * @param secondPriorityNum 第二优先级
     * @param resType 资源类型
     * @param mode 任务类型
     */
    public IndexTask(String docId, int firstPriorityNum, int secondPriorityNum, String resType, String mode) {
        this.docId = docId;
        this.firstPriorityNum = firstPriorityNum;
        this.secondPriorityNum = secondPriorityNum;
        this.resType = resType;
        this.mode = mode;
    }

    @Override
    public int compareTo(IndexTask other) {
        // The first priority decides alone unless equal: (1, 9) comes before (2, 0), and only for
        // equal first values, as in (1, 3) versus (1, 5), does the second decide; Integer.compare
        // avoids the overflow subtraction could cause.
        int result = Integer.compare(firstPriorityNum, other.firstPriorityNum);
        if (result != 0) {
            return result;
        }
        return Integer.compare(secondPriorityNum, other.secondPriorityNum);
    }
}
