// Stand-in for Aspose.Words for Java (not served anywhere reachable): document styles by style identifier.
package com.aspose.words;

import java.util.HashMap;
import java.util.Map;

public class StyleCollection {
    private final Map<Integer, Style> styles = new HashMap<>();

    public Style getByStyleIdentifier(int styleIdentifier) {
        return styles.computeIfAbsent(styleIdentifier, key -> new Style());
    }

    Style find(int styleIdentifier) {
        return styles.get(styleIdentifier);
    }
}
