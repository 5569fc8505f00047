/*
 * Tests the filter for [Discord] relay lines, its /phignore and /phunignore commands and their
 * suggestions, and how the sender is read from a line. It also covers pen_tracker_discord.txt,
 * which has an [ignored] section and a [known] section, and the ignore-list screen. Name checks
 * ignore case. Each sender seen is remembered as a known name, which feeds the suggestions and the
 * screen's rows.
 */
package com.dalvavel.client;

import static com.dalvavel.client.Game.finds;
import static com.dalvavel.client.Game.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Discord filter, its commands, its file and its screen. */
class DiscordTest {
    @TempDir Path dir;

    @Test
    void ignoredSendersAreHiddenWhileTheFilterIsOn() throws Exception {
        Game g = new Game(dir);
        g.run("join");
        finds(g.run("server [Discord] Bob: hello"), "shown: \\[Discord\\] Bob: hello");
        // The colour codes and bracketed tags before the name are skipped, so the name remembered
        // is the one with its parenthesised suffix.
        g.run("server §9[Discord] §f[Booster] Carl(nick): hi");
        // The lower-case prefix "c" matches the capitalised known name.
        finds(g.run("suggest /phignore c"), "suggestions: Carl\\(nick\\)\\n");

        finds(g.run("say /phignore Bob"), "Now ignoring Discord messages from Bob");
        // The duplicate check ignores case, so the lower-case form is refused.
        finds(g.run("say /phignore bob"), "Already ignoring bob");
        // The hide check also ignores case.
        finds(g.run("server [Discord] BOB: spam"), "hidden: \\[Discord\\] BOB: spam");
        // A player chat line carrying the tag is filtered as well as a server line.
        finds(g.run("chat Bob [Discord] Bob: spam"), "hidden: ");
        finds(g.run("server [Discord] Carl(nick): hi"), "shown: ");
        finds(g.run("say /phignore"), "Ignored Discord users \\(1\\): Bob");
        finds(g.run("suggest /phunignore "), "suggestions: Bob\\n");

        // With the filter switched off, even an ignored sender is shown.
        g.set("discord_filter_enabled", "false");
        g.run("press R");
        finds(g.run("server [Discord] Bob: back"), "shown: ");

        finds(g.run("say /phunignore Zed"), "Zed is not on the ignore list\\.");
        finds(g.run("say /phunignore Bob"), "No longer ignoring Bob");
        // After the last removal the [ignored] section is empty. Both senders seen stay in
        // [known], in the order they were first seen.
        assertTrue(Files.readString(g.config("pen_tracker_discord.txt")).contains("[ignored]\n\n[known]\nBob\nCarl(nick)\n"));
    }

    @Test
    void senderIsTheFirstWordAfterTheDiscordTagAndItsBrackets() {
        // The sender is the first word after the tag. Bracketed tags before it are skipped, and
        // trailing ":" or "»" separators are dropped, even with no space after the tag.
        assertEquals("Name(nick)", DiscordFilter.extractSender("§9[Discord] §f[Booster] [VIP] Name(nick): msg"));
        assertEquals("Name", DiscordFilter.extractSender("[Discord] Name » msg"));
        assertEquals("Name", DiscordFilter.extractSender("[Discord]Name:: msg"));
        // Null comes back when nothing but tags or separators follows, when the tag is not at the
        // start, when there is no tag, and for null input.
        assertNull(DiscordFilter.extractSender("[Discord] [Booster]"));
        assertNull(DiscordFilter.extractSender("[Discord] :»"));
        assertNull(DiscordFilter.extractSender("<Bob> [Discord]"));
        assertNull(DiscordFilter.extractSender("Bob: hello"));
        assertNull(DiscordFilter.extractSender(null));
    }

    @Test
    void ignoreFileIsReadBackAndKnownNamesStayBoundedKeepingIgnoredOnes() throws Exception {
        FabricLoader.getInstance().setGameDir(dir);
        Path file = FabricLoader.getInstance().getConfigDir().resolve("pen_tracker_discord.txt");
        Files.writeString(file, "# hand edited\n[ignored]\nAlice\n\n[known]\nzed\n");
        DiscordFilter filter = new DiscordFilter(null);
        filter.init();
        assertTrue(filter.isIgnored("ALICE"));
        // Ignored names come before known ones.
        assertEquals(List.of("Alice", "zed"), filter.getAllNames());

        // Adding 500 names makes 502, and the list stays at 500. The two oldest known names, "zed"
        // and P0, are dropped, while the ignored name is kept although it is older still.
        for (int i = 0; i < 500; i++) filter.remember("P" + i);
        List<String> names = filter.getAllNames();
        assertEquals(500, names.size());
        assertTrue(names.contains("Alice"));
        assertFalse(names.contains("zed"));
        // The ignored name is also written at the head of [known], followed by P1, since P0 was
        // dropped.
        assertTrue(Files.readString(file).contains("[known]\nAlice\nP1\n"));
    }

    @Test
    void ignoreScreenTogglesRowsAddsByNameAndFilters() throws Exception {
        Game g = new Game(dir);
        // After both senders are seen, the settings screen is opened and scrolled down so that its
        // ignore-list button can be clicked.
        g.run("join", "server [Discord] Bob: hello", "server [Discord] Carl: hi", "config", "tick 1", "scroll 400 200 -20");
        finds(g.run("click 577 327"), "screen: Discord Ignore List");

        // A new name is typed and added with Enter, and the clicks toggle rows. This leaves two
        // names ignored and one shown.
        g.run("click 400 38", "type Dan", "press ENTER", "click 600 38", "click 300 96");
        String out = g.run("render");
        finds(out, "Bob\\s+IGNORED\\n\\s+Carl\\s+SHOWN\\n\\s+Dan\\s+IGNORED\\n\\s+Ignoring Bob");
        // The status line never appears with an empty name after "Ignoring".
        lacks(out, "Ignoring \\n");

        // Typing into the search box filters the rows by substring, so "arl" keeps one row and
        // hides the ignored sender.
        g.run("click 500 66", "type arl");
        out = g.run("render");
        finds(out, "Carl\\s+SHOWN");
        lacks(out, "Bob\\s+IGNORED");
        finds(g.run("click 427 464"), "screen: PEN Tracker Settings");
    }
}
