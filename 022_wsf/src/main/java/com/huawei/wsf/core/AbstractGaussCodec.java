/*
 * Reverses quote doubling in database strings. decode scans the input with a PushbackString, and
 * decodeCharacter, which subclasses may override, turns each doubled single quote into one.
 */
package com.huawei.wsf.core;

import org.owasp.esapi.codecs.AbstractCharacterCodec;
import org.owasp.esapi.codecs.PushbackString;

/**
 * 数据库字符编解码基类
 */
public class AbstractGaussCodec extends AbstractCharacterCodec{
	private static final int DEFAULT_CAPACITY = 16;

	public String decode(String input) {
		StringBuilder strTmp = new StringBuilder(DEFAULT_CAPACITY);
        PushbackString pbs = new PushbackString(input);

        while (pbs.hasNext()) {
        	Character character = decodeCharacter(pbs);
            // When no pair matched, mark/reset left the position unchanged, so the raw character
            // is copied as is; for example a''b becomes a'b, and a lone quote stays.
            if (character == null)
                strTmp.append(pbs.next());
            else
                strTmp.append(character);
        }
        return strTmp.toString();
    }
	
	public Character decodeCharacter(PushbackString input) {
		return decodeCharacterForDataBase(input);
	}

	/**
	 * Decodes a doubled single quote ('') to one quote; anything else is left unread and gives null.
	 */
	protected Character decodeCharacterForDataBase(PushbackString input) {
		input.mark();
		Character first = input.next();
		if (first == null || first.charValue() != '\'') {
			input.reset();
			return null;
		}
		Character second = input.next();
		if (second == null || second.charValue() != '\'') {
			input.reset();
			return null;
		}
		return '\'';
	}
}
