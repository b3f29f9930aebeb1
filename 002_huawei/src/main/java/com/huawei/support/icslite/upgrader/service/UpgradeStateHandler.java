/*
 * Holds the upgrade and rollback state strings as a lazily created singleton shared between the
 * upgrade thread and its readers. Both fields are volatile, so a state set by one thread is seen
 * by others, and both start null. It also holds the last certificate segment used by
 * UpgradeProcess.
 */
package com.huawei.support.icslite.upgrader.service;

/**
 * 升级状态处理类
 *
 */
public class UpgradeStateHandler {
    /**
     * This segment ends with the platform line separator so the PEM end line starts on its own
     * line.
     */
    public static final String CERT_PEM_CONTENT_FOUR = "68mFyuU3eKN7sD7BUzhG6t+phVhFJ6mslPOpaxOSaUFwBXW1nZ4afoKrk7"
        + "EFXVQ1xr37Fsc+a2P7DF9GD4liyzLc+0xOJZRVrM7fNPbdID0a2gp65qyTK4wrD/xsS7c6NtAPvl8SX/H76yV7/XFtqmmfRj3YyGj2Dct"
        + "WZ8qUVTsxHQxVMWkeFzf7G4au6jqnUCrZxwwkrbPM3H6LA3VdrF1oWN0hjg==" + System.lineSeparator();

    private volatile String appRollbackState;

    private volatile String appUpgradeState;

    /**
     * 获取单例对象
     *
     * @return UpgradeStateHandler对象
     */
    public static UpgradeStateHandler getInstance() {
        return UpgradeStateHandlerHolder.INSTANCE;
    }

    public String getAppRollbackState() {
        return appRollbackState;
    }

    public String getAppUpgradeState() {
        return appUpgradeState;
    }

    public void setAppRollbackState(final String appRollbackState) {
        this.appRollbackState = appRollbackState;
    }

    public void setAppUpgradeState(final String appUpgradeState) {
        this.appUpgradeState = appUpgradeState;
    }

    /**
     * The holder class is initialized on the first getInstance call. Class initialization makes
     * creating the instance thread-safe without locking.
     */
    private static class UpgradeStateHandlerHolder {
        private static final UpgradeStateHandler INSTANCE = new UpgradeStateHandler();
    }
}
