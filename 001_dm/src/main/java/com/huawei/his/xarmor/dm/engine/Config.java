package com.huawei.his.xarmor.dm.engine;

import lombok.Data;

/**
 * @description 脱敏算法参数基类，category 与 algorithm 决定由哪个算法处理
 **/
@Data
public class Config {
    /**
     * 算法分类，AlgorithmCategory 的名称
     */
    private String category;

    /**
     * 算法编码，即算法类的简单类名
     */
    private String algorithm;
}
