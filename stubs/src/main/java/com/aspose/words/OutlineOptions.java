// Stand-in for Aspose.Words for Java (not served anywhere reachable): PDF outline options.
package com.aspose.words;

public class OutlineOptions {
    private final BookmarksOutlineLevelCollection bookmarksOutlineLevels = new BookmarksOutlineLevelCollection();

    public BookmarksOutlineLevelCollection getBookmarksOutlineLevels() {
        return bookmarksOutlineLevels;
    }
}
