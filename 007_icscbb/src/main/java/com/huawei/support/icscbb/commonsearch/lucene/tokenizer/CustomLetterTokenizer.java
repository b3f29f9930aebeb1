/*
 * Splits text into tokens made of runs of letters or digits, breaking at every other character.
 */
package com.huawei.support.icscbb.commonsearch.lucene.tokenizer;

import org.apache.lucene.analysis.core.LetterTokenizer;

/**
 * 自定义分区方法，非字母和数字的才分区
 */
public class CustomLetterTokenizer extends LetterTokenizer {

    @Override
    protected boolean isTokenChar(int c){
        return Character.isLetter(c) || Character.isDigit(c);
    }

}
