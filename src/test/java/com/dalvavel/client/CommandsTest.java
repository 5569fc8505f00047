/*
 * Tests prestige updates read from chat and the mod's slash commands, checking printed output or
 * the saved TOML through display(). It covers the range checks of /phsetprestige and /phsetvaults,
 * the /phsb sidebar dump, and the /v and /vault shortcut to the last vault. It also covers the
 * /keys lock, which blocks the command below a configured prestige.
 */
package com.dalvavel.client;

import static com.dalvavel.client.Game.finds;
import static com.dalvavel.client.Game.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Prestige ups, the set commands and their refusals, /phsb, /v and the keys lock. */
class CommandsTest {
    @TempDir Path dir;

    @Test
    void ownPrestigeUpIsSavedAnotherPlayersIsNot() throws Exception {
        Game g = new Game(dir);
        // Only the player's own broadcast is saved, here as level 4.
        g.run("join", "tick 1", "server Steve has prestiged to Prestige 4");
        assertEquals(4, g.display().prestigeLevel);

        // A broadcast for another player, the same text typed in player chat, and a name that only
        // begins with the player's name all leave the saved level at 4.
        g.run("server Alex has prestiged to Prestige 9", "chat Alex I has prestiged to Prestige 9",
                "server Steve2 has prestiged to Prestige 7");
        assertEquals(4, g.display().prestigeLevel);
    }

    @Test
    void setPrestigeAndVaultsSaveInRangeAndRefuseTheRest() throws Exception {
        Game g = new Game(dir);
        g.run("join");
        finds(g.run("say /phsetprestige 50"), "Prestige level set to P50");
        finds(g.run("say /phsetvaults 100"), "Vault count set to 100");

        // Prestige is accepted from 0 to 50 and the vault count from 1 upward. A non-number or a
        // missing argument is refused with an error.
        finds(g.run("say /phsetprestige 51"), "\\[error\\] Integer must not be more than 50, found 51");
        finds(g.run("say /phsetprestige -1"), "\\[error\\] Integer must not be less than 0, found -1");
        finds(g.run("say /phsetvaults 0"), "\\[error\\] Integer must not be less than 1, found 0");
        finds(g.run("say /phsetvaults ten"), "\\[error\\] Invalid integer 'ten'");
        finds(g.run("say /phsetprestige"), "\\[error\\] Unknown or incomplete command");
        // The refused commands must not have changed the values saved just before, 50 and 100.
        assertEquals(50, g.display().prestigeLevel);
        assertEquals(100, g.display().vaultCount);
    }

    @Test
    void sidebarCommandListsLinesLabelsAndSources() throws Exception {
        Game g = new Game(dir);
        g.run("join");
        finds(g.run("say /phsb"), "No scoreboard sidebar is being shown right now\\.");

        // A sidebar is given as its title and then its lines, separated by " | ", with § colour
        // codes that /phsb strips.
        g.run("sidebar §6§lPrison | §7bal: §a$4.28B | shards 729K | online 12");
        String out = g.run("say /phsb");
        finds(out, "Sidebar Prison \\(3 lines\\)");
        finds(out, "\\| bal: \\$4\\.28B\\n.*\\| shards 729K\\n.*\\| online 12\\n");
        // "4.28B" is read as 4.28 × 10^9 and printed as a double. The pattern therefore accepts
        // any digits after "4.2", and "(rounded)" marks a value scaled by a magnitude letter.
        finds(out, "Label bal -> 4\\.2\\d*E9 \\(rounded\\)");
        finds(out, "Label shards -> 729000\\.0 \\(rounded\\)");
        finds(out, "Sources: bal none, shards none");
    }

    @Test
    void vaultShortcutAndKeysLock() throws Exception {
        Game g = new Game(dir);
        // These keys are written before join and loaded by the R press below.
        g.set("last_vault", "7");
        g.set("keys_lock_enabled", "true");
        g.set("keys_lock_prestige", "5");
        g.run("join", "press R");

        // A typed /v is replaced by "/v 7", the last vault saved, and the bare command itself is
        // not sent.
        finds(g.run("say /v"), "sent to server: /v 7\\nnot sent: /v\\n");
        finds(g.run("say /vault"), "sent to server: /v 7");
        // The lock compares the saved prestige with keys_lock_prestige. At P0 against 5, /keys and
        // the shorter /key are both held back.
        finds(g.run("say /keys"), "/keys is locked until Prestige 5\\. You are Prestige 0\\.\\nnot sent: /keys");
        lacks(g.run("say /key"), "sent to server");

        // Reaching exactly the lock level lets /keys through.
        g.run("say /phsetprestige 5");
        finds(g.run("say /keys"), "sent to server: /keys");
    }
}
