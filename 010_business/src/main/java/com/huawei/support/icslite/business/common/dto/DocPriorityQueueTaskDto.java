/*
 * Describes a document task that sorts by two integer priorities, smaller numbers first, so
 * instances can be kept in an ordered structure such as java.util.PriorityQueue. compareTo
 * compares the first priority and looks at the second only on a tie. docId takes no part in
 * ordering, but equals and hashCode use all three fields, so two tasks can compare as 0 yet be
 * unequal.
 */
package com.huawei.support.icslite.business.common.dto;

import java.util.Objects;

/**
 * 资料优先级队列任务
 */
public class DocPriorityQueueTaskDto implements Comparable<DocPriorityQueueTaskDto> {
    /**
     * 第一优先级队列Num，数字小优先级高
     */
    private int firstPriorityNum;

    /**
     * 第二优先级队列Num
     */
    private int secondPriorityNum;

    private String docId;

    public DocPriorityQueueTaskDto() {
    }

    /**
     * Second priority defaults to 0, so this task sorts ahead of any task with the same first
     * priority and a positive second priority.
     */
    public DocPriorityQueueTaskDto(int firstPriorityNum, String docId) {
        this(firstPriorityNum, 0, docId);
    }

    public DocPriorityQueueTaskDto(int firstPriorityNum, int secondPriorityNum, String docId) {
        this.firstPriorityNum = firstPriorityNum;
        this.secondPriorityNum = secondPriorityNum;
        this.docId = docId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public int getFirstPriorityNum() {
        return firstPriorityNum;
    }

    public void setFirstPriorityNum(int firstPriorityNum) {
        this.firstPriorityNum = firstPriorityNum;
    }

    public int getSecondPriorityNum() {
        return secondPriorityNum;
    }

    public void setSecondPriorityNum(int secondPriorityNum) {
        this.secondPriorityNum = secondPriorityNum;
    }

    @Override
    public int compareTo(DocPriorityQueueTaskDto priorityQueueTaskDtoObject) {
        // For (1,5) against (1,2) the first priorities tie and the result is 5-2=3, so (1,2) comes
        // first; for (0,9) against (1,0) the result is 0-1=-1.
        if (this.firstPriorityNum == priorityQueueTaskDtoObject.firstPriorityNum) {
            return this.secondPriorityNum - priorityQueueTaskDtoObject.secondPriorityNum;
        } else {
            return this.firstPriorityNum - priorityQueueTaskDtoObject.firstPriorityNum;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        DocPriorityQueueTaskDto that = (DocPriorityQueueTaskDto) object;
        return firstPriorityNum == that.firstPriorityNum && secondPriorityNum == that.secondPriorityNum && Objects
                .equals(docId, that.docId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(firstPriorityNum, secondPriorityNum, docId);
    }
}
