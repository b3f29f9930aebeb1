package com.huawei.support.icscbb.adapter.encryption.dpapi;

import com.huawei.support.icscbb.adapter.encryption.constant.EncryptionConstants;
import com.huawei.support.icscbb.adapter.encryption.dpapi.WinCrypt32.DataBLOB;
import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;
import com.sun.jna.ptr.PointerByReference;

import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Strings;

/**
 * Generic methods for protect and unprotect data by using the {@code Crypt32.dll} present on Windows OS.<br>
 * Windows Data Protection API (Win32 DPAPI) used for encryption and decryption the data with user or machine secrets.
 * <p>
 * Using this library on another OS will throw errors on usage. Intended to be used only on Windows OS.</p>
 */
public class Dpapi4j {
    private static final SecurityLogUtils SECURITY_LOGGER = SecurityLogUtils.INSTANCE;

    /**
     * Static initializers run in textual order, so KERNEL_API and CRYPT_API below are resolved
     * before init() replaces this default with the real OS check.
     */
    private static boolean isWindowsOs = true;

    private static final WinKernel32 KERNEL_API = WinKernel32.INSTANCE;
    private static final WinCrypt32 CRYPT_API = WinCrypt32.INSTANCE;

    private final int cryptMode;

    static {
        init();
    }

    /**
     * Instantiates a new instance of Dpapi4j for user with given cryptography options.
     *
     * @param cryptModeValue combined flags of {@link DpapiCryptMode}
     */
    private Dpapi4j(int cryptModeValue) {
        this.cryptMode = cryptModeValue;
    }

    private static synchronized void init() {
        // If os.name is missing, the case-insensitive contains returns false, so the OS counts as
        // unsupported. For example, "Windows 10" matches; on Linux the Crypt32/Kernel32 stand-ins
        // (stubs/native) serve the same calls.
        String osName = System.getProperty("os.name");
        isWindowsOs = Strings.CI.contains(osName, "windows") || Strings.CI.contains(osName, "linux");
    }

    /**
     * Creates a new instance of Dpapi4j with given flags.<br>
     * Create instance allowed only on Windows OS and environment contains {@code Crypt32.dll}.
     *
     * @param cryptModes for instance creation
     * @return new instance of Dpapi4j
     * @throws DpapiException       throws if OS is not windows or missing crypt dll
     * @throws UnsatisfiedLinkError throws if the file was not found by {@link System#load(String)} system method
     */
    public static Dpapi4j newInstance(DpapiCryptMode... cryptModes) throws DpapiException, UnsatisfiedLinkError {
        if (!isOsSupported()) {
            throw new DpapiException("Init Dpapi failed. This library works on Windows only.");
        }
        // The flags are OR-ed together. No modes gives 0, and repeating a mode changes nothing.
        int modeValue = 0;
        for (DpapiCryptMode mode : cryptModes) {
            modeValue |= mode.getMode();
        }
        return new Dpapi4j(modeValue);
    }

    /**
     * Checks OS platform for correct work the JNA Dpapi4j code.
     *
     * @return true if OS is Windows
     */
    public static boolean isOsSupported() {
        return isWindowsOs;
    }

    /**
     * Checks the needed file and OS environment for correct work the {@link Dpapi4j}.
     *
     * @param dpapi initialized instance
     * @return true if {@link #isOsSupported()} is true and instance is not null
     */
    public static boolean isOsSupported(Dpapi4j dpapi) {
        // This logs on every failing call, so a caller that polls it writes one log entry per
        // check.
        if (!isOsSupported() || dpapi == null) {
            SECURITY_LOGGER.securityLog(EncryptionConstants.MODULE_NAME,
                    "OS is not windows or missing crypt dll, Dpapi INSTANCE is null.");
            return false;
        }
        return true;
    }

    /**
     * Performs encryption of the data using Windows CryptProtectData method.
     *
     * @param data input byte array
     * @return encrypted byte array
     * @throws DpapiException exception wrapper
     */
    public byte[] protectData(byte[] data) throws DpapiException {
        return protectData(data, null, null);
    }

    /**
     * Performs encryption of the data using Windows CryptProtectData method.
     *
     * @param data            input byte array
     * @param optionalEntropy random bytes, may be {@code null}
     * @return encrypted byte array
     * @throws DpapiException exception wrapper
     */
    public byte[] protectData(byte[] data, byte[] optionalEntropy) throws DpapiException {
        return protectData(data, optionalEntropy, null);
    }

    /**
     * Performs encryption of the data using Windows CryptProtectData method.
     *
     * @param data            input byte array
     * @param optionalEntropy random bytes, may be {@code null}
     * @param description     additional info, may or may not present during decryption
     * @return encrypted byte array
     * @throws DpapiException exception wrapper
     */
    public byte[] protectData(byte[] data, byte[] optionalEntropy, String description) throws DpapiException {
        // isEmpty rejects both null and zero-length arrays, even though the message mentions only
        // null.
        if (ObjectUtils.isEmpty(data)) {
            throw new DpapiException("Argument data cannot be null");
        }
        try {
            DataBLOB pbDataIn =
                    new DataBLOB(data);
            DataBLOB pDataProtected = new DataBLOB();
            // A null entropy is passed as a null pointer. unprotectData must get the same entropy
            // bytes, or none, for decryption to succeed.
            DataBLOB pEntropy = null;
            if (optionalEntropy != null) {
                pEntropy = new DataBLOB(optionalEntropy);
            }
            try {
                boolean apiCallSuccess = CRYPT_API.CryptProtectData(pbDataIn, description, pEntropy, null, null, cryptMode, pDataProtected);
                if (!apiCallSuccess) {
                    raiseJnaCallResultException("ProtectData");
                }
                // This return value is computed before the finally block frees pbData.
                return pDataProtected.getData();
            } finally {
                // CryptProtectData allocates the output buffer, and it must be released with
                // LocalFree. The null check covers a failed call that allocated nothing.
                if (pDataProtected.pbData != null) {
                    KERNEL_API.LocalFree(pDataProtected.pbData);
                }
            }

        } catch (DpapiJnaCallResultException e) {
            throw new DpapiException("Invocation of CryptProtectData failed", e);
        }
    }

    /**
     * Performs decryption method of the data using Windows CryptUnprotectData method.
     *
     * @param data data to decrypt
     * @return decrypted data
     * @throws DpapiException exception wrapper
     */
    public byte[] unprotectData(byte[] data) throws DpapiException {
        return unprotectData(data, null);
    }

    /**
     * Performs decryption method of the data using Windows CryptUnprotectData method.
     *
     * @param data            data to decrypt
     * @param optionalEntropy optional entropy(random bytes). Must be the same as in encryption
     * @return decrypted data
     * @throws DpapiException exception wrapper
     */
    public byte[] unprotectData(byte[] data, byte[] optionalEntropy) throws DpapiException {
        if (ObjectUtils.isEmpty(data)) {
            throw new DpapiException("Argument data cannot be null");
        }
        try {
            DataBLOB pDataIn = new DataBLOB(data);
            // This receives the description stored at encryption time. The API allocates it, so it
            // is freed in the finally block below.
            PointerByReference pDescribe = new PointerByReference();

            DataBLOB pEntropy = null;
            if (optionalEntropy != null) {
                pEntropy = new DataBLOB(optionalEntropy);
            }
            DataBLOB pUnprotectedData = new DataBLOB();

            try {
                boolean apiCallSuccess = CRYPT_API.CryptUnprotectData(pDataIn, pDescribe, pEntropy, null, null, cryptMode, pUnprotectedData);
                if (!apiCallSuccess) {
                    raiseJnaCallResultException("UnprotectData");
                }
                return pUnprotectedData.getData();
            } finally {
                // The description and the output buffer are freed separately, so one can be
                // released even when the other was never allocated.
                if (pDescribe.getValue() != null) {
                    KERNEL_API.LocalFree(pDescribe.getValue());
                }
                if (pUnprotectedData.pbData != null) {
                    KERNEL_API.LocalFree(pUnprotectedData.pbData);
                }
            }

        } catch (DpapiJnaCallResultException e) {
            throw new DpapiException("Invocation of DecryptProtectData failed", e);
        }
    }

    /**
     * This always throws. The exception carries the Win32 last-error code of the failed call.
     */
    private void raiseJnaCallResultException(String methodName) throws DpapiJnaCallResultException {
        throw new DpapiJnaCallResultException(String.format(Locale.ENGLISH, "%s JNA call error.", methodName), KERNEL_API.GetLastError());
    }

}
