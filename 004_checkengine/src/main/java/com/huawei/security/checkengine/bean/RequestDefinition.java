/*
 * Extends BaseDefinitionClass with the compiled content of one rule file. For each of five request
 * parts it holds a Pattern paired with a WordDictionaryClass prefilter, plus supplemental patterns
 * keyed by name, a DTD flag, and limits for uploaded archives. Only the base fields come from the
 * constructor; everything else is set afterwards. Until a setter runs, a Pattern, prefilter or map
 * is null, the flag is false and a numeric limit is 0. Readers must therefore allow for any part a
 * rule file leaves out. Every setter and getter stores or returns the reference as given.
 */
package com.huawei.security.checkengine.bean;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * The patterns of one rule file: per request part (servlet path, query string, parameters, headers,
 * cookies) a regular expression and the keyword prefilter that decides when it runs, supplemental
 * patterns, and the limits an uploaded archive must keep.
 */
public class RequestDefinition extends BaseDefinitionClass {
    /**
     * Serialized definitions carry this value; changing it makes earlier serialized forms
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each Pattern field is paired with the prefilter declared right after it for the same request
     * part, and the two are set independently.
     */
    private Pattern servletPathPattern;

    private WordDictionaryClass servletPathPrefilter;

    private Pattern queryStringPattern;

    private WordDictionaryClass queryStringPrefilter;

    private Pattern requestParamValuePattern;

    private WordDictionaryClass requestParamValuePrefilter;

    private Pattern headerValuePattern;

    private WordDictionaryClass headerValuePrefilter;

    private Pattern cookieValuePattern;

    private WordDictionaryClass cookieValuePrefilter;

    /**
     * Maps a name to its pattern; while unset it is null, which is not the same as an empty map.
     */
    private Map<String, Pattern> supplementalRulesMap;

    /**
     * False unless a setter turns it on.
     */
    private boolean permissionDTD;

    /**
     * A long, so totals above Integer.MAX_VALUE (2,147,483,647) fit, for example 4,294,967,296 for
     * 4 GiB; the count and length limits below are ints.
     */
    private long zipBombThresholdTotalSize;

    private int zipBombThresholdFileCount;

    /**
     * The file name length and the whole path length are separate limits; an unset limit reads 0
     * and cannot be told apart from an explicit 0 here.
     */
    private int zippedFilenameMaxLen;

    private int zippedPathMaxLen;

    private int zippedPathMaxDepth;

    /**
     * File names and folder names inside an archive each get their own pattern, and either may be
     * null.
     */
    private Pattern zippedFileNamePattern;

    private Pattern zippedFolderNamePattern;

    /**
     * Sets only enabled, identification and description; every pattern and limit starts at its
     * default.
     */
    public RequestDefinition(boolean enabled, String identification, String description) {
        super(enabled, identification, description);
    }

    public Pattern getServletPathPattern() {
        return servletPathPattern;
    }

    public void setServletPathPattern(Pattern servletPathPattern) {
        this.servletPathPattern = servletPathPattern;
    }

    public WordDictionaryClass getServletPathPrefilter() {
        return servletPathPrefilter;
    }

    public void setServletPathPrefilter(WordDictionaryClass servletPathPrefilter) {
        this.servletPathPrefilter = servletPathPrefilter;
    }

    public Pattern getQueryStringPattern() {
        return queryStringPattern;
    }

    public void setQueryStringPattern(Pattern queryStringPattern) {
        this.queryStringPattern = queryStringPattern;
    }

    public WordDictionaryClass getQueryStringPrefilter() {
        return queryStringPrefilter;
    }

    public void setQueryStringPrefilter(WordDictionaryClass queryStringPrefilter) {
        this.queryStringPrefilter = queryStringPrefilter;
    }

    public Pattern getRequestParamValuePattern() {
        return requestParamValuePattern;
    }

    public void setRequestParamValuePattern(Pattern requestParamValuePattern) {
        this.requestParamValuePattern = requestParamValuePattern;
    }

    public WordDictionaryClass getRequestParamValuePrefilter() {
        return requestParamValuePrefilter;
    }

    public void setRequestParamValuePrefilter(WordDictionaryClass requestParamValuePrefilter) {
        this.requestParamValuePrefilter = requestParamValuePrefilter;
    }

    public Pattern getHeaderValuePattern() {
        return headerValuePattern;
    }

    public void setHeaderValuePattern(Pattern headerValuePattern) {
        this.headerValuePattern = headerValuePattern;
    }

    public WordDictionaryClass getHeaderValuePrefilter() {
        return headerValuePrefilter;
    }

    public void setHeaderValuePrefilter(WordDictionaryClass headerValuePrefilter) {
        this.headerValuePrefilter = headerValuePrefilter;
    }

    public Pattern getCookieValuePattern() {
        return cookieValuePattern;
    }

    public void setCookieValuePattern(Pattern cookieValuePattern) {
        this.cookieValuePattern = cookieValuePattern;
    }

    public WordDictionaryClass getCookieValuePrefilter() {
        return cookieValuePrefilter;
    }

    public void setCookieValuePrefilter(WordDictionaryClass cookieValuePrefilter) {
        this.cookieValuePrefilter = cookieValuePrefilter;
    }

    public Map<String, Pattern> getSupplementalRulesMap() {
        return supplementalRulesMap;
    }

    /**
     * Keeps the caller's map itself, so later changes to it show through this definition.
     */
    public void setSupplementalRulesMap(Map<String, Pattern> supplementalRulesMap) {
        this.supplementalRulesMap = supplementalRulesMap;
    }

    public boolean isPermissionDTD() {
        return permissionDTD;
    }

    public void setPermissionDTD(boolean permissionDTD) {
        this.permissionDTD = permissionDTD;
    }

    public long getZipBombThresholdTotalSize() {
        return zipBombThresholdTotalSize;
    }

    public void setZipBombThresholdTotalSize(long zipBombThresholdTotalSize) {
        this.zipBombThresholdTotalSize = zipBombThresholdTotalSize;
    }

    public int getZipBombThresholdFileCount() {
        return zipBombThresholdFileCount;
    }

    public void setZipBombThresholdFileCount(int zipBombThresholdFileCount) {
        this.zipBombThresholdFileCount = zipBombThresholdFileCount;
    }

    public int getZippedFilenameMaxLen() {
        return zippedFilenameMaxLen;
    }

    public void setZippedFilenameMaxLen(int zippedFilenameMaxLen) {
        this.zippedFilenameMaxLen = zippedFilenameMaxLen;
    }

    public int getZippedPathMaxLen() {
        return zippedPathMaxLen;
    }

    public void setZippedPathMaxLen(int zippedPathMaxLen) {
        this.zippedPathMaxLen = zippedPathMaxLen;
    }

    public int getZippedPathMaxDepth() {
        return zippedPathMaxDepth;
    }

    public void setZippedPathMaxDepth(int zippedPathMaxDepth) {
        this.zippedPathMaxDepth = zippedPathMaxDepth;
    }

    public Pattern getZippedFileNamePattern() {
        return zippedFileNamePattern;
    }

    public void setZippedFileNamePattern(Pattern zippedFileNamePattern) {
        this.zippedFileNamePattern = zippedFileNamePattern;
    }

    public Pattern getZippedFolderNamePattern() {
        return zippedFolderNamePattern;
    }

    /**
     * Like the other setters, stores the compiled Pattern as given; its flags were chosen by
     * whoever compiled it.
     */
    public void setZippedFolderNamePattern(Pattern zippedFolderNamePattern) {
        this.zippedFolderNamePattern = zippedFolderNamePattern;
    }
}
