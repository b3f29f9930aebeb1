/*
 * Plain mutable record of one matched span: begin and end indices, the matched text and a field
 * label. Values come either through the full constructor or through the no-arg constructor
 * followed by setters.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

public class TextIdentify {
    private int textBeginIndex;
    private int textEndIndex;
    private String originalText;
    private String field;

    /**
     * Leaves both indices at 0 and both strings null until the setters fill them.
     */
    public TextIdentify() {
    }

    /**
     * Stores the indices as given. Nothing checks that begin is not greater than end or that they
     * fit originalText.
     */
    public TextIdentify(int textBeginIndex, int textEndIndex, String originalText, String field) {
        this.textBeginIndex = textBeginIndex;
        this.textEndIndex = textEndIndex;
        this.originalText = originalText;
        this.field = field;
    }

    public int getTextBeginIndex() {
        return textBeginIndex;
    }

    public void setTextBeginIndex(int textBeginIndex) {
        this.textBeginIndex = textBeginIndex;
    }

    public void setTextEndIndex(int textEndIndex) {
        this.textEndIndex = textEndIndex;
    }

    public int getTextEndIndex() {
        return textEndIndex;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }
}
