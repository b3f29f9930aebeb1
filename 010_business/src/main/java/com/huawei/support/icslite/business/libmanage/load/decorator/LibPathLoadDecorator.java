/*
 * Chain stage that runs its own template first, then forwards to the next component.
 */
package com.huawei.support.icslite.business.libmanage.load.decorator;

import com.huawei.support.icslite.business.libmanage.load.template.LibManageTemplate;

/**
 * 先执行自身模板的加载，再交给下一级组件的装饰者实现
 */
public class LibPathLoadDecorator extends LibLoadDecorator {

    /**
     * @param libManageTemplate LibManageTemplate 具体实现
     */
    public LibPathLoadDecorator(LibManageTemplate libManageTemplate) {
        super(libManageTemplate);
    }

    /**
     * setComponent must be called before this runs, because component is used without a null
     * check.
     */
    @Override
    public void loadNewLib() {
        // 执行当前模板的加载
        libManageTemplate.loadNewLib();

        // 当前模板执行完成后，再继续执行下一级组件
        component.loadNewLib();
    }
}
