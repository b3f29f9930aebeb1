// Stand-in for the KMC key management library (not served by any registry): the library is absent, so
// initialisation always reports a configuration error; the program encrypts with DPAPI instead.
package com.huawei.support.ics.common.adapter.encryption.service.impl;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.ics.common.adapter.encryption.service.kmc.exception.KmcPropertiesException;

import java.util.Properties;

public final class KmcDataSecurityHandler {
    private KmcDataSecurityHandler() {
    }

    public static KmcDataSecurityHandler getInstanceByinit(AsyncEventBus eventBus, Properties properties)
        throws KmcPropertiesException {
        throw new KmcPropertiesException("KMC library is not available");
    }
}
