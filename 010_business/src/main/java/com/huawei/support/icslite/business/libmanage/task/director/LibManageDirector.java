/*
 * Singleton that runs a full library-management pass through the builder last passed to construct.
 * construct must run before loadLib or getLoadLibSize, or the builder field is null and those
 * calls throw NullPointerException. loadLib never calls the builder's own loadNewLib; it loads new
 * content through the decorator chain.
 */
package com.huawei.support.icslite.business.libmanage.task.director;

import com.huawei.support.icslite.business.libmanage.task.builder.LibManageBuilder;
import com.huawei.support.icslite.business.libmanage.task.decorator.LibLoadComponent;
import com.huawei.support.icslite.business.libmanage.task.decorator.LibLoadDecorator;
import com.huawei.support.icslite.business.libmanage.task.decorator.LibLoadDoubleClickDecorator;
import com.huawei.support.icslite.business.libmanage.task.decorator.LibLoadPathComponent;

public class LibManageDirector {

    private LibManageBuilder libManageBulider;

    private LibManageDirector() {

    }

    private static class LibManageDirectorHolder {
        private final static LibManageDirector INSTANCE = new LibManageDirector();
    }

    public static LibManageDirector getInstance() {
        return LibManageDirectorHolder.INSTANCE;
    }

    public void construct(LibManageBuilder bulider) {
        this.libManageBulider = bulider;
    }

    public void loadLib() {
        libManageBulider.updateLibData();
        libManageBulider.loadAndCheckOldLib();

        // The double-click decorator loads first and then forwards to the path component.
        // setComponent rewires the shared singleton on each run.
        LibLoadComponent concreteLoadLibComponent = LibLoadPathComponent.getInstance();
        LibLoadDecorator clicksDecorator = LibLoadDoubleClickDecorator.getInstance();
        clicksDecorator.setComponent(concreteLoadLibComponent);
        clicksDecorator.loadNewLib();
        // The cleanup steps follow the load in a fixed order. Stale task-queue entries are deleted
        // and the pools cleared before sort data, version relations, orphan checks and
        // verification run.
        libManageBulider.delLastLib();
        libManageBulider.syncCustomSortData();
        libManageBulider.updateVersionrelation();
        libManageBulider.checkLib();
        libManageBulider.verifyLib();
    }

    public int getLoadLibSize() {
        return libManageBulider.getLoadLibSize();
    }

}
