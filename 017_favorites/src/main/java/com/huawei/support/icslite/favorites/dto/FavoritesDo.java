/*
 * Carries one favorite between the service, the DAO and the mapper. The same object is the
 * argument given to add, delFavorites and updateLatestFavorite, the match values for
 * findFavoritesByLibAttr, and an element of the lists the queries return. Besides its flat fields,
 * it can hold child favorites in nodes, so one object can head a tree. It is a mutable bean with
 * no explicit constructor, validation, equality or copying. Until they are set, strings and nodes
 * are null, open is false and createTime is zero.
 */
package com.huawei.support.icslite.favorites.dto;

import java.util.List;

/**
 * as db model
 *
 */

public class FavoritesDo {
    /**
     * Kept as a String, the same element type as the id list that delFavoritesList takes.
     */
    private String favoritesId;

    /**
     * A primitive, so it can never be null and reads as false until setOpen is called.
     */
    private boolean open;

    /**
     * creation timestamp
     */
    private long createTime;

    private String libId;

    /**
     * libV, latestV and favoriteV are three separate strings; nothing here compares them or keeps
     * them consistent, so any ordering between versions is up to callers.
     */
    private String libV;

    /**
     * latest version
     */
    private String latestV;

    /**
     * favorite version
     */
    private String favoriteV;

    /**
     * lib name
     */
    private String libName;

    /**
     * viewing link of current version
     */
    private String browseUrl;

    /**
     * latest viewing link
     */
    private String latestBrowseUrl;

    /**
     * download link of current version
     */
    private String downloadUrl;

    /**
     * product attributes related to lib
     */
    private String relativePath;

    private String productName;

    private String productV;

    /**
     * Free-form string; this class enforces no set of allowed values.
     */
    private String libType;

    /**
     * Exist in tree structure
     */
    private List<FavoritesDo> nodes;

    private String projectId;

    /**
     * Kept as text; this class does no date parsing or format check.
     */
    private String issueDate;

    private String lang;

    public String getFavoritesId() {
        return this.favoritesId;
    }

    /**
     * Uses the is prefix for the boolean, so bean-style tools see a property named open, read
     * through isOpen and written through setOpen.
     */
    public boolean isOpen() {
        return open;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getLibId() {
        return this.libId;
    }

    public String getLibV() {
        return this.libV;
    }

    public String getLatestV() {
        return this.latestV;
    }

    public String getFavoriteV() {
        return this.favoriteV;
    }

    public String getLibName() {
        return this.libName;
    }

    public String getBrowseUrl() {
        return this.browseUrl;
    }

    public String getLatestBrowseUrl() {
        return this.latestBrowseUrl;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getRelativePath() {
        return this.relativePath;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getProductV() {
        return this.productV;
    }

    public String getLibType() {
        return this.libType;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this object's children;
     * it is null until setNodes is called.
     */
    public List<FavoritesDo> getNodes() {
        return this.nodes;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public String getIssueDate() {
        return this.issueDate;
    }

    public String getLang() {
        return this.lang;
    }

    /**
     * Like every setter here, it stores the argument unchecked and accepts null, empty or
     * duplicate ids.
     */
    public void setFavoritesId(final String favoritesId) {
        this.favoritesId = favoritesId;
    }

    public void setOpen(final boolean open) {
        this.open = open;
    }

    /**
     * Accepts any long, including zero or negative values; this class does not fix the unit.
     */
    public void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    public void setLibId(final String libId) {
        this.libId = libId;
    }

    public void setLibV(final String libV) {
        this.libV = libV;
    }

    public void setLatestV(final String latestV) {
        this.latestV = latestV;
    }

    public void setFavoriteV(final String favoriteV) {
        this.favoriteV = favoriteV;
    }

    public void setLibName(final String libName) {
        this.libName = libName;
    }

    public void setBrowseUrl(final String browseUrl) {
        this.browseUrl = browseUrl;
    }

    public void setLatestBrowseUrl(final String latestBrowseUrl) {
        this.latestBrowseUrl = latestBrowseUrl;
    }

    public void setDownloadUrl(final String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setRelativePath(final String relativePath) {
        this.relativePath = relativePath;
    }

    public void setProductName(final String productName) {
        this.productName = productName;
    }

    public void setProductV(final String productV) {
        this.productV = productV;
    }

    public void setLibType(final String libType) {
        this.libType = libType;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up through getNodes.
     */
    public void setNodes(final List<FavoritesDo> nodes) {
        this.nodes = nodes;
    }

    public void setProjectId(final String projectId) {
        this.projectId = projectId;
    }

    public void setIssueDate(final String issueDate) {
        this.issueDate = issueDate;
    }

    public void setLang(final String lang) {
        this.lang = lang;
    }
}
