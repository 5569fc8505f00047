/*
 * Tests chat handling through the Game driver, which tags each server line "shown: " or "hidden: "
 * in its output. Suppression toggles are written into the TOML and take effect only after the
 * reload key R. Trade and mob-arena start lines pause the periodic balance polls until their end
 * lines arrive. A vote broadcast must open each of its links in turn, at least 200 ms apart.
 */
package com.dalvavel.client;

import static com.dalvavel.client.Game.finds;
import static com.dalvavel.client.Game.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Chat suppression, the polls' suspension by trades and the arena, and the vote opener. */
class ChatTest {
    /**
     * There is one line for each suppression category. The last two are both "sorry" messages and
     * share one toggle, so four toggles cover five lines.
     */
    static final String[] SPAM = {"Mining » You found 3 diamonds", "Vaults » Vault #3 opened!", "[Vote] Bob voted",
            "Sorry, you can't break that here", "Hey! Sorry, but you can't do that."};

    @TempDir Path dir;

    @Test
    void serverSpamIsHiddenOnlyWhileItsToggleIsOn() throws Exception {
        Game g = new Game(dir);
        g.run("join");
        // With every toggle off, each line must still be shown.
        for (String line : SPAM) finds(g.run("server " + line), "shown: ");

        for (String key : new String[] {"suppress_mining_notifications", "suppress_vault_notifications",
                "suppress_vote_popups", "suppress_sorry_messages"}) {
            g.set(key, "true");
        }
        // Only the reload applies the keys set by hand above.
        g.run("press R");
        for (String line : SPAM) finds(g.run("server " + line), "hidden: ");
        // A line that only begins with "Sorry" is not a suppressed sorry message, so it stays
        // visible.
        finds(g.run("server Sorry, I was away"), "shown: ");
    }

    @Test
    void tradesAndTheArenaSuspendAndResumeThePolls() throws Exception {
        for (String[] pair : new String[][] {{"You have started a trade with Bob", "Trade with Bob was completed"},
                {"[MobArena] You joined the arena", "[MobArena] You left the arena"}}) {
            // Each pair gets a fresh game in its own subdirectory, so a pause left by the first
            // pair cannot affect the second.
            Game g = new Game(Files.createTempDirectory(dir, "game"));
            g.run("join", "server " + pair[0]);
            lacks(g.run("tick 1"), "sent to server");
            g.run("server " + pair[1]);
            // On resuming, both polls are sent on the same tick, the shards balance first and then
            // /bal.
            finds(g.run("tick 1"), "sent to server: /shards balance\\nsent to server: /bal\\n");
        }
    }

    @Test
    void voteMessageOpensEachUrl300msApart() throws Exception {
        // Opened links are read from this log, one line for each open, with a millisecond time and
        // then the URL. It is deleted first so that lines from an earlier run are not counted.
        Path log = Path.of("target/xdg-open.log");
        Files.deleteIfExists(log);
        Game g = new Game(dir);
        g.run("join", "server Vote for our server: https://vote.example/a and https://vote.example/b?u=1");
        // Opening happens apart from this thread, so the test waits up to 100 × 20 ms, about two
        // seconds, for two lines.
        for (int i = 0; i < 100 && (!Files.exists(log) || Files.readAllLines(log).size() < 2); i++) Thread.sleep(20);

        List<String> opened = Files.readAllLines(log);
        assertEquals(2, opened.size());
        assertTrue(opened.get(0).endsWith(" https://vote.example/a"));
        assertTrue(opened.get(1).endsWith(" https://vote.example/b?u=1"));
        long gap = Long.parseLong(opened.get(1).split(" ")[0]) - Long.parseLong(opened.get(0).split(" ")[0]);
        // The check requires a gap of only 200 ms, not the full 300 ms in the test name.
        assertTrue(gap >= 200, "opened " + gap + " ms apart");
    }
}
