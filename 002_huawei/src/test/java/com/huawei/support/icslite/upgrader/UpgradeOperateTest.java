/*
 * Runs UpgradeOperate.main end to end against a temporary application root. The root holds an
 * installed lib/app.txt, the upgrade metadata, an unpacked package under temp/ICSLite whose
 * fileinfo.xml lists one changed file and one new file, and signature files that do not verify.
 * The upgrader is expected to show an error dialog. Once the test clicks that dialog's button, the
 * upgrader must roll back and launch Startup.exe. The test then checks the state values held by
 * UpgradeStateHandler, that lib again matches the installed content, and that temp, upgrade/backup
 * and upgradeOperate.txt are gone. The static root is set once in appRoot and used by write.
 */
package com.huawei.support.icslite.upgrader;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.adapter.storage.resource.PathResourceInitHandler;
import com.huawei.support.icslite.upgrader.service.UpgradeStateHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Runs the upgrader from its main against an application root and an upgrade package made here.
 * Windows open: the test runs under a display (Xvfb in CI).
 */
class UpgradeOperateTest {
    private static Path root;

    @BeforeAll
    static void appRoot() throws Exception {
        // Fails early with a readable message when no display is set, since Swing cannot open
        // windows without one.
        assertThat(System.getenv("DISPLAY")).as("DISPLAY (the upgrader opens windows: run under Xvfb)").isNotBlank();
        root = Files.createTempDirectory("icslite-upgrader");
        // Sets the singleton's root by reflection before any upgrader code resolves paths.
        Field field = PathResourceInitHandler.class.getDeclaredField("appRootDir");
        field.setAccessible(true);
        field.set(PathResourceInitHandler.getInstance(), root.toString());
    }

    /**
     * Creates the parent folders first, so nested paths such as temp/ICSLite/upgrade/fileinfo.xml
     * can be written in one call; an existing file is overwritten.
     */
    private static void write(String relativePath, String content) throws Exception {
        Path file = root.resolve(relativePath);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content, StandardCharsets.UTF_8);
    }

    @Test
    @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void appliesThePackageRefusesItsSignatureRollsBackAndRestartsTheProgram() throws Exception {
        write("userdata/icsLiteConfig.properties", "system.lang=en\n");
        write("lib/app.txt", "installed");
        write("upgrade/urlData.json", "{\"Domain\":{}}");
        write("upgrade/upgradeJson.json",
            "{\"clientVersion\":\"2.0\",\"publishTime\":\"2026-01-01\",\"clientName\":\"client.zip\"}");
        write("upgrade/upgradeOperate.txt", "upgrading");
        // app.txt already exists in the root and added.txt does not, so after rollback the first
        // must read installed again and the second must be absent.
        write("temp/ICSLite/upgrade/fileinfo.xml",
            "<fileinfo><include><file>lib/app.txt</file><file>lib/added.txt</file></include></fileinfo>");
        write("temp/ICSLite/lib/app.txt", "upgraded");
        write("temp/ICSLite/lib/added.txt", "added");
        // signature files that no trusted certificate signed
        write("temp/ICSLite/signature/fileCheckSum", "{\"/lib/app.txt\":\"00\"}");
        write("temp/ICSLite/signature/fileCheckSum.cms", "not a signature");
        write("temp/ICSLite/signature/client.crl", "not a crl");
        // Startup.exe is a shell script that writes started.txt beside itself; that file's
        // appearance is how the test sees the restart.
        write("Startup.exe", "#!/bin/sh\necho started > \"$(dirname \"$0\")/started.txt\"\n");
        root.resolve("Startup.exe").toFile().setExecutable(true);

        // returns when the progress window closes
        UpgradeOperate.main(new String[0]);

        JDialog dialog = waitForDialog();
        JOptionPane pane = find(dialog, JOptionPane.class).orElseThrow();
        assertThat(pane.getMessageType()).isEqualTo(JOptionPane.ERROR_MESSAGE);
        JButton confirm = find(dialog, JButton.class).orElseThrow();
        // The click runs on the event dispatch thread, where Swing components are meant to be
        // used, and invokeAndWait holds this thread until the click has been handled.
        SwingUtilities.invokeAndWait(confirm::doClick);

        Path started = root.resolve("started.txt");
        // Waits at most 100 × 100 ms, about 10 s, for the restart to leave its marker.
        for (int i = 0; i < 100 && !Files.exists(started); i++) {
            Thread.sleep(100);
        }
        assertThat(started).exists();
        // The exact values UpgradeStateHandler must hold after the refused package and the
        // rollback.
        assertThat(UpgradeStateHandler.getInstance().getAppUpgradeState()).isEqualTo("40");
        assertThat(UpgradeStateHandler.getInstance().getAppRollbackState()).isEqualTo("10");
        assertThat(root.resolve("lib/app.txt")).hasContent("installed");
        assertThat(root.resolve("lib/added.txt")).doesNotExist();
        assertThat(root.resolve("temp")).doesNotExist();
        assertThat(root.resolve("upgrade/backup")).doesNotExist();
        assertThat(root.resolve("upgrade/upgradeOperate.txt")).doesNotExist();
    }

    /**
     * Scans every open window each 100 ms, for up to 100 rounds, and returns the first JDialog on
     * screen; after about 10 s with none showing, it fails the test.
     */
    private static JDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog dialog && dialog.isShowing()) {
                    return dialog;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog opened");
    }

    /**
     * Depth-first search in component order over the container's descendants, not the container
     * itself; it returns the first match, so in this dialog the first JButton found is the one
     * clicked.
     */
    private static <T extends Component> Optional<T> find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return Optional.of(type.cast(child));
            }
            if (child instanceof Container inner) {
                Optional<T> found = find(inner, type);
                if (found.isPresent()) {
                    return found;
                }
            }
        }
        return Optional.empty();
    }
}
