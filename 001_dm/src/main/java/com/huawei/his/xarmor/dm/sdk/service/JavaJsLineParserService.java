/*
 * Joins source lines into statements that end at ';', so a statement that spans several lines
 * becomes one entry. Each entry is suffixed with MatcherUtils.calculateLength(startLine, endLine).
 * Value matching and the group count are delegated to MatcherUtils.
 */
package com.huawei.his.xarmor.dm.sdk.service;

import com.huawei.his.xarmor.dm.sdk.util.MatcherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class JavaJsLineParserService extends LineParser {
    private static final char DELIMITER = ';';

    @Override
    public List<String> parseLines(List<String> lines) {
        List<String> result = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();
        int startLine = 1;
        // endLine is incremented before each line is read, so a single line "a=1;" produces an
        // entry suffixed with calculateLength(1, 2).
        int endLine = 1;

        for (String line : lines) {
            endLine++;
            String trimmed = line.trim();
            // Blank lines add nothing to the current statement but still advance endLine.
            if (!trimmed.isEmpty()) {
                char[] charArray = line.toCharArray();
                for (char c : charArray) {
                    if (c == DELIMITER) {
                        currentLine.append(c);
                        // Quote-backslash-quote sequences are removed, so "ab" \ "cd" becomes
                        // "abcd".
                        result.add(currentLine.toString().trim()
                            .replaceAll("\"\\s*\\\\\\s*\"", "")
                            .replaceAll("'\\s*\\\\\\s*'", "") + MatcherUtils.calculateLength(startLine, endLine));
                        currentLine.setLength(0);
                        // The next statement starts on the line where the previous one ended.
                        startLine = endLine;
                    } else {
                        currentLine.append(c);
                    }
                }
            }
        }

        // Trailing text without a ';' is still emitted, but untrimmed and without the quote
        // joining.
        if (currentLine.length() > 0) {
            result.add(currentLine + MatcherUtils.calculateLength(startLine, endLine));
        }

        return result;
    }

    @Override
    public Matcher parseValue(String text) {
        return MatcherUtils.parseValue(text);
    }

    @Override
    public int getMatcherSize() {
        return MatcherUtils.getSize();
    }
}
