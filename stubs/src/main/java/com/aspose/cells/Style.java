// Stand-in for Aspose.Cells for Java (not served anywhere reachable): a cell style; only text wrapping is kept.
package com.aspose.cells;

public class Style {
    private boolean textWrapped;

    public boolean isTextWrapped() {
        return textWrapped;
    }

    public void setTextWrapped(boolean textWrapped) {
        this.textWrapped = textWrapped;
    }
}
