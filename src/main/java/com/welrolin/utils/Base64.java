package com.welrolin.utils;

/**
 * Base64 over the 64-character alphabet given, with '=' padding. The JDK's coder does the work;
 * a non-standard alphabet is mapped onto the standard one character by character.
 */
public class Base64 {

	private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	private final String alphabet;

	public Base64(String alphabet) {
		this.alphabet = alphabet;
	}

	public byte[] encode(byte[] data) {
		return translate(java.util.Base64.getEncoder().encode(data), STANDARD, alphabet);
	}

	/**
	 * Throws IllegalArgumentException when the input is not Base64 over this alphabet.
	 */
	public byte[] decode(byte[] data) {
		return java.util.Base64.getDecoder().decode(translate(data, alphabet, STANDARD));
	}

	private static byte[] translate(byte[] data, String from, String to) {
		if (from.equals(to))
			return data;
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			int index = from.indexOf(data[i]);
			if (data[i] != '=' && index < 0)
				throw new IllegalArgumentException("Not in the alphabet: " + (char) data[i]);
			result[i] = index < 0 ? data[i] : (byte) to.charAt(index);
		}
		return result;
	}
}
