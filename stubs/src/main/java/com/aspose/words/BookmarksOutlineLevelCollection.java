// Stand-in for Aspose.Words for Java (not served anywhere reachable): bookmark name to PDF outline level.
package com.aspose.words;

import java.util.LinkedHashMap;
import java.util.Map;

public class BookmarksOutlineLevelCollection {
    private final Map<String, Integer> levels = new LinkedHashMap<>();

    public void add(String name, int outlineLevel) {
        levels.put(name, outlineLevel);
    }

    public int getCount() {
        return levels.size();
    }

    Map<String, Integer> asMap() {
        return levels;
    }
}
