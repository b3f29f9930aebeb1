/*
 * Holds the inputs of a comparison between a source and a target library: navigation path,
 * document path, document id and position for each side, plus resource and comparison types and
 * per-side attachment maps. Lombok generates only getters; each setter is written by hand to
 * assign its field and return this, so a caller can build the object in one chained expression.
 */
package com.huawei.support.icslite.business.libcompare.dto;

import java.util.Map;

import lombok.Getter;

@Getter
public class LibCompareParamDto {
    private String naviPath;
    private String docPath;
    private String docId;

    private String targetNaviPath;
    private String targetDocPath;
    private String targetDocId;

    private String position;
    private String targetPosition;
    private String resType;
    private String compareType;
    /**
     * The four maps are stored as passed, not copied, so the dto and its caller share the same
     * instances and later changes on either side are visible to both.
     */
    private Map<String, String> attachmentMd5MapCache;
    private Map<String, String> targetAttachmentMd5MapCache;
    private Map<String, Integer> attachmentDiffMap;
    private Map<String, Integer> targetAttachmentDiffMap;

    /**
     * Returns this typed as LibCompareParamDto, so a chain begun here cannot reach
     * LibCompareIcsParamDto setters without a cast, even when the object is that subclass.
     */
    public LibCompareParamDto setNaviPath(String naviPath) {
        this.naviPath = naviPath;
        return this;
    }

    public LibCompareParamDto setDocPath(String docPath) {
        this.docPath = docPath;
        return this;
    }

    public LibCompareParamDto setDocId(String docId) {
        this.docId = docId;
        return this;
    }

    public LibCompareParamDto setTargetNaviPath(String targetNaviPath) {
        this.targetNaviPath = targetNaviPath;
        return this;
    }

    public LibCompareParamDto setTargetDocPath(String targetDocPath) {
        this.targetDocPath = targetDocPath;
        return this;
    }

    public LibCompareParamDto setTargetDocId(String targetDocId) {
        this.targetDocId = targetDocId;
        return this;
    }

    public LibCompareParamDto setPosition(String position) {
        this.position = position;
        return this;
    }

    public LibCompareParamDto setTargetPosition(String targetPosition) {
        this.targetPosition = targetPosition;
        return this;
    }

    public LibCompareParamDto setResType(String resType) {
        this.resType = resType;
        return this;
    }

    public LibCompareParamDto setCompareType(String compareType) {
        this.compareType = compareType;
        return this;
    }

    public LibCompareParamDto setAttachmentMd5MapCache(Map<String, String> attachmentMd5MapCache) {
        this.attachmentMd5MapCache = attachmentMd5MapCache;
        return this;
    }

    public LibCompareParamDto setTargetAttachmentMd5MapCache(Map<String, String> targetAttachmentMd5MapCache) {
        this.targetAttachmentMd5MapCache = targetAttachmentMd5MapCache;
        return this;
    }

    public LibCompareParamDto setAttachmentDiffMap(Map<String, Integer> attachmentDiffMap) {
        this.attachmentDiffMap = attachmentDiffMap;
        return this;
    }

    public LibCompareParamDto setTargetAttachmentDiffMap(Map<String, Integer> targetAttachmentDiffMap) {
        this.targetAttachmentDiffMap = targetAttachmentDiffMap;
        return this;
    }
}
