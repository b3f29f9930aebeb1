// Stand-in for Aspose.Words for Java (not served anywhere reachable): a live-at-call-time list of nodes of one kind.
package com.aspose.words;

import java.util.Iterator;
import java.util.List;

public class NodeCollection implements Iterable<Node> {
    private final List<Node> nodes;

    NodeCollection(List<Node> nodes) {
        this.nodes = nodes;
    }

    @Override
    public Iterator<Node> iterator() {
        return nodes.iterator();
    }
}
