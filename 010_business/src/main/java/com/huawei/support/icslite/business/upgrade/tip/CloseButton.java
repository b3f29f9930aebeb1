/*
 * A label that paints a gray 1-pixel X in place of any text or icon, because the superclass
 * painting is never called.
 */
package com.huawei.support.icslite.business.upgrade.tip;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.io.Serializable;

import javax.swing.JLabel;

public class CloseButton extends JLabel implements Serializable {

    private static final long serialVersionUID = 8732966927684964609L;

    @Override
    protected void paintComponent(Graphics graphics) {
        // Drawing on a copy keeps the color and stroke changes away from the caller's Graphics;
        // the copy is disposed at the end.
        Graphics2D graphics2D = (Graphics2D) graphics.create();
        // The X spans x 10–19 and y 0–9, so the label must be at least 20×10 to show it whole.
        Line2D.Float firstLine = new Line2D.Float(new Point(10, 0), new Point(19, 9));
        Line2D.Float secondLine = new Line2D.Float(new Point(10, 9), new Point(19, 0));
        graphics2D.setColor(Color.GRAY);
        graphics2D.setStroke(new BasicStroke(1));
        graphics2D.draw(firstLine);
        graphics2D.setStroke(new BasicStroke(1));
        graphics2D.draw(secondLine);
        graphics2D.dispose();
    }
}
