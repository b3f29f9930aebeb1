/*
 * Carries a document priority-queue task plus an isUpdateDb flag. Equality and hashing include
 * that flag, while ordering still comes only from the parent task.
 */
package com.huawei.support.icslite.business.ics.navi.dto;

import com.huawei.support.icslite.business.common.dto.DocPriorityQueueTaskDto;

import java.util.Objects;

/**
 * 队列消费参数传递实体类
 * 修改了equals和hashCode方法
 * isUpdateDb参与equals和hashCode的比较
 */
public class QueueConsumerDo extends DocPriorityQueueTaskDto {
    /**
     * Defaults to true, so a task built without calling setUpdateDb(false) has the flag on.
     */
    private boolean isUpdateDb = true;

    public boolean isUpdateDb() {
        return this.isUpdateDb;
    }

    public void setUpdateDb(boolean updateDb) {
        this.isUpdateDb = updateDb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            QueueConsumerDo that = (QueueConsumerDo)o;
            return this.isUpdateDb == that.isUpdateDb && super.equals(o);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes docId, the flag and both priority numbers, so two tasks that differ only in
        // isUpdateDb are unequal and usually hash apart.
        return Objects.hash(super.getDocId(), this.isUpdateDb, super.getFirstPriorityNum(),  super.getSecondPriorityNum());
    }

    /**
     * Ignores isUpdateDb, so two tasks can rank equal here yet still be unequal by equals.
     */
    @Override
    public int compareTo(DocPriorityQueueTaskDto task) {
        return super.compareTo(task);
    }
}
