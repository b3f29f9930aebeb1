/*
 * Chain terminal that runs only its own template's loadNewLib.
 */
package com.huawei.support.icslite.business.libmanage.load.decorator;

import com.huawei.support.icslite.business.libmanage.load.template.LibManageTemplate;

/**
 * 装饰链末端的具体加载组件，只执行自身模板的加载
 */
public class LibPathLoadComponent extends LibLoadDecorator {

    /**
     * 构造
     *
     * @param libManageTemplate 库管理模板实例
     */
    public LibPathLoadComponent(LibManageTemplate libManageTemplate) {
        super(libManageTemplate);
    }

    @Override
    public void loadNewLib() {
        // Ignores any next component set through setComponent, so nothing linked after it ever
        // runs.
        libManageTemplate.loadNewLib();
    }
}
