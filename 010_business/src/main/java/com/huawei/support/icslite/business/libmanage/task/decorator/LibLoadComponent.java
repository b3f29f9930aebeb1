/*
 * Base type with one step, loading new library content, that loaders and decorators override.
 */
package com.huawei.support.icslite.business.libmanage.task.decorator;

public abstract class LibLoadComponent {

    public abstract void loadNewLib();

}
