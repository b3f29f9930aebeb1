/*
 * A LineBorder that paints its lines with antialiasing, drawing one rectangle per unit of
 * thickness, with corner arcs of 5 when rounded corners are requested.
 */
package com.huawei.support.icslite.business.upgrade.tip;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;

import javax.swing.border.LineBorder;

public class RoundBorder extends LineBorder implements Serializable {

    private static final long serialVersionUID = 8897534180772650342L;

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(RoundBorder.class);

    public RoundBorder(Color color, int thickness, boolean isRoundedCorners) {
        super(color, thickness, isRoundedCorners);
    }

    @Override
    public void paintBorder(Component component, Graphics graphics, int horizontalPoint, int verticalPoint, int width, int height) {
        RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // When the Graphics is not a Graphics2D, the method logs the problem and paints no border.
        if (!(graphics instanceof Graphics2D)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Forced type conversion failed.");
            return;
        }
        Graphics2D graphics2D = (Graphics2D) graphics;
        // This replaces every rendering hint on the caller's Graphics; unlike the color, the hints
        // are not restored afterwards.
        graphics2D.setRenderingHints(renderingHints);
        Color oldColor = graphics2D.getColor();
        graphics2D.setColor(this.lineColor);
        // Each pass draws a rectangle inset by one more pixel than the previous one.
        for (int i = 0; i < this.thickness; i++) {
            if (this.roundedCorners) {
                // With width 100 and thickness 2, pass 0 draws at x with width 99 and pass 1 at
                // x+1 with width 97; the -1 is there because drawRect covers width+1 pixels.
                graphics2D.drawRoundRect(horizontalPoint + i, verticalPoint + i, width - i - i - 1, height - i - i - 1, 5, 5);
            } else {
                graphics2D.drawRect(horizontalPoint + i, verticalPoint + i, width - i - i - 1, height - i - i - 1);
            }
        }
        graphics2D.setColor(oldColor);
    }
}
