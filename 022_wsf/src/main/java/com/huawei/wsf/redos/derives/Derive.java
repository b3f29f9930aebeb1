package com.huawei.wsf.redos.derives;

/**
 * 衍生接口，用来衍生字符串
 */
public interface Derive extends Iterable<String> {
    /**
     * 如果超过integer.max，返回integer.max即可
     *
     * @return 衍生数量
     */
    public int size();

    /**
     * 为空表示不能再进行衍生
     * 空可以确保size为0
     *
     * @return boolean
     */
    public boolean isEmpty();

}
