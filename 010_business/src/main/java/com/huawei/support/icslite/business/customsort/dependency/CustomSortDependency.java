/*
 * Hands out one shared instance, built lazily through a holder class, whose methods reach
 * custom-sort collaborators: deleting a document library through the libManageService Spring bean,
 * and reading the localized custom-sort folder name from the i18n resources.
 */
package com.huawei.support.icslite.business.customsort.dependency;

import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icslite.business.customsort.constant.CustomSortConstants;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.i18n.init.I18nResources;

/**
 * 自定义排序相关依赖获取
 */
public class CustomSortDependency {
    private CustomSortDependency() {
    }

    /**
     * 静态内部类
     */
    private static class CustomSortDependencyHolder {
        /**
         * The JVM initializes this holder only when getInstance first touches it, and only once,
         * so the instance is created lazily and needs no locking.
         */
        private static final CustomSortDependency INSTANCE = new CustomSortDependency();
    }

    /**
     * 获取单例
     *
     * @return CustomSortDependency 单例
     */
    public static CustomSortDependency getInstance() {
        return CustomSortDependencyHolder.INSTANCE;
    }

    /**
     * 删除文档库和其下的文件
     *
     * @param rootDocId 指定的库id
     * @return true:删除成功，false:删除失败
     */
    public boolean delLib(String rootDocId) {
        // The bean is looked up by name on every call rather than kept in a field.
        LibManageService libManageService = (LibManageService) SpringContextUtil.getBean("libManageService");
        return libManageService.delLib(rootDocId);
    }

    /**
     * 获取国际化文件夹名称
     *
     * @return 国际化文件夹名称
     */
    public String getDocName() {
        return I18nResources.INSTANCE.getValueByKey(CustomSortConstants.HOME_CUSTOM_SORT);
    }
}
