/*
 * Holds one HDX search hit: document and topic ids, title, URL, contents, path, keywords, anchor
 * points and a float score. Each setter stores its argument and returns the same instance, so a
 * hit can be filled in one chained expression such as new
 * HdxSearchTopicDto().setDocId(d).setTitle(t).
 */
package com.huawei.support.icslite.business.search.dto;

public class HdxSearchTopicDto {

    private String docId;
    private String topicId;
    private String title;
    private String topicUrl;
    private String contents;
    private String topicPath;
    private String keywords;
    /**
     * This is a primitive float, so an unset score reads as 0.0 rather than null.
     */
    private float score;
	private String anchorPoints;

    public String getDocId() {
        return docId;
    }

    /**
     * Returning this rather than void is what lets setter calls chain; the getters are plain
     * reads.
     */
    public HdxSearchTopicDto setDocId(String id) {
        this.docId = id;
        return this;
    }

    public String getTopicId() {
        return topicId;
    }

    public HdxSearchTopicDto setTopicId(String id) {
        this.topicId = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public HdxSearchTopicDto setTitle(String name) {
        this.title = name;
        return this;
    }

    public String getTopicUrl() {
        return topicUrl;
    }

    public HdxSearchTopicDto setTopicUrl(String url) {
        this.topicUrl = url;
        return this;
    }

    public String getContents() {
        return contents;
    }

    public HdxSearchTopicDto setContents(String content) {
        this.contents = content;
        return this;
    }

    public String getTopicPath() {
        return topicPath;
    }

    public HdxSearchTopicDto setTopicPath(String path) {
        this.topicPath = path;
        return this;
    }

    public String getKeywords() {
        return keywords;
    }

    public HdxSearchTopicDto setKeywords(String words) {
        this.keywords = words;
        return this;
    }

    public float getScore() {
        return score;
    }

    public HdxSearchTopicDto setScore(float score) {
        this.score = score;
        return this;
    }

    public String getAnchorPoints() {
        return anchorPoints;
    }

    public HdxSearchTopicDto setAnchorPoints(String anchorPoints) {
        this.anchorPoints = anchorPoints;
        return this;
    }
	
}
