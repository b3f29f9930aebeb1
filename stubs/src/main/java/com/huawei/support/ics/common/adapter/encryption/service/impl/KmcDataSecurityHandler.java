// Stand-in for the KMC key management library (not served by any registry): the library is absent, so
// initialisation reports a configuration error and decryption answers "" (failed); the program encrypts
// with DPAPI instead.
package com.huawei.support.ics.common.adapter.encryption.service.impl;

import com.google.common.eventbus.AsyncEventBus;
import com.huawei.support.ics.common.adapter.encryption.service.kmc.exception.KmcPropertiesException;

import java.util.Properties;

public final class KmcDataSecurityHandler {
    private static final KmcDataSecurityHandler INSTANCE = new KmcDataSecurityHandler();

    private KmcDataSecurityHandler() {
    }

    public static KmcDataSecurityHandler getInstance() {
        return INSTANCE;
    }

    public static KmcDataSecurityHandler getInstanceByinit(AsyncEventBus eventBus, Properties properties)
        throws KmcPropertiesException {
        throw new KmcPropertiesException("KMC library is not available");
    }

    public String decrpy(int domainId, byte[] cipherText) {
        return "";
    }
}
