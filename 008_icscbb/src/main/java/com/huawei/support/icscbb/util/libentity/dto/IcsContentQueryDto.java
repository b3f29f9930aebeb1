package com.huawei.support.icscbb.util.libentity.dto;

/**
 * 内容查询参数实体类。
 *
 */
public class IcsContentQueryDto {
    /**
     * 产品制品名称。
     */
    private String productName = null;
    /**
     * 产品制品版本。
     */
    private String productVersion = null;
    /**
     * 项目ID。
     */
    private String projectId = null;
    /**
     * 语言。
     */
    private String lang = null;
    /**
     * 产品ID。
     */
    private String productId = null;
    /**
     * 应用类型。
     */
    private String appType = null;
    /**
     * 版本ID。
     */
    private String productVersionId = null;
    /**
     * 发布时间。
     */
    private String issueDate = null;
    /**
     * 售后/模块。
     */
    private String buse = null;

    /**
     * IDS搜索参数。
     */
    private IcsPaginationDto paginationDto = null;

    /**
     * 文件包ID。
     */
    private String libId = null;

    /**
     * 产品制品名称。
     *
     * @return String
     */
    public String getProductName() {
        // Every field starts as null and the setters do no checks, so any getter here may return
        // null.
        return productName;
    }

    /**
     * 产品制品名称。
     *
     * @param productNameIn productNameIn
     */
    public void setProductName(String productNameIn) {
        this.productName = productNameIn;
    }

    /**
     * 制品版本。
     *
     * @return String
     */
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * 制品版本。
     *
     * @param productVersionIn productVersionIn
     */
    public void setProductVersion(String productVersionIn) {
        this.productVersion = productVersionIn;
    }

    /**
     * 取项目ID。
     *
     * @return String
     */
    public String getProjectId() {
        return projectId;
    }

    /**
     * 设置项目ID。
     *
     * @param projectIdIn projectIdIn
     */
    public void setProjectId(String projectIdIn) {
        this.projectId = projectIdIn;
    }

    /**
     * 取语言。
     *
     * @return String
     */
    public String getLang() {
        return lang;
    }

    /**
     * 设置语言。
     *
     * @param langIn langIn
     */
    public void setLang(String langIn) {
        this.lang = langIn;
    }

    /**
     * 取产品ID。
     *
     * @return String
     */
    public String getProductId() {
        return productId;
    }

    /**
     * 设置产品ID。
     *
     * @param productIdIn productIdIn
     */
    public void setProductId(String productIdIn) {
        this.productId = productIdIn;
    }

    /**
     * 取应用类型。
     *
     * @return String
     */
    public String getAppType() {
        return appType;
    }

    /**
     * 设置应用类型。
     *
     * @param appTypeIn appTypeIn
     */
    public void setAppType(String appTypeIn) {
        this.appType = appTypeIn;
    }

    /**
     * 取版本ID。
     *
     * @return String
     */
    public String getProductVersionId() {
        return productVersionId;
    }

    /**
     * 设置版本ID。
     *
     * @param productVersionIdIn productVersionIdIn
     */
    public void setProductVersionId(String productVersionIdIn) {
        this.productVersionId = productVersionIdIn;
    }

    /**
     * 取发布时间。
     *
     * @return String
     */
    public String getIssueDate() {
        return issueDate;
    }

    /**
     * 设置发布时间。
     *
     * @param issueDateIn issueDateIn
     */
    public void setIssueDate(String issueDateIn) {
        this.issueDate = issueDateIn;
    }

    /**
     * 取售后/模块。
     *
     * @return String
     */
    public String getBuse() {
        return buse;
    }

    /**
     * 设置售后/模块。
     *
     * @param buseIn buseIn
     */
    public void setBuse(String buseIn) {
        this.buse = buseIn;
    }

    /**
     * 分页参数。
     *
     * @return IcsPaginationDto
     */
    public IcsPaginationDto getPaginationDto() {
        // Returns the stored object itself, so changes made through it change this query.
        return paginationDto;
    }

    /**
     * 分页参数。
     *
     * @param paginationDtoIn paginationDtoIn
     */
    public void setPaginationDto(IcsPaginationDto paginationDtoIn) {
        // Stores the given object without copying it, so later changes by the caller show up here.
        // Passing null clears pagination.
        this.paginationDto = paginationDtoIn;
    }

    /**
     * 取文件包ID。
     *
     * @return String
     */
    public String getLibId() {
        return libId;
    }

    /**
     * 设置文件包ID。
     *
     * @param libId libId
     */
    public void setLibId(String libId) {
        // The parameter shadows the field, so the this qualifier is needed.
        this.libId = libId;
    }
}
