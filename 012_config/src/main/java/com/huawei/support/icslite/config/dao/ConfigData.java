/*
 * Mutable holder for one Properties reference, which is null until setConfigProps stores one.
 */
package com.huawei.support.icslite.config.dao;

import java.util.Properties;

public class ConfigData {

    private Properties configProps;

    public Properties getConfigProps() {
        return configProps;
    }

    public void setConfigProps(Properties configProps) {
        this.configProps = configProps;
    }
}
