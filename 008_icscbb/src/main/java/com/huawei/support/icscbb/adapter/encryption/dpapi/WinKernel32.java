package com.huawei.support.icscbb.adapter.encryption.dpapi;

import com.sun.jna.Function;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;
import com.sun.jna.win32.W32APITypeMapper;

import java.util.Map;

/**
 * Interface mapping for Win32 Kernel32 API.
 * Used for LocalFree, GlobalFree and GetLastError methods.
 */
public interface WinKernel32 extends StdCallLibrary {

    /**
     * The library is loaded when the interface is first initialized. If it cannot be loaded,
     * UnsatisfiedLinkError is thrown. Off Windows (the stand-in in stubs/native) the calls use the C
     * calling convention, since JNA knows stdcall on Windows only.
     */
    WinKernel32 INSTANCE = Native.load("Kernel32", WinKernel32.class,
        Platform.isWindows() ? W32APIOptions.UNICODE_OPTIONS
        : Map.of(OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE, OPTION_CALLING_CONVENTION, Function.C_CONVENTION));

    Pointer LocalFree(Pointer hLocal);

    Pointer GlobalFree(Pointer hMem);

    int GetLastError();
}
