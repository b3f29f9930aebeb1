/*
 * Adds a libId value to the inherited query fields, for getHdxTopicNote and getHdxNote.
 */
package com.huawei.support.icslite.docnote.dto;

public class QueryHdxNoteDo extends QueryBaseDo {
    private String libId;

    public String getLibId() {
        return libId;
    }

    public void setLibId(final String libId) {
        this.libId = libId;
    }
}
