/*
 * String helpers that change the case of a first letter or fold text for comparison. normalizeText
 * lowercases the text and then maps a fixed set of Polish and Spanish accented letters to ASCII,
 * one char at a time, so the output has the same length as the input.
 */
package com.quavivan.playview.core;

import java.util.HashMap;
import java.util.Locale;

public class StringUtils {

	/**
	 * Null and empty input are returned unchanged, and only the first char changes, e.g. "Hello"
	 * becomes "hello".
	 */
	public static final String asLowerCaseFirstChar(String target) {
		return (target == null || target.length() == 0) ? target
				   : new StringBuilder().append(Character.toLowerCase(target.charAt(0)))
				      .append(target.length() > 1 ? target.substring(1) : "")
				      .toString();
				  }
	/**
	 * Also lowercases the rest with the default locale, e.g. "hELLO wORLD" becomes "Hello world".
	 */
	public static final String asUpperCaseFirstChar(String target) {
		return (target == null || target.length() == 0) ? target
				   : new StringBuilder().append(Character.toUpperCase(target.charAt(0)))
				      .append(target.length() > 1 ? target.toLowerCase(Locale.getDefault()).substring(1) : "")
				      .toString();
				  }
    /**
     * Lowercases the text and replaces accented letters with their plain form.
     */
    public static String normalizeText(String in) {

        // The map is rebuilt, as an anonymous HashMap subclass, on every call.
        final HashMap<Character, Character> accents = new HashMap<Character, Character>() {{
            put('Ą', 'A');
            put('Ę', 'E');
            put('Ć', 'C');
            put('Ł', 'L');
            put('Ń', 'N');
            put('Ó', 'O');
            put('Ś', 'S');
            put('Ż', 'Z');
            put('Ź', 'Z');
            put('ą', 'a');
            put('ę', 'e');
            put('ć', 'c');
            put('ł', 'l');
            put('ń', 'n');
            put('ó', 'o');
            put('ś', 's');
            put('ż', 'z');
            put('ź', 'z');

            put('á', 'a');
            put('é', 'e');
            put('í', 'i');
            put('ó', 'o');
            put('ú', 'u');
            put('Á', 'a');
            put('É', 'e');
            put('Í', 'i');
            put('Ó', 'o');
            put('Ú', 'u');

        }};

        // Null input throws here. Example: "Łódź" lowercases to "łódź", then ł, ó and ź map to
        // give "lodz". Letters outside the map, such as ü, pass through unchanged.
        char[] result = in.toLowerCase().toCharArray();

        for (int i = 0; i < result.length; i++) {

            Character replacement = accents.get(result[i]);

            if (replacement != null) {

                result[i] = replacement;
            }
        }
        return new String(result);
    }
}
