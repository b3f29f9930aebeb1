/*
 * Mutable bean for one document's navigation status record. It has an int id, and every other
 * field is a String, including the issue date and ctime. The setters store values as given with no
 * checks.
 */
package com.huawei.support.icscbb.hwics.common.navi.dto;

public class IcsNaviStatusDo {
    /**
     * A primitive int, so it reads 0 until it is set.
     */
    private int id;

    /**
     *文档  id
     */
    private String docId;

    /**
     *项目id
     */
    private String projectId;

    /**
     *语言
     */
    private String lang;

    /**
     *文档  路径
     */
    private String path;

    /**
     *发布日期
     */
    private String issuedate;

    private String pidId;

    private String status;

    /**
     * Held as a String here, while IcsTopicBaseDo keeps its ctime as a Date.
     */
    private String ctime;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getDocId(){
        return this.docId;
    }

    public void setDocId(String newdocId){
        this.docId = newdocId;
    }

    public String getProjectId(){
        return this.projectId;
    }

    public void setProjectId(String newprojectId){
        this.projectId = newprojectId;
    }

    public String getLang(){
        return this.lang;
    }

    public void setLang(String newlang){
        this.lang = newlang;
    }

    public String getPath(){
        return this.path;
    }

    public void setPath(String newpath){
        this.path = newpath;
    }

    public String getIssuedate(){
        return this.issuedate;
    }

    public void setIssuedate(String newissuedate){
        this.issuedate = newissuedate;
    }

    public String getPidId(){
        return this.pidId;
    }

    public void setPidId(String newpidId){
        this.pidId = newpidId;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Despite the parameter name, this sets the status field.
     */
    public void setStatus(String newversionrelations){
        this.status=newversionrelations;
    }

    public String getCtime() {
        return this.ctime;
    }

    public void setCtime(String newctime){
        this.ctime=newctime;
    }

}
