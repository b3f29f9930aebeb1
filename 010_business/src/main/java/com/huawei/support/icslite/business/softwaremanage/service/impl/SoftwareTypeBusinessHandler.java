/*
 * Converts software type records between DTO and DO form and passes every read or write to the
 * SoftManagerTypeServiceHandler singleton. Writes convert the incoming DTO with
 * SoftTypeConverter.INSTANCE before forwarding it, and reads convert the returned DO back into a
 * DTO. Callers get the shared instance through getInstance.
 */
package com.huawei.support.icslite.business.softwaremanage.service.impl;

import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.softwaremanage.converter.SoftTypeConverter;
import com.huawei.support.icslite.business.softwaremanage.dto.SoftTypeDto;
import com.huawei.support.icslite.business.softwaremanage.service.SoftwareTypeBusiness;
import com.huawei.support.icslite.download.service.impl.SoftManagerTypeServiceHandler;

/**
 * Business handler for software type records
 */
public class SoftwareTypeBusinessHandler implements SoftwareTypeBusiness {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(SoftwareTypeBusinessHandler.class);

    /**
     * Returns the holder's constant. The holder class is initialized only on the first call, so
     * the instance is built lazily and every later call returns that same object.
     */
    public static SoftwareTypeBusinessHandler getInstance() {
        return SoftwareManageFileBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        SoftManagerTypeServiceHandler.getInstance().createTb();
    }

    @Override
    public SoftTypeDto getTypeByTaskId(String taskId) {
        // The looked-up DO goes straight into the converter, so the result for an unknown taskId
        // is whatever the converter returns for that lookup's result.
        return SoftTypeConverter.INSTANCE.convertDoToDto(SoftManagerTypeServiceHandler.getInstance()
                .getSoftTypeByTaskId(taskId));
    }

    @Override
    public void updateType(SoftTypeDto typeByTaskId) {
        SoftManagerTypeServiceHandler.getInstance()
                .updateSoftType(SoftTypeConverter.INSTANCE.convertDtoToDo(typeByTaskId));
    }

    @Override
    public void addSoftType(SoftTypeDto softTypeDto) {
        SoftManagerTypeServiceHandler.getInstance().addSoftType(
                SoftTypeConverter.INSTANCE.convertDtoToDo(softTypeDto));
    }

    /**
     * Holder idiom: JVM class initialization creates INSTANCE exactly once, and no explicit
     * locking is needed.
     */
    private static class SoftwareManageFileBusinessHandlerHolder {
        private static final SoftwareTypeBusinessHandler INSTANCE = new SoftwareTypeBusinessHandler();
    }
}
