/*
 * Base decorator holding a library-management template and an optional next component; subclasses
 * decide whether and when the template runs.
 */
package com.huawei.support.icslite.business.libmanage.load.decorator;

import com.huawei.support.icslite.business.libmanage.load.template.LibManageTemplate;

/**
 * 库操作装饰者抽象类<br>
 * 持有库管理模板以及装饰链中的下一级组件
 */
public abstract class LibLoadDecorator extends LibLoadComponent {
    /**
     * 下一级组件
     */
    protected LibLoadComponent component;

    /**
     * libManageTemplate
     */
    protected LibManageTemplate libManageTemplate;

    /**
     * 构造<br>
     * 为LibLoadDecorator设置库管理模板实例
     *
     * @param libManageTemplate LibManageTemplate的具体实现
     */
    public LibLoadDecorator(LibManageTemplate libManageTemplate) {
        this.libManageTemplate = libManageTemplate;
    }

    public void setComponent(LibLoadComponent component) {
        this.component = component;
    }

    @Override
    public void loadNewLib() {
        // With no next component set, the base version ends the chain quietly and never runs its
        // own template.
        if (component != null) {
            component.loadNewLib();
        }
    }
}
