/*
 * Keeps the pending software upgrade task in one static list that every caller shares. Adding is
 * refused while a task exists, so the list holds at most one entry, and remove clears it for the
 * next add. The count methods read only the first entry and return 0 or 1, so callers can test for
 * a task, an error or completion.
 */
package com.huawei.support.icslite.business.upgrade.dao;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgrade.dto.SoftUpgradeDto;
import com.huawei.support.icslite.upgrade.constant.UpgradeValueConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * SoftUpgradeDao
 *
 */
public class SoftUpgradeDao {
    private static List<SoftUpgradeDto> softUpgradeList = new ArrayList<>();

    private SoftUpgradeDao() {

    }

    /**
     * add the task.
     *
     * @param softUpgradeDto softUpgradeDto
     * @return result
     */
    public static boolean addSoftUpgradeTask(SoftUpgradeDto softUpgradeDto) {
        // A second task is rejected rather than queued, so an add returns false until remove has
        // run.
        if (CollectionUtils.isNotEmpty(softUpgradeList)) {
            return false;
        }

        softUpgradeList.add(softUpgradeDto);
        return true;
    }

    /**
     * remove the task.
     */
    public static void remove() {
        if (CollectionUtils.isEmpty(softUpgradeList)) {
            return;
        }

        softUpgradeList.clear();
    }

    /**
     * get softUpgrade latest data.
     *
     * @return SoftUpgradeDto
     */
    public static SoftUpgradeDto getSoftUpgradeData() {
        if (CollectionUtils.isEmpty(softUpgradeList)) {
            // With no task, a fresh empty DTO is returned and not stored, so the list stays empty.
            return new SoftUpgradeDto();
        }

        return softUpgradeList.get(0);
    }

    /**
     * get the SoftUpgrade task count.
     *
     * @return int
     */
    public static int getSoftUpgradeCount() {
        return softUpgradeList.size();
    }

    public static int getSoftErrorCount() {
        if (CollectionUtils.isEmpty(softUpgradeList)) {
            return 0;
        }

        String errorCode = softUpgradeList.get(0).getErrorCode();
        // Any non-blank error code counts as one error, and a null, empty or whitespace-only code
        // counts as none.
        if (StringUtils.isNotBlank(errorCode)) {
            return 1;
        }

        return 0;
    }

    /**
     * getCompletedCount
     *
     * @return completedCount
     */
    public static int getCompletedCount() {
        if (CollectionUtils.isEmpty(softUpgradeList)) {
            return 0;
        }

        String progressPercent = softUpgradeList.get(0).getProgressPercent();
        if (StringUtils.equals(UpgradeValueConstants.UPGRADE_PROGRESS_VALUE_COMPLETED, progressPercent)) {
            return 1;
        }

        return 0;
    }
}
