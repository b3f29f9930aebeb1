package com.huawei.wsf.redos.processor;

import com.huawei.wsf.redos.base.RegexModel;
import com.huawei.wsf.redos.regexp.RegexCharClass;
import com.huawei.wsf.redos.regexp.RegexCharSet;

/**
 * 处理类
 */
public abstract class Processor {
    /**
     * 处理正则表达式
     *
     * @param processor 转换器
     * @param regexModel 正则模型
     * @param tempStr 临时缓存
     * @param ch 当前字符
     * @param level 级别
     */
    public abstract void handle(RegexConvert processor, RegexModel regexModel, StringBuilder tempStr, Character ch,
        int level);

    /**
     * 删除首字符
     *
     * @param regexModel 正则模型
     * @return 返回首字符
     */
    protected static char deleteChar(RegexModel regexModel) {
        char deletedChar = regexModel.getProcessStr().charAt(0);
        String processedStr = regexModel.getProcessStr().substring(1);
        regexModel.setProcessStr(processedStr);
        return deletedChar;
    }

    private static String deleteUntil(RegexModel regexModel, int beginIndex) {
        String deleted = regexModel.getProcessStr().substring(0, beginIndex);
        regexModel.setProcessStr(regexModel.getProcessStr().substring(beginIndex));
        regexModel.setCursor(regexModel.getCursor() + beginIndex);
        return deleted;
    }

    /**
     * 删除所获得的字符串
     *
     * @param regexModel 正则模型
     * @param token 想要删除的字符串
     */
    protected static void deleteToken(RegexModel regexModel, String token) {
        if (!regexModel.getProcessStr().startsWith(token)) {
            throw new IllegalStateException("not started by " + token);
        }
        deleteUntil(regexModel, token.length());
    }

    /**
     * 删除全部剩余的字符串
     *
     * @param regexModel 正则模型
     * @return 被删除的字符串
     */
    protected static String deleteAll(RegexModel regexModel) {
        String rest = regexModel.getProcessStr();
        regexModel.setCursor(regexModel.getCursor() + regexModel.getProcessStr().length());
        regexModel.setProcessStr("");
        return rest;
    }

    /**
     * 获取转义字符
     *
     * @param regex 正则模型
     * @return 转义后的字符
     */
    protected static char unescapeCurrent(RegexModel regex) {
        deleteChar(regex);
        if (regex.isEmpty()) {
            regex.error("Premature end of expression after \\");
        }
        try {
            char ch = deleteChar(regex);
            if (ch == 'x') {
                return decodeANSI(regex);
            } else if (isSeparator(ch)) {
                return getSeparator(ch);
            } else if (Character.isLetter(ch)) {
                regex.error("Unsupported escape sequence \\" + ch);
            }
            return ch;
        } catch (NumberFormatException e) {
            regex.error("Malformed ANSI code: " + e.getMessage(), e);
            return 0;
        }
    }

    private static char decodeANSI(RegexModel regex) {
        if (regex.getProcessStr().length() >= 2) {
            String code = deleteUntil(regex, 2);
            return (char) Integer.parseInt(code, 16);
        }
        throw new NumberFormatException("Malformed ANSI code: " + deleteAll(regex));
    }

    private static boolean isSeparator(char ch) {
        return "nrtaefv".indexOf(ch) != -1;
    }

    private static char getSeparator(char ch) {
        int index = "nrtaefv".indexOf(ch);
        return "\n\r\t\u0007\u001b\f\u000b".charAt(index);
    }

    protected static RegexCharClass predefinedCharClass(RegexModel regex) {
        deleteToken(regex, "\\");
        char ch = deleteChar(regex);
        switch (ch) {
            case 'd':
                return new RegexCharClass(RegexCharSet.digitSet(), true);
            case 'w':
                return new RegexCharClass(RegexCharSet.wordSet(), true);
            case 's':
                return new RegexCharClass(RegexCharSet.whiteSpaceSet(), true);
            case 'D':
                return new RegexCharClass(RegexCharSet.digitSet(), false);
            case 'W':
                return new RegexCharClass(RegexCharSet.wordSet(), false);
            case 'S':
                return new RegexCharClass(RegexCharSet.whiteSpaceSet(), false);
            default:
                throw new IllegalStateException("Unknown predefined character class \\" + ch);
        }
    }

    protected static RegexCharClass convert(RegexModel regexModel) {
        RegexCharSet charSet = new RegexCharSet(regexModel.getProcessStr().length());
        boolean including = parseIncluding(regexModel);
        while (!regexModel.getProcessStr().startsWith("]")) {
            if (regexModel.isEmpty()) {
                regexModel.error("Missing ']' at the end of character class.");
            }
            if (regexModel.getProcessStr().charAt(0) == '\\') {
                if (isCharacter(regexModel)) {
                    RegexCharSet subset = predefinedCharClass(regexModel).toSet();
                    charSet.addAll(subset);
                } else {
                    charSet.add(unescapeCurrent(regexModel));
                }
            } else if (isRange(regexModel)) {
                charSet.addAll(parseRange(regexModel));
            } else {
                charSet.add(deleteChar(regexModel));
            }
        }
        deleteToken(regexModel, "]");
        return new RegexCharClass(charSet, including);
    }

    private static boolean isCharacter(RegexModel regex) {
        return regex.getProcessStr().length() > 1 && "dwsDWS".indexOf(regex.getProcessStr().charAt(1)) != -1;
    }

    private static boolean isRange(RegexModel regex) {
        return regex.getProcessStr().length() >= 3
            && (Character.isDigit(regex.getProcessStr().charAt(0)) || Character.isLetter(regex.getProcessStr()
                .charAt(0))) && regex.getProcessStr().charAt(1) == '-';
    }

    private static boolean parseIncluding(RegexModel regexModel) {
        boolean including = true;
        if (regexModel.getProcessStr().startsWith("[^")) {
            including = false;
            deleteToken(regexModel, "[^");
        } else if (regexModel.getProcessStr().startsWith("[:")) {
            regexModel.error("Posix character classes are not implemented yet. [:digit:] etc.");
        } else if (regexModel.getProcessStr().startsWith("[")) {
            deleteToken(regexModel, "[");
        } else {
            regexModel.error("Missing [ at the beginning of a character class");
        }
        return including;
    }

    private static RegexCharSet parseRange(RegexModel regex) {
        char from = deleteChar(regex);
        deleteToken(regex, "-");
        char to = deleteChar(regex);
        if (from > to) {
            regex.error("Invalid character range " + from + "-" + to);
        }
        return RegexCharSet.clone(from, to);
    }
}
