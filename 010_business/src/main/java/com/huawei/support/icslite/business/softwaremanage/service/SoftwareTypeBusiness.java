package com.huawei.support.icslite.business.softwaremanage.service;

import com.huawei.support.icslite.business.softwaremanage.dto.SoftTypeDto;

/**
 * file type
 */
public interface SoftwareTypeBusiness {

    /**
     * Create file type table
     */
    void createTb();

    /**
     * Query file types based on task ID
     *
     * @param vmTaskId taskId
     * @return SoftTypeDto
     */
    SoftTypeDto getTypeByTaskId(String vmTaskId);

    /**
     * Update download type
     *
     * @param softTypeDto softTypeDto
     */
    void updateType(SoftTypeDto softTypeDto);

    /**
     * Add file type
     *
     * @param softTypeDto softTypeDto
     */
    void addSoftType(SoftTypeDto softTypeDto);
}
