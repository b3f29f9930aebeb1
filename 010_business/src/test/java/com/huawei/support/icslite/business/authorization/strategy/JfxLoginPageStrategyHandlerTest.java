package com.huawei.support.icslite.business.authorization.strategy;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.authorization.dao.UniportalAuthDaoHandler;
import com.huawei.support.icslite.business.authorization.dto.AuthoUrlDto;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.business.common.SupportSiteFixture;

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
 * Signing in through the sign-in window on the sign-in page of the sign-in service's stand-in: the page hands
 * the mtoken to the window's connector, and the token it is exchanged for names the account. It opens a
 * window: the test runs under a display (Xvfb in CI).
 */
class JfxLoginPageStrategyHandlerTest {
    @Test
    void signInThroughTheWindowNamesTheAccount() throws Exception {
        assertThat(System.getenv("DISPLAY")).as("DISPLAY (the sign-in window opens: run under Xvfb)").isNotBlank();
        // the url data of the stand-in; its certificate is one the run makes: the code's own certificate switch
        // lets it pass
        SupportSiteStub site = SupportSiteFixture.start();
        String page = "https://localhost:" + site.port() + "/uniportal/login?lang=en&version=1&deviceId=d1";
        // a sign-in without its urls, and one whose page url can't be parsed, leave the window free for the next
        JfxLoginPageStrategyHandler.getInstance().userAuthentication(new AuthoUrlDto("", ""));
        onFx(() -> null);
        JfxLoginPageStrategyHandler.getInstance().userAuthentication(new AuthoUrlDto("https://localhost/a b", page));
        onFx(() -> null);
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

        onFx(() -> loaded.executeScript("document.forms[0].account.value = 'alice'; document.forms[0].submit()"));
        for (int i = 0; i < 300 && onFx(() -> Window.getWindows().stream().anyMatch(Window::isShowing)); i++) {
            Thread.sleep(100);
        }
        assertThat(UniportalAuthDaoHandler.getInstance().getMtoken()).as("mtoken handed on by the page").isNotBlank();
        assertThat(UniportalAuthorizationBusinessHandler.getInstance().mtokenAuthSaveUserInfo(false)).isTrue();
        assertThat(UniportalAuthorizationBusinessHandler.getInstance().getAuthorizedInfo())
            .containsEntry("userId", "alice").containsEntry("status", true);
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
