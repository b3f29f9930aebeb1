/*
 * A slim BasicScrollBarUI with a plain white track, a light gray rounded thumb and arrow buttons
 * that paint nothing. getPreferredSize pins the bar's preferred size to 7×7, and
 * configureScrollBarColors skips the basic color setup. The track is filled, and the thumb is
 * drawn with a light outline under a gray rounded fill.
 */
package com.huawei.support.icslite.business.upgrade.tip;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class ScrollBarUi extends BasicScrollBarUI {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ScrollBarUi.class);

    /**
     * Used as both the width and the height of the bar's preferred size.
     */
    private static final int HANDLE_WIDTH = 7;

    private static final float OPAQUE = 1.0f;

    /**
     * Outline color of the thumb, drawn before the gradient fill.
     */
    private static final Color HANDLE_COLOR = new Color(226, 226, 227);

    /**
     * Both gradient ends are the same color, so the thumb fill is a flat gray.
     */
    private static final Color HANDLE_COLOR_FROM = new Color(193, 193, 193);

    private static final Color HANDLE_COLOR_TO = new Color(193, 193, 193);

    /**
     * Both ends are white, so the track is a flat white fill in either orientation.
     */
    private static final Color BACK_COLOR_FROM = new Color(255, 255, 255);

    private static final Color BACK_COLOR_TO = new Color(255, 255, 255);

    @Override
    protected void configureScrollBarColors() {
        // super is not called, so of the basic UI's default colors only the track highlight color
        // is loaded. This also seeds a 3x10 thumb until layout sets the real bounds.
        this.trackHighlightColor = UIManager.getColor("ScrollBar.trackHighlight");
        this.setThumbBounds(0, 0, 3, 10);
    }

    @Override
    public Dimension getPreferredSize(JComponent component) {
        // Setting the component's own preferred size means later getPreferredSize calls on the bar
        // return 7×7 without consulting the UI; this call still returns the basic UI's computed
        // size.
        component.setPreferredSize(new Dimension(HANDLE_WIDTH, HANDLE_WIDTH));
        return super.getPreferredSize(component);
    }

    @Override
    public void paintTrack(Graphics graphics, JComponent component, Rectangle trackBounds) {
        // When the Graphics is not a Graphics2D, the method logs and leaves the track unpainted.
        if (!(graphics instanceof Graphics2D)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Forced type conversion failed.");
            return;
        }
        Graphics2D graphics2D = (Graphics2D) graphics;
        GradientPaint gradientPaint = null;
        // The gradient runs along the track's length: vertically for a vertical bar and
        // horizontally for a horizontal one.
        if (this.scrollbar.getOrientation() == JScrollBar.VERTICAL) {
            gradientPaint =
                new GradientPaint(0, 0, BACK_COLOR_FROM, 0, trackBounds.height, BACK_COLOR_TO);
        }
        if (this.scrollbar.getOrientation() == JScrollBar.HORIZONTAL) {
            gradientPaint =
                new GradientPaint(0, 0, BACK_COLOR_FROM, trackBounds.width, 0, BACK_COLOR_TO);
        }
        graphics2D.setPaint(gradientPaint);
        graphics2D.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
        // While the user presses in the track, the basic UI's highlight is drawn over the white
        // fill on the pressed side of the thumb.
        if (this.trackHighlight == DECREASE_HIGHLIGHT) {
            this.paintDecreaseHighlight(graphics);
        }
        if (this.trackHighlight == INCREASE_HIGHLIGHT) {
            this.paintIncreaseHighlight(graphics);
        }
    }

    @Override
    protected void paintThumb(Graphics graphics, JComponent component, Rectangle handleBounds) {
        // Moves the origin to the thumb's top-left corner so the shapes below can use
        // thumb-relative coordinates.
        graphics.translate(handleBounds.x, handleBounds.y);
        graphics.setColor(HANDLE_COLOR);
        graphics.drawRoundRect(0, 0, handleBounds.width - 1, handleBounds.height - 1, 5, 5);
        Graphics2D graphics2D = (Graphics2D) graphics;
        RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics2D.addRenderingHints(renderingHints);
        // Alpha 1.0 with SRC_OVER makes the thumb fill fully opaque.
        graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ScrollBarUi.OPAQUE));
        // The gradient runs down the component's full height from its horizontal center; with
        // equal end colors, the fill is solid.
        graphics2D.setPaint(new GradientPaint(component.getWidth() / 2f, 1f, HANDLE_COLOR_FROM,
            component.getWidth() / 2f, component.getHeight(), HANDLE_COLOR_TO));
        graphics2D.fillRoundRect(0, 0, handleBounds.width - 1, handleBounds.height - 1, 5, 5);
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        // With no border and no content area, the increase button shows nothing but still takes up
        // its layout space.
        JButton button = new JButton();
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setBorder(null);
        return button;
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        JButton button = new JButton();
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        // Unlike the increase button, this one is also removed from focus traversal.
        button.setFocusable(false);
        button.setBorder(null);
        return button;
    }
}
