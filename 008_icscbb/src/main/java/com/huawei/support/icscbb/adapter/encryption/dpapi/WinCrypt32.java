package com.huawei.support.icscbb.adapter.encryption.dpapi;

import com.sun.jna.Function;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;
import com.sun.jna.win32.W32APITypeMapper;

import java.util.Map;

/**
 * Interface mapping for the Win32 Crypt32 API.
 * Used for the CryptProtectData and CryptUnprotectData methods.
 */
public interface WinCrypt32 extends StdCallLibrary {
    /**
     * The library is loaded when the interface is first initialized. If it cannot be loaded,
     * UnsatisfiedLinkError is thrown. Off Windows (the stand-in in stubs/native) the calls use the C
     * calling convention, since JNA knows stdcall on Windows only.
     */
    WinCrypt32 INSTANCE = Native.load("Crypt32", WinCrypt32.class,
        Platform.isWindows() ? W32APIOptions.UNICODE_OPTIONS
        : Map.of(OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE, OPTION_CALLING_CONVENTION, Function.C_CONVENTION));

    boolean CryptProtectData(DataBLOB pDataIn, String szDataDescr, DataBLOB pOptionalEntropy, Pointer pvReserved,
        Pointer pPromptStruct, int dwFlags, DataBLOB pDataOut);

    boolean CryptUnprotectData(DataBLOB pDataIn, PointerByReference ppszDataDescr, DataBLOB pOptionalEntropy,
        Pointer pvReserved, Pointer pPromptStruct, int dwFlags, DataBLOB pDataOut);

    /**
     * The Win32 DATA_BLOB structure: a byte count and a pointer to the bytes.
     */
    @Structure.FieldOrder({"cbData", "pbData"})
    class DataBLOB extends Structure {
        public int cbData;

        public Pointer pbData;

        public DataBLOB() {
            super();
        }

        /**
         * Copies data into native memory owned by this structure.
         *
         * @param data bytes, not empty
         */
        public DataBLOB(byte[] data) {
            super();
            Memory memory = new Memory(data.length);
            memory.write(0, data, 0, data.length);
            this.cbData = data.length;
            this.pbData = memory;
        }

        /**
         * Reads the bytes the structure points to.
         *
         * @return a copy of the bytes, empty when nothing is set
         */
        public byte[] getData() {
            if (pbData == null || cbData <= 0) {
                return new byte[0];
            }
            return pbData.getByteArray(0, cbData);
        }
    }
}
