/*
 * Encodes by doubling every single quote and passing other characters through; decoding reverses
 * this with the base class's pair matching.
 */
package com.huawei.wsf.core;

import org.owasp.esapi.codecs.PushbackString;

public class GaussCodec extends AbstractGaussCodec{

	@Override
	public String encodeCharacter(char[] immune, Character character) {
		if (character == '\'') {
			return "''";
		}
		return Character.toString(character);
	}

	@Override
	public Character decodeCharacter(PushbackString input) {
		return super.decodeCharacterForDataBase(input);
	}
	
}
