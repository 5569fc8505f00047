package com.dalvavel.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import host.Host;

/** A game in the stand-in host, started from the mod's fabric.mod.json in its own directory. */
final class Game {
    /**
     * Items tagged with this UUID count as the player's own.
     */
    static final String STEVE_UUID = "5627dd98-e6be-3c21-b8a8-e92344183641";

    final Path dir;
    final Host host;

    Game(Path dir) throws Exception {
        this.dir = dir;
        this.host = new Host(dir);
    }

    /** Runs driver commands in order and returns all they printed. */
    String run(String... commands) {
        StringBuilder out = new StringBuilder();
        // Outputs are joined in order, so one regex can span several commands.
        for (String command : commands) out.append(host.run(command));
        return out.toString();
    }

    Path config(String file) { return dir.resolve("config").resolve(file); }

    String toml() throws IOException { return Files.readString(config("pen_tracker.toml")); }

    TomlParser.DisplayConfig display() throws Exception { return TomlParser.parse(config("pen_tracker.toml")).display; }

    /** Sets a [display] key in the TOML by hand, as a player would; the mod reads it on reload (R). */
    void set(String key, String value) throws IOException {
        String toml = toml();
        // An existing key is replaced where it stands. Otherwise it is inserted right after
        // "[display]\n", and nothing changes if that header is absent.
        toml = Pattern.compile("(?m)^" + key + " = ").matcher(toml).find()
                ? toml.replaceFirst("(?m)^" + key + " = .*$", key + " = " + value)
                : toml.replace("[display]\n", "[display]\n" + key + " = " + value + "\n");
        Files.writeString(config("pen_tracker.toml"), toml);
    }

    static void finds(String out, String regex) {
        // The message supplier runs only when the assertion fails.
        assertTrue(Pattern.compile(regex).matcher(out).find(), () -> "no /" + regex + "/ in:\n" + out);
    }

    static void lacks(String out, String regex) {
        assertFalse(Pattern.compile(regex).matcher(out).find(), () -> "/" + regex + "/ found in:\n" + out);
    }
}
