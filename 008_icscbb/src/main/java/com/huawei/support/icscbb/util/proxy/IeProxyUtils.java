/*
 * Reads the current Windows user's Internet Explorer proxy settings. It calls
 * WinHttpGetIEProxyConfigForCurrentUser in winhttp through JNA, passing a Structure that the
 * native call fills in. The three wide-string fields are copied into an IeProxyConfig, and the
 * native strings are then released with GlobalFree. A failed call returns null and frees nothing.
 */
package com.huawei.support.icscbb.util.proxy;

import com.huawei.support.icscbb.adapter.encryption.dpapi.WinKernel32;
import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WTypes;
import com.sun.jna.win32.W32APIOptions;

import java.util.Arrays;
import java.util.List;

/**
 * IEproxy工具类
 */
public class IeProxyUtils {
    private static final String WINHTTP_DLL_NAME = "winhttp";

    private static final String WINHTTP_DLL_FUNCTION_NAME = "WinHttpGetIEProxyConfigForCurrentUser";

    /**
     * detectIeProxyConfig
     *
     * @return IEProxyConfig
     */
    public static IeProxyConfig detectIeProxyConfig() {
        // JNA passes this structure by pointer and reads the filled fields back after the call.
        WinHttpCurrentUserIeProxyConfig winHttpCurrentUserIeProxyConfig = new WinHttpCurrentUserIeProxyConfig();
        // 加载winhttp动态库
        NativeLibrary instance = NativeLibrary.getInstance(WINHTTP_DLL_NAME, W32APIOptions.UNICODE_OPTIONS);
        // 获取加载dll中的方法
        Function function = instance.getFunction(WINHTTP_DLL_FUNCTION_NAME);
        // 调用方法
        Object invoke = function.invoke(Boolean.class, new Object[] {winHttpCurrentUserIeProxyConfig});
        // 关闭共享库，释放资源
        instance.close();
        // A null result or a false result both count as failure, so the method returns null before
        // reading any fields.
        if (invoke == null || invoke.toString().equalsIgnoreCase(String.valueOf(Boolean.FALSE))) {
            return null;
        }
        // 若需要添加pac代理属性，请同时在IEProxyConfig类中添加相应字段
        IeProxyConfig ieProxyConfig = new IeProxyConfig(winHttpCurrentUserIeProxyConfig.isAutoDetect,
                winHttpCurrentUserIeProxyConfig.lpszAutoConfigUrl != null
                        ? winHttpCurrentUserIeProxyConfig.lpszAutoConfigUrl.getValue()
                        : null,
                winHttpCurrentUserIeProxyConfig.lpszProxy != null
                        ? winHttpCurrentUserIeProxyConfig.lpszProxy.getValue()
                        : null,
                winHttpCurrentUserIeProxyConfig.lpszProxyBypass != null
                        ? winHttpCurrentUserIeProxyConfig.lpszProxyBypass.getValue()
                        : null);
        // Freeing must come after the getValue copies above; releasing first would leave those
        // reads on freed memory.
        globalFree(winHttpCurrentUserIeProxyConfig.lpszAutoConfigUrl);
        globalFree(winHttpCurrentUserIeProxyConfig.lpszProxy);
        globalFree(winHttpCurrentUserIeProxyConfig.lpszProxyBypass);
        return ieProxyConfig;
    }

    /**
     * Skips fields the native call left null, such as an unset proxy bypass list.
     */
    private static void globalFree(WTypes.LPWSTR str) {
        if (str != null && str.getPointer() != null) {
            WinKernel32.INSTANCE.GlobalFree(str.getPointer());
        }
    }

    /**
     * Java view of the native struct; its layout must match the native field order exactly.
     */
    public static class WinHttpCurrentUserIeProxyConfig extends Structure {

        /**
         * JNA maps a Java boolean to a 32-bit native int by default, which matches the native BOOL
         * field.
         */
        public boolean isAutoDetect; // if true, auto-detect

        // proxy settings should be used
        public WTypes.LPWSTR lpszAutoConfigUrl; // initialized to NULL

        public WTypes.LPWSTR lpszProxy; // initialized to NULL

        public WTypes.LPWSTR lpszProxyBypass; // initialized to NULL

        WinHttpCurrentUserIeProxyConfig() {
        }

        @Override
        protected List<String> getFieldOrder() {
            // These names must match the declared fields exactly and keep the native order;
            // reordering them would read the wrong fields.
            return Arrays.asList("isAutoDetect", "lpszAutoConfigUrl", "lpszProxy", "lpszProxyBypass");
        }
    }
}
