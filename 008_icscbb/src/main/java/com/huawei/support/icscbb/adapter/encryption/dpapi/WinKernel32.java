package com.huawei.support.icscbb.adapter.encryption.dpapi;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * Interface mapping for Win32 Kernel32 API.
 * Used for LocalFree and GetLastError methods.
 */
public interface WinKernel32 extends StdCallLibrary {

    /**
     * The library is loaded when the interface is first initialized. If it cannot be loaded,
     * UnsatisfiedLinkError is thrown.
     */
    WinKernel32 INSTANCE = Native.load("Kernel32", WinKernel32.class, W32APIOptions.UNICODE_OPTIONS);

    Pointer LocalFree(Pointer hLocal);

    int GetLastError();
}
