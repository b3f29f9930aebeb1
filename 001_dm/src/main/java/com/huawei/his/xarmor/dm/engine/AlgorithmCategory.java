/*
 * Fixed set of algorithm categories; each constant's name becomes a config's category code and its
 * label the category name.
 */
package com.huawei.his.xarmor.dm.engine;

/**
 * @description 算法类别
 **/
public enum AlgorithmCategory {

    /**
     * 算法类别对应code
     */
    HASH("哈希脱敏"),
    MASK("遮盖脱敏"),
    RANDOM("随机脱敏"),
    SCALE("变换脱敏");



    private String categoryName;

    AlgorithmCategory(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
