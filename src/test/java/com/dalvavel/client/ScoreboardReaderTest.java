/*
 * Unit tests of ScoreboardReader on plain strings. A Reading holds the value and a flag that is
 * true when a magnitude letter scaled it. parseNumber takes the first number in a text, and
 * readFrom finds the line whose label matches and reads its number.
 */
package com.dalvavel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Sidebar numbers and labels. */
class ScoreboardReaderTest {
    @Test
    void numbersTakeCommasDecimalsAndOneMagnitudeLetter() {
        assertEquals(new ScoreboardReader.Reading(1_234_567.5, false), ScoreboardReader.parseNumber("$1,234,567.5"));
        // A space between the number and its magnitude letter is allowed, and the letter may be
        // lower case.
        assertEquals(new ScoreboardReader.Reading(729_000, true), ScoreboardReader.parseNumber("729 k"));
        assertEquals(new ScoreboardReader.Reading(2e12, true), ScoreboardReader.parseNumber("2T left"));
        // The K that begins "Kills" is part of a word, so it does not scale the 12.
        assertEquals(new ScoreboardReader.Reading(12, false), ScoreboardReader.parseNumber("12 Kills"));
        assertNull(ScoreboardReader.parseNumber("none"));
    }

    @Test
    void labelsMatchOnLettersOnlyAndCurrencyRowsReadAfterTheDollar() {
        List<String> lines = List.of("Rank A", "Bal: $4.28B", "Coins 5 $9", "shards 729K");
        // The label matches ignoring case. With the currency flag on, the number is read after the
        // "$".
        assertEquals(4.28e9, ScoreboardReader.readFrom(lines, "BAL", true).value(), 1);
        assertEquals(729_000, ScoreboardReader.readFrom(lines, "shards:", false).value());
        // The currency flag picks the 9 after "$". Without it, the first number, 5, is read.
        assertEquals(9, ScoreboardReader.readFrom(lines, "coins", true).value());
        assertEquals(5, ScoreboardReader.readFrom(lines, "coins", false).value());
        assertNull(ScoreboardReader.readFrom(lines, "rank", false));
        // A label with no letters matches no line.
        assertNull(ScoreboardReader.readFrom(lines, "42", false));
        // Colour codes and symbols are removed, and the spaces around them collapse to one.
        assertEquals("Prison 2", ScoreboardReader.clean("§6§lPrison ★  §72"));
    }
}
