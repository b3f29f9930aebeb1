package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.sdk.util.MatcherUtils;

import java.util.regex.Matcher;

/**
 * Uses the shared MatcherUtils pattern and inherits LineParser's per-line splitting.
 */
public class JsonLineParserService extends LineParser {

    @Override
    public Matcher parseValue(String text) {
        return MatcherUtils.parseValue(text);
    }

    @Override
    public int getMatcherSize() {
        return MatcherUtils.getSize();
    }
}
