/*
 * Singleton innermost loader in the decorator chain; its load delegates only to the path builder
 * singleton.
 */
package com.huawei.support.icslite.business.libmanage.task.decorator;

import com.huawei.support.icslite.business.libmanage.task.builder.impl.LibLoadPathBuilder;

public class LibLoadPathComponent extends LibLoadDecorator {

    private LibLoadPathComponent() {

    }

    private static class ConcreteLoadLibComponentHolder {
        private final static LibLoadPathComponent INSTANCE = new LibLoadPathComponent();
    }

    public static LibLoadPathComponent getInstance() {
        return ConcreteLoadLibComponentHolder.INSTANCE;
    }

    @Override
    public void loadNewLib() {
        // super is not called, so any component set on this instance is never invoked.
        LibLoadPathBuilder.getInstance().loadNewLib();
    }

}
