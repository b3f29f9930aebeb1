/*
 * Pairs a list of identify results of type R with masked data of type T.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 掩盖内容
 */
@Getter
@Setter
public class IdentifyMaskEntity<R,T> {

    /**
     * The no-arg constructor leaves an empty mutable list here. The two-arg constructor stores the
     * caller's list as given.
     */
    private List<R> identifyList = new ArrayList<>();

    private T maskData;

    public IdentifyMaskEntity(){

    }

    public IdentifyMaskEntity(List<R> identifyList,T maskData){
        this.identifyList = identifyList;
        this.maskData = maskData;
    }
}
