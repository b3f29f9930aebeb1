/*
 * Describes one field to search: its name, a float weight, whether hits in it are highlighted and
 * whether it takes part in the search at all.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.dto;

/**
 * 每个检索字段的位权，是否高亮，是否使用等.
 **/
public class SearchField {
    // 字段名称
    String fieldName;

    // 字段级别的位权信息
    float weight;

    // 是否高亮
    boolean isHighLight;

    // 是否使用该字段
    boolean isUsed;

    /**
     * A new field starts as used. ParamBase.getSearchFields returns it until setUsed(false) is
     * called, and setUsed(true) brings it back.
     */
    public SearchField (String fieldName, float weight, boolean isHighLight) {
        this.fieldName = fieldName;
        this.weight = weight;
        this.isHighLight = isHighLight;
        this.isUsed = true;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public boolean isHighLight() {
        return isHighLight;
    }

    public void setHighLight(boolean highLight) {
        isHighLight = highLight;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }
}
