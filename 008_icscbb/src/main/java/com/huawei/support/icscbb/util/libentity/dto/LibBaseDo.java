package com.huawei.support.icscbb.util.libentity.dto;

/*
 * 功  能 :ICS CBB库基本相对象。
 *
 */
public class LibBaseDo extends LibEntityDo {
    /**
     * 项目ID。
     */
    private String projectId;
    /**
     * ICS内容产品。
     */
    private String productName;
    /**
     * ICS内容版本。
     */
    private String productV;
    /**
     * 库ID。
     */
    private String libId;
    /**
     * ICS内容文件包。
     */
    private String libName;
    /**
     * ICS内容文件的语言。
     */
    private String lang;
    /**
     * ICS内容文件的版本。
     */
    private String libV;
    /**
     * ICS内容发布日期。
     */
    private String issueDate;
    /**
     * ICS内容是否被更新。
     */
    private boolean bUpdate = false;
    /**
     * 库是否删除标记。
     */
    private boolean libDeleted = false;
    /**
     * 库索引进度。
     */
    private String indexProgress;

    /**
     * 库ID libId。
     *
     * @return String
     */
    public String getLibId() {
        return libId;
    }

    /**
     * 设置库ID。
     *
     * @param libId libId
     */
    public void setLibId(String libId) {
        // Parameters in this class shadow the fields, so each setter needs the this qualifier.
        this.libId = libId;
    }

    /**
     * ICS内容项目ID。
     *
     * @return String
     */
    public String getProjectId() {
        return projectId;
    }

    /**
     * 设置ics项目ID。
     *
     * @param projectId projectId
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * 获取ics内容发布日期。
     *
     * @return ICS内容发布日期
     */
    public String getIssueDate() {
        return issueDate;
    }

    /**
     * 设置ICS内容发布日期。
     *
     * @param issueDate issueDate
     */
    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    /**
     * 获取ICS内容版本。
     *
     * @return ICS内容版本号
     */
    public String getLibV() {
        return libV;
    }

    /**
     * 设置ICS内容版本。
     *
     * @param libV libV
     */
    public void setLibV(String libV) {
        this.libV = libV;
    }

    /**
     * 获取ICS内容文件包名。
     *
     * @return ICS内容文件包名
     */
    public String getLibName() {
        return libName;
    }

    /**
     * 设置ICS内容文件包名。
     *
     * @param libName libName
     */
    public void setLibName(String libName) {
        this.libName = libName;
    }

    /**
     * 获取产品版本。
     *
     * @return 产品版本
     */
    public String getProductV() {
        // Product version is kept as free text, with no format enforced here.
        return productV;
    }

    /**
     * 设置产品版本。
     *
     * @param productV productV
     */
    public void setProductV(String productV) {
        this.productV = productV;
    }

    /**
     * 获取ICS内容文件的语言。
     *
     * @return ICS内容文件的语言
     */
    public String getLang() {
        return lang;
    }

    /**
     * 设置ICS内容文件的语言。
     *
     * @param lang lang
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * 获取ICS内容产品。
     *
     * @return ICS内容产品
     */
    public String getProductName() {
        return productName;
    }

    /**
     * 设置ICS内容产品。
     *
     * @param productName productName
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * 取ICS内容是否被更新。
     *
     * @return boolean
     */
    public boolean isbUpdate() {
        // Defaults to false until set.
        return bUpdate;
    }

    /**
     * 设置ICS内容是否被更新 。
     *
     * @param bUpdate bUpdate
     */
    public void setbUpdate(boolean bUpdate) {
        // The accessor names follow the field name bUpdate. Renaming them changes the property
        // name that reflective mappers see.
        this.bUpdate = bUpdate;
    }
    /**
     * 取ICS内容索引进度。
     *
     * @return String
     */
    public String getIndexProgress() {
        // Progress is kept as a String, and no format or range is enforced here.
        return indexProgress;
    }

    /**
     * 设置ICS内容索引进度。
     *
     * @param indexProgress indexProgress
     */
    public void setIndexProgress(String indexProgress) {
        this.indexProgress = indexProgress;
    }

    /**
     * 设置ICS内容库是否删除标记 libDeleted。
     *
     * @param libDeleted libDeleted
     */
    public void setLibDeleted(boolean libDeleted) {
        // Only sets a flag. Nothing in this class removes data.
        this.libDeleted = libDeleted;
    }

    /**
     * 取ICS内容库是否删除标记。
     *
     * @return boolean
     */
    public boolean isLibDeleted() {
        // Defaults to false until set.
        return libDeleted;
    }


}
