/*
 * Carries shared parameters for thread-pool work on upgrade libraries: language and domain, a
 * total count with an atomic progress counter, and local library data grouped by product name.
 * Lombok setters are chained and return the object, and localUniqueIdSet starts as an empty
 * HashSet rather than null.
 */
package com.huawei.support.icslite.business.upgradelib.entity.dto;

import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 升级库报错/校验/查询等操作线程池使用参数Dto对象类
 *
 */
@Getter
@Setter
@Accessors(chain = true)
public class UpgradeThreadParameterDto {
    // ----- 基本信息
    /** 相关语言信息 */
    private String lang;
    /** 区域类型 */
    private String domainType;

    // ----- 线程信息
    /** 总数量 */
    private int sumSize;
    /** 当前处理的位移： 线程池加1 */
    private AtomicInteger curSize;

    // ----- 构建线程的变量
    /** 关联的产品分类名称 */
    private List<String> prodNames;
    /** 本地库信息 */
    private List<CompareLibDto> allLocalContentDo;
    /** 本地库分类结果 key(钥匙)：关联的产品分类名称 value(钥匙对应的值)：本地库文档信息构建的Dto数据列表 */
    private Map<String, List<CompareLibDto>> localUpgradeContentMap;
    /** 本地库中所有唯一标识符 */
    private Set<String> localUniqueIdSet = new HashSet<>();

    // ----- 其他变量
    /** 是否需要使用线程 */
    private boolean isNeedThread;

    /**
     * 升级库报错/校验/查询等操作线程池使用参数Dto对象类——当前处理的位移自增1后返回<br>
     * AtomicInteger获取，基于CAS实现
     *
     * @return 自增后的当前处理的位移
     */
    public int getCurSize() {
        // Each call adds 1 and returns the new value, so reading the progress also advances it;
        // curSize must be set first, or this throws NullPointerException.
        return curSize.addAndGet(1);
    }
}
