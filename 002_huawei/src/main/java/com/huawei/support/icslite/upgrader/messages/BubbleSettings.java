/*
 * Shows a modal error dialog for a failed upgrade or rollback and, once the user dismisses it,
 * restarts the app if the rollback succeeded. bubbleWindowEvent builds the message panel through
 * initJpanel, which takes its main text from setModeWithContent. It then shows the panel with one
 * confirm button wired to closeWindow. For permission failures the panel adds a clickable label
 * that goUpgradeLink opens in the desktop browser. The app is started only after the blocking
 * dialog returns, so the user sees the error first.
 */
package com.huawei.support.icslite.upgrader.messages;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.resources.utils.CmdCharacterUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.upgrader.constant.UpgraderConstants;
import com.huawei.support.icslite.upgrader.util.FileOperateUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Has only static members, and the private constructor stops anyone creating an instance.
 * UPGRADE_FAIL_LINK_URL is formatted once, when the class loads, from the localized URL template.
 * It uses the configured server domain suffix, or HUAWEI_HOST_COM when that setting is blank, so
 * later changes to the setting do not reach it.
 */
public class BubbleSettings {

    /**
     * 日志
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(BubbleSettings.class);

    /**
     * 升级失败案例链接
     */
    private static final String UPGRADE_FAIL_LINK_URL = String.format(
        Locale.ENGLISH,
        I18nResources.INSTANCE.getValueByKey("upgrade.gui.fail.link.url"),
        StringUtils.defaultIfBlank(ConfigServiceHandler.getInstance().get(UpgraderConstants.SERVER_DOMAIN_SUFFIX),
            UpgraderConstants.HUAWEI_HOST_COM)
    );

    /**
     * 构造函数
     */
    private BubbleSettings() {}

    /**
     * 根据失败场景生成对应的弹窗信息
     *
     * @param failStatus 失败场景
     * @param appUpgradeState app升级状态
     * @param appRollbackState app回滚状态
     */
    public static void bubbleWindowEvent(String failStatus, String appUpgradeState, String appRollbackState) {
        FileOperateUtil.setWindowsUiStyle();

        // Windows系统信息框中使用自定义的字符
        JButton button = new JButton(I18nResources.INSTANCE.getValueByKey("upgrade.gui.confirm.button"));

        // 在屏幕中央显示
        JFrame frame = new JFrame();
        // The frame is never shown; it serves only as the dialog's owner and carries the
        // always-on-top flag.
        frame.setAlwaysOnTop(true);
        frame.setVisible(false);
        JButton [] buttons = {button};
        // The option is a JButton component rather than a plain value, so JOptionPane does not
        // close the dialog when it is pressed. This listener is what disposes the dialog and lets
        // showOptionDialog return.
        windowsClosedEvent(button, frame, appRollbackState);

        JPanel jpanel = initJpanel(failStatus, appUpgradeState, appRollbackState);
        // Blocks until the dialog is disposed. The supplied buttons array replaces the buttons
        // YES_NO_OPTION would create, and the return value is ignored.
        JOptionPane.showOptionDialog(frame, jpanel, I18nResources.INSTANCE.getValueByKey("upgrade.progressbar.gui.title"),
            JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, buttons, buttons[0]);


        // 弹窗后再启动app
        if (UpgraderConstants.ROLLBACK_STATE_SUCCESS.equals(appRollbackState)) {
            // Runs only after the dialog closes and only for a successful rollback. The start
            // script under the app root is preferred when it exists; otherwise startApp is used.
            // Any other rollback state starts nothing.
            String startPath = IcsCommonServiceHandler.getInstance().getAppRootDir() + UpgraderConstants.START_SERVER_PATH;
            File file = FileUtils.getFile(startPath);
            if (file.exists()) {
                SystemCommandUtils.cmdExec(CommonConstants.CMD_EXE_COMMAND + CmdCharacterUtils.pathHandler(startPath));
            } else {
                // 启动App
                IcsCommonServiceHandler.getInstance().startApp();
            }
        }
    }

    /**
     * 初始化面板
     *
     * @param failStatus 失败场景
     * @param appUpgradeState app升级状态
     * @param appRollbackState app回滚状态
     * @return JPanel 面板
     */
    private static JPanel initJpanel(String failStatus, String appUpgradeState, String appRollbackState) {

        // The main message sits in WEST. In the permission-failure case the link fills CENTER and
        // the closing text fills EAST, so the three labels read left to right in one row.
        JPanel upgradeFailLabelPanel = new JPanel();
        JLabel contentJlabel = new JLabel(setModeWithContent(failStatus, appRollbackState));
        upgradeFailLabelPanel.setLayout(new BorderLayout());
        upgradeFailLabelPanel.add(contentJlabel, BorderLayout.WEST);
        // 升级权限失败
        if (StringUtils.equals(appUpgradeState, UpgraderConstants.UPGRADE_STATE_PERMISSION_FAILED)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Enter upgrade permission failed init jpanel.");
            // Built like UPGRADE_FAIL_LINK_URL but from its own key and on every call, so it
            // reflects the current domain setting. If it comes out blank, only the main message is
            // shown.
            String upgradeFailLink = String.format(
                Locale.ENGLISH,
                I18nResources.INSTANCE.getValueByKey("upgrade.gui.fail.link"),
                StringUtils.defaultIfBlank(ConfigServiceHandler.getInstance().get(UpgraderConstants.SERVER_DOMAIN_SUFFIX),
                    UpgraderConstants.HUAWEI_HOST_COM)
            );
            if (StringUtils.isNotBlank(upgradeFailLink)) {
                JLabel upgradeFailLinkJlabel = new JLabel(upgradeFailLink);
                upgradeFailLinkJlabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
                goUpgradeLink(upgradeFailLinkJlabel);

                upgradeFailLabelPanel.add(upgradeFailLinkJlabel, BorderLayout.CENTER);

                JLabel endJlabel = new JLabel(I18nResources.INSTANCE.getValueByKey("upgrade.gui.upgrade.permission.failed.end"));
                upgradeFailLabelPanel.add(endJlabel, BorderLayout.EAST);
            }
        }

        return upgradeFailLabelPanel;
    }


    /**
     * 点击链接跳转到升级失败案例给用户做参考
     *
     * @param jlabel 文本标签
     */
    private static void goUpgradeLink(JLabel jlabel) {
        jlabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // Browser or URI errors are only logged; the dialog stays open and the click
                    // can be retried.
                    Desktop.getDesktop().browse(new URI(UPGRADE_FAIL_LINK_URL));
                } catch (IOException exception) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "Upgrade fail case page open failed.", exception);
                } catch (URISyntaxException exception) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "Upgrade fail case page open URISyntaxException.", exception);
                }
            }
        });
    }

    /**
     * Windows系统信息框中的自定义字符被单击事件
     *
     * @param button JButton
     * @param frame JFrame
     * @param appRollbackState app回滚状态
     */
    private static void windowsClosedEvent(JButton button, JFrame frame, String appRollbackState) {
        button.addActionListener(paramActionEvent -> closeWindow(button, frame, appRollbackState));
    }

    /**
     * 关闭窗口
     *
     * @param button JButton
     * @param frame JFrame
     * @param appRollbackState app回滚状态
     */
    private static void closeWindow(JButton button, final JFrame frame, final String appRollbackState) {
        // Only the two known rollback states write an operation-log entry, both through
        // successOperationLog. Any other state, including null, closes without logging.
        if (UpgraderConstants.ROLLBACK_STATE_SUCCESS.equals(appRollbackState)) {
            OperationLogUtils.INSTANCE
                .successOperationLog(UpgraderConstants.MODULE_UPGRADER, "ROLLBACK",
                    "rollback succeed,user operated confirm button.");
        }
        if (UpgraderConstants.ROLLBACK_STATE_FAILED.equals(appRollbackState)) {
            OperationLogUtils.INSTANCE
                .successOperationLog(UpgraderConstants.MODULE_UPGRADER, "ROLLBACK",
                    "rollback failed,user operated confirm button.");
        }
        // The button's window ancestor is the dialog that showOptionDialog created, and disposing
        // it unblocks that call. The hidden owner frame is disposed as well.
        Window win = SwingUtilities.getWindowAncestor(button);
        if (win != null) {
            win.dispose();
        }
        if (frame != null) {
            frame.dispose();
        }
    }

    /**
     * 设置Window界面显示内容
     *
     * @param failStatusCode 失败场景码
     * @param appRollbackState app回滚状态
     * @return 字符串
     */
    private static String setModeWithContent(String failStatusCode, String appRollbackState) {
        // Checks run in priority order. A permission failure wins whatever the rollback state is,
        // so (permission failed, success) yields the permission text. Next, a successful rollback
        // gives the upgrade-failed text. Every other case, including a null or failed rollback
        // state, falls through to the rollback-failed text.
        if (StringUtils.equals(failStatusCode, UpgraderConstants.UPGRADE_STATE_PERMISSION_FAILED)) {
            return I18nResources.INSTANCE.getValueByKey("upgrade.gui.upgrade.permission.failed");
        } else if (StringUtils.equals(appRollbackState, UpgraderConstants.ROLLBACK_STATE_SUCCESS)) {
            return I18nResources.INSTANCE.getValueByKey("upgrade.gui.upgrade.failed");
        }
        return I18nResources.INSTANCE.getValueByKey("upgrade.gui.rollback.failed");
    }

}
