/*
 * Holds one note record as plain String fields. The DAO sends it to the mapper for writes and gets
 * lists of it back from reads, so it serves as both write input and query result. Setters return
 * this so a note can be built in one chained expression. No field is checked or given a default,
 * so each starts as null. Times, dates and flags are kept as text, and any parsing or ordering of
 * them is left to callers or the mapper.
 */
package com.huawei.support.icslite.docnote.dto;

public class DocNoteDo {
    private String docId;
    /**
     * Shares its name with the ids taken by del, delBatch and getDocNotesByRemarkIds in the DAO.
     */
    private String remarkId;
    private String libId;
    /**
     * Before writing, insertOrUpdateDocNotes replaces a null or empty libV with an empty string,
     * so that path never sends null for it.
     */
    private String libV;
    private String libName;
    private String mainPidId;
    /**
     * projectId, issueDate and pidId here share names with the fields of QueryIcsNoteDo, libId
     * with QueryHdxNoteDo, and productName and productV with QueryHomeNoteDo.
     */
    private String pidId;
    private String topicId;
    private String title;
    private String content;
    /**
     * Timestamps and issueDate are Strings, and this class enforces no format on them.
     */
    private String lastModifyTime;
    private String remarkPosition;
    private String libType;
    private String issueDate;
    /**
     * insertOrUpdateDocNotes normalises topicUrl the same way as libV before writing.
     */
    private String topicUrl;
    private String productName;
    private String productV;
    private String lang;
    private String projectId;
    private String createTime;
    /**
     * Both flags are Strings rather than booleans, so any text, or null, is accepted.
     */
    private String deleteFlag;
    private String showFlag;

    public String getDocId() {
        return docId;
    }

    public String getRemarkId() {
        return remarkId;
    }

    public String getLibId() {
        return libId;
    }

    public String getLibV() {
        return libV;
    }

    public String getLibName() {
        return libName;
    }

    public String getMainPidId() {
        return mainPidId;
    }

    public String getPidId() {
        return pidId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public String getRemarkPosition() {
        return remarkPosition;
    }

    public String getLibType() {
        return libType;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductV() {
        return productV;
    }

    public String getLang() {
        return lang;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public String getShowFlag() {
        return showFlag;
    }

    /**
     * Each setter assigns and returns this, so calls chain, for example new
     * DocNoteDo().setDocId(a).setRemarkId(b) gives a note with those two fields set and the rest
     * null.
     */
    public DocNoteDo setDocId(final String docId) {
        this.docId = docId;
        return this;
    }

    public DocNoteDo setRemarkId(final String remarkId) {
        this.remarkId = remarkId;
        return this;
    }

    public DocNoteDo setLibId(final String libId) {
        this.libId = libId;
        return this;
    }

    /**
     * The DAO calls this on notes it is about to insert or update, overwriting a null or empty
     * value.
     */
    public DocNoteDo setLibV(final String libV) {
        this.libV = libV;
        return this;
    }

    public DocNoteDo setLibName(final String libName) {
        this.libName = libName;
        return this;
    }

    public DocNoteDo setMainPidId(final String mainPidId) {
        this.mainPidId = mainPidId;
        return this;
    }

    public DocNoteDo setPidId(final String pidId) {
        this.pidId = pidId;
        return this;
    }

    public DocNoteDo setTopicId(final String topicId) {
        this.topicId = topicId;
        return this;
    }

    public DocNoteDo setTitle(final String title) {
        this.title = title;
        return this;
    }

    public DocNoteDo setContent(final String content) {
        this.content = content;
        return this;
    }

    public DocNoteDo setLastModifyTime(final String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
        return this;
    }

    public DocNoteDo setRemarkPosition(final String remarkPosition) {
        this.remarkPosition = remarkPosition;
        return this;
    }

    public DocNoteDo setLibType(final String libType) {
        this.libType = libType;
        return this;
    }

    public DocNoteDo setIssueDate(final String issueDate) {
        this.issueDate = issueDate;
        return this;
    }

    public DocNoteDo setTopicUrl(final String topicUrl) {
        this.topicUrl = topicUrl;
        return this;
    }

    public DocNoteDo setProductName(final String productName) {
        this.productName = productName;
        return this;
    }

    public DocNoteDo setProductV(final String productV) {
        this.productV = productV;
        return this;
    }

    public DocNoteDo setLang(final String lang) {
        this.lang = lang;
        return this;
    }

    public DocNoteDo setProjectId(final String projectId) {
        this.projectId = projectId;
        return this;
    }

    public DocNoteDo setCreateTime(final String createTime) {
        this.createTime = createTime;
        return this;
    }

    public DocNoteDo setDeleteFlag(final String deleteFlag) {
        this.deleteFlag = deleteFlag;
        return this;
    }

    /**
     * Like every setter here, this stores the value as given without validation.
     */
    public DocNoteDo setShowFlag(final String showFlag) {
        this.showFlag = showFlag;
        return this;
    }
}
