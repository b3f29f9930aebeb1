// Stand-in for Aspose.Cells for Java (not served anywhere reachable): which style properties applyStyle copies.
package com.aspose.cells;

public class StyleFlag {
    private boolean wrapText;

    public boolean getWrapText() {
        return wrapText;
    }

    public void setWrapText(boolean wrapText) {
        this.wrapText = wrapText;
    }
}
