package com.dalvavel.client;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import net.minecraft.class_9025;

/**
 * Reads values from the sidebar scoreboard that the server already renders
 * (e.g. "bal   $4.28B" and "shards   729K"). Colour/style codes are stripped
 * and text is matched against clean displayed names.
 *
 * Abbreviated values (K/M/B/...) are handled but flagged via {@link Reading#abbreviated()}
 * so callers can warn the user that displayed figures (e.g. shards/hr) are coarse.
 */
public final class ScoreboardReader {

    /** A parsed sidebar number, with multiplier already applied. */
    public record Reading(double value, boolean abbreviated) {}

    // A formatted number: optional grouping commas, optional decimals, then an
    // optional K/M/B/T/Q magnitude (either case, at most one space before it)
    // that isn't followed by another letter.
    private static final Pattern NUMBER = Pattern.compile(
            "(\\d{1,3}(?:,\\d{3})+(?:\\.\\d+)?|\\d+(?:\\.\\d+)?)(?:\\s?([KMBTQkmbtq])(?![A-Za-z]))?");

    private ScoreboardReader() {
    }

    /** @return true if a sidebar scoreboard is currently displayed. */
    public static boolean hasSidebar() {
        return getSidebar() != null;
    }

    /** @return the sidebar objective's clean title, or "" if none. */
    public static String getTitle() {
        class_266 obj = getSidebar();
        return obj == null ? "" : clean(obj.method_1114().getString());
    }

    /**
     * Renders every visible sidebar row to a clean "name value" string.
     */
    public static List<String> readLines() {
        List<String> out = new ArrayList<>();
        try {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) {
                return out;
            }
            class_269 sb = mc.field_1687.method_8428();
            class_266 obj = sb.method_1189(class_8646.field_45157);
            if (obj == null) {
                return out;
            }
            for (class_9011 entry : sb.method_1184(obj)) {
                if (entry.method_55385()) {
                    continue;
                }
                class_2561 name = class_268.method_1142(
                        sb.method_1164(entry.comp_2127()), entry.method_55387());
                String line = clean(name.getString());

                String score = clean(entry.method_55386(obj.method_55380(class_9025.field_47567)).getString());
                // A row with no score text keeps just its name, and a row where both are empty is
                // dropped.
                if (!score.isEmpty()) {
                    line = (line + " " + score).trim();
                }
                if (!line.isEmpty()) {
                    out.add(line);
                }
            }
        } catch (Exception ignored) {
            // Best-effort read; whatever was collected so far is returned.
        }
        return out;
    }

    /**
     * Finds a sidebar row whose label (letters only, lowercased) matches
     * {@code label}, and parses its numeric value.
     *
     * @param label         e.g. "bal" or "shards" (case-insensitive, formatting-insensitive)
     * @param preferCurrency if true (the bal row), parse from just after the '$' sign when present
     */
    public static Reading read(String label, boolean preferCurrency) {
        return readFrom(readLines(), label, preferCurrency);
    }

    /** Pure variant — parses an explicit set of clean lines. */
    public static Reading readFrom(List<String> lines, String label, boolean preferCurrency) {
        if (label == null || label.isEmpty()) {
            return null;
        }
        // Both sides are reduced to lowercase letters, so a row label such as "Bal:" matches
        // "bal".
        String wanted = lettersOnly(label);
        // A label made only of digits or symbols can never match.
        if (wanted.isEmpty()) {
            return null;
        }
        for (String line : lines) {
            int split = firstValueIndex(line);
            // -1 means the row has no value. 0 means the row starts with its value and has no
            // label. Both are skipped.
            if (split <= 0) {
                continue;
            }
            if (!lettersOnly(line.substring(0, split)).equals(wanted)) {
                continue;
            }
            String rest = line.substring(split);
            // Without this, a digit ahead of the '$' would be read as the value: "bal 2 $5" parses
            // as 5, not 2.
            if (preferCurrency) {
                int dollar = rest.indexOf('$');
                if (dollar >= 0) {
                    rest = rest.substring(dollar + 1);
                }
            }
            // A matching row with no parsable number falls through to later rows instead of ending
            // the search.
            Reading r = parseNumber(rest);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Parses the leading formatted number in {@code text}, applying K/M/B/T/Q. */
    public static Reading parseNumber(String text) {
        // find() takes the first number anywhere in the text. "4.28B" gives 4.28e9 (abbreviated),
        // "1,234" gives 1234 (exact), and "5 Kills" gives 5 (exact) because the lookahead rejects
        // a K followed by a letter.
        Matcher m = NUMBER.matcher(text);
        if (!m.find()) {
            return null;
        }
        double v;
        try {
            // Commas are grouping separators only, so they are removed before parsing.
            v = Double.parseDouble(m.group(1).replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
        String suffix = m.group(2);
        if (suffix == null) {
            return new Reading(v, false);
        }
        double mult = switch (Character.toUpperCase(suffix.charAt(0))) {
            case 'K' -> 1e3;
            case 'M' -> 1e6;
            case 'B' -> 1e9;
            case 'T' -> 1e12;
            case 'Q' -> 1e15;
            default -> 1.0;
        };
        return new Reading(v * mult, true);
    }

    private static class_266 getSidebar() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) {
                return null;
            }
            class_269 sb = mc.field_1687.method_8428();
            // Any failure is reported as no sidebar, so hasSidebar() returns false instead of
            // throwing.
            return sb == null ? null : sb.method_1189(class_8646.field_45157);
        } catch (Exception e) {
            return null;
        }
    }

    /** Index of the first value character ('$' sign or digit), or -1. */
    private static int firstValueIndex(String line) {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '$' || Character.isDigit(c)) {
                return i;
            }
        }
        return -1;
    }

    private static String lettersOnly(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetter(c)) {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /** Strips § colour/style codes and collapses whitespace to single spaces. */
    static String clean(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // A § consumes itself and the following code character. A trailing § simply ends the
            // loop.
            if (c == '§') {
                i++;
            } else if (c >= 0x20 && c < 0x7F) {
                // Keep printable ASCII; replace everything else with a space.
                sb.append(c);
            } else {
                // Non-ASCII letters become spaces, so an accented label splits into words and
                // loses those letters.
                sb.append(' ');
            }
        }
        return sb.toString().replaceAll("\\s+", " ").trim();
    }
}
