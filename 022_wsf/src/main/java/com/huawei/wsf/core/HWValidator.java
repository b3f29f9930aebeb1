package com.huawei.wsf.core;

import com.huawei.wsf.util.EmptyUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.ConfigurationException;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validate the input string whether is vulnerability string.Like xss.
 *
 */
public final class HWValidator {
    private static final List<String> COMMAND_BLACK_LISTS = Stream.of("&&", "&","||","|",";","`", "$(","<",">",">>","<<","!","\\","\n")
            .collect(Collectors.toCollection(CopyOnWriteArrayList::new));

    private static final int READ_LIMIT = 20;
    private static final int ZERO_STRING_LENGTH = 2;
    private static final Logger LOG = LoggerFactory.getLogger(HWValidator.class);

    /**
     * <p>
     * Prevent using public constructor
     * </p>
     */
    private HWValidator() {
    }

    /**
     * isValidInput
     * 
     * @param input
     *            the input
     * @param type
     *            type
     * @param maxLength
     *            maxLength
     * @param allowNull
     *            allowNull
     * @return {@code true } if is valid parameter.
     */
    public static boolean isValidInput(String input, String type, int maxLength, boolean allowNull) {
        return ESAPI.validator().isValidInput("", input, type, maxLength, allowNull);
    }

    /**
     * isValidInput.
     *
     * @param input           the input
     * @param type            type
     * @param maxLength       maxLength
     * @param allowNull       allowNull
     * @param canonicalize    canonicalize
     * @return {@code true } if is valid parameter.
     */
    public static boolean isValidInput(String input, String type, int maxLength, boolean allowNull, boolean canonicalize) {
        return ESAPI.validator().isValidInput("", input, type, maxLength, allowNull, canonicalize);
    }

    /**
     * <p>
     * Validate the parameters whether is valid.
     * </p>
     * 
     * @param inputString
     *            the parameter to be checked
     * @param format
     *            compatible type of the date. See SimpleDateFormat.
     * @return {@code true} if is valid parameter, the validate strategy is
     *         depend on the format.
     */
    public static boolean isValidDate(String inputString, DateFormat format) {
        if (EmptyUtils.isEmpty(inputString)) {
            return false;
        }
        return ESAPI.validator().isValidDate("", inputString, format, false);
    }

    /**
     * getValidSafeHTML, where the maxLength is {@code Integer.MAX_VALUE } and allowNull = false.
     *
     * @param inputString the input string
     * @return safe html
     */
    public static String getValidSafeHTML(String inputString) {
        return getOptionalValidSafeHtml(inputString).orElse(null);
    }

    private static Optional<String> getOptionalValidSafeHtml(String inputString) {
        if (inputString == null) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(ESAPI.validator().getValidSafeHTML("", inputString, Integer.MAX_VALUE, false));
        } catch (ValidationException e) {
            return Optional.empty();
        }
    }

    /**
     * getValidSafeHTML, where the maxLength is {@code Integer.MAX_VALUE } and allowNull = false.
     *
     * @param inputString the input string
     * @param isCanonicalize  true if the canonical form target is the desired one if the
     *            encoding is double encoded, false if it is the actual one found
     * @return safe html
     */
    public static String getValidSafeHTML(String inputString, boolean isCanonicalize) {
        return getOptionalValidSafeHtml(inputString, isCanonicalize).orElse(null);
    }

    private static Optional<String> getOptionalValidSafeHtml(String inputString, boolean isCanonicalize) {
        if (inputString == null) {
            return Optional.empty();
        }
        try {
            String input = isCanonicalize ? ESAPI.encoder().canonicalize(inputString) : inputString;
            return Optional.ofNullable(ESAPI.validator().getValidSafeHTML("", input, Integer.MAX_VALUE, false));
        } catch (ValidationException e) {
            return Optional.empty();
        }
    }

    /**
     * Is valid Credit Card.
     * 
     * @param input
     *            Properties credit card
     * @return {@code true} if is valid credit card.
     */
    public static boolean isValidCreditCard(String input) {
        boolean isValid;
        try {
            ESAPI.validator().getValidCreditCard("", input, false);
            isValid = true;
        } catch (ValidationException | IntrusionException e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Is valid directory path.
     * 
     * @param input
     *            The directory path.
     * @param parent
     *            The parent directory.
     * @return boolean
     */
    public static boolean isValidDirectoryPath(String input, File parent) {
        return isValidDirectoryPath(input, parent, true);
    }

    /**
     * Is valid directory path.
     *
     * @param input The directory path.
     * @param parent The parent directory.
     * @param needExistDir The flag whether or not the directory is required to exist in order to
     *        be considered valid
     * @return boolean
     */
    public static boolean isValidDirectoryPath(String input, File parent, boolean needExistDir) {
        boolean isValid;
        try {
            if (needExistDir || input == null || new File(input).exists()) {
                ESAPI.validator().getValidDirectoryPath("", input, parent, false);
                isValid = true;
            } else {
                // A directory yet to be made: its path must be canonical and inside parent.
                String canonical = new File(input).getCanonicalPath();
                isValid = canonical.equals(input)
                    && new File(canonical).toPath().startsWith(parent.getCanonicalFile().toPath())
                    && ESAPI.validator().isValidInput("", input, "DirectoryName", 255, false);
            }
        } catch (ValidationException | IOException e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Is valid file name, where is allowNull = false.
     * 
     * @param filename
     *            the filename
     * @return true if valid file name
     */
    public static boolean isValidFileName(String filename) {
        return isValidFileName(filename, ESAPI.securityConfiguration().getAllowedFileExtensions());
    }

    /**
     * Is valid file name, where is allowNull = false.
     * 
     * @param filename
     *            the filename
     * @param allowedFileExtensions
     *            allowed file extensions
     * @return true if valid file name
     */
    public static boolean isValidFileName(String filename, List<String> allowedFileExtensions) {
        return ESAPI.validator().isValidFileName("", filename, allowedFileExtensions, false);
    }

    /**
     * Is valid number, where is allowNull = false.
     * 
     * @param input
     *            digital input
     * @param minValue
     *            minValue
     * @param maxValue
     *            maxValue
     * @return {@code true} if is valid number
     */
    public static boolean isValidNumber(String input, long minValue, long maxValue) {
        boolean isNumber;
        try {
            ESAPI.validator().getValidNumber("", input, minValue, maxValue, false);
            isNumber = true;
        } catch (ValidationException e) {
            isNumber = false;
        }
        return isNumber;
    }

    /**
     * Is valid double, where is allowNull = false.
     * 
     * @param input
     *            double input
     * @param minValue
     *            minValue
     * @param maxValue
     *            maxValue
     * @return {@code true} if is valid double
     */
    public static boolean isValidDouble(String input, double minValue, double maxValue) {
        boolean isDouble;
        try {
            ESAPI.validator().getValidDouble("", input, minValue, maxValue, false);
            isDouble = true;
        } catch (ValidationException | IntrusionException e) {
            isDouble = false;
        }
        return isDouble;
    }

    /**
     * Is valid integer, where is allowNull = false.
     * 
     * @param input
     *            integer input
     * @param minValue
     *            minValue
     * @param maxValue
     *            maxValue
     * @return {@code true} if is valid integer
     */
    public static boolean isValidInteger(String input, int minValue, int maxValue) {
        boolean isInteger;
        try {
            ESAPI.validator().getValidInteger("", input, minValue, maxValue, false);
            isInteger = true;
        } catch (ValidationException e) {
            isInteger = false;
        }
        return isInteger;
    }

    /**
     * Is safe file type code.
     * 
     * @param is
     *            BufferedInputStream
     * @return isSafeFileType
     */
    public static boolean isSafeFileTypeForUpload(BufferedInputStream is) {
        String types;
        try {
            types = ESAPI.securityConfiguration().getStringProp("ESAPI.FileUpLoadAllowedTypeCode");
        } catch (ConfigurationException e) {
            // No configured type codes: nothing is allowed.
            types = null;
        }
        return isSafeFileTypeForUpload(is, types);
    }

    /**
     * Is safe file type code.
     * 
     * @param is
     *            BufferedInputStream
     * @param allowedTypeCode
     *            the allowed type set for upload
     * @return isSafeFileType
     */
    public static boolean isSafeFileTypeForUpload(BufferedInputStream is, String allowedTypeCode) {
        String code = getFileTypeCode(is);
        if (code == null || EmptyUtils.isEmpty(allowedTypeCode)) {
            return false;
        }

        String[] codeArray = allowedTypeCode.split(",");
        for (String str : codeArray) {
            if (code.startsWith(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getFileTypeCode.
     * 
     * @param is
     *            BufferedInputStream
     * @return String
     */
    public static String getFileTypeCode(BufferedInputStream is) {
        return getOptionalFileTypeCode(is).orElse(null);
    }

    private static Optional<String> getOptionalFileTypeCode(BufferedInputStream is) {
        byte[] fileType = new byte[READ_LIMIT];
        try {
            is.mark(READ_LIMIT);// 标记流的起点
            int result = is.read(fileType, 0, fileType.length); // 坚持不超过20字节,读read()的返回值有两种情况，1）返回读入的byte的数量，当读入的数量>0点时；2）返回-1，当读到文件末尾了，不存在一个byte可读的情况时。
            is.reset(); // 回到起点开始读
            String typeCode = null;
            if (result == READ_LIMIT) {
                typeCode = bytesToHexString(fileType).toUpperCase(Locale.ENGLISH);
            }
            return Optional.ofNullable(typeCode);
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        if (bytes == null || bytes.length == 0) {
            return buf.toString();
        }
        for (byte aByte : bytes) {
            String hexStr = Integer.toHexString(aByte & 0xFF);
            if (hexStr.length() < ZERO_STRING_LENGTH) {
                buf.append(0);
            }
            buf.append(hexStr);
        }
        return buf.toString();
    }

    /**
     * <p>
     * get secure command input of {@link String}.
     * </p>
     * <p/>
     * OS command injection vulnerability fix.
     * 
     * @param command
     *            external input command
     * @return command security command
     * @throws IllegalArgumentException
     *             parameter Exception: external input command is empty.
     */
    public static String getSecureCmd(String command) throws IllegalArgumentException {
        if (!EmptyUtils.hasLength(command)) {
            throw new IllegalArgumentException("The command is null or empty, please check your input");
        }
        return commandFormat(subSecureCmd(command));
    }

    /**
     * <p>
     * sub secure command input of {@link String}.
     * </p>
     * 
     * OS command injection vulnerability fix.
     * 
     * @param command
     *            command
     * @return the command truncated before the first black list string
     * 
     */
    private static String subSecureCmd(String command) {
        String secureCommand = command;
        for (String filter : COMMAND_BLACK_LISTS) {
            int cmdIndex = secureCommand.indexOf(filter);
            if (cmdIndex > -1) {
                secureCommand = secureCommand.substring(0, cmdIndex).trim();
            }
        }
        return secureCommand;
    }

    /**
     * <p>
     * get secure command input of {@link List}.
     * </p>
     * <p/>
     * OS command injection vulnerability fix.
     * 
     * @param command
     *            external input command
     * @return command security command
     * @throws IllegalArgumentException
     *             parameter Exception: external input command is empty.
     */
    public static List<String> getSecureCmd(List<String> command) throws IllegalArgumentException {
        if (EmptyUtils.isEmpty(command)) {
            throw new IllegalArgumentException("The command is null or empty, please check your input");
        }
        List<String> secureCmd = new ArrayList<>();
        for (String cmd : command) {
            secureCmd.add(commandFormat(subSecureCmd(cmd)));
        }
        return secureCmd;
    }

    /**
     * <p>
     * get secure command input of {@link String} array.
     * </p>
     * <p/>
     * OS command injection vulnerability fix.
     * 
     * @param command
     *            external input command
     * @return command security command
     * @throws IllegalArgumentException
     *             parameter Exception: external input command is empty.
     */
    public static String[] getSecureCmd(String[] command) throws IllegalArgumentException {
        if (EmptyUtils.isEmpty(command)) {
            throw new IllegalArgumentException("The command is null or empty, please check your input");
        }
        List<String> cmdList = Arrays.asList(command);
        return getSecureCmd(cmdList).toArray(new String[cmdList.size()]);
    }

    /**
     * <p>
     * check is secure command of {@link String}.
     * </p>
     * <p/>
     * OS command injection vulnerability fix.
     * 
     * @param command
     *            external input command
     * @return true, isSecureCommand
     * @throws IllegalArgumentException
     *             Parameter Exception: external input command is empty.
     */
    public static boolean isSecureCmd(String command) throws IllegalArgumentException {
        if (!EmptyUtils.hasLength(command)) {
            throw new IllegalArgumentException("The command is null or empty, please check your input");
        }
        return checkIsSecureCommand(command);
    }

    /**
     * <p>
     * check is secure command of {@link String}.
     * </p>
     * <p/>
     * OS command injection vulnerability fix.
     * 
     * @param command
     *            external input command
     * @return true, isSecureCommand
     */
    private static boolean checkIsSecureCommand(String command) {
        boolean isSecureCommand = true;
        for (String filter : COMMAND_BLACK_LISTS) {
            int cmdIndex = command.indexOf(filter);
            if (cmdIndex > -1) {
                isSecureCommand = false;
                LOG.info("Your input contains characters in black lists, which may cause OS injection risks.");
                break;
            }
        }
        return isSecureCommand;
    }

    /**
     * <p>
     * check is secure command of {@link List}.
     * </p>
     * <p/>
     * OS command injection vulnerability fix.
     * 
     * @param command
     *            external input command
     * @return true, isSecureCommand
     * @throws IllegalArgumentException
     *             Parameter Exception: external input command is empty.
     */
    public static boolean isSecureCmd(List<String> command) throws IllegalArgumentException {
        if (EmptyUtils.isEmpty(command)) {
            throw new IllegalArgumentException("The command is null or empty, please check your input");
        }
        boolean isSecureCommand = true;
        for (String cmd : command) {
            isSecureCommand = checkIsSecureCommand(cmd);
            if (!isSecureCommand) {
                break;
            }
        }
        return isSecureCommand;
    }

    /**
     * <p>
     * Add one or more black string lists for command.
     * </p>
     * <p/>
     * The method is defaults to spit with ','. The separator is ','; <br/>
     * OS command injection vulnerability fix.
     * 
     * @param blackString
     *            The blackString
     * @throws IllegalArgumentException
     *             Parameter Exception: black string is null
     */
    public static synchronized void addCmdBlackLists(String blackString) throws IllegalArgumentException {
        if (blackString == null) {
            throw new IllegalArgumentException("The black String is null, please check your input");
        }
        String[] addBlackArray = blackString.split(",");
        for (String str : addBlackArray) {
            if (!"".equals(str) && !COMMAND_BLACK_LISTS.contains(str)) {
                COMMAND_BLACK_LISTS.add(str);
            } else {
                LOG.info("The black String is invalid or already exists, please check your input.");
            }
        }
    }

    /**
     * <p>
     * Remove one or more black string lists for command.
     * </p>
     * <p/>
     * The method is defaults to spit with ','. The separator is ','; <br/>
     * OS command injection vulnerability fix.
     * 
     * @param blackString
     *            The blackString
     * @throws IllegalArgumentException
     *             Parameter Exception: black string is null
     */
    public static void removeCmdBlackLists(String blackString) throws IllegalArgumentException {
        if (blackString == null) {
            throw new IllegalArgumentException("The black String is null, please check your input");
        }
        String[] addBlackArray = blackString.split(",");
        for (String str : addBlackArray) {
            COMMAND_BLACK_LISTS.remove(str);
        }
    }

    /**
     * <p>
     * check is secure command of {@link String} array.
     * </p>
     * <p/>
     * OS command injection vulnerability fix.
     * 
     * @param command
     *            external input command
     * @return true, isSecureCommand
     * @throws IllegalArgumentException
     *             Parameter Exception: external input command is empty.
     */
    public static boolean isSecureCmd(String[] command) throws IllegalArgumentException {
        if (EmptyUtils.isEmpty(command)) {
            throw new IllegalArgumentException("The command is null or empty, please check your input");
        }
        return isSecureCmd(Arrays.asList(command));
    }

    /**
     * <p>
     * Close two single and double quotes.
     * </p>
     * <p>
     * OS command injection vulnerability fix.
     * </p>
     * <p>
     * format command.The method that end with double quotes and single quotes, or both parity or
     * singular.
     * </p>
     */
    private static String commandFormat(String command) {
        String formatCommand = command;
        int singleCount = 0;
        int doubleCount = 0;

        for (char charAt : formatCommand.toCharArray()) {
            if (charAt == '\'') {
                singleCount++;
            }
            if (charAt == '\"') {
                doubleCount++;
            }
        }
        // get the end index of the single quotation marks
        int singleLastIndex = formatCommand.lastIndexOf("\'");
        // get the end index of the double quotation marks
        int doubleLastIndex = formatCommand.lastIndexOf("\"");
        // When the single or double is dissimilar, add the missing character.
        if ((doubleCount & 1) == 1) {
            // both parity or singular
            boolean addSingleBeforeDouble = (singleCount & 1) == 1 && singleLastIndex > doubleLastIndex;
            boolean addSingleAfterDouble = (singleCount & 1) == 1 && singleLastIndex < doubleLastIndex;
            if (addSingleBeforeDouble) {
                formatCommand = formatCommand.concat("\'");
            }
            formatCommand = formatCommand.concat("\"");
            if (addSingleAfterDouble) {
                formatCommand = formatCommand.concat("\'");
            }
        } else if ((singleCount & 1) == 1) {
            formatCommand = formatCommand.concat("\'");
        }
        return formatCommand;
    }
}
