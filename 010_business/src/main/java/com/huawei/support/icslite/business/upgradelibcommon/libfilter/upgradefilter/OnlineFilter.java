package com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter;

import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import java.util.List;
import java.util.Map;

/**
 * 在线升级文档过滤执行器
 */
public interface OnlineFilter {
    /**
     * 执行过滤条件
     *
     * @param localLibs 本端lib信息
     * @param onlineLibs 联机lib信息
     */
    void doFilter(Map<String, List<CompareLibDto>> localLibs, Map<String, List<CompareLibDto>> onlineLibs);

    /**
     * 是否命中过滤条件
     *
     * @param libBaseDo 通用入参
     * @return 是否
     */
    boolean canApply(CompareLibDto libBaseDo);
}
