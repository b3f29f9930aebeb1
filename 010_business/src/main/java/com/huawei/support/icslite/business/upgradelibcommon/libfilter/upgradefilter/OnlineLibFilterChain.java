package com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgradelibcommon.constant.IcsCompareConstants;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.enums.HdxAutoUpdate;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.impl.OnlineHdxNoUpgradeAttributeFilter;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.impl.OnlineHdxVersionCompareFilter;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.impl.OnlineHwicsNoUpgradeAttributeFilter;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.impl.OnlineHwicsVersionCompareFilter;
import com.huawei.support.icslite.business.upgradelibcommon.rule.CompareLibFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 在线升级过滤器链工厂
 * 模版
 */
public abstract class OnlineLibFilterChain<T> {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(OnlineLibFilterChain.class);

    private final List<OnlineFilter> handlers = new ArrayList<>();

    /**
     * 构造函数
     */
    public OnlineLibFilterChain() {
        handlers.add(new OnlineHdxNoUpgradeAttributeFilter());
        handlers.add(new OnlineHdxVersionCompareFilter());
        handlers.add(new OnlineHwicsNoUpgradeAttributeFilter());
        handlers.add(new OnlineHwicsVersionCompareFilter());
    }

    /**
     * 线上升级文档与本地文档处理结果集
     *
     * @param localSeriesLib 本地文档
     * @param onlineSeriesLib 联机升级文档
     * @param hasRetainMaxVersion 装置需要显示为最新的时候为True
     * @return 需要升级的中间态集合
     */
    public Map<T, List<T>> handler(Map<String, List<CompareLibDto>> localSeriesLib,
        Map<String, List<CompareLibDto>> onlineSeriesLib, boolean hasRetainMaxVersion) {
        // 执行过滤文档处理链
        for (OnlineFilter handler : handlers) {
            handler.doFilter(localSeriesLib, onlineSeriesLib);
        }

        Map<T, List<T>> result = new HashMap<>();

        for (Map.Entry<String, List<CompareLibDto>> localLibEntry : localSeriesLib.entrySet()) {
            String key = localLibEntry.getKey();
            List<CompareLibDto> libBaseDos = onlineSeriesLib.get(key);
            CompareLibDto localMaxLibDto = localLibEntry.getValue().get(0);
            if (CollectionUtils.isEmpty(libBaseDos) && hasRetainMaxVersion) {
                libBaseDos = Collections.singletonList(localMaxLibDto);
            }

            if (CollectionUtils.isEmpty(libBaseDos)) {
                CodeCCUtils.INSTANCE.warnLog(log, "Key: {0}, not have upgrade libs", new Object[]{key});
                continue;
            }
            // 过滤中的数据已经做过处理, 只要取第一个就好
            CompareLibDto upgradeDocInfoDto = libBaseDos.get(0);
            if (StringUtils.equalsIgnoreCase(upgradeDocInfoDto.getLibPlatFormType(), "HDX")
                && StringUtils.equalsIgnoreCase(upgradeDocInfoDto.getAutoUpdateToMe(),
                    HdxAutoUpdate.AUTO_UPDATE_ALL.getLevel())) {
                CompareLibFacade.getInstance().sortLibVersion(libBaseDos);
            } else if (StringUtils.equalsIgnoreCase(upgradeDocInfoDto.getLibPlatFormType(), "HWICS")) {
                CompareLibFacade.getInstance().sortVersionAndDate(libBaseDos);
            } else {
                CompareLibFacade.getInstance().sortVersion(libBaseDos);
            }

            // 删除属于装置终版后的文档
            libBaseDos = removeGtFinalVersion(libBaseDos);

            List<T> targetCompareList = convertList(libBaseDos);
            T targetKeyDto = convertSourceDto(localMaxLibDto);

            result.put(targetKeyDto, targetCompareList);
        }
        return result;
    }

    /**
     * 转换本地文档
     *
     * @param source 原对象
     * @return 目标类
     */
    protected abstract T convertSourceDto(CompareLibDto source);

    /**
     * 转换升级库信息
     *
     * @param upgradeDocInfoDto 升级文档对象
     * @return 目标对象列表
     */
    protected abstract List<T> convertList(List<CompareLibDto> upgradeDocInfoDto);

    private List<CompareLibDto> removeGtFinalVersion(List<CompareLibDto> libBaseDos) {
        if (!StringUtils.equalsIgnoreCase("HWICS", libBaseDos.get(0).getLibPlatFormType())) {
            return libBaseDos;
        }
        int size = libBaseDos.size();
        int index;
        for (index = size - 1; index >= 0; index--) {
            CompareLibDto upgradeDocInfoDto = libBaseDos.get(index);
            if (StringUtils.equals(IcsCompareConstants.UPGRADE_TYPE_FINAL, upgradeDocInfoDto.getUpgradeType())) {
                break;
            }
        }
        if (index != -1 && index != 0) {
            return new ArrayList<>(libBaseDos.subList(index, size));
        }
        return libBaseDos;
    }
}
