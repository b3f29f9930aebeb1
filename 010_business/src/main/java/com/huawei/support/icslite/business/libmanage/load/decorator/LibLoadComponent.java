package com.huawei.support.icslite.business.libmanage.load.decorator;

/**
 * 库加载组件抽象类<br>
 * 装饰链中各组件的公共父类
 */
public abstract class LibLoadComponent {
    /**
     * 加载库
     */
    public abstract void loadNewLib();
}
