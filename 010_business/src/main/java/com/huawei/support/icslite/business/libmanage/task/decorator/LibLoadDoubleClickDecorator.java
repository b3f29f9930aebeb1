/*
 * Singleton decorator whose load runs the double-click builder's load of new libraries, then
 * forwards to any wrapped component.
 */
package com.huawei.support.icslite.business.libmanage.task.decorator;

import com.huawei.support.icslite.business.libmanage.task.builder.impl.LibLoadDoubleClickBuilder;

public class LibLoadDoubleClickDecorator extends LibLoadDecorator {

    private LibLoadDoubleClickDecorator() {

    }

    private static class DoubleClickLoadLibDecoratorHolder {
        private final static LibLoadDoubleClickDecorator INSTANCE = new LibLoadDoubleClickDecorator();
    }

    public static LibLoadDoubleClickDecorator getInstance() {
        return DoubleClickLoadLibDecoratorHolder.INSTANCE;
    }

    @Override
    public void loadNewLib() {
        // The double-click load always runs before the wrapped component's load.
        LibLoadDoubleClickBuilder.getInstance().loadNewLib();
        super.loadNewLib();
    }

}
