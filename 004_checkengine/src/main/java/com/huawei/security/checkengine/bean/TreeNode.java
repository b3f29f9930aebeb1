package com.huawei.security.checkengine.bean;

import java.io.Serializable;

/**
 * A node of a TrieTree: one character, its first child and its next brother. An empty node (no
 * character yet) ends each sibling list; a marked node ends a word.
 */
public final class TreeNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;

    private final TreeNode parent;

    private char character;

    private boolean emptyChar = true;

    private boolean wordEnd;

    private TreeNode brother;

    private TreeNode firstChild;

    private TreeNode(TreeNode parent, int id) {
        this.parent = parent;
        this.id = id;
    }

    /**
     * Creates an empty node under the parent; the root has a null parent and gets an empty first
     * child.
     *
     * @param parent     parent node
     * @param countingID id sequence of the trie
     * @return the node
     */
    public static TreeNode createEmptyNode(TreeNode parent, IdentifierSequence countingID) {
        TreeNode node = new TreeNode(parent, countingID.next());
        if (parent == null) {
            node.firstChild = new TreeNode(node, countingID.next());
        }
        return node;
    }

    public int getId() {
        return id;
    }

    public TreeNode getParent() {
        return parent;
    }

    public char getChar() {
        return character;
    }

    public void setChar(char character) {
        this.character = character;
        this.emptyChar = false;
    }

    public boolean isEmptyChar() {
        return emptyChar;
    }

    /**
     * Marks this node as the last character of a word.
     */
    public void mark() {
        wordEnd = true;
    }

    public TreeNode getBrother() {
        return brother;
    }

    public void setBrother(TreeNode brother) {
        this.brother = brother;
    }

    public TreeNode getFirstChild() {
        return firstChild;
    }

    public void setFirstChild(TreeNode firstChild) {
        this.firstChild = firstChild;
    }

    /**
     * The child holding the character, or null.
     *
     * @param ch character
     * @return child node or null
     */
    public TreeNode findChild(char ch) {
        TreeNode node = firstChild;
        while (node != null && !node.isEmptyChar()) {
            if (node.getChar() == ch) {
                return node;
            }
            node = node.getBrother();
        }
        return null;
    }

    /**
     * How many more characters the shortest word through this node needs (0 when this node ends a
     * word).
     *
     * @return remaining length, or Integer.MAX_VALUE when no word goes on from here
     */
    public int shortestRemaining() {
        if (wordEnd) {
            return 0;
        }
        int best = Integer.MAX_VALUE;
        TreeNode node = firstChild;
        while (node != null && !node.isEmptyChar()) {
            int rest = node.shortestRemaining();
            if (rest != Integer.MAX_VALUE && rest + 1 < best) {
                best = rest + 1;
            }
            node = node.getBrother();
        }
        return best;
    }
}
