/*
 * Delegates both the value pattern and its group count to MatcherUtils, so Python lines are parsed
 * exactly as Scala lines are.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.sdk.util.MatcherUtils;

import java.util.regex.Matcher;

/**
 * Python 按行解析，取引号之间或 = / : 之后的值
 */
public class PythonLineParserService extends LineParser {

    @Override
    public Matcher parseValue(String text) {
        return MatcherUtils.parseValue(text);
    }

    @Override
    public int getMatcherSize() {
        return MatcherUtils.getSize();
    }
}
