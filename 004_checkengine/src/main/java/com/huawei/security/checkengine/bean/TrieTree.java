/*
 * Builds a character trie in which each level is a singly linked sibling list ended by an empty
 * node. Words are inserted by walking those lists recursively, and createTrie passes one
 * IdentifierSequence to every node it creates.
 */
package com.huawei.security.checkengine.bean;

import java.io.Serializable;

public final class TrieTree implements Serializable {
  private static final long serialVersionUID = 1L;

  private final TreeNode rootNode;

  public TrieTree(IdentifierSequence countingID) {
    rootNode = TreeNode.createEmptyNode(null, countingID);
  }

  public static TrieTree createTrie(String[] words) {
    IdentifierSequence countingID = new IdentifierSequence();

    TrieTree trie = new TrieTree(countingID);

    for (String word : words) {
      trie.addString(word, countingID);
    }

    return trie;
  }

  public TreeNode getRootNode() {
    return rootNode;
  }

  /**
   * Example: inserting "ab" fills an 'a' node whose child level gets 'b', which is marked.
   * Inserting "ac" then reuses 'a', steps past 'b' through its brother and fills the trailing
   * empty node with 'c'. An empty string fails at charAt(0).
   */
  public void addString(String str, IdentifierSequence countingID) {
    addString(rootNode.getFirstChild(), str, str.length(), 0, countingID);
  }

  // Walks the sibling list of one level; an empty node ends the list and is filled with the new character.
  private void addString(
      TreeNode ptrFirstChild, String str, int strLen, int index, IdentifierSequence countingID) {
    TreeNode treeNode = ptrFirstChild;
    while (!treeNode.isEmptyChar()) {
      if (treeNode.getChar() != str.charAt(index)) {
        treeNode = treeNode.getBrother();
      } else {
        if (index == strLen - 1) {
          treeNode.mark();
          return;
        } else {
          addString(treeNode.getFirstChild(), str, strLen, index + 1, countingID);
          return;
        }
      }
    }
    treeNode.setChar(str.charAt(index));
    // Each filled node gets a fresh empty brother and child, so this sibling list and the next
    // level both stay terminated for later inserts.
    treeNode.setBrother(TreeNode.createEmptyNode(treeNode.getParent(), countingID));
    treeNode.setFirstChild(TreeNode.createEmptyNode(treeNode, countingID));
    if (index == strLen - 1) {
      treeNode.mark();
    } else {
      addString(treeNode.getFirstChild(), str, strLen, index + 1, countingID);
    }
  }
}
