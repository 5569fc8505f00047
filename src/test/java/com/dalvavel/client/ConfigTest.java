/*
 * Tests TomlParser on a hand-written file, and ConfigManager's saves, which rewrite only the keys
 * they touch and keep comments, other keys and the array tables. The second test points
 * FabricLoader's game directory at the temporary directory so that ConfigManager reads and writes
 * the file there, and it shuts the manager down in finally.
 */
package com.dalvavel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The TOML subset and ConfigManager's saves: set or add a key, keep the rest. */
class ConfigTest {
    @TempDir Path dir;

    @Test
    void parserReadsSectionsTablesQuotesAndCommentsAndDefaultsBadValues() throws Exception {
        Path file = dir.resolve("t.toml");
        // The file mixes a comment line, an inline comment, a quoted string, an upper-case
        // boolean, two bad numbers, an unknown key, [[prestige]] and [[items]] tables, and an
        // unrelated [other] section.
        Files.writeString(file, String.join("\n",
                "# comment", "[display]", "window_x = 12   # inline", "mode = \"cookies\"", "overlay_enabled = TRUE",
                "vault_count = lots", "keys_lock_prestige = 7.9", "unknown = 1", "scoreboard_bal_label = \"bal:\"",
                "[[prestige]]", "level = 3", "money_bonus_percent = 11", "[[items]]", "id = \"minecraft:coal\"",
                "base_money = 2.5", "[other]", "level = 99", "[[prestige]]", "level = 4", ""));
        TomlParser.Config c = TomlParser.parse(file);

        // The inline comment and spaces after 12 are dropped.
        assertEquals(12, c.display.windowX);
        assertEquals("cookies", c.display.mode);
        assertTrue(c.display.overlayEnabled);
        // "lots" is not a number, so vault_count keeps its default of 0 and the rest of the file
        // is still read.
        assertEquals(0, c.display.vaultCount);
        // 7.9 given to an integer key becomes 7.
        assertEquals(7, c.display.keysLockPrestige);
        assertEquals("bal:", c.display.scoreboardBalLabel);
        // The [other] section's level = 99 is not taken into any prestige entry, and the
        // [[prestige]] after it still starts a second entry.
        assertEquals(2, c.prestiges.size());
        assertEquals(3, c.prestiges.get(0).level);
        assertEquals(11.0, c.prestiges.get(0).moneyBonusPercent);
        assertEquals(4, c.prestiges.get(1).level);
        assertEquals(1, c.items.size());
        assertEquals(2.5, c.items.get(0).baseMoney);
        // A key left out of an [[items]] entry defaults to 0.0.
        assertEquals(0.0, c.items.get(0).baseShards);
    }

    @Test
    void savesReplaceOrAddTheirKeyAndKeepTheRest() throws Exception {
        FabricLoader.getInstance().setGameDir(dir);
        Path file = FabricLoader.getInstance().getConfigDir().resolve("pen_tracker.toml");
        // The file has no mode, vault_count, last_vault or suppress_vote_popups, so those saves
        // must add lines rather than replace them.
        Files.writeString(file, "# mine\n[display]\nprestige_level = 2\nwindow_x = 5\nwindow_y = 6\n"
                + "[[prestige]]\nlevel = 3\nmoney_bonus_percent = 11\n");
        ConfigManager cm = new ConfigManager();
        cm.init();
        try {
            cm.saveMode("money");
            cm.saveVaultCount(20);
            cm.saveLastVault(4);
            cm.savePrestigeLevel(3);
            TomlParser.DisplayConfig d = cm.getDisplay();
            d.suppressVotePopups = true;
            d.windowX = 40;
            cm.saveSettings(d);

            String saved = Files.readString(file);
            // The leading comment and the header are kept, prestige_level is changed in place, and
            // the new mode and vault_count lines follow it.
            assertTrue(saved.startsWith("# mine\n[display]\nprestige_level = 3\nmode = \"money\"\nvault_count = 20\n"), saved);
            assertTrue(saved.contains("\nlast_vault = 4\n"));
            assertTrue(saved.contains("\nsuppress_vote_popups = true\n"));
            // window_x is rewritten in place, and window_y keeps both its value and its position.
            assertTrue(saved.contains("\nwindow_x = 40\nwindow_y = 6\n"));
            // The prestige table is written back unchanged after all the [display] keys.
            assertTrue(saved.endsWith("[[prestige]]\nlevel = 3\nmoney_bonus_percent = 11\n"));

            cm.reload();
            assertEquals("money", cm.getDisplay().mode);
            assertEquals(11.0, cm.getPrestige(3).moneyBonusPercent);
            // Level 9 is not in the file, so the lookup gives an entry whose shard multiplier is
            // 1.0.
            assertEquals(1.0, cm.getPrestige(9).shardMultiplier);
            // The file has no [[items]] table, so no item matches.
            assertFalse(cm.findItem("minecraft:coal", "Coal").isPresent());
        } finally {
            cm.shutdown();
        }
    }
}
