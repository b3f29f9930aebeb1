/*
 * Holds built-in regular expressions for spotting sensitive text, each kept as a plain string that
 * callers fetch with getRegex and compile themselves.
 */
package com.huawei.his.xarmor.dm.sdk.common;

/**
 * 内置的敏感信息匹配正则
 */
public enum StaticRule {

    URL("(http|https|ftp|sftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]"),
    /**
     * A keyword is followed by the longest run of one to 100 characters that ends just before
     * another keyword; when no later keyword is within reach, the second branch takes up to 100
     * characters instead.
     */
    SESSION("(SESSION|Session|session|decrypt|mima|sharekey|checkpwd|crypto|cardno|PINNUMBER|encrypt|register|"
            + "secret|passwd|password|udaConnection|udaUserPasswd|uupd|credential|zookeeperAuthInfo|"
            + "zookeeperAuthInfoNoTime|Auth|auth|token|Token|pwd|PWD|dec|enc|pswd|PASSWORD|pswd|"
            + "pin|sms|SMS|email|mail|personal|phonenumber|PhoneNum|Location|cookies|cookie|authorization|"
            + "Authorization|url|GPS|Phone|latitude|longitude|work_key_cipher)(.{1,100}"
            + "(?=SESSION|Session|session|decrypt|mima|sharekey|checkpwd|crypto|cardno|PINNUMBER|encrypt|register|"
            + "secret|passwd|password|udaConnection|udaUserPasswd|uupd|credential|zookeeperAuthInfo|"
            + "zookeeperAuthInfoNoTime|Auth|auth|token|Token|pwd|PWD|dec|enc|pswd|PASSWORD|"
            + "pswd|pin|sms|SMS|email|mail|personal|phonenumber|PhoneNum|Location|cookies|cookie|authorization|"
            + "Authorization|url|GPS|Phone|latitude|longitude|work_key_cipher)|.{1,100})"),
    LIST_REGEXP("(config_value|group_name|work_key_cipher|x-csrf-token|hwsso_login)"
            + "(.{1,100}(?=config_value|group_name|work_key_cipher|x-csrf-token|hwsso_login)|.{1,100})"),
    EN_KEY("security:\\S+"),
    /**
     * Letter case is handled by character classes rather than a flag, and the trailing .* carries
     * the match to the end of the line; the name branch needs at least one letter before "name",
     * as in "username".
     */
    KEY_WORDS("([Ii][Mm][Ee][Ii]|[Tt][Oo][Kk][Ee][Nn]|[Ss][Ee][Ss][Ss][Ii][Oo][Nn]|[Tt][Ii][Cc][Kk][Ee][Tt]|"
            + "[Pp][Aa][Ss][Ss]([Ww]|[Ww][Dd]|[Ww][Oo][Rr][Dd])|[a-zA-Z]+[Nn][Aa][Mm][Ee]"
            + "|[Aa][Dd][Dd][Rr][Ee][Ss][Ss]|[Pp][Hh][Oo][Nn][Ee]|[Mm][Oo][Bb][Ii][Ll][Ee]).*"),
    ADDITIONAL("(privatekey|config_parts|key|Key)(.{1,100}(?=privatekey|config_parts|key|Key)|.{1,100})");

    private String regex;

    StaticRule(String value) {
        this.regex = value;
    }

    /**
     * 获取正则表达式
     *
     * @return 正则表达式
     */
    public String getRegex() {
        return regex;
    }
}
