/*
 * Tests the fishing HUD. Key counts come from chat lines and from a read of the "Your Keys"
 * container, fish counts and estimated values come from item components, and a catch sound plays
 * only when the fish count rises. Items are given with component strings written as a type letter,
 * a namespaced key, "=" and a value.
 */
package com.dalvavel.client;

import static com.dalvavel.client.Game.finds;
import static com.dalvavel.client.Game.lacks;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The fishing HUD: keys, the key menu, fish values and the catch sound. */
class FishingTest {
    /**
     * Marks a fish as owned by the test's player. P0 marks a fish caught at prestige 0, the
     * player's own level.
     */
    static final String OWN = "s.fishsellplugin:fish_owner_uuid=" + Game.STEVE_UUID;
    static final String P0 = "s.fishsellplugin:fish_catch_source=p0_taxed";

    @TempDir Path dir;

    @Test
    void keysAreCountedAndTheKeyMenuIsReadAndSaved() throws Exception {
        Game g = new Game(dir);
        g.run("join", "say /phfishing", "tick 1", "server Withdrew 1x Epic Key");
        // The key menu has not been read yet, so the HUD asks for /key to be opened, even after a
        // withdrawal.
        finds(g.run("render"), "Key menu:\\s+open /key to read");

        g.run("wait 0.6", "open Your Keys | minecraft:tripwire_hook 3 name=\"Basic Keys\" | minecraft:tripwire_hook 5 name=\"Rare Key\"",
                "tick 1", "close");
        // Session drops count only the deliveries and finds, giving 2 rare and 1 legendary. The
        // menu counts start from the read (3 basic, 5 rare) and then change. Basic is 3 − 1 = 2
        // and rare is 5 + 2 − 4 = 3. The found legendary key is not added to the menu.
        g.run("server Delivering 2x Rare Keys into your /key menu from your recently caught fish!",
                "server You found a Legendary Crate Key", "server Withdrew 4x Rare Keys", "server Withdrew 1x basic key");
        String out = g.run("render");
        finds(out, "Session drops:\\s+0B\\s+0C\\s+0U\\s+2R\\s+0E\\s+1L");
        finds(out, "Key menu:\\s+2B\\s+0C\\s+0U\\s+3R\\s+0E\\s+0L");
        // The fishtop timer shows hh:mm:ss, with a day count in front when there is one.
        finds(out, "fishtop: (\\d+d )?\\d\\d:\\d\\d:\\d\\d");
        // The key menu counts are saved to this file, and its length is checked exactly.
        assertTrue(Files.size(g.config("pen_tracker_keys.dat")) == 24);

        finds(g.run("say /phfishing clear"), "Fishing tracker cleared\\.");
        finds(g.run("render"), "Session drops:\\s+0B\\s+0C\\s+0U\\s+0R\\s+0E\\s+0L");
    }

    @Test
    void fishValueFollowsCatchSourceOwnerBundlesAndVaults() throws Exception {
        Game g = new Game(dir);
        // In the inventory there are 2 own tuna, 1 own salmon with a P10 source, 1 foreign cod, 3
        // own cod in one bundle and 2 foreign cod in another, for 9 in all. The vault holds 4 own
        // cod, making 13 fish. Four are unsellable: the salmon and 3 foreign cod. That leaves 2
        // tuna and 7 plain cod to value, and 9 fish × 2 shards gives 18.0.
        g.run("join", "say /phfishing",
                "give minecraft:cod 2 " + P0 + " " + OWN
                        + " s.infinitefishing:customitem=golden-tuna-fish d.infinitefishing:size=2 d.infinitefishing:weight=3",
                "give minecraft:salmon 1 s.fishsellplugin:fish_catch_source=p10_taxed " + OWN,
                "give minecraft:cod 1 " + P0 + " s.fishsellplugin:fish_owner_uuid=someone-else",
                "give @10 minecraft:bundle", "give minecraft:cod 3 in=10 " + P0 + " " + OWN,
                "give @11 minecraft:bundle", "give minecraft:cod 2 in=11 " + P0 + " s.fishsellplugin:fish_owner_uuid=someone-else",
                "open Vault #1 | minecraft:cod 4 " + P0 + " " + OWN, "tick 1", "close");

        String out = g.run("render");
        finds(out, "⚠ Fish owned by another player!");
        finds(out, "⚠ Unsellable fish \\(wrong prestige\\)!");
        finds(out, "Fish in inv:\\s+9\\n");
        finds(out, "Fish in vaults:\\s+4\\n");
        finds(out, "Total fish:\\s+13\\s+4 unsellable");
        // 2 golden tuna at 9000 x (3 + 2) x 0.374, 7 plain fish at 15 x 2 x 0.374; 2 shards a fish at P0
        finds(out, "Est. sell value:\\s+\\$33\\.7K\\n\\s+Est. shards:\\s+18\\.0");
    }

    @Test
    void catchSoundPlaysOnlyWhenTheFishCountRose() throws Exception {
        Game g = new Game(dir);
        g.set("replace_fish_catch_sound", "true");
        // The fish arrives between cast and reel, so the count rose and the replacement sound is
        // played on the next tick.
        g.run("join", "press R", "cast", "tick 2", "give minecraft:cod 1 " + P0, "reel");
        finds(g.run("tick 1"), "sound pen_tracker:fish_catch -> assets/pen_tracker/sounds/fish_catch\\.ogg\\n");

        // No fish is gained this time, so no sound is played.
        g.run("cast", "tick 2", "reel");
        lacks(g.run("tick 2"), "sound");
    }
}
