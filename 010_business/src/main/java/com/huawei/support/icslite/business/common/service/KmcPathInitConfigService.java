package com.huawei.support.icslite.business.common.service;

import com.huawei.support.ics.common.adapter.encryption.service.kmc.exception.KmcPropertiesException;

import java.util.Properties;

/**
 * Gives access to the KMC properties and a status check that may throw KmcPropertiesException.
 */
public interface KmcPathInitConfigService {
    /**
     * get kmc properties
     * @return properties
     */
    Properties getKmcProperties();

    /**
     * check kmc init status
     * @throws KmcPropertiesException kmcPropertiesException
     */
    void checkKmcInitStatus() throws KmcPropertiesException;
}
