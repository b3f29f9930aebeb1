/*
 * A lazily created singleton that asks the user whether to restart now for an upgrade.
 * showRestartDialog queues a modal option dialog on a dedicated pool, with two custom buttons and
 * an invisible always-on-top frame as the owner. The restart-now button logs the action, closes
 * the windows and then starts the upgrader, while the later button only logs and closes.
 */
package com.huawei.support.icslite.business.upgrade.tip;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.awt.Window;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class UpgradeRestartTip {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(UpgradeRestartTip.class);

    /**
     * A pool shared by every call, so the blocking dialog never runs on the caller's thread.
     */
    private static final ThreadPoolExecutor UPGRADE_RESTART_THREAD_POOL =
        ThreadPoolFactory.getThreadPool("UpgradeRestart", 1, 600, 1, 5);

    /**
     * Flipped to false when a dialog is queued, and set back to true only when showOptionDialog
     * returns -1.
     */
    private static final AtomicBoolean IS_SHOW_RESTART_DIALOG = new AtomicBoolean(true);

    private JFrame frame;

    private JButton[] buttons;

    /**
     * Private constructor; the holder class below runs it once, on the first call to getInstance.
     */
    private UpgradeRestartTip() {
        initFrame();
        initButtons();
    }

    public static UpgradeRestartTip getInstance() {
        return UpgradeRestartTipHandler.INSTANCE;
    }

    private void initFrame() {
        // Sets the look and feel for the whole application, before the frame is created so that
        // the frame picks it up.
        setWindowsUiStyle();
        frame = new JFrame();
        // An always-on-top owner passes that state to the dialogs it owns, so the prompt appears
        // above other windows.
        frame.setAlwaysOnTop(true);
        frame.setVisible(false);
    }

    private void setWindowsUiStyle() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "UpgradeRestartTip set UI style error.", e);
        }
    }

    private void initButtons() {
        // JOptionPane adds no listeners to custom JButton options, so each button has to close the
        // dialog itself through disposeWindow.
        JButton restartNowButton = new JButton(I18nResources.INSTANCE.getValueByKey("upgrade.restart.now.button.content"));
        restartNowEvent(restartNowButton);

        JButton restartLaterButton =
            new JButton(I18nResources.INSTANCE.getValueByKey("upgrade.restart.later.button.content"));
        restartLaterEvent(restartLaterButton);

        this.buttons = new JButton[]{restartNowButton, restartLaterButton};
    }

    private void restartNowEvent(JButton restartNowButton) {
        restartNowButton.addActionListener((event) -> {
            OperationLogUtils.INSTANCE.successOperationLog("icslite-upgrade-service", "UPGRADE",
                "operate restartNowButton succeed.");
            // The dialog and frame are disposed before startUpgrader is called.
            disposeWindow(restartNowButton);
            IcsCommonServiceHandler.getInstance().startUpgrader();
        });
    }

    private void restartLaterEvent(JButton restartLaterButton) {
        restartLaterButton.addActionListener((event) -> {
            OperationLogUtils.INSTANCE.successOperationLog("icslite-upgrade-service", "UPGRADE",
                "operate restartLaterButton succeed.");
            disposeWindow(restartLaterButton);
        });
    }

    public void showRestartDialog() {
        // compareAndSet lets only one of several concurrent callers queue a dialog.
        if (IS_SHOW_RESTART_DIALOG.compareAndSet(true, false)) {
            UPGRADE_RESTART_THREAD_POOL.execute(() -> {
                // Blocks the pool thread until the dialog is closed; buttons[0], "restart now", is
                // the default option.
                int optionStatus = JOptionPane.showOptionDialog(frame,
                    I18nResources.INSTANCE.getValueByKey("upgrade.restart.tip.content"),
                    I18nResources.INSTANCE.getValueByKey("upgrade.restart.tip.title"),
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, buttons, buttons[0]);

                // dialog closed without choosing a button: allow it to be shown again
                if (optionStatus == -1) {
                    IS_SHOW_RESTART_DIALOG.set(true);
                }
            });
        }
    }

    /**
     * Disposes the dialog that contains the clicked button and then the hidden owner frame.
     */
    private void disposeWindow(JButton button) {
        Window win = SwingUtilities.getWindowAncestor(button);
        if (win != null) {
            win.dispose();
        }
        if (frame != null) {
            frame.dispose();
        }
    }

    /**
     * Holder idiom: class initialization creates INSTANCE lazily, and the JVM makes that
     * initialization thread-safe.
     */
    private static class UpgradeRestartTipHandler {
        private static final UpgradeRestartTip INSTANCE = new UpgradeRestartTip();
    }
}
