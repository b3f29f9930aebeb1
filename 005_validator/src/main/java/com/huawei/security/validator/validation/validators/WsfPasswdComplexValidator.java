/*
 * Checks a password-like value against a length window and a mix of character classes, then
 * rejects any run of three identical characters. initialize copies the annotation's required and
 * special-user flags into fields that isValid reads later. isValid stops at the first failed step,
 * in this order: null handling, empty text, length, class mix in combinatePasswd, then repeats in
 * continuationChar.
 */
package com.huawei.security.validator.validation.validators;

import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.validation.annotation.WsfPasswd;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * 密码通用复杂度校验器
 *
 */
public class WsfPasswdComplexValidator implements ConstraintValidator<WsfPasswd, Object> {

    /**
     * Defaults to true until initialize overwrites it, so a null value is rejected unless the
     * annotation sets required to false.
     */
    private boolean required = true;

    private boolean isSpecialUser;

    @Override
    public void initialize(WsfPasswd wsfPasswd) {
        this.isSpecialUser = wsfPasswd.specialUser();
        this.required = wsfPasswd.required();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext constraintValidatorContext) {
        boolean isSucceed = value == null && !required;
        if (isSucceed) {
            return true;
        }
        if (value == null) {
            return false;
        }

        // String.valueOf lets non-String values be checked through their text form; for example,
        // an Integer 12345678 becomes "12345678".
        String valueString = String.valueOf(value);
        if (EmptyUtils.isEmpty(valueString)) {
            return false;
        }

        final int userPasswdMinLength = 8;
        final int specialUserPasswdMinLength = 10;
        final int maxLength = 128;

        // 校验密码长度
        boolean isUserPasswd = valueString.length() >= userPasswdMinLength && valueString.length() <= maxLength;
        boolean isSpecialUserPasswd = valueString.length() >= specialUserPasswdMinLength && valueString.length() <= maxLength;
        // Special users need 10 to 128 characters and others need 8 to 128, so a 9-character value
        // passes this step only when isSpecialUser is false.
        if (isSpecialUser && !isSpecialUserPasswd) {
            return false;
        }
        // check password length
        if (!isSpecialUser && !isUserPasswd) {
            return false;
        }

        // 密码复杂度校验
        if (!combinatePasswd(valueString)) {
            return false;
        }

        // 校验相同字符数目
        if (!continuationChar(valueString)) {
            return false;
        }
        return true;
    }

    /**
     * Sets a 0 or 1 flag for each class seen and needs at least three classes. A character in none
     * of the four sets, such as a tab or a non-ASCII letter, fails at once. For example,
     * "abcDEF12" gives lower + upper + digit = 3 and passes, while "abcdefgh1" gives 2 and fails.
     */
    private boolean combinatePasswd(String value) {
        final String lowCaseChar = "abcdefghijklmnopqrstuvwxyz";
        final String topCaseChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        final String digitalChar = "0123456789";
        final String specialChar = "`~!@#$%^&*()-_=+\\|[{}];:'\",<.>/? ";
        int lowCaseNum = 0;
        int topCaseNum = 0;
        int digitalNum = 0;
        int specialNum = 0;

        char[] valueCharArray = value.toCharArray();
        for (char valueChar : valueCharArray) {
            if (lowCaseChar.indexOf(valueChar) != -1) {
                lowCaseNum = 1;
            } else if (topCaseChar.indexOf(valueChar) != -1) {
                topCaseNum = 1;
            } else if (digitalChar.indexOf(valueChar) != -1) {
                digitalNum = 1;
            } else if (specialChar.indexOf(valueChar) != -1) {
                specialNum = 1;
            } else {
                return false;
            }
        }
        return (lowCaseNum + topCaseNum + digitalNum + specialNum) >= 3;
    }

    private boolean continuationChar(String value) {
        char[] charArray = value.toCharArray();
        // Compares each window of three neighbours; the bound length - 2 keeps i + 2 in range, and
        // a string shorter than three characters skips the loop. For example, "aaab" fails at i =
        // 0, while "aabb" passes.
        for (int i = 0; i < charArray.length - 2; i++) {
            if (charArray[i] == charArray[i + 1] && charArray[i + 1] == charArray[i + 2]) {
                return false;
            }
        }
        return true;
    }
}
