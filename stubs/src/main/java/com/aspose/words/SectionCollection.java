// Stand-in for Aspose.Words for Java (not served anywhere reachable): the sections of a document.
package com.aspose.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SectionCollection implements Iterable<Section> {
    final List<Section> items = new ArrayList<>();

    public int getCount() {
        return items.size();
    }

    @Override
    public Iterator<Section> iterator() {
        return new ArrayList<>(items).iterator();
    }
}
