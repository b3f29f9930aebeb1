/*
 * One node of the custom sort tree is held here with plain getters and setters and no logic of its
 * own. Every String field starts as an empty string, booleans start false and fileNums starts at
 * 0, so a fresh object reads empty values rather than null. Only nodes starts as null. The setters
 * store whatever they receive, null included, so these defaults hold only until a setter overrides
 * them.
 */
package com.huawei.support.icslite.customsort.dto;

import java.util.List;

/**
 *  用来存放从数据库里查出来的节点对象,并提供一些set方法
 *
 */
public class CustomSortDo {
    private String nodeId = "";
    private String parentId = "";
    private String name = "";
    private String type = "";
    private String docId = "";
    private String modifyTime = "";
    private boolean expand = false;
    private String productV = "";
    private String libName = "";
    private String libV = "";
    private String issueDate = "";
    private boolean bUpdate = false;
    private String libType = "";
    private boolean isParent = false;
    /**
     * This holds child nodes for building a nested tree. Unlike the other fields it has no default
     * and stays null until setNodes is called.
     */
    private List<CustomSortDo> nodes;
    private String verify = "";
    private String productName = "";
    private String lang = "";
    private String indexProgress = "";
    private String path = "";
    private String fileSize = "";
    private String projectId = "";
    private String libId = "";
    /**
     * Left at the int default of 0 because it has no explicit initializer.
     */
    private int fileNums;

    /**
     * These accessor names mirror the field name, so JavaBeans naming yields a property called
     * bUpdate. Renaming the methods changes the property name that any reflective mapping sees.
     */
    public boolean isbUpdate() {
        return bUpdate;
    }

    public void setbUpdate(boolean bUpdate) {
        this.bUpdate = bUpdate;
    }

    /**
     * The getter is named getIsParent rather than isParent, so JavaBeans introspection reports a
     * property called isParent.
     */
    public boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDocId() {
        return docId;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public boolean isExpand() {
        return expand;
    }

    public String getProductV() {
        return productV;
    }

    public String getLibName() {
        return libName;
    }

    public String getLibV() {
        return libV;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getLibType() {
        return libType;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this node's children.
     */
    public List<CustomSortDo> getNodes() {
        return nodes;
    }

    public String getVerify() {
        return verify;
    }

    public String getProductName() {
        return productName;
    }

    public String getLang() {
        return lang;
    }

    public String getIndexProgress() {
        return indexProgress;
    }

    public void setNodeId(final String nodeId) {
        this.nodeId = nodeId;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setDocId(final String docId) {
        this.docId = docId;
    }

    public void setModifyTime(final String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setExpand(final boolean expand) {
        this.expand = expand;
    }

    public void setProductV(final String productV) {
        this.productV = productV;
    }

    public void setLibName(final String libName) {
        this.libName = libName;
    }

    public void setLibV(final String libV) {
        this.libV = libV;
    }

    public void setIssueDate(final String issueDate) {
        this.issueDate = issueDate;
    }

    public void setLibType(final String libType) {
        this.libType = libType;
    }

    /**
     * Keeps the caller's list reference rather than copying it, so the caller and this node share
     * one list.
     */
    public void setNodes(final List<CustomSortDo> nodes) {
        this.nodes = nodes;
    }

    public void setVerify(final String verify) {
        this.verify = verify;
    }

    public void setProductName(final String productName) {
        this.productName = productName;
    }

    public void setLang(final String lang) {
        this.lang = lang;
    }

    public void setIndexProgress(final String indexProgress) {
        this.indexProgress = indexProgress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(final String fileSize) {
        this.fileSize = fileSize;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(final String projectId) {
        this.projectId = projectId;
    }

    public String getLibId() {
        return libId;
    }

    public void setLibId(final String libId) {
        this.libId = libId;
    }

    public int getFileNums() {
        return fileNums;
    }

    public void setFileNums(final int fileNums) {
        this.fileNums = fileNums;
    }
}
