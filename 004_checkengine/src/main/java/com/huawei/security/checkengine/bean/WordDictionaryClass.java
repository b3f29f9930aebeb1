package com.huawei.security.checkengine.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keyword prefilter of a rule: the comma separated words of a "...@prefilter" property, lower-cased,
 * held in a trie.
 */
public final class WordDictionaryClass implements Serializable {
    private static final long serialVersionUID = 1L;

    private final TrieTree trieTree;

    private WordDictionaryClass(TrieTree trieTree) {
        this.trieTree = trieTree;
    }

    /**
     * Builds the dictionary from a comma separated word list; blank words are skipped.
     *
     * @param words word list
     * @return the dictionary
     */
    public static WordDictionaryClass createInstance(String words) {
        List<String> wordList = new ArrayList<>();
        if (words != null) {
            for (String word : words.split(",")) {
                String trimmed = word.trim().toLowerCase(Locale.ENGLISH);
                if (!trimmed.isEmpty()) {
                    wordList.add(trimmed);
                }
            }
        }
        return new WordDictionaryClass(TrieTree.createTrie(wordList.toArray(new String[0])));
    }

    public TrieTree getTrieTree() {
        return trieTree;
    }
}
