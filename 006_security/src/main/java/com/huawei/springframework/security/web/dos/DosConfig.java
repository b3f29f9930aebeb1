/*
 * Holds the raw hits and period strings, plus an error page. TokenBucket parses hits and period
 * itself, so values here stay unparsed.
 */
package com.huawei.springframework.security.web.dos;

public class DosConfig {
    private String errorPage = null;

    /**
     * Empty by default. Integer.parseInt rejects an empty string, so TokenBucket keeps its default
     * of 10 tokens.
     */
    private String hits = "";

    private String period = "";

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getErrorPage() {
        return errorPage;
    }

    public void setErrorPage(String errorPage) {
        this.errorPage = errorPage;
    }

}
