/*
 * Service for task-to-software-package relations that delegates to
 * SoftManagerTypeDaoHandler.INSTANCE behind a lazily built singleton. It adds guards in front of
 * the DAO: blank task IDs return null, null or empty batches are logged and return 0, and row
 * counts become booleans.
 */
package com.huawei.support.icslite.download.service.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.download.dao.SoftManagerTypeDaoHandler;
import com.huawei.support.icslite.download.dto.SoftTypeDo;
import com.huawei.support.icslite.download.service.SoftManagerTypeService;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.lang.Nullable;

/**
 * 任务文件与软件信息关系Service实现类
 */
public class SoftManagerTypeServiceHandler implements SoftManagerTypeService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SoftManagerTypeServiceHandler.class);

    private SoftManagerTypeServiceHandler() {
    }

    /**
     * getInstance
     *
     * @return SoftManagerTypeServiceHandler
     */
    public static SoftManagerTypeServiceHandler getInstance() {
        // The nested holder is initialized on first use, giving one shared instance.
        return SoftManagerTypeServiceHandlerHolder.INSTANCE;
    }

    private static class SoftManagerTypeServiceHandlerHolder {

        private static final SoftManagerTypeServiceHandler INSTANCE = new SoftManagerTypeServiceHandler();

        private SoftManagerTypeServiceHandlerHolder() {
        }

    }

    @Override
    public void createTb() {
        SoftManagerTypeDaoHandler.INSTANCE.createTb();
    }

    @Override
    public boolean addSoftType(SoftTypeDo softTypeDo) {
        // True only when exactly one row is reported inserted.
        return SoftManagerTypeDaoHandler.INSTANCE.addSoftType(softTypeDo) == 1;
    }

    @Nullable
    @Override
    public SoftTypeDo getSoftTypeByTaskId(String taskId) {
        // Blank task IDs short-circuit to null without logging or a DAO call.
        if (StringUtils.isBlank(taskId)) {
            return null;
        }
        return SoftManagerTypeDaoHandler.INSTANCE.getSoftTypeByTaskId(taskId);
    }

    @Override
    public boolean updateSoftType(SoftTypeDo softTypeDo) {
        // Any positive updated count is success; 0 rows gives false.
        return SoftManagerTypeDaoHandler.INSTANCE.updateSoftType(softTypeDo) > 0;
    }

    @Override
    public void deleteAll() {
        SoftManagerTypeDaoHandler.INSTANCE.deleteAll();
    }

    @Override
    public int addBatch(List<SoftTypeDo> list) {
        // CollectionUtils.isEmpty is true for null as well as for an empty list, so neither
        // reaches the DAO; the logged 0 matches a batch that inserted nothing.
        if (CollectionUtils.isEmpty(list)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Soft type list is empty.");
            return 0;
        }
        return SoftManagerTypeDaoHandler.INSTANCE.addBatch(list);
    }
}
