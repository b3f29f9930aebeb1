/*
 * Defines the verification status codes stored for managed files, each paired with a localized
 * message that is resolved once, when the enum class initializes. Codes 0 to 3 track progress
 * through waiting, queued, verifying and verified. Codes 11 to 17 record outcomes where the file
 * or its signature files are missing, or where a CMS or PGP check failed. STATUS_MAP gives
 * code-to-message lookups, and isVerifying tells whether a code means a check is pending or
 * running.
 */
package com.huawei.support.icslite.business.softwaremanage.enums;

import com.huawei.support.icslite.i18n.init.I18nResources;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The enum for file verify status
 */
@Getter
@AllArgsConstructor
public enum VerifyStatusEnum {
    /**
     * wait for verify
     */
    WAIT_VERIFY(0, I18nResources.INSTANCE.getValueByKey("download.soft.status.verified.wait")),

    /**
     * in queue
     */
    IN_VERIFICATION_QUEUE(1, I18nResources.INSTANCE.getValueByKey("download.soft.status.verified.queue")),

    /**
     * verifying
     */
    VERIFYING(2, I18nResources.INSTANCE.getValueByKey("download.file.status.validate")),

    /**
     * verified
     */
    VERIFIED(3, I18nResources.INSTANCE.getValueByKey("download.soft.status.verified")),

    /**
     * no file
     */
    NO_FILE(11, I18nResources.INSTANCE.getValueByKey("download.soft.status.verified.no.file")),

    /**
     * no sign files
     */
    NO_SIGN_FILES(12, I18nResources.INSTANCE.getValueByKey("download.soft.status.verified.no.sign.files")),

    /**
     * pgp failed
     */
    PGP_FAILED(13, getMsg(false, "pgp")),

    /**
     * cms failed
     */
    CMS_FAILED(14, getMsg(false, "cms")),

    /**
     * CMS succeed, PGP failed
     */
    CMS_SUCCEED_PGP_FAILED(15, getMsg(true, false)),

    /**
     * CMS failed, PGP succeed
     */
    CMS_FAILED_PGP_SUCCEED(16, getMsg(false, true)),

    /**
     * CMS and PGP failed
     */
    CMS_PGP_FAILED(17, getMsg(false, false));

    /**
     * Built from values() once every constant exists. Collectors.toMap throws on a duplicate key,
     * so each status code must stay unique.
     */
    private static final Map<Integer, String> STATUS_MAP = Arrays.stream(values())
        .collect(Collectors.toMap(VerifyStatusEnum::getStatus, VerifyStatusEnum::getStatusMsg));

    public static Map<Integer, String> getStatusMap() {
        return STATUS_MAP;
    }

    /**
     * True only for codes 1 and 2. Waiting (0) and every result code return false.
     */
    public static boolean isVerifying(int fileStatus) {
        return fileStatus == IN_VERIFICATION_QUEUE.getStatus() || fileStatus == VERIFYING.getStatus();
    }

    private final int status;

    private final String statusMsg;

    /**
     * Puts the type ("pgp" or "cms") into the localized success or failure template, formatted
     * with Locale.ROOT so the output does not depend on the default locale.
     */
    private static String getMsg(boolean canVerify, String type) {
        return String.format(Locale.ROOT,
            I18nResources.INSTANCE.getValueByKey(
                canVerify ? "download.file.verify.status.success" : "download.file.verify.status.failed"),
            type);
    }

    /**
     * Joins the CMS result, then the localized comma, then the PGP result. For example,
     * getMsg(true, false) yields the CMS success text followed by the PGP failure text, which is
     * the message for code 15.
     */
    private static String getMsg(boolean canCmsVerify, boolean canPgpVerify) {
        return getMsg(canCmsVerify, "cms") + I18nResources.INSTANCE.getValueByKey("common.symbol.comma")
            + getMsg(canPgpVerify, "pgp");
    }
}
