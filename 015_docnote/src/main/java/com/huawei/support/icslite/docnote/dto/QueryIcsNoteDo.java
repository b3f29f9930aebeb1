/*
 * Adds projectId, issueDate and pidId to the inherited QueryBaseDo fields; the DAO passes it
 * unchanged to getIcsTopicNote and getIcsNote.
 */
package com.huawei.support.icslite.docnote.dto;

public class QueryIcsNoteDo extends QueryBaseDo {
    private String projectId;
    private String issueDate;
    private String pidId;

    public String getProjectId() {
        return projectId;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getPidId() {
        return pidId;
    }

    public void setProjectId(final String projectId) {
        this.projectId = projectId;
    }

    public void setIssueDate(final String issueDate) {
        this.issueDate = issueDate;
    }

    public void setPidId(final String pidId) {
        this.pidId = pidId;
    }
}
