// Stand-in for Aspose.Words for Java (not served anywhere reachable): run font: size, bold, colour, underline, name.
package com.aspose.words;

import java.awt.Color;

public class Font {
    private double size = 11;
    private boolean bold;
    private Color color = Color.BLACK;
    private int underline;
    private String name;

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    Font copy() {
        Font font = new Font();
        font.size = size;
        font.bold = bold;
        font.color = color;
        font.underline = underline;
        font.name = name;
        return font;
    }
}
