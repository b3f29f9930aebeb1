// Stand-in for Aspose.Words for Java (not served anywhere reachable): an image, inline or floating at a position relative to the margins.
package com.aspose.words;

public class Shape extends Node {
    final byte[] imageBytes;
    double width;
    double height;
    boolean floating;
    double left;
    double top;

    Shape(Document document, byte[] imageBytes, double width, double height) {
        this.document = document;
        this.imageBytes = imageBytes;
        this.width = width;
        this.height = height;
    }

    /**
     * Sets the width and keeps the aspect ratio.
     *
     * @param width width in points
     */
    public void setWidth(double width) {
        if (this.width > 0) {
            this.height = this.height * width / this.width;
        }
        this.width = width;
    }

    public void setBehindText(boolean behindText) {
    }
}
