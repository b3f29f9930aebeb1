/*
 * Carries the data of one search hit for callers. SearchProcessor fills it through the nested
 * Builder, whose build copies every builder field into a new instance. After the build, it appends
 * meta entries one by one with addHdxMetaDoToList. Both constructors start with an empty meta
 * list, and there is no setter for it. Most setters return void, but three return the instance.
 */
package com.huawei.support.icscbb.commonsearch.search.entity;

import java.util.ArrayList;
import java.util.List;

public class HdxSearchTopicDo {
    private String docId;
    private String libId;
    private String libV;
    private String libName;
    private String productName;
    private String productV;
    private String issuedate;
    private String lang;
    private String topicId;
    private String anchorPoints;
    private String title;
    private String topicUrl;
    private String contents;
    private String summary;
    private String topicPath;
    /**
     * Stays 0 unless set; the Builder also defaults to 0.
     */
    private float score;
    private String keywords;
    /**
     * The Builder copies this through, but SearchProcessor never sets it, so hits from there carry
     * null.
     */
    private String position;
    /**
     * Created empty by both constructors and has no setter, so it is never null; the getter hands
     * out the live list.
     */
    private List<HdxMetaDo> hdxMetaDoList;


    /**
     * Unlike the Builder path, contents starts as an empty string here; every other text field
     * starts null.
     */
    public HdxSearchTopicDo() {
        this.contents = "";
        this.score = 0f;
        this.hdxMetaDoList = new ArrayList<HdxMetaDo>();
    }

    /**
     * Copies each builder field through the setters, so any value the builder left unset arrives
     * as null or 0; the builder's libVer lands in libV.
     */
    public HdxSearchTopicDo(Builder builder){
        this.setDocId(builder.docId);
        this.setContents(builder.contents);
        this.setSummary(builder.summary);
        this.setKeywords(builder.keywords);
        this.setProductName(builder.productName);
        this.setPosition(builder.position);

        this.setProductV(builder.productV);
        this.setScore(builder.score);
        this.setTitle(builder.title);
        this.setTopicId(builder.topicId);
        this.setTopicPath(builder.topicPath);
        this.setTopicUrl(builder.topicUrl);
        this.setLibId(builder.libId);
        this.setLibV(builder.libVer);
        this.setLibName(builder.libName);
        this.setLang(builder.lang);
        this.setIssuedate(builder.issuedate);
        this.setAnchorPoints(builder.anchorPoints);


        // The meta list is always fresh and empty rather than taken from the builder, which has no
        // such field; entries are added after build.
        this.hdxMetaDoList = new ArrayList<HdxMetaDo>();
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) { this.docId = docId; }

    public String getLibV() {
        return libV;
    }

    public void setLibV(String libV) {
        this.libV = libV;
    }

    public String getLibId() {
        return libId;
    }

    public void setLibId(String libId) {
        this.libId = libId;
    }


    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) { this.productName = productName; }


    public String getProductV() {
        return productV;
    }

    public void setProductV(String productV) {
        this.productV = productV;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }


    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTopicPath() {
        return topicPath;
    }

    public void setTopicPath(String topicPath) {
        this.topicPath = topicPath;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Returns the live list, so changes made by the caller alter this object.
     */
    public List<HdxMetaDo> getHdxMetaDoList() {
        return hdxMetaDoList;
    }

    /**
     * Appends without checking for duplicates or null, so the same meta entry can appear twice.
     */
    public void addHdxMetaDoToList(HdxMetaDo hdxMetaDo) { hdxMetaDoList.add(hdxMetaDo);}

    public String getLibName() {
        return libName;
    }

    /**
     * This setter and the setters for issuedate and lang return this, unlike the other setters;
     * the Builder constructor ignores the return value.
     */
    public HdxSearchTopicDo setLibName(String libName) {
        this.libName = libName;
        return this;
    }

    public String getIssuedate() {
        return issuedate;
    }

    public HdxSearchTopicDo setIssuedate(String issuedate) {
        this.issuedate = issuedate;
        return this;
    }

    public String getLang() {
        return lang;
    }

    public HdxSearchTopicDo setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public String getAnchorPoints() { return anchorPoints; }
    public void setAnchorPoints(String anchorPoints) { this.anchorPoints = anchorPoints; }

    /**
     * Collects field values before the topic is created. Every setter returns the builder for
     * chaining, and unset fields keep null or 0.
     */
    public static class Builder {
        private String topicId;
        private String title;
        private String topicUrl;
        private String summary;
        private String contents;
        private String topicPath;
        private float score;
        private String productName;
        private String productV;
        private String keywords;
        private String position;
        private String docId;
        private String libId;
        private String libVer;
        private String libName;
        private String issuedate;
        private String lang;
        private String anchorPoints;


        /**
         * Each call creates a new topic from the current field values, so one builder can produce
         * several topics.
         */
        public HdxSearchTopicDo build(){
            return new HdxSearchTopicDo(this);
        }

        /**
         * Parameter names here differ from the field names; for example, setTitle(name) fills
         * title and setSummary(description) fills summary.
         */
        public Builder setTopicId(String id) {
            this.topicId = id;
            return this;
        }

        public Builder setTitle(String name) {
            this.title = name;
            return this;
        }

        public Builder setTopicUrl(String url) {
            this.topicUrl = url;
            return this;
        }

        public Builder setSummary(String description) {
            this.summary = description;
            return this;
        }

        public Builder setContents(String content) {
            this.contents = content;
            return this;
        }

        public Builder setTopicPath(String path) {
            this.topicPath = path;
            return this;
        }

        public Builder setScore(float hitScore) {
            this.score = hitScore;
            return this;
        }

        public Builder setLibId(String id) {
            this.libId = id;
            return this;
        }

        /**
         * Stored as libVer here but copied into the topic's libV field.
         */
        public Builder setLibVer(String version) {
            this.libVer = version;
            return this;
        }

        public Builder setLibName(String libName) {
            this.libName = libName;
            return this;
        }

        public Builder setIssuedate(String issuedate) {
            this.issuedate = issuedate;
            return this;
        }

        public Builder setLang(String lang) {
            this.lang = lang;
            return this;
        }

        public Builder setProductV(String version) {
            this.productV = version;
            return this;
        }

        public Builder setProductName(String name) {
            this.productName = name;
            return this;
        }

        public Builder setKeywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        /**
         * The only field the SearchProcessor chain leaves out, so it stays null there.
         */
        public Builder setPosition(String position) {
            this.position = position;
            return this;
        }

        public Builder setDocId(String id) {
            this.docId = id;
            return this;
        }

        public Builder setAnchorPoints(String anchorPoints) {
            this.anchorPoints = anchorPoints;
            return this;
        }
    }
}
