/*
 * Shows an upgrade notice in an always-on-top window that slides in at the right edge of the
 * screen and slides back out after two minutes or when the user closes it. init stores the size,
 * builds the single ToolTipSingle window on first use, and runs openToolTip on a shared pool
 * thread. openToolTip fills in the title and HTML body, then calls animate, which positions and
 * shows the window through getUpgradeWindow and animateVertically. animate then sleeps and calls
 * cancelAction, which slides the window away, hides it and restarts the upgrade check. The outer
 * instance's fields hold the shared state: startVerticalPosition is 0 whenever no tip is on
 * screen, and both close paths reset it to 0.
 */
package com.huawei.support.icslite.business.upgrade.tip;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.constant.CommonThreadPoolConstants;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.business.schedule.util.ScheduleUtils;
import com.huawei.support.icslite.business.upgrade.constant.I18nUpgradeTipConstants;
import com.huawei.support.icslite.business.upgrade.task.UpgradeTask;
import com.huawei.support.icslite.common.resources.utils.LiteCommonUtils;
import com.huawei.support.icslite.common.utils.ValidateUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.wsf.core.HWDecoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;

/**
 * upgrade tip
 *
 */
public class UpgradeTip implements I18nUpgradeTipConstants, Serializable {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(UpgradeTip.class);

    private static final long serialVersionUID = 768388626270219354L;

    /**
     * Pixels the window moves per animation frame.
     */
    private static final int STEP = 30;

    /**
     * Milliseconds slept between animation frames; with STEP this gives a speed of 30 pixels every
     * 30 ms.
     */
    private static final int STEP_TIME = 30;

    /**
     * Minutes the tip stays up before animate closes it automatically.
     */
    private static final int UPGRADE_TIP_DISAPPEAR_MINUTE_NUM = 2;

    private static final int SCROLL_WIDTH_MARGIN = 40;

    private static final int SCROLL_HEIGHT_MARGIN = 85;

    private static final int CLOSE_BUTTON_RIGHT_MARGIN = 35;

    private ToolTipSingle toolTipSingle;

    /**
     * Defaults are replaced by init. The window's own size and component bounds read these values
     * only when ToolTipSingle is first built, so later init calls change only the position
     * arithmetic.
     */
    private int tipLabelWidth = 430;

    private int tipLabelHeight = 210;

    /**
     * Counts the times getUpgradeWindow ran its full first-time setup; once it is above 0, later
     * calls only re-show a closed window.
     */
    private int countOfToolTip = 0;

    //tip window start position
    private int startVerticalPosition;

    //tip window stop position
    private int stopVerticalPosition;

    /**
     * Left edge of the window, recomputed on each getUpgradeWindow call as screen width minus
     * window width minus 10.
     */
    private int posx;

    //the max number of upgrade tip has been showed
    private int maxToolTip = 0;

    /**
     * A new Animation is created for each tip, so this flag keeps the close button from collecting
     * one extra click listener per tip.
     */
    private boolean isCloseListenerAdded = false;

    /**
     * getInstance
     *
     * @return getInstance
     */
    public static UpgradeTip getInstance() {
        // The holder class is loaded on first call, so the single instance is created lazily, and
        // the JVM's class initialization makes that creation thread-safe.
        return UpgradeTipHandler.INSTANCE;
    }

    private static class UpgradeTipHandler {
        private static final UpgradeTip INSTANCE = new UpgradeTip();
    }

    class ToolTipSingle extends JWindow {
        private static final long serialVersionUID = 1L;

        private static final int SCROLL_BAR_INIT_POSITION = 0;

        private static final String DEFAULT_EN_FONT = "Arial";

        private final JButton confirmBtn = new JButton();

        private final CloseButton dlgCloseButton = getCloseBtn();

        private String defaultFont = "Microsoft YaHei";

        private final JTextArea dlgTitle = getTitleArea();

        private final JEditorPane dlgEditorPane = getEditorPane();

        private final JScrollPane dlgContentPane = getScrollPane(dlgEditorPane);

        ToolTipSingle() {
            initComponents();
        }

        private void initComponents() {
            // English keeps its own font; any other configured language keeps the default.
            String liteLanguage = ConfigServiceHandler.getInstance().get("system.lang");
            if (StringUtils.equals(liteLanguage, "en")) {
                defaultFont = DEFAULT_EN_FONT;
            }
            setAlwaysOnTop(true);
            setSize(tipLabelWidth, tipLabelHeight);
            setConfirmBtnStyle();

            JPanel innerPanel = new JPanel();
            innerPanel.setBackground(Color.WHITE);
            // Null layout: the close button, title and scroll pane are placed by the absolute
            // bounds set in their factory methods.
            innerPanel.setLayout(null);

            innerPanel.add(dlgCloseButton);
            innerPanel.add(dlgTitle);
            innerPanel.add(dlgContentPane);
            ShadowPanel shadowPanel = new ShadowPanel(4);//ShadeWidth
            shadowPanel.initLayout();
            shadowPanel.add(innerPanel);
            shadowPanel.add(getConfirmPanel(), BorderLayout.SOUTH);
            getContentPane().add(shadowPanel);

            listenConfirmOperateEvent();
            // Nearly transparent black background (alpha 0.05) for the window itself, behind the
            // shadow panel.
            setBackground(new Color(0.0f, 0.0f, 0.0f, 0.05f));
        }

        private void listenConfirmOperateEvent() {
            confirmBtn.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent mouseEvent) {
                    String httpIp = ConfigServiceHandler.getInstance().get("system.open.httpIpInfo");
                    String httpPort = ConfigServiceHandler.getInstance().get("system.http.port");
                    // With an invalid address nothing opens and the tip stays up.
                    if (!ValidateUtils.validateIpAndPort(httpIp, httpPort)) {
                        return;
                    }
                    ToolTipSingle.this.openHtml(
                            "http://" + httpIp + ":" + httpPort + "/icslite/sys/preferences?id=upgrade#upgrade=tip");
                    toolTipSingle.setVisible(false);
                    toolTipSingle.dispose();
                    // Resetting the start position to 0 makes the pending timed cancelAction(null)
                    // return early, so it neither slides the disposed window nor restarts the
                    // upgrade check.
                    initStartVerticalPosition();
                    OperationLogUtils.INSTANCE
                            .successOperationLog("icslite-upgrade-service",
                                    "UPGRADE", "Go to the upgrade page for upgrading.");
                }
            });
        }

        /**
         * the function should open url
         */
        private void openHtml(String url) {
            // When "update.email" is "1", a localized tip containing the configured mailto address
            // is passed as the second argument; otherwise an empty string is passed.
            if (StringUtils.equals(ConfigServiceHandler.getInstance().get("update.email"),
                    "1")) {
                LiteCommonUtils.openHtml(url, String.format(Locale.ROOT,
                        I18nResources.INSTANCE.getValueByKey("system.default.browser.tip.content"),
                        ConfigServiceHandler.getInstance().get("feedback.email.mailto")));
            } else {
                LiteCommonUtils.openHtml(url, "");
            }
        }

        private JPanel getConfirmPanel() {
            JPanel confirmPanel = new JPanel(new GridLayout(1, 4));
            confirmPanel.setBackground(Color.WHITE);
            // This FlowLayout replaces the GridLayout passed to the constructor. Components go
            // right-aligned in add order, so the three empty labels come before the confirm button
            // and the button ends up right-most.
            confirmPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
            confirmPanel.add(new Label(""));
            confirmPanel.add(new Label(""));
            confirmPanel.add(new Label(""));
            confirmPanel.add(confirmBtn, BorderLayout.EAST);
            return confirmPanel;
        }

        private JTextArea getTitleArea() {
            JTextArea title = new JTextArea();
            // Width leaves a 40-pixel margin; with the default 430 width the title is 390 wide at
            // x=15.
            title.setBounds(15, 8, tipLabelWidth - UpgradeTip.SCROLL_WIDTH_MARGIN, 24);
            title.setFont(new Font(defaultFont, Font.BOLD, 15));
            return title;
        }

        private JEditorPane getEditorPane() {
            JEditorPane editorPane = new JEditorPane();
            editorPane.setEditable(false);
            editorPane.setContentType("text/html");
            editorPane.setFont(new Font(defaultFont, Font.PLAIN, 13));

            // Links clicked inside the HTML body open through the same openHtml path as the
            // confirm button.
            editorPane.addHyperlinkListener(event -> {
                if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    openHtml(String.valueOf(event.getURL()));
                }
            });
            return editorPane;
        }

        private JScrollPane getScrollPane(JEditorPane editorPane) {
            JScrollPane scrollPane = new JScrollPane(editorPane);
            // With the default 430x210 size, the body area is 390x125 starting at (12, 32), below
            // the 24-pixel title.
            scrollPane.setBounds(12, 32, tipLabelWidth - UpgradeTip.SCROLL_WIDTH_MARGIN,
                    tipLabelHeight - UpgradeTip.SCROLL_HEIGHT_MARGIN);
            scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.getVerticalScrollBar().setUI(new ScrollBarUi());
            return scrollPane;
        }

        private void resetScroll() {
            // Scrolls back to the top so a new message is not shown at the previous scroll offset.
            if (dlgContentPane.getVerticalScrollBar().getValue() > SCROLL_BAR_INIT_POSITION) {
                dlgContentPane.getVerticalScrollBar().setValue(SCROLL_BAR_INIT_POSITION);
            }
        }

        private CloseButton getCloseBtn() {
            CloseButton closeButton = new CloseButton();
            closeButton.setPreferredSize(new Dimension(50, 50));
            // Placed 35 pixels from the right edge: x = 395 for the default width, in a 30x30 box.
            closeButton.setBounds(tipLabelWidth - UpgradeTip.CLOSE_BUTTON_RIGHT_MARGIN, 10, 30, 30);
            closeButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent mouseEvent) {
                    closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            });
            return closeButton;
        }

        private void setConfirmBtnStyle() {
            confirmBtn.setHideActionText(true);
            confirmBtn.setFont(new Font(defaultFont, Font.BOLD, 13));
            confirmBtn.setBorder(new RoundBorder(Color.WHITE, 8, true));
            confirmBtn.setBackground(new Color(0, 153, 204));
            confirmBtn.setForeground(Color.WHITE);
            confirmBtn.setPreferredSize(new Dimension(80, 30));
            confirmBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            confirmBtn.setText(I18nResources.INSTANCE.getValueByKey("upgrade.tip.button.describ"));
        }

        /**
         * animate
         */
        public void animate() {
            // Runs on the pool thread that openToolTip was submitted to. That thread is blocked
            // for the whole display time, two minutes plus the slide animations.
            Animation animation = new Animation();
            animation.init();
            // Must follow init, because cancelOperate reads toolTipSingle, which init in the outer
            // class expects to exist.
            animation.cancelOperate();
            try {
                TimeUnit.MINUTES.sleep(UpgradeTip.UPGRADE_TIP_DISAPPEAR_MINUTE_NUM);
            } catch (InterruptedException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Animation sleep InterruptedException", e);
            }
            // A null event marks an automatic close, which cancelAction logs as a system close
            // instead of a user operation.
            animation.cancelAction(null);
        }
    }

    class Animation {
        private void cancelOperate() {
            if (isCloseListenerAdded) {
                return;
            }
            isCloseListenerAdded = true;
            toolTipSingle.dlgCloseButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent mouseEvent) {
                    cancelAction(mouseEvent);
                }
            });
        }

        private void cancelAction(MouseEvent mouseEvent) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "CancelAction start");
            // 0 means the tip was already closed by the confirm button or an earlier cancel, so
            // nothing is slid or disposed again.
            if (startVerticalPosition == 0) {
                CodeCCUtils.INSTANCE.infoLog(LOG, "CancelAction startVerticalPosition is 0");
                return;
            }
            try {
                // Slides back from the resting position to the off-screen start position, the
                // reverse of showWindow.
                animateVertically(stopVerticalPosition, startVerticalPosition);
                toolTipSingle.setVisible(false);
                toolTipSingle.dispose();
                initStartVerticalPosition();
                if (mouseEvent != null) {
                    OperationLogUtils.INSTANCE
                            .successOperationLog("icslite-upgrade-service",
                                    "UPGRADE", "Use close the upgrade tip window.");
                } else {
                    CodeCCUtils.INSTANCE.infoLog(LOG, "System close the upgrade tip window.");
                }
            } catch (InterruptedException interruptedException) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Tooltip down occur exception.", interruptedException);
            }
            // Runs even if the slide was interrupted; only the early return above skips restarting
            // the upgrade check.
            ScheduleUtils.startUpgradeCheck(UpgradeTask.getInstance().getUpgradeInfoRunnable());
            CodeCCUtils.INSTANCE.infoLog(LOG, "CancelAction end");
        }

        public void init() {
            // A false result means getUpgradeWindow either left an already visible tip alone or
            // re-showed a closed one itself, so no second slide-in is needed.
            if (!getUpgradeWindow()) {
                return;
            }
            showWindow();
        }
    }

    private boolean getUpgradeWindow() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle screenRect = ge.getMaximumWindowBounds();
        // Example: for 1920-wide usable bounds and a 430-wide tip, posx = 1920 - 430 - 10 = 1480.
        posx = screenRect.width - tipLabelWidth - 10;
        int screenHeight = screenRect.height;
        if (countOfToolTip > 0) {
            // A closed tip reappears from the bottom edge and slides to the stopVerticalPosition
            // kept from the first setup; a tip still showing is left untouched.
            if (startVerticalPosition == 0) {
                toolTipSingle.setVisible(true);
                startVerticalPosition = screenHeight;
                showWindow();
            }
            return false;
        }
        startVerticalPosition = screenHeight;
        // Resting top edge sits 5 pixels above the tip's height: for a 1040 screen height and a
        // 210 tip, 1040 - 210 - 5 = 825.
        stopVerticalPosition = startVerticalPosition - tipLabelHeight - 5;
        int maxToolTipScreen = screenHeight / tipLabelHeight;
        // Starts just below the usable area, so the window becomes visible off-screen before
        // sliding in.
        toolTipSingle.setLocation(posx, screenHeight);
        toolTipSingle.setVisible(true);
        // A usable area starting at y <= 0 means nothing occupies the top of the screen, so the
        // tip rises from the bottom. Otherwise it drops down from above the usable area's top
        // edge.
        boolean isAnimate = screenRect.y <= 0;
        if (isAnimate) {
            startVerticalPosition = screenHeight;
            stopVerticalPosition = startVerticalPosition - tipLabelHeight - 5;

            if (countOfToolTip > 0) {
                stopVerticalPosition = stopVerticalPosition - (maxToolTip % maxToolTipScreen) * tipLabelHeight;
            } else {
                maxToolTip = 0;
            }
        } else {
            // Example with usable area starting at y=40 and height 210: starts at -170, fully
            // above the top, and slides down to rest at 40.
            startVerticalPosition = screenRect.y - tipLabelHeight;
            stopVerticalPosition = screenRect.y;

            if (countOfToolTip > 0) {
                stopVerticalPosition = stopVerticalPosition + (maxToolTip % maxToolTipScreen) * tipLabelHeight;
            } else {
                maxToolTip = 0;
            }
        }
        countOfToolTip++;
        return true;
    }

    private void showWindow() {
        try {
            animateVertically(startVerticalPosition, stopVerticalPosition);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Tooltip up occur exception.", e);
        }
    }

    private void animateVertically(int startVertical, int endVertical) throws InterruptedException {
        toolTipSingle.setLocation(posx, startVertical);
        // Chooses the direction: an end position above the start means sliding up, as in
        // showWindow; otherwise sliding down, as in cancelAction.
        if (endVertical < startVertical) {
            // From 1040 to 825 the loop places the window at 1040, 1010, ..., 830, eight frames of
            // about 30 ms each, and the final setLocation snaps it to 825.
            for (int i = startVertical; i > endVertical; i -= STEP) {
                toolTipSingle.setLocation(posx, i);
                TimeUnit.MILLISECONDS.sleep(STEP_TIME);
            }
        } else {
            for (int i = startVertical; i < endVertical; i += STEP) {
                toolTipSingle.setLocation(posx, i);
                TimeUnit.MILLISECONDS.sleep(STEP_TIME);
            }
        }
        // Snaps to the exact target, because the 30-pixel steps usually stop short of it; with
        // equal start and end, no loop runs and only this placement happens.
        toolTipSingle.setLocation(posx, endVertical);
    }

    private void initStartVerticalPosition() {
        // 0 is the "no tip on screen" marker checked by cancelAction and getUpgradeWindow.
        startVerticalPosition = 0;
    }

    /**
     * openToolTip
     *
     * @param title title
     * @param msg   msg
     */
    public void openToolTip(String title, String msg) {
        // Requires init to have created toolTipSingle first; it is reached through init's pool
        // task.
        toolTipSingle.dlgTitle.setText(title);
        toolTipSingle.dlgEditorPane.setText(msg);
        toolTipSingle.resetScroll();
        // Blocks for the tip's whole lifetime, because animate sleeps until the timed close.
        toolTipSingle.animate();
    }

    /**
     * init
     *
     * @param upgradeTipTitle   upgradeTipTitle
     * @param upgradeTipMessage upgradeTipMessage
     * @param upgradeTipWidth   upgradeTipWidth
     * @param upgradeTipHeight  upgradeTipHeight
     */
    public void init(String upgradeTipTitle, String upgradeTipMessage, int upgradeTipWidth, int upgradeTipHeight) {
        // Non-positive sizes are rejected before any state changes, so an earlier size and window
        // stay in place.
        if (upgradeTipWidth <= 0 || upgradeTipHeight <= 0) {
            CodeCCUtils.INSTANCE.errorLog(LOG,
                    "UpgradeTip init fail because width or height is illegal, the width is {0},the height is {1}.",
                    upgradeTipWidth, upgradeTipHeight);
            return;
        }
        this.tipLabelWidth = upgradeTipWidth;
        this.tipLabelHeight = upgradeTipHeight;

        // The window is built only once; later calls reuse it with new text.
        if (toolTipSingle == null) {
            toolTipSingle = new ToolTipSingle();
        }
        ThreadPoolExecutor commonThreadPool = ThreadPoolFactory
                .getThreadPool(CommonThreadPoolConstants.THREAD_PREFIX, CommonThreadPoolConstants.CORE_POOL_SIZE,
                        CommonThreadPoolConstants.KEEP_ALIVE_SECONDS, CommonThreadPoolConstants.MAX_POOL_SIZE,
                        CommonThreadPoolConstants.QUEUE_CAPACITY);
        // Displaying runs off the caller's thread because animate blocks for minutes. A blank
        // message becomes an empty string before HWDecoder.decodeForHTML is applied.
        commonThreadPool.execute(() -> openToolTip(upgradeTipTitle,
                HWDecoder.decodeForHTML(StringUtils.defaultIfBlank(upgradeTipMessage, ""))));

    }

}
