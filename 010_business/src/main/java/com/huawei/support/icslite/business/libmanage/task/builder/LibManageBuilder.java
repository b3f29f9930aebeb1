package com.huawei.support.icslite.business.libmanage.task.builder;

/**
 * Steps of loading, checking and syncing libraries. The path and double-click builders differ in
 * where loadNewLib looks for files.
 */
public interface LibManageBuilder {
    /**
     * update Lib Data
     */
    void updateLibData();

    /**
     * load And Check Old Lib
     */
    void loadAndCheckOldLib();

    /**
     * load New Lib
     */
    void loadNewLib();

    /**
     * del Last Lib
     */
    void delLastLib();

    /**
     * sync Custom Sort Data
     */
    void syncCustomSortData();

    /**
     * update Version relation
     */
    void updateVersionrelation();

    /**
     * check Lib
     */
    void checkLib();

    /**
     * verify Lib
     */
    void verifyLib();

    /**
     * get Load Lib Size
     *
     * @return int
     */
    int getLoadLibSize();

}
