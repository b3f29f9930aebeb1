/*
 * Opens a file or folder in Windows Explorer, then tries to raise the Explorer window above all
 * others. openFolderWithFileSelected rejects missing paths and launches Explorer through
 * ShellExecute in openExplorer. setWindowTopmost then waits, asks findWindows for a visible
 * top-level window whose title contains the target folder name, and marks that window topmost. The
 * user32 and shell32 bindings both load with W32_OPTIONS.
 */
package com.huawei.support.icslite.business.download.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.sun.jna.Callback;
import com.sun.jna.Function;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIFunctionMapper;
import com.sun.jna.win32.W32APIOptions;
import com.sun.jna.win32.W32APITypeMapper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;

/**
 * Windows文件夹打开器：在资源管理器中打开文件夹并将窗口置顶
 *
 */
public class WindowsFolderOpener {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(WindowsFolderOpener.class);

    // 窗口操作标志
    private static final int SWP_NOSIZE = 0x0001;
    /**
     * With SWP_NOSIZE, these are SetWindowPos flags. setWindowTopmost combines all three, so only
     * the Z-order changes, the size and position stay as they are, and the window is shown.
     */
    private static final int SWP_NOMOVE = 0x0002;
    private static final int SWP_SHOWWINDOW = 0x0040;

    private static final int SLEEP_TIMEOUT = 3;
    /**
     * Off Windows (the stand-ins in stubs/native) the calls use the C calling convention, since JNA
     * knows stdcall on Windows only.
     */
    private static final Map<String, Object> W32_OPTIONS = Platform.isWindows() ? W32APIOptions.DEFAULT_OPTIONS
        : Map.of(Library.OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE, Library.OPTION_FUNCTION_MAPPER,
            W32APIFunctionMapper.UNICODE, Library.OPTION_CALLING_CONVENTION, Function.C_CONVENTION);

    // 扩展User32接口
    private interface CustomUser32 extends StdCallLibrary {
        CustomUser32 INSTANCE = Native.load("user32", CustomUser32.class, W32_OPTIONS);

        /**
         * A plain callback: 64-bit Windows has one calling convention, and JNA takes no stdcall
         * callback elsewhere.
         */
        interface EnumProc extends Callback {
            boolean callback(WinDef.HWND hWnd, Pointer data);
        }

        boolean EnumWindows(EnumProc lpEnumFunc, Pointer data);

        int GetWindowTextA(WinDef.HWND hWnd, byte[] lpString, int nMaxCount);
        int GetWindowTextLengthA(WinDef.HWND hWnd);
    }

    // 定义常量
    private static final WinDef.HWND HWND_TOPMOST = new WinDef.HWND(new Pointer(-1));

    /**
     * 窗口查找函数
     * @param path 文件或目录路径，文件时按其所在目录名查找
     * @param checkVisible 是否只查找可见窗口
     * @return 找到的窗口句柄，未找到则返回null
     */
    public static WinDef.HWND findWindows(String path, boolean checkVisible) {
        // Normalizing removes '.' and '..' parts, so C:\dl\.\pkg gives the name pkg. A bare root
        // such as C:\ has no file name and is matched by its whole text.
        Path normalizedPath = Paths.get(path).normalize();
        Path fileNamePath = normalizedPath.getFileName();
        String targetDirName = fileNamePath != null ? fileNamePath.toString() : normalizedPath.toString();
        // For a regular file, the wanted window is titled after its folder, because Explorer opens
        // the parent with the file selected: C:\dl\pkg\a.zip gives pkg.
        if (Files.isRegularFile(normalizedPath)) {
            Path parentPath = normalizedPath.getParent();
            if (parentPath != null) {
                targetDirName = parentPath.getFileName() != null ? parentPath.getFileName().toString()
                    : parentPath.toString();
            }
        }

        // The callback runs inside EnumWindows and a lambda cannot assign a local variable, so the
        // match comes out through this holder. It stays null when no window matches.
        AtomicReference<WinDef.HWND> result = new AtomicReference<>();
        String finalTargetDirName = targetDirName;
        CustomUser32.INSTANCE.EnumWindows((hWnd, userData) -> {
            if (checkVisible && !User32.INSTANCE.IsWindowVisible(hWnd)) {
                return true; // 继续枚举
            }
            String windowTitle = getWindowTitle(hWnd);
            // This is a case-insensitive substring test, so the first enumerated window whose
            // title merely contains the name wins: a target of pkg also matches a window titled
            // pkg-old.
            if (windowTitle != null && StringUtils.containsIgnoreCase(windowTitle, finalTargetDirName)) {
                result.set(hWnd);
                return false; // 找到目标，停止枚举
            }
            return true; // 继续枚举
        }, null);
        return result.get();
    }

    // 辅助方法：获取窗口标题
    private static String getWindowTitle(WinDef.HWND hWnd) {
        // A zero length, whether from an empty title or a failed call, makes the window count as
        // untitled, and findWindows skips it.
        int length = CustomUser32.INSTANCE.GetWindowTextLengthA(hWnd);
        if (length == 0) return null;

        // The extra byte leaves room for the terminating zero that Native.toString uses to end the
        // string.
        byte[] titleBytes = new byte[length + 1];
        CustomUser32.INSTANCE.GetWindowTextA(hWnd, titleBytes, titleBytes.length);
        return Native.toString(titleBytes);
    }

    /**
     * 在Windows资源管理器中打开文件夹并选中文件
     * @param filePath 要打开的文件或文件夹的路径
     */
    public static boolean openFolderWithFileSelected(String filePath){
        File file = FileUtils.getFile(filePath);
        if (!file.exists()) {
            CodeCCUtils.INSTANCE.errorLog(log, "file not exist. filePath: {0}.", filePath);
            return false;
        }

        // The window search runs even after a failed launch, and the returned value reflects the
        // launch alone.
        boolean result = openExplorer(file);
        setWindowTopmost(filePath);
        return result;
    }

    private static boolean openExplorer(File file){
        String windowsPath = IcsFileUtils.getCanonicalPath(file);
        WinDef.INT_PTR result;
        Shell32 shell32 = Native.load("shell32", Shell32.class, W32_OPTIONS);
        // A file is handed to explorer as /select,"path" so its folder opens with the file
        // highlighted. A directory is opened directly with the open verb. Both use show command 1.
        if (file.isFile()) {
             result = shell32.ShellExecute(null, "open", "explorer",
                    "/select,\"" + windowsPath + "\"", null, 1);
        } else {
            result = shell32.ShellExecute(null, "open", "\"" + windowsPath + "\"",
                    "", "", 1);
        }
        // ShellExecute reports success with a value greater than 32; 32 and below are error codes.
        boolean success = result.longValue() > 32;
        if (!success){
            CodeCCUtils.INSTANCE.errorLog(log, "open explorer error, filePath: {0}.", windowsPath);
        }
        return success;
    }

    private static void setWindowTopmost(String filePath){
        // 尝试将资源管理器窗口置顶
        try {
            TimeUnit.SECONDS.sleep(SLEEP_TIMEOUT);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "interruptedException.", e);
        }
        // Searches visible windows only, using the path as given rather than the canonical one
        // used for the launch.
        WinDef.HWND foundWindow = findWindows(filePath, true);
        if (null == foundWindow) {
            CodeCCUtils.INSTANCE.errorLog(log, "findWindowsEnhanced, not find open windows of {0}.", filePath);
            return;
        }
        boolean success = User32.INSTANCE.SetWindowPos(foundWindow, HWND_TOPMOST, 0, 0, 0, 0,
                SWP_NOMOVE | SWP_NOSIZE | SWP_SHOWWINDOW);
        if (success) {
            // Focus and raising are tried only after the topmost change succeeded, and their
            // results are not checked.
            User32.INSTANCE.SetForegroundWindow(foundWindow);
            User32.INSTANCE.BringWindowToTop(foundWindow);
        }

    }
}
