/*
 * Base for the line parsers used by HighEntropySearchTask. Subclasses supply the value matcher and
 * its group count. parseLines keeps each input line as its own entry, suffixed with
 * MatcherUtils.calculateLength(n, n) for its 1-based line number n.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.sdk.util.MatcherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public abstract class LineParser {

    List<String> parseLines(List<String> lines) {
        List<String> parsedLines = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            parsedLines.add(i, stringBuilder.append(lines.get(i)).append(MatcherUtils.calculateLength(i + 1, i + 1))
                    .toString());
            // The builder is cleared after each line so the next entry does not carry the previous
            // text.
            stringBuilder.setLength(0);
        }
        return parsedLines;
    }

    abstract Matcher parseValue(String text);

    abstract int getMatcherSize();
}
