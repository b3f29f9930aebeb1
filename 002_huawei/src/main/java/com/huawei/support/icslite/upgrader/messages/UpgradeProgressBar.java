/*
 * Shows a borderless, always-on-top progress window during an upgrade and moves its bar toward the
 * stage reported through setProcess. createProgressGui builds the window and then runs the update
 * loop on the calling thread, so it returns only when the loop ends. Another thread publishes
 * stages through the volatile progress field. The loop advances the bar one step per second, jumps
 * it up to each reported stage and holds it below the next one. At stage 95 the bar is shown full,
 * the upgrade file is deleted and the app is started; a stage above 100 closes the window without
 * starting the app.
 */
package com.huawei.support.icslite.upgrader.messages;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.support.icslite.upgrader.util.FileOperateUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

public class UpgradeProgressBar {

    /**
     * 日志
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(UpgradeProgressBar.class);

    /**
     *  数字2
     */
    private static final int INT_UNIT = 2;

    /**
     *  界面宽度
     */
    private static final int FRAME_WIDTH = 350;

    /**
     *  界面高度
     */
    private static final int FRAME_HEIGHT = 160;

    /**
     *  界面内部上方间距
     */
    private static final int INTERNAL_SPACING_TOP = 2 * 5;

    /**
     * 界面内部左右间距
     */
    private static final int INTERNAL_SPACING = 5;

    /**
     * 字符串显示高度
     */
    private static final int LABEL_HEIGHT = 10;

    /**
     * 进度条显示宽度
     */
    private static final int PROGRESS_WIDTH = 310;

    /**
     * 进度条显示高度
     */
    private static final int PROGRESS_HEIGHT = 20;

    /**
     *  更新间隔毫秒数
     */
    private static final int UPDATE_SLEEP_MILLIS = 1000;

    /**
     *  备份进度
     */
    private static final int BACKUP_THRESHOLD = 55;

    /**
     *  签名验证进度
     */
    private static final int SIGNATURE_THRESHOLD = 75;

    /**
     *  升级进度
     */
    private static final int UPGRADE_THRESHOLD = 95;

    /**
     *  最大进度
     */
    private static final int MAX_THRESHOLD = 100;

    /**
     *  毫秒休眠时间
     */
    private static final int SLEEP_MILLIS = 1000;

    /**
     *  颜色数值
     */
    private static final int COLOR_G_VALUE = 153;

    /**
     *  颜色数值
     */
    private static final int COLOR_B_VALUE = 204;

    /**
     *  字体大小
     */
    private static final int FONT_WEIGHT = 13;

    /**
     *  字符串最大显示宽度
     */
    private static final int TEXT_MAX_WIDTH = 240;

    /**
     *  字符串显示高度
     */
    private static final int CONTENT_HEIGHT = 20;

    /**
     *  升级进度条的图片
     */
    private static final String PICTURE_NAME = "upgrade-hover.png";

    /**
     *  升级进度条的图片路径
     */
    private static final URL PIC_PATH;

    /**
     *  进度值
     */
    private static volatile int progress;

    static {
        // getResource returns null when the image is not on the classpath. The URL is loaded later
        // by createProgressGui.
        ClassLoader classLoader = UpgradeProgressBar.class.getClassLoader();
        PIC_PATH = classLoader.getResource(PICTURE_NAME);
    }

    /**
     * 创建升级进度条的gui界面
     */
    public static void createProgressGui() {
        FileOperateUtil.setWindowsUiStyle();
        // The same icon is used as the frame's icon and beside the title label.
        ImageIcon imageIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(PIC_PATH));
        // 创建一个JFrame对象
        JFrame frame = new JFrame();
        // 设置界面无边框
        frame.setUndecorated(true);
        // 将窗口置顶
        frame.setAlwaysOnTop(true);
        // 设置界面大小
        frame.setSize(FRAME_WIDTH, FRAME_HEIGHT);
        frame.setIconImage(imageIcon.getImage());
        // 屏幕中央居中显示
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        frame.setLocation((ge.getMaximumWindowBounds().width - frame.getWidth()) / INT_UNIT, (ge.getMaximumWindowBounds().height - frame.getHeight()) / INT_UNIT);
        // Passing null centers the frame on the screen, replacing the location set on the previous
        // line.
        frame.setLocationRelativeTo(null);
        // 创建一个JPanel，用于容纳一个JLabel和一个JProgressBar
        JPanel contentPane = new JPanel();
        // 上、左、下、右内边距
        contentPane.setBorder(new EmptyBorder(INTERNAL_SPACING_TOP, INTERNAL_SPACING, INTERNAL_SPACING, INTERNAL_SPACING));
        // 将JPanel添加到JFrame中
        frame.add(contentPane);
        // The frame's content pane uses BorderLayout, so contentPane, added without a constraint,
        // fills CENTER below labelPanel, which goes to NORTH.
        contentPane.setLayout(new FlowLayout(FlowLayout.CENTER, INTERNAL_SPACING, INTERNAL_SPACING));
        // 创建一个JLabel对象
        JLabel labalContent = new JLabel();
        // 设置显示字符长度
        String context = String.format(Locale.ROOT, "<html><div style=\"width:%dpx;\">%s</div><html>", TEXT_MAX_WIDTH, I18nResources.INSTANCE.getValueByKey("upgrade.progressbar.gui.content"));
        // The fixed-width div makes the HTML label wrap the localized text at 240 px instead of
        // widening the window.
        labalContent.setText(context);
        // 设置字符字体
        labalContent.setFont(new Font("Aial", Font.PLAIN, FONT_WEIGHT));
        labalContent.setSize(FRAME_WIDTH, CONTENT_HEIGHT);
        // 将JLabel对象添加到容器中
        contentPane.add(labalContent);

        // 创建一个进度条
        JProgressBar progressBar = new JProgressBar();
        // Draws the percentage text on the bar.
        progressBar.setStringPainted(true);
        progressBar.setPreferredSize(new Dimension(PROGRESS_WIDTH, PROGRESS_HEIGHT));
        progressBar.setForeground(new Color(0, COLOR_G_VALUE, COLOR_B_VALUE));
        progressBar.setFont(new Font("Aial", Font.PLAIN, FONT_WEIGHT));
        // 将进度条的放在西边
        contentPane.add(progressBar, BorderLayout.WEST);

        // 创建一个文字框，用于显示提示消息
        JLabel label = new JLabel(I18nResources.INSTANCE.getValueByKey("upgrade.progressbar.gui.title"));
        label.setFont(new Font("Aial", Font.PLAIN, FONT_WEIGHT));
        label.setSize(FRAME_WIDTH, LABEL_HEIGHT);
        label.setIcon(imageIcon);
        // 创建一个面板来放置标签，并设置其布局管理器为FlowLayout
        JPanel labelPanel = new JPanel();
        labelPanel.setBorder(new EmptyBorder(0, INTERNAL_SPACING, 0, INTERNAL_SPACING));
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING, INTERNAL_SPACING, INTERNAL_SPACING));
        // 将标签添加到面板中
        labelPanel.add(label);
        // 将面板添加到JFrame中
        frame.add(labelPanel, BorderLayout.NORTH);

        // 将JFrame设置为可见
        frame.setVisible(true);

        // The update loop runs on this thread, so this call blocks until the upgrade ends.
        setProgressBarValue(progressBar, frame);
    }

    /**
     * 设置进度值
     * @param currentProgress 进度值
     */
    public static void setProcess(int currentProgress) {
        // Meant to be called from the upgrade thread; because the field is volatile, the loop sees
        // a new stage on its next tick. Only 55, 75, 95 and values above 100 change how the loop
        // behaves.
        progress = currentProgress;
    }

    /**
     * 循环每隔一段时间更新一次进度条的值
     *
     * @param progressBar 进度条结构体
     * @param frame 界面结构体
     */
    private static void setProgressBarValue(JProgressBar progressBar, JFrame frame) {
        // Holds the displayed position, separate from the reported stage in progress. It rises by
        // one each tick, and the stage checks below pull it up or hold it back.
        int progressValue = 0;
        while (true) {
            try {
                // 每次更新前暂停
                TimeUnit.MILLISECONDS.sleep(UPDATE_SLEEP_MILLIS);
            } catch (InterruptedException e) {
                // An interrupted sleep is logged, and the loop carries on with the next update.
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "when app loads progressbar,thread sleep error.", e);
            }
            progressBar.setValue(progressValue);
            progressValue++;

            // At stage 55 the bar jumps to 55 if it is behind, then creeps up but never past 74.
            // Example: the bar shows 10 and the counter becomes 11, which is raised to 55. Later
            // ticks show 55, 56 … 74; each time the counter reaches 75 it is stepped back to 74.
            if (progress == BACKUP_THRESHOLD) {
                if (progressValue <= BACKUP_THRESHOLD) {
                    progressValue = BACKUP_THRESHOLD;
                }
                if (progressValue >= SIGNATURE_THRESHOLD) {
                    progressValue--;
                }
            }
            // Same pattern for stage 75: the bar jumps to 75 and is held at 94 at most.
            if (progress == SIGNATURE_THRESHOLD) {
                if (progressValue <= SIGNATURE_THRESHOLD) {
                    progressValue = SIGNATURE_THRESHOLD;
                }
                if (progressValue >= UPGRADE_THRESHOLD) {
                    progressValue--;
                }
            }
            // The cap below keeps the counter at 94 or less between ticks, so it is at most 95
            // here. This branch therefore fires on the first tick after stage 95 is reported.
            if ((progress == UPGRADE_THRESHOLD) && progressValue <= UPGRADE_THRESHOLD) {
                upgradeSuccess(progressBar, frame);
                return;
            }
            // With no stage reported, or one the checks above don't match, the bar climbs one per
            // second and stops at 94.
            if (progressValue >= UPGRADE_THRESHOLD) {
                progressValue--;
            }
            // A stage above 100 ends the loop without showing 100 and without starting the app.
            if (progress > MAX_THRESHOLD) {
                deleteFile();
                frame.dispose();
                return;
            }
        }
    }

    /**
     * app升级完成
     *
     * @param progressBar 进度结构体
     * @param frame 界面结构体
     */
    private static void upgradeSuccess(JProgressBar progressBar, JFrame frame) {
        // 升级完成
        try {
            // Showing 100 and waiting one second lets the user see completion before the window
            // closes. If the sleep is interrupted, the remaining steps, including startApp, are
            // skipped.
            progressBar.setValue(MAX_THRESHOLD);
            TimeUnit.MILLISECONDS.sleep(SLEEP_MILLIS);
            deleteFile();
            frame.dispose();
            IcsCommonServiceHandler.getInstance().startApp();
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "when app upgrade finish,thread sleep error.", e);
        }
    }

    /**
     * 删除文件
     */
    private static void deleteFile() {
        boolean isDel = FileOperateUtil.deleteUpgradeFile();

        // When deleteUpgradeFile reports failure the JVM exits here, so the caller's later steps,
        // such as dispose and startApp, never run.
        if (!isDel) {
            System.exit(0);
        }
    }
}
