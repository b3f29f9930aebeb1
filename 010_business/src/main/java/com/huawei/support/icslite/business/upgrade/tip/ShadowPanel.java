/*
 * A panel that paints a soft shadow as a stack of translucent black rounded rectangles inside an
 * empty border of pix pixels. initLayout must be called to apply that border and the BorderLayout;
 * the constructor only stores pix.
 */
package com.huawei.support.icslite.business.upgrade.tip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ShadowPanel extends JPanel implements Serializable {

    private static final long serialVersionUID = 8605640062814890815L;

    /**
     * Alpha for each shadow layer; it is passed with int shade values, so Java chooses the float
     * Color constructor and 0 means black.
     */
    private static final float OPACITY = 0.1f;

    private int pix;

    /**
     * 构造函数
     *
     * @param pix 阴影像素
     */
    public ShadowPanel(int pix) {
        this.pix = pix;
    }

    /**
     * 初始化外边框和布局
     */
    public void initLayout() {
        Border border = BorderFactory.createEmptyBorder(pix, pix, pix, pix);
        setBorder(border);
        setLayout(new BorderLayout());
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // With pix 3, layers are inset 3, 2 and 1 and overlap, so the center gets 3 layers and the
        // outer ring 1, making the shadow fade outward; the background is not filled because super
        // is not called.
        for (int i = 0; i < pix; i++) {
            drawShadow(graphics, 0, pix - i);
        }
    }

    private void drawShadow(Graphics graphics, int shade, int pixRemain) {
        graphics.setColor(new Color(shade, shade, shade, OPACITY));
        // multiplyExact and subtractExact throw ArithmeticException on int overflow instead of
        // wrapping; pix is also used as the corner arc.
        int doublePixRemain = Math.multiplyExact(pixRemain, 2);
        graphics.fillRoundRect(pixRemain, pixRemain, Math.subtractExact(this.getWidth(), doublePixRemain),
            Math.subtractExact(this.getHeight(), doublePixRemain), pix, pix);
    }

}
