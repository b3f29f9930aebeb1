/*
 * Opens a library file, chosen by its path, in two requests guarded by one static busy flag.
 * browseAnyLocationLib checks the path, claims the flag, stores the canonical path in libLoadPath
 * and redirects to the load page. doubleClickLibLoad then loads from that stored path and releases
 * the flag and clears the path on both outcomes. During the load, the request thread waits on a
 * lock condition until sendDoubleClickScene, which receives messages from the async event bus this
 * controller registers with at startup, signals it or 150 seconds pass. Scene messages are
 * forwarded to websocket clients after a 2.5-second pause.
 */
package com.huawei.support.icslite.controller.doubleclicklib;

import com.alibaba.fastjson2.JSON;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.eventbus.EventBusUtils;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.response.ServiceResponse;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.aop.GranulationTag;
import com.huawei.support.icslite.business.doubleclicklib.constant.DoubleClickConstants;
import com.huawei.support.icslite.business.doubleclicklib.entity.message.DoubleClickSceneMessage;
import com.huawei.support.icslite.business.doubleclicklib.service.impl.DoubleClickBusinessHandler;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.utils.LibManageProcessUtils;
import com.huawei.support.icslite.business.websocket.service.dto.WebsocketMessageDto;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.db.dbconfig.DataBaseHandler;
import com.huawei.support.icslite.listener.WebSocketMessageHandler;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.constraints.NotBlank;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.hibernate.validator.constraints.Length;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 描述: 双击库
 *
 */
@Controller
@Validated
@RequestMapping("/doubleclick")
@GranulationTag("ICS Lite")
public class DoubleClickLibController {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DoubleClickLibController.class);
    /**
     * Static, so one flag covers every request: it stays true from a successful claim until an
     * early exit, an IOException or /libload resets it.
     */
    private static final AtomicBoolean IS_ASYLOAD_LIB = new AtomicBoolean(false);
    /**
     * Canonical paths longer than this are rejected with a path-too-long message.
     */
    private static final int PATH_MAX_LENGTH = 255;
    /**
     * Delay, in milliseconds, between waking the loader and pushing the websocket message.
     */
    private static final long MESSAGE_WAIT_TIME = 2500L;
    /**
     * Passed to awaitNanos: 150,000,000,000 ns is 150 seconds of waiting for a scene message.
     */
    private static final long LOAD_LIB_TIME_OUT = 150000000000L;
    private static final String HOME_PAGE_URL = "/icslite";
    private static final String DOUBLE_CLICK_PAGE_URL = "/icslite/doubleclick/libloadpage";
    /**
     * The first alternative uses find() to match the last backslash-delimited segment; the second
     * must match the whole string from a leading "/". Both exclude the characters |><?*": and
     * require the given suffix in any letter case.
     */
    private static final Pattern DOUBLE_PATH_PATTERN = Pattern.compile("\\\\([^|><?*\":\\/]*)?(\\.([Hh][Dd][Xx])|([Hh][Ww][Ii][Cc][Ss]))$"
        + "|^/([^|><?*\":\\\\]*)?(\\.([Hh][Dd][Xx])|([Hh][Ww][Ii][Cc][Ss]))$");
    /**
     * The lock and condition pair the waiting load request with the event-bus subscriber that
     * wakes it.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    private final AsyncEventBus eventBus = EventBusUtils.INSTANCE.getEventBus();

    @Autowired
    private HttpServletResponse response;

    /**
     * 加载库路径
     */
    private String libLoadPath;

    @PostConstruct
    public void init(){
        eventBus.register(this);
    }

    /**
     * 浏览任意位置库
     *
     * @param libPath libPath
     */
    @GetMapping(value = "/anylocationlib", produces = "text/html;charset=UTF-8")
    @ResponseBody
    public void browseAnyLocationLib(@RequestParam("libpath") @Validated @NotBlank @Length(min = 8) String libPath) {
        // A path that does not match gets no redirect and no output, and the flag is left
        // untouched.
        if (!DOUBLE_PATH_PATTERN.matcher(libPath).find()) {
            return;
        }
        File file = FileUtils.getFile(libPath);
        // Records whether this request set the flag, so the catch block releases only a claim it
        // owns and not one held by a concurrent request.
        boolean isClaimed = false;
        try {
            // 已有库在加载时直接跳转首页
            if (!IS_ASYLOAD_LIB.compareAndSet(false, true)) {
                response.sendRedirect(HOME_PAGE_URL);
                return;
            }
            isClaimed = true;
            // Resolving the canonical path can throw IOException; that is handled below and the
            // flag is released.
            String canonicalPath = file.getCanonicalPath();
            if (canonicalPath.length() > PATH_MAX_LENGTH) {
                response.sendRedirect(HOME_PAGE_URL);
                // The redirect is sent first; the path-too-long message is then delivered
                // asynchronously to sendDoubleClickScene.
                eventBus.post(new DoubleClickSceneMessage(DoubleClickConstants.PATH_TOO_LONG_CODE, canonicalPath));
                IS_ASYLOAD_LIB.set(false);
                return;
            }
            //选中的不是文件或文件不存在时跳转首页
            if (!IcsFileUtils.isFile(file) || !file.exists()) {
                response.sendRedirect(HOME_PAGE_URL);
                IS_ASYLOAD_LIB.set(false);
                return;
            }
            //如果是没有连接db的情况
            if (!DataBaseHandler.getInstance().isNormalDb()) {
                response.sendRedirect(HOME_PAGE_URL);
                IS_ASYLOAD_LIB.set(false);
                return;
            }
            // The flag stays claimed after this redirect, so other double-click requests are sent
            // home until /libload releases it.
            libLoadPath = canonicalPath;
            response.sendRedirect(DOUBLE_CLICK_PAGE_URL);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "{0}：browse lib IOException", e,
                    new Object[] {file.getName()});
            if (isClaimed) {
                IS_ASYLOAD_LIB.set(false);
            }
        }
    }

    /**
     * 加载库
     *
     * @return ServiceResponse<String>
     */
    @ResponseBody
    @GetMapping(value = "/libload", produces = "application/json")
    public ServiceResponse<String> doubleClickLibLoad() {
        try {
            // Uses the path stored by the earlier browse request in this shared controller field.
            doubleClickAsyLoad(libLoadPath);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "browse lib IOException", e);
            libLoadPath = "";
            IS_ASYLOAD_LIB.set(false);
            return ServiceResponse.getError("doubleClickLibLoad fail");
        }
        // The path is cleared and the flag reset on success as well as on failure, so the next
        // double-click can claim it.
        libLoadPath = "";
        IS_ASYLOAD_LIB.set(false);
        return ServiceResponse.getSuccResponse("ok");
    }

    @GetMapping(value = "/libloadpage", produces = "application/json;charset=UTF-8")
    public String libLoadPage() {
        // Returned as a view name, because this method has no @ResponseBody on a @Controller.
        return "doubleclicklibloadpage";
    }

    private void doubleClickAsyLoad(String libPath) throws IOException {
        // If the handler does not accept the path, the method returns with no load and no
        // redirect.
        if (!IcsCommonServiceHandler.getInstance().setDoubleClickLibPath(libPath)) {
            return;
        }
        // A running library task is awaited outside the lock, so load messages are not held up.
        LibManageServiceHandler.getInstance().libManageTaskRunningWait();
        lock.lock();
        try {
            // The load starts while the lock is held, and the subscriber must take the same lock
            // to signal. A signal therefore cannot arrive before awaitNanos releases the lock and
            // begins waiting.
            DoubleClickBusinessHandler.getInstance().loadDoubleClickLib();
            // awaitNanos returns the estimated time left; a result of zero or less means time ran
            // out. For example, a signal after 10 s leaves about 140e9, so nothing is logged.
            if (Long.compare(condition.awaitNanos(LOAD_LIB_TIME_OUT), 0L) != 1) {
                // 超时处理
                CodeCCUtils.INSTANCE.infoLog(LOG, "no time remains");
            }
        } catch (InterruptedException e) {
            // After an interrupt, the method still goes on to the redirect below.
            CodeCCUtils.INSTANCE.errorLog(LOG, "doubleClickAsyLoad InterruptedException.", e);
        } finally {
            lock.unlock();
        }
        // The target is chosen whether the wait ended by signal, timeout or interrupt: the
        // library's browse URL if it is not blank, otherwise the home page.
        String libBrowseUrl = DoubleClickBusinessHandler.getInstance().getLibBrowseUrlByPath(libPath);
        if (StringUtils.isNotBlank(libBrowseUrl)) {
            response.sendRedirect(libBrowseUrl);
            return;
        }
        response.sendRedirect(HOME_PAGE_URL);
    }

    /**
     * 发送双击库所需消息
     *
     * @param message message
     */
    @Subscribe
    public void sendDoubleClickScene(DoubleClickSceneMessage message) {

        // For a compliant library whose navigation is not ready yet, the message is dropped
        // without a signal, so the loader keeps waiting for a later message or the timeout.
        if (StringUtils.equals(message.getDocStatus(), DoubleClickConstants.COMPLIANT_LIB_CODE)
            && !this.isNaviPrepared(message.getFilePath(), LibManageProcessUtils::isNaviPreparedWhenDoubleClick)) {
            return;
        }
        lock.lock();
        try {
            // Wakes one waiting loader; if no loader is waiting, the signal has no effect.
            condition.signal();
        } finally {
            lock.unlock();
        }

        try {
            // Runs on the event-bus executor thread, so the pause holds up only this delivery, not
            // the HTTP request.
            TimeUnit.MILLISECONDS.sleep(MESSAGE_WAIT_TIME);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "sendDoubleClickScene InterruptedException", e);
        }
        CodeCCUtils.INSTANCE.infoLog(LOG, "DoubleClickLibController send message!");
        // The message is serialized to a JSON string, placed as the payload of a "double_click"
        // wrapper, and the wrapper is serialized again.
        WebSocketMessageHandler.sendMessage(
            JSON.toJSONString(new WebsocketMessageDto("double_click", JSON.toJSONString(message))));
    }

    /**
     * Applies the check to the cached load-progress entry for the path. An empty cache gives
     * false, a single entry is tested directly, and with several entries only the first whose
     * libType is "ICS" is tested.
     */
    private boolean isNaviPrepared(String libPath, Function<LibLoadProcessDto, Boolean> libLoadProcessFunction) {
        // 查询库加载进度缓存
        List<LibLoadProcessDto> libLoadProcessCache =
            LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(libPath);
        if (CollectionUtils.isEmpty(libLoadProcessCache)) {
            return false;
        }
        if (libLoadProcessCache.size() == 1) {
            return libLoadProcessFunction.apply(libLoadProcessCache.get(0));
        }
        // 区分ICS和HDX
        for (LibLoadProcessDto libLoadProcessDto : libLoadProcessCache) {
            if (StringUtils.equals(libLoadProcessDto.getLibType(), "ICS")) {
                return libLoadProcessFunction.apply(libLoadProcessDto);
            }
        }
        // Several entries with none of type "ICS" are treated as not prepared.
        return false;
    }
}
