package com.huawei.support.icslite.common.utils;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Operation windows registry.
 */
public class WinRegistryUtil {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(WinRegistryUtil.class);

    /**
     * Label searched for in the /ve query output. Lines are matched by prefix; when no value is found
     * under it, the value line is picked by its type instead.
     */
    private static final String DEFAULT_KEY_NAME = "(默认)";

    private static final String SPACE_STR = " ";

    private static final String QUERY_VALUE_CMD_STRS = "reg query %s";

    private static final String QUERY_DEFAULT_VALUE_CMD_STRS = "reg query %s /ve";

    private static final String MODIFY_VALUE_CMD_STRS = "reg add %s /v %s /t %s /d %s";

    private static final String MODIFY_DEFAULT_VALUE_CMD_STRS = "reg add %s /ve /t %s /d %s /f";

    private static final String UPDATE_VALUE_CMD_STRS = "reg add %s /v %s /t %s /d %s /f";

    private static final String DELETE_VALUE_CMD_STRS = "reg delete %s /v %s /f";

    private static final String DELETE_DEFAULT_VALUE_CMD_STRS = "reg delete %s /ve /f";

    private static final String DELETE_BRANCH_CMD_STRS = "reg delete %s /f";

    private static final String WIN_REGISTRY_UTIL = "WinRegistryUtil";

    /**
     * Seconds waited after the output has been read, before the process is killed.
     */
    private static final int PROCESS_TIMEOUT = 1;

    private WinRegistryUtil() {}

    /**
     * Query windows registry.
     *
     * @param registryPath registryPath, the registry path which user wants to query
     * @param keyValueName keyValueName, the value name which user wants to query
     * @param valueType valueType, ok REG_SZ other
     * @return String ret run value to info
     */
    public static String queryWinRegistryValueContent(String registryPath, String keyValueName, String valueType) {
        // Lists the whole key; the named value is picked out of the output lines.
        List<String> commandStrsToLists = getCommandStrsToLists(QUERY_VALUE_CMD_STRS, registryPath);
        List<String> cmdRetRunList = regCommandInDos(commandStrsToLists);
        return getRunValue(keyValueName, valueType, cmdRetRunList);
    }

    /**
     * get run info
     *
     * @param keyValueName keyValueName
     * @param valueType valueType
     * @param cmdRetRunStr cmdRetRunStr
     * @return String ret run value to info
     */
    private static String getRunValue(String keyValueName, String valueType, List<String> cmdRetRunStr) {
        // Empty string when the command printed nothing or no line matched.
        String retRunValue = "";
        if (CollectionUtils.isEmpty(cmdRetRunStr)) {
            return retRunValue;
        }
        for (String item : cmdRetRunStr) {
            // The first line starting with the name wins, so a name that is a prefix of another
            // value's name can match that other line.
            if (item.startsWith(keyValueName)) {
                // Takes the text after the type token and trims it. "Path    REG_SZ    C:\x" with
                // "REG_SZ" gives "C:\x". The type is searched upper-cased, but its own length is
                // added.
                retRunValue = item.substring(item.indexOf(valueType.toUpperCase(Locale.ENGLISH)) + valueType.length())
                    .trim();
                break;
            }
        }
        return retRunValue;
    }

    /**
     * Query windows registry. The sub-item of the same level has the same value as the top-level value.
     *
     * @param registryPath registryPath, the registry path which user wants to query
     * @param valueType valueType, ok REG_SZ other
     * @return String ret run value to info
     */
    public static String queryDefaultWinRegistryValueContent(String registryPath, String valueType) {
        // /ve queries only the key's default value.
        List<String> commandStrsToLists = getCommandStrsToLists(QUERY_DEFAULT_VALUE_CMD_STRS, registryPath);
        List<String> cmdRetRunStr = regCommandInDos(commandStrsToLists);
        return getDefaultRunValue(valueType, cmdRetRunStr);
    }

    private static String getDefaultRunValue(String valueType, List<String> cmdRetRunStr) {
        String retRunValue = getRunValue(DEFAULT_KEY_NAME, valueType, cmdRetRunStr);
        if (!retRunValue.isEmpty() || CollectionUtils.isEmpty(cmdRetRunStr)) {
            return retRunValue;
        }
        String typeToken = SPACE_STR + valueType.toUpperCase(Locale.ENGLISH);
        for (String item : cmdRetRunStr) {
            int typeIndex = item.indexOf(typeToken);
            if (typeIndex >= 0 && !item.startsWith("HKEY_")) {
                return item.substring(typeIndex + typeToken.length()).trim();
            }
        }
        return retRunValue;
    }

    /**
     * Update windows registry.
     *
     * @param registryPath registryPath, the registry path which user wants to modify
     * @param keyValueName keyValueName, the value name which user wants to modify
     * @param valueType valueType, ok REG_SZ other
     * @param keyValueContent keyValueContent, the value content which user wants to modify
     * @return boolean If the operation succeeded,return true else return false
     */
    public static boolean updateWinRegistry(String registryPath, String keyValueName, String valueType,
            String keyValueContent) {
        // /f overwrites an existing value in one step, so a failed add leaves the old value in place.
        List<String> commandStrsToLists = getCommandStrsToLists(UPDATE_VALUE_CMD_STRS, registryPath, keyValueName,
            valueType, keyValueContent);
        boolean isCheckCmdRunResult = checkCmdRunResult(regCommandInDos(commandStrsToLists));
        if (isCheckCmdRunResult) {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL,
                "Success to updateWinRegistry keyValueName : {0}", keyValueName);
        } else {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL,
                "Failed to updateWinRegistry keyValueName : {0}", keyValueName);
        }
        return isCheckCmdRunResult;
    }

    /**
     * Modify windows registry.
     *
     * @param registryPath registryPath, the registry path which user wants to modify
     * @param keyValueName keyValueName, the value name which user wants to modify
     * @param valueType valueType, ok REG_SZ other
     * @param keyValueContent keyValueContent, the value content which user wants to modify
     * @return boolean  If the operation succeeded,return true else return false.
     */
    public static boolean modifyWinRegistry(String registryPath, String keyValueName, String valueType,
            String keyValueContent) {
        List<String> commandStrsToLists = getCommandStrsToLists(MODIFY_VALUE_CMD_STRS, registryPath, keyValueName,
            valueType, keyValueContent);
        boolean isCheckCmdRunResult = checkCmdRunResult(regCommandInDos(commandStrsToLists));
        if (isCheckCmdRunResult) {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL, "Success to modifyWinRegistry keyValueName : {0} ",
                keyValueName);
        } else {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL, "Failed to modifyWinRegistry keyValueName : {0}",
                keyValueName);
        }
        return isCheckCmdRunResult;
    }

    /**
     * Modify windows registry. The sub-item of the same level has the same value as the top-level value.
     *
     * @param registryPath registryPath, the registry path which user wants to modify
     * @param valueType valueType, ok REG_SZ other
     * @param keyValueContent keyValueContent, the value content which user wants to modify
     * @return boolean If the operation succeeded,return true else return false
     */
    public static boolean modifyWinDefaultRegistry(String registryPath, String valueType, String keyValueContent) {
        // /ve with /f sets the default value without a prompt, even if one already exists.
        List<String> commandStrsToLists = getCommandStrsToLists(MODIFY_DEFAULT_VALUE_CMD_STRS, registryPath, valueType,
            keyValueContent);
        boolean isCheckCmdRunResult = checkCmdRunResult(regCommandInDos(commandStrsToLists));
        if (isCheckCmdRunResult) {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL,
                "Success to modifyWinDefaultRegistry registryPath : {0}", registryPath);
        } else {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL,
                "Failed to modifyWinDefaultRegistry registryPath : {0}", registryPath);
        }
        return isCheckCmdRunResult;
    }

    private static boolean checkCmdRunResult(List<String> returnList) {
        // Success is read from the printed text, not the exit code. Output containing either word
        // passes. Anything else fails, including empty output after an error or timeout.
        return StringUtils.containsAny(returnList.toString(), "成功", "success");
    }

    /**
     * delete windows registry.
     *
     * @param registryPath registryPath, the registry path which user wants to delete
     * @param keyValueName keyValueName, the value name which user wants to delete
     * @return boolean If the operation succeeded,return true else return false
     */
    public static boolean deleteWinRegistry(String registryPath, String keyValueName) {
        List<String> commandStrsToLists = getCommandStrsToLists(DELETE_VALUE_CMD_STRS, registryPath, keyValueName);
        boolean isCheckCmdRunResult = checkCmdRunResult(regCommandInDos(commandStrsToLists));
        if (isCheckCmdRunResult) {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL, "Success to deleteWinRegistry registryPath : {0}",
                registryPath);
        } else {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL, "Failed to deleteWinRegistry registryPath : {0}",
                registryPath);
        }
        return isCheckCmdRunResult;
    }

    /**
     * delete windows registry.
     *
     * @param registryPath registryPath, the registry path which user wants to delete
     * @return boolean If the operation succeeded,return true else return false
     */
    public static boolean deleteWinRegistry(String registryPath) {
        // Removes only the key's default value (/ve); the key and its other values stay.
        List<String> commandStrsToLists = getCommandStrsToLists(DELETE_DEFAULT_VALUE_CMD_STRS, registryPath);
        boolean isCheckCmdRunResult = checkCmdRunResult(regCommandInDos(commandStrsToLists));
        if (isCheckCmdRunResult) {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL,
                "Success to deleteDefaultWinRegistry registryPath : {0}", registryPath);
        } else {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL,
                "Failed to deleteDefaultWinRegistry registryPath : {0}", registryPath);
        }
        return isCheckCmdRunResult;
    }

    /**
     * delete Windows branch
     *
     * @param registryPath registryPath
     * @return boolean success or failed
     */
    public static boolean deleteBranch(String registryPath) {
        // Without /v or /ve this removes the whole key with all its subkeys and values.
        List<String> commandStrsToLists = getCommandStrsToLists(DELETE_BRANCH_CMD_STRS, registryPath);
        boolean isCheckCmdRunResult = checkCmdRunResult(regCommandInDos(commandStrsToLists));
        if (isCheckCmdRunResult) {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL, "Success to deleteBranch， registryPath: {0}",
                registryPath);
        } else {
            SecurityLogUtils.INSTANCE.securityLog(WIN_REGISTRY_UTIL,
                "Failed to deleteBranch，Maybe not exist, registryPath: {0}", registryPath);
        }
        return isCheckCmdRunResult;
    }

    /**
     * execute Windows command by registry
     *
     * @param commands commands
     * @return List
     */
    private static List<String> regCommandInDos(List<String> commands) {
        List<String> resStringList = new ArrayList<>();
        try {
            // Output is collected before the wait, so the timeout only starts once reading has
            // returned.
            Process process = SystemCommandUtils.getProcess(commands);
            resStringList = SystemCommandUtils.getReturnList(process);
            // Destroys the sub-process if the sub-process has not ended after the specified waiting time.
            if (!process.waitFor(PROCESS_TIMEOUT, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Registry Tool Process timeout, destroyForcibly.");
            }
        } catch (IOException | InterruptedException e) {
            // If reading fails, the list stays empty. If the wait is interrupted, the output
            // already read is returned.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to execute the command.", e);
        }
        return resStringList;
    }

    /**
     * splice command string to list
     *
     * @param commandStrs final command string
     * @param params values put in quotes in place of each %s, in order
     * @return commandLists
     */
    private static List<String> getCommandStrsToLists(String commandStrs, String... params) {
        List<String> commandLists = new ArrayList<>();
        // A blank template gives an empty list, so nothing is run.
        if (StringUtils.isBlank(commandStrs)) {
            return commandLists;
        }
        // Templates are split on each single space, so they must not contain quoted words or
        // double spaces.
        String[] commandArrays = commandStrs.split(SPACE_STR);
        int paramsIndex = 0;
        for (String command : commandArrays) {
            // Fewer params than placeholders throws ArrayIndexOutOfBoundsException; extra params
            // are ignored.
            if (StringUtils.equals(command, "%s")) {
                // "reg delete %s /f" with HKCU\A B gives reg delete "HKCU\A B" /f, so a value
                // containing spaces stays one token.
                commandLists.add("\"" + params[paramsIndex] + "\"");
                paramsIndex++;
            } else {
                commandLists.add(command);
            }
        }
        return commandLists;
    }
}
