/*
 * Tests the settings screen and the overlay mover by clicking at fixed positions and then checking
 * the render or the saved TOML. Saving writes every setting and keeps the prestige and item tables
 * and any key set by hand. Cancel discards changes. Values typed into the edit boxes survive
 * scrolling and a trip to the mover. A drag in the mover moves the overlay or, from its corner,
 * scales it.
 */
package com.dalvavel.client;

import static com.dalvavel.client.Game.finds;
import static com.dalvavel.client.Game.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings screen (through Mod Menu) and the overlay mover. */
class ScreensTest {
    // Places on the 854 x 480 screen, unscrolled: toggles, edit boxes, the footer buttons.
    static final String OVERLAY_TOGGLE = "click 609 77", X_BOX = "click 480 99", PRESTIGE_BOX = "click 480 164";
    /**
     * This position lies outside the overlay in the mover, which is why a click there is used to
     * leave it.
     */
    static final String FISH_SELL_TOGGLE = "click 609 388";
    static final String SAVE = "click 372 460", CANCEL = "click 482 460", MOVE_OVERLAY = "click 427 431";

    @TempDir Path dir;

    @Test
    void toggleAndEditBoxAreSavedWithEverySettingKeepingTheRest() throws Exception {
        Game g = new Game(dir);
        // A key set by hand that the screen does not show must survive its save.
        g.set("last_vault", "6");
        g.run("join", "press R", "config");
        finds(g.run("render"), "Overlay Enabled\\s+ON\\n\\s+Overlay X Position\\s+380\\n");

        // Three backspaces clear the default 380 before 100 is typed.
        g.run(OVERLAY_TOGGLE, X_BOX, "press BACKSPACE", "press BACKSPACE", "press BACKSPACE", "type 100");
        finds(g.run("render"), "Overlay Enabled\\s+OFF\\n\\s+Overlay X Position\\s+100\\n");
        finds(g.run(SAVE), "Settings saved");

        TomlParser.Config saved = TomlParser.parse(g.config("pen_tracker.toml"));
        assertFalse(saved.display.overlayEnabled);
        assertEquals(100, saved.display.windowX);
        assertEquals(6, saved.display.lastVault);
        // The save keeps the 51 prestige entries and 17 item entries already in the file.
        assertEquals(51, saved.prestiges.size());
        assertEquals(17, saved.items.size());
        String toml = g.toml();
        for (String key : new String[] {"suppress_vote_popups = false", "fish_tax_percent = 13.0", "keys_lock_prestige = 1",
                "vault_nav_cooldown_ms = 1000", "overlay_scale = 1.0", "scoreboard_bal_label = \"bal\""}) {
            assertTrue(toml.contains(key + "\n"), key);
        }
        // The hand-set last vault is still used after the save.
        finds(g.run("say /v"), "sent to server: /v 6\\n");
    }

    @Test
    void typedValuesOutliveTheWheelAndTheMoverAndTheClickLeavingTheMoverIsNotTaken() throws Exception {
        Game g = new Game(dir);
        // Scrolling away and back must not reset the typed 222.
        g.run("join", "config", X_BOX, "press BACKSPACE", "press BACKSPACE", "press BACKSPACE", "type 222",
                "scroll 400 200 -3", "scroll 400 200 3", SAVE);
        assertEquals(222, g.display().windowX);

        // One backspace clears the prestige box, and 7 is typed. Opening the mover then leaves the
        // settings screen with that edit pending.
        g.run("config", PRESTIGE_BOX, "press BACKSPACE", "type 7", MOVE_OVERLAY);
        // The click that leaves the mover only returns to settings. It does not reach the
        // fish-sell toggle under it, so suppressFishSell stays false.
        finds(g.run(FISH_SELL_TOGGLE), "screen: PEN Tracker Settings");
        g.run(SAVE);
        assertEquals(7, g.display().prestigeLevel);
        assertFalse(g.display().suppressFishSell);
    }

    @Test
    void cancelDiscardsAndTheWheelScrollsToTheKeyBindings() throws Exception {
        Game g = new Game(dir);
        // The toggle is flipped and then cancelled, so the saved value stays on.
        g.run("join", "config", OVERLAY_TOGGLE, CANCEL);
        assertTrue(g.display().overlayEnabled);

        // A large scroll reaches the key binding rows, where an unbound key reads "Not bound".
        g.run("config", "tick 1", "scroll 400 200 -100");
        String out = g.run("render");
        lacks(out, "Overlay Enabled");
        finds(out, "Toggle Overlay \\(set in Controls\\)\\s+K\\n");
        finds(out, "Mine Top \\(set in Controls\\)\\s+Not bound\\n");
        finds(out, "Bake \\(set in Controls\\)\\s+Not bound\\n");
    }

    @Test
    void dragMovesAndCornerScalesTheOverlayThenEscOrAClickOutsideReturns() throws Exception {
        Game g = new Game(dir);
        g.run("join", "config");
        finds(g.run(MOVE_OVERLAY), "screen: Move Overlay");

        // The drag moves by (−50, +50), so X goes from its default of 380 to 330 and Y ends at 60.
        g.run("drag 500 100 450 150");
        assertEquals(330, g.display().windowX);
        assertEquals(60, g.display().windowY);
        // A drag from the corner by (+100, +50) scales the overlay from 1.0 to 1.75.
        g.run("drag 580 260 680 310");
        assertEquals(1.75f, g.display().overlayScale);

        finds(g.run("press ESCAPE"), "screen: PEN Tracker Settings");
        // Back in settings, the boxes show the values set in the mover.
        finds(g.run("render"), "Overlay X Position\\s+330\\n\\s+Overlay Y Position\\s+60\\n\\s+Overlay Scale \\(0\\.25-2\\.5\\)\\s+1\\.75\\n");

        g.run(MOVE_OVERLAY);
        finds(g.run("click 50 400"), "screen: PEN Tracker Settings");
    }
}
