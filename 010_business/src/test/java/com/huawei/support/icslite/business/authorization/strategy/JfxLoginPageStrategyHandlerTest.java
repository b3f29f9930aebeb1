package com.huawei.support.icslite.business.authorization.strategy;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.authorization.dto.AuthoUrlDto;
import com.huawei.support.icslite.config.AppRootFixture;
import com.huawei.support.icslite.config.init.ConfigInitHandler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import stubs.supportsite.SupportSiteStub;

/**
 * The sign-in window opens on the sign-in page of the sign-in service's stand-in. It opens a window:
 * the test runs under a display (Xvfb in CI).
 */
class JfxLoginPageStrategyHandlerTest {
    @Test
    void signInWindowOpensOnTheSignInPage() throws Exception {
        assertThat(System.getenv("DISPLAY")).as("DISPLAY (the sign-in window opens: run under Xvfb)").isNotBlank();
        Path root = AppRootFixture.appRoot();
        Files.createDirectories(root.resolve("userdata"));
        // the stand-in's certificate is one the run makes: the code's own certificate switch lets it pass
        Files.writeString(root.resolve("userdata/icsLiteConfig.properties"),
            "system.lang=en\nsystem.cert.verify.switch.status=0\n", StandardCharsets.UTF_8);
        ConfigInitHandler.getInstance().init();

        try (SupportSiteStub site = SupportSiteStub.start(Files.createTempDirectory("site"), 0,
            SupportSiteStub.hostNames(".site.test"), null)) {
            String page = "https://localhost:" + site.port() + "/uniportal/login?lang=en&version=1&deviceId=d1";
            JfxLoginPageStrategyHandler.getInstance().userAuthentication(
                new AuthoUrlDto(page, "https://localhost:" + site.port() + "/uniportal/token"));

            WebEngine engine = null;
            for (int i = 0; i < 300; i++) {
                engine = onFx(JfxLoginPageStrategyHandlerTest::loadedEngine);
                if (engine != null) {
                    break;
                }
                Thread.sleep(100);
            }
            assertThat(engine).as("a window that loaded its page").isNotNull();
            WebEngine loaded = engine;
            assertThat(onFx(loaded::getLocation)).isEqualTo(page);
            assertThat(onFx(() -> loaded.executeScript("document.forms[0].action").toString()))
                .endsWith("/uniportal/login");
            assertThat(onFx(() -> Window.getWindows().get(0) instanceof Stage stage && stage.isShowing()
                && !stage.getIcons().isEmpty())).isTrue();
            onFx(() -> {
                new ArrayList<>(Window.getWindows()).forEach(Window::hide);
                return null;
            });
        }
    }

    private static WebEngine loadedEngine() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window.getScene() != null && window.getScene().getRoot() instanceof WebView view
                && view.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED) {
                return view.getEngine();
            }
        }
        return null;
    }

    private static <T> T onFx(java.util.concurrent.Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Exception | Error e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }
}
