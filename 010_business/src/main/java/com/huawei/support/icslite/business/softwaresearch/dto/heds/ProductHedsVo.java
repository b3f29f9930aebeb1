package com.huawei.support.icslite.business.softwaresearch.dto.heds;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 产品实体类
 *
 */
@Data
public class ProductHedsVo {
    /**
     * 产品名称列表
     */
    private List<String> productNameList = new ArrayList<>();

    /**
     * 策略文件
     */
    private PolicyFileVo policyFile;
}
