/*
 * Wraps another LibLoadComponent and forwards loadNewLib to it when one is set; with none set, the
 * call does nothing.
 */
package com.huawei.support.icslite.business.libmanage.task.decorator;

public abstract class LibLoadDecorator extends LibLoadComponent {

    private LibLoadComponent component;

    public void setComponent(LibLoadComponent component) {
        this.component = component;
    }

    @Override
    public void loadNewLib() {
        if (component != null) {
            component.loadNewLib();
        }
    }
}
