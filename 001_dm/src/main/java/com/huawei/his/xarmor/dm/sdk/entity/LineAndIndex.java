/*
 * Pairs a line's raw bytes with its index.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 用于记录每一行的内容及索引值
 */
@Getter
@Setter
public class LineAndIndex {

    private byte[] line;

    /**
     * Stays -1 when the no-arg constructor is used and no index is set.
     */
    private int index = -1;

    public LineAndIndex(byte[] line, int index){
        this.line = line;
        this.index = index;
    }

    public LineAndIndex(){

    }

}
