/*
 * Tests the text of the prestige, mining and cookie HUDs read from render output, and that each
 * /ph mode command saves its mode. The item and prestige values come from the config file the game
 * has in place before join, to which the mining test appends one entry.
 */
package com.dalvavel.client;

import static com.dalvavel.client.Game.finds;
import static com.dalvavel.client.Game.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The prestige, mining and cookie HUDs, and the mode commands. */
class HudTest {
    @TempDir Path dir;

    @Test
    void prestigeHudShowsNextRequirementLessBalanceAndShards() throws Exception {
        Game g = new Game(dir);
        g.run("join", "tick 1", "say /phsetprestige 1", "server Balance: $1,000,000", "server Mining Shards » Balance: 100");

        // The requirement shown is what is still missing after the held $1,000,000 and 100 shards.
        // The "+7.0%" and "x1.00sh" come from the P1 entry.
        finds(g.run("render"), "P1\\s+Need: \\$17\\.70M & 400\\.0sh\\s+\\+7\\.0% x1\\.00sh");
    }

    @Test
    void modeCommandsSwitchTheHudAndSaveTheMode() throws Exception {
        Game g = new Game(dir);
        g.run("join");
        // Each mode is saved as soon as its command runs. The loop ends on cookies, so the render
        // shows the cookie HUD and no prestige "Need:" line.
        for (String mode : new String[] {"shards", "mining", "money", "fishing", "prestige", "cookies"}) {
            g.run("say /ph" + mode);
            assertEquals(mode, g.display().mode);
        }
        String out = g.run("render");
        finds(out, "Baking Wheat");
        lacks(out, "Need:");
    }

    @Test
    void miningTableMatchesItemsByIdOrNameWithPrestigeBonusAndShardMultiplier() throws Exception {
        Game g = new Game(dir);
        // The new entry matches an item by its display name rather than an item id.
        java.nio.file.Files.writeString(g.config("pen_tracker.toml"), g.toml()
                + "[[items]]\nid = \"Lucky Gem\"\nlabel = \"Lucky Gem\"\nbase_money = 10\nbase_shards = 4\n");
        g.run("join", "press R", "say /phsetprestige 30", "say /phmining",
                "give minecraft:diamond 3", "give minecraft:emerald 2 name=\"Lucky Gem\"", "give minecraft:dirt 5");

        String out = g.run("render");
        // At P30 a diamond is worth $126.00 (378 / 3), and the named gem is worth $16.80, which is
        // its base of 10 raised by 68%. The gem's 2 × 4 = 8 base shards show as 9.2, a factor of
        // 1.15. The diamond has no shard value, so it shows "—", and dirt matches no entry at all.
        finds(out, "Diamond\\s+3\\s+\\$378\\.00\\s+—\\n\\s+Lucky Gem\\s+2\\s+\\$33\\.60\\s+9\\.2\\n");
        finds(out, "TOTAL\\s+\\$411\\.60\\s+9\\.2");
        lacks(out, "Dirt");
    }

    @Test
    void cookieHudCountsAndValuesGreenThumbCookiesAt55Percent() throws Exception {
        Game g = new Game(dir);
        // These components mark the ingredients as harvested by the player and as prestige 1,
        // which matches the level set below.
        String own = "s.penbakery:harvested_by=" + Game.STEVE_UUID + " i.penbakery:ingredient_prestige=1";
        g.run("join", "say /phsetprestige 1", "say /phcookies",
                "give minecraft:wheat 20 s.penbakery:baking_wheat=1 " + own,
                "give minecraft:cocoa_beans 5 s.penbakery:baking_cocoa=1 " + own,
                "give minecraft:cookie 10 s.penbakery:bakery_cookie=1 i.penbakery:gt_origin_level=1",
                "give minecraft:cookie 1 s.penbakery:super_cookie=1");

        String out = g.run("render");
        // 20 wheat and 5 cocoa make 5 batches of 8 cookies each.
        finds(out, "W:20 C:5\\s+Batches: 5 → 40 cookies");
        finds(out, "Cookies\\s+10\\n\\s+Super Cookies\\s+1\\n");
        // The cookies carry a gt_origin_level, so they are valued at the 55% GT rate.
        finds(out, "Cookie value:\\s+\\$97\\.0K\\s+GT 55%");
        // Every item is the player's own and of the right prestige, so no warning appears.
        lacks(out, "⚠");
    }

    @Test
    void cookieWarningsAndStandardRate() throws Exception {
        Game g = new Game(dir);
        // Each item sets off one warning: cookies baked by someone else, wheat of prestige 2 when
        // the player is at 1, and a spoiled cookie.
        g.run("join", "say /phsetprestige 1", "say /phcookies",
                "give minecraft:cookie 10 s.penbakery:bakery_cookie=1 s.penbakery:baked_by=someone-else",
                "give minecraft:wheat 2 s.penbakery:baking_wheat=1 i.penbakery:ingredient_prestige=2",
                "give minecraft:cookie 1 s.penbakery:bakery_cookie=1 s.penbakery:spoiled=1");

        String out = g.run("render");
        finds(out, "⚠ Not your ingredients/cookies!");
        finds(out, "⚠ Wrong prestige ingredients!");
        finds(out, "⚠ Spoiled ingredients detected!");
        // Without a GT origin, the standard 70% rate is used.
        finds(out, "Cookie value:\\s+\\$2\\.3K\\s+Std 70%");
    }
}
