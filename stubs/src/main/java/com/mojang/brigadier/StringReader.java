// Stand-in for Brigadier's StringReader: reads the words and numbers of a command's text in turn.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    /** Steps over c, which must come next. */
    public void expect(char c) throws CommandSyntaxException {
        if (cursor >= string.length() || string.charAt(cursor) != c) {
            throw new CommandSyntaxException("Expected '" + c + "' at " + cursor);
        }
        cursor++;
    }

    /** The number that comes next. */
    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        while (cursor < string.length() && "0123456789.-".indexOf(string.charAt(cursor)) >= 0) {
            cursor++;
        }
        try {
            return Float.parseFloat(string.substring(start, cursor));
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Expected a number at " + start);
        }
    }

    /** The letters, digits and _ - . + that come next. */
    public String readUnquotedString() {
        int start = cursor;
        // Takes any Unicode letter or digit, unlike Brigadier, which allows only ASCII ones.
        while (cursor < string.length() && (Character.isLetterOrDigit(string.charAt(cursor)) || "_-.+".indexOf(string.charAt(cursor)) >= 0)) {
            cursor++;
        }
        return string.substring(start, cursor);
    }
}
