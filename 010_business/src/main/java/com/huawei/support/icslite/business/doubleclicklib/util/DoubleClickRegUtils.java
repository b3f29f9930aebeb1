/*
 * Brings the Windows registry into line with DoubleClickRegParams. For each entry it reads the
 * current value and compares it with the expected content. It writes the entry only when the two
 * differ, and stops with false at the first write that fails.
 */
package com.huawei.support.icslite.business.doubleclicklib.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.doubleclicklib.entity.enums.DoubleClickRegParams;
import com.huawei.support.icslite.common.resources.utils.CmdCharacterUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.common.utils.WinRegistryUtil;

import org.apache.commons.text.StringEscapeUtils;

public class DoubleClickRegUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DoubleClickRegUtils.class);

    private DoubleClickRegUtils() {
    }

    /**
     * 功能描述：配置双击文件打开字段
     *
     * @return true/false
     */
    public static boolean setDoubleClickReg() {
        CodeCCUtils.INSTANCE.infoLog(log, "DoubleClickRegUtils setDoubleClickReg.");
        boolean isDefaultName = true;
        // Entries are handled in declaration order; an early return on failure leaves later
        // entries unchecked.
        for (DoubleClickRegParams regisrtyParams : DoubleClickRegParams.values()) {
            String realKeyValueContent;
            // Only "FriendlyAppName" is read and written as a named value; every other entry uses
            // the key's default value.
            if (StringUtils.equals(regisrtyParams.getName(), "FriendlyAppName")) {
                realKeyValueContent = WinRegistryUtil.queryWinRegistryValueContent(
                        regisrtyParams.getRegistryPath(), regisrtyParams.getName(), regisrtyParams.getValueType());

                /*执行更新操作需要更新指定路径下的属性，而不是默认字段*/
                isDefaultName = false;
            } else {
                realKeyValueContent = WinRegistryUtil.queryDefaultWinRegistryValueContent(
                        regisrtyParams.getRegistryPath(), regisrtyParams.getValueType());

                /*执行更新操作需要更新指定路径下的默认属性*/
                isDefaultName = true;
            }
            String expectKeyValueContent;
            // For command entries, both sides are compared in Java-escaped form: the expected text
            // escapes the executable path and the read value is escaped too. A single backslash in
            // either therefore appears doubled on both sides before equals runs.
            if (StringUtils.equals(regisrtyParams.getName(), "command")) {
                expectKeyValueContent = handleLibPathQuotationMark();
                realKeyValueContent = StringEscapeUtils.escapeJava(realKeyValueContent);
            } else {
                expectKeyValueContent = regisrtyParams.getKeyValueContent();
            }
            if (!StringUtils.equals(expectKeyValueContent, realKeyValueContent)) {
                // The write uses the enum's unescaped content, not the escaped expected text used
                // for comparison.
                if (!modifyWinRegistry(regisrtyParams, isDefaultName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same layout as DoubleClickRegParams.getDoubleClickOpenLibPath, except the executable path is
     * Java-escaped so it matches the escaped registry value.
     */
    private static String handleLibPathQuotationMark() {
        return new StringBuilder().append(CmdCharacterUtils.getIcsLiteStartPath(StringEscapeUtils.escapeJava(
                        IcsCommonServiceHandler.getInstance().getStartupExePath()))).append(" ")
                .append(CmdCharacterUtils.getIcsLiteStartPath("%1")).toString();
    }

    /**
     * 功能描述：执行更新/增加的操作，已有的值被覆盖（/f），不先删除
     *
     * @param doubleClickRegParams 注册表需要更新/增加的配置
     * @param isDefault            注册表更新的字段是否是默认字段
     * @return res
     */
    private static boolean modifyWinRegistry(DoubleClickRegParams doubleClickRegParams, boolean isDefault) {
        String valueTyp = doubleClickRegParams.getValueType();
        String keyValueContent = doubleClickRegParams.getKeyValueContent();
        String registryPath = doubleClickRegParams.getRegistryPath();

        // isDefault selects between writing the key's default value and writing the named value.
        if (isDefault) {
            return WinRegistryUtil.modifyWinDefaultRegistry(registryPath, valueTyp, keyValueContent);
        }
        return WinRegistryUtil.updateWinRegistry(
                registryPath, doubleClickRegParams.getName(), valueTyp, keyValueContent);
    }
}
