// Stand-in for Aspose.Words for Java (not served anywhere reachable): the headers and footers of a section by type (0-5).
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterCollection {
    final List<HeaderFooter> items = new ArrayList<>();

    public HeaderFooter getByHeaderFooterType(int headerFooterType) {
        for (HeaderFooter item : items) {
            if (item.headerFooterType == headerFooterType) {
                return item;
            }
        }
        return null;
    }

    HeaderFooter getOrCreate(Document document, int headerFooterType) {
        HeaderFooter found = getByHeaderFooterType(headerFooterType);
        if (found == null) {
            found = new HeaderFooter(document, headerFooterType);
            found.owner = items;
            items.add(found);
        }
        return found;
    }
}
