package com.dalvavel.client;

import static com.dalvavel.client.Game.finds;
import static com.dalvavel.client.Game.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Vault screens with the navigator, the vault browser, and the container packets behind the cache. */
class VaultTest {
    // The navigator's buttons beside a 176 x 222 container, and the browser's parts, on the 854 x 480 screen.
    static final String NAV_BACK = "click 325 143", NAV_PREV = "click 325 240", NAV_NEXT = "click 529 240";
    static final String BROWSER_PREV = "click 326 240", BROWSER_NEXT = "click 528 240";
    static final String BROWSER_PENCIL = "click 427 182", BROWSER_SLOT_0 = "click 355 200";

    @TempDir Path dir;

    @Test
    void openingAVaultRaisesTheCountAndTheNavigatorButtonsWork() throws Exception {
        Game g = new Game(dir);
        g.run("join");
        finds(g.run("open Vault #12"), "\\[action bar\\] \\[DalvaVel\\] Vault count auto-updated to 12");
        assertEquals(12, g.display().vaultCount);
        assertEquals(12, g.display().lastVault);

        finds(g.run(NAV_NEXT), "sent to server: /v 13\\nsound minecraft:ui\\.button\\.click");
        lacks(g.run(NAV_NEXT), "sent to server");
        finds(g.run("server You don't own this vault"), "Vault 13 denied, reverting to 12");

        g.run("wait 1");
        finds(g.run(NAV_PREV), "sent to server: /v 11\\n");
        g.run(NAV_BACK, "tick 3");
        finds(g.run("render"), "frame \\(screen: Vault Browser\\)[\\s\\S]*Vault #12 .*12/12");
    }

    @Test
    void browserShowsCachedVaultsMovesBetweenThemAndSurvivesARestart() throws Exception {
        Game g = new Game(dir);
        g.run("join", "open Vault #2 | minecraft:diamond 5 | minecraft:cod 3 s.fishsellplugin:fish_catch_source=p0_taxed",
                "tick 1", "close", "press V", BROWSER_SLOT_0);
        String out = g.run("render");
        finds(out, "Vault #2\\s+✎\\s+2/11\\n\\s+Diamond\\n\\s+5\\s+3\\n");

        finds(g.run(BROWSER_NEXT), "sound minecraft:ui\\.button\\.click");
        finds(g.run("render"), "Vault #3\\s+✎\\s+3/11[\\s\\S]*Open vault to cache");
        assertEquals(3, g.display().lastVault);
        g.run(BROWSER_PREV, BROWSER_PREV);
        lacks(g.run(BROWSER_PREV), "sound");
        finds(g.run(BROWSER_PENCIL), "sent to server: /v 1\\n.*\\(no screen\\)");
        g.run("press V");
        finds(g.run("click 100 100"), "\\(no screen\\)");

        Game restarted = new Game(dir);
        restarted.run("join", "say /phfishing");
        finds(restarted.run("render"), "Fish in vaults:\\s+3\\n");
        restarted.run("press V", BROWSER_NEXT);
        finds(restarted.run("render"), "Vault #2\\s+✎\\s+2/11\\n\\s+5\\s+3\\n");
    }

    @Test
    void containerPacketsFillTheCacheButThePlayersOwnInventoryDoesNot() throws Exception {
        Game g = new Game(dir);
        g.run("join", "open Vault #2 | minecraft:diamond 5", "close");
        finds(g.run("tick 1"), "Intercepted vault #2 contents");

        g.run("give minecraft:dirt 64", "inventory");
        lacks(g.run("tick 1"), "Intercepted");
        g.run("press V");
        String out = g.run("render");
        finds(out, "Vault #2\\s+✎\\s+2/11\\n\\s+5\\n");

        g.run("close", "open Vault #1 | minecraft:diamond 9", "tick 1", "close");
        g.run("open Your Keys | minecraft:tripwire_hook 4 name=\"Epic Keys\"", "tick 1", "close", "say /phfishing");
        finds(g.run("render"), "Key menu:\\s+0B\\s+0C\\s+0U\\s+0R\\s+4E\\s+0L");
        g.run("open Shop | minecraft:dirt 7", "tick 1", "close");
        g.run("say /v", "press V");
        finds(g.run("render"), "Vault #1\\s+✎\\s+1/11\\n\\s+9\\n");
    }
}
