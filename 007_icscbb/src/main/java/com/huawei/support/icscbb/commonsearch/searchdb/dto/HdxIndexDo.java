/*
 * Mutable holder for one index record, with every value stored as a String and set or read through
 * plain accessors that do no validation or conversion. OldDbHdxIndexDo extends it with extra
 * state, error, modification-time and progress fields.
 */
package com.huawei.support.icscbb.commonsearch.searchdb.dto;

//hdx索引数据对象
public class HdxIndexDo {
    //id
    private String id;
    //docId
    private String docId;
    //库ID
    private String libId;
    //库版本
    private String libV;
    //库名称
    private String libName;
    //支持的产品
    private String productName;
    //支持产品的版本
    private String productV;
    //生效日期
    private String issueDate;
    //语言
    private String lang;
    //路径
    private String path;
    //百分比
    private String rate;
    //索引目录
    private String indexDir;
    //状态
    private String state;
    //错误信息
    private String errMessage;
    //创建时间
    private String createTime;

    public void setLibV(String libV) {
        this.libV = libV;
    }

    public String getLibV() {
        return libV;
    }

    public void setLibId(String libId) {
        this.libId = libId;
    }

    public String getLibId() {
        return libId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocId() {
        return docId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLibName(String libName) {
        this.libName = libName;
    }

    public String getLibName() {
        return libName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductV() {
        return productV;
    }

    public void setProductV(String productV) {
        this.productV = productV;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The rate is kept as a String with no range or number check, so any format rule is left to
     * the code that sets it.
     */
    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getIndexDir() {
        return indexDir;
    }

    public void setIndexDir(String indexDir) {
        this.indexDir = indexDir;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    /**
     * createTime is stored as whatever String is given, and no date parsing happens here.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
