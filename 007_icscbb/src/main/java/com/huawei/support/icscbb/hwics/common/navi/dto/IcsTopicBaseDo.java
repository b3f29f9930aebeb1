/*
 * Fields shared by topic records: document ids, project, language, issue date, name, topic id and
 * creation time. IcsTopicMetaDo and IcsTopicRelationDo extend this class. Every field starts as
 * null. ctime is the only field copied on the way in and out, so the Date held here cannot be
 * changed through a reference a caller has kept.
 */
package com.huawei.support.icscbb.hwics.common.navi.dto;

import java.util.Date;

public class IcsTopicBaseDo {
    private String docId = null;
    private String maindDocId = null;
    private String projectId = null;
    private String lang = null;
    private String issuedate = null;
    private String name = null;
    private String topicId = null;
    private Date ctime = null;

    public String getDocId() {
        return this.docId;
    }

    public void setDocId(String newdocId) {
        this.docId = newdocId;
    }

    public String getMaindDocId() {
        return this.maindDocId;
    }

    public void setMaindDocId(String newmaindDocId) {
        this.maindDocId = newmaindDocId;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public void setProjectId(String newprojectId) {
        this.projectId = newprojectId;
    }

    public String getLang() {
        return this.lang;
    }

    public void setLang(String newlang) {
        this.lang = newlang;
    }

    public String getIssuedate() {
        return this.issuedate;
    }

    public void setIssuedate(String newissuedate) {
        this.issuedate = newissuedate;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String newname) {
        this.name = newname;
    }

    public String getTopicId() {
        return this.topicId;
    }

    public void setTopicId(String newtopicId) {
        this.topicId = newtopicId;
    }
    
    public Date getCtime() {
        // Returns a clone, so changing the returned Date does not change this object.
        return null == this.ctime ? null : (Date) this.ctime.clone();
    }

    public void setCtime(Date newctime) {
        // A null argument is ignored, so once ctime is set this setter cannot clear it back to
        // null.
        if (null != newctime) {
            this.ctime = (Date) newctime.clone();
        }
    }
}
