/*
 * Pairs a file name with the text identification results found in it; the results can be replaced
 * as a whole or appended to.
 */
package com.huawei.his.xarmor.dm.sdk.file.entity;

import com.huawei.his.xarmor.dm.sdk.entity.TextIdentify;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件识别结果结构体
 */
public class FileIdentifyEntity {
    private String fileName;
    /**
     * Starts as an empty mutable list, so addAllIdentify works after the one-argument constructor.
     */
    private List<TextIdentify> identifyResult = new ArrayList<>();

    public FileIdentifyEntity(String fileName) {
        this.fileName = fileName;
    }

    public FileIdentifyEntity(String fileName, List<TextIdentify> identifyResult) {
        this.fileName = fileName;
        this.identifyResult = identifyResult;
    }

    // getter
    public String getFileName() {
        return fileName;
    }

    // setter
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // getter
    public List<TextIdentify> getIdentifyResult() {
        return identifyResult;
    }

    // setter
    public void setIdentifyResult(List<TextIdentify> identifyResult) {
        this.identifyResult = identifyResult;
    }

    /**
     * add identify result
     *
     * @param identifyResult identify result
     */
    public void addAllIdentify(List<TextIdentify> identifyResult) {
        // Appends into whichever list is held, so after the two-argument constructor or the
        // setter, the caller's own list is changed.
        this.identifyResult.addAll(identifyResult);
    }
}
