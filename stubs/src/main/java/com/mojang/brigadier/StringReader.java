// Stand-in for Brigadier's StringReader: a cursor over the command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public int getCursor() { return cursor; }
    public String getRemaining() { return string.substring(cursor); }

    public void skipToEnd() { cursor = string.length(); }

    public int readInt() throws CommandSyntaxException {
        // Reads up to the next space, where Brigadier stops at the first character that cannot be
        // part of a number.
        int start = cursor;
        while (cursor < string.length() && string.charAt(cursor) != ' ') cursor++;
        String word = string.substring(start, cursor);
        if (word.isEmpty()) throw new CommandSyntaxException("Expected integer");
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
    }
}
