/*
 * Tests key bindings through the Game driver: K hides and shows the HUD, R reloads the config, V
 * opens the vault browser, and the named bindings send their server commands. It also checks that
 * the config reload thread ends when the client quits. Finally, it checks that the held-item
 * debugger prints the item once it changes, at most once every two seconds.
 */
package com.dalvavel.client;

import static com.dalvavel.client.Game.finds;
import static com.dalvavel.client.Game.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Key bindings, the config reloader's life, and the item debugger. */
class KeysTest {
    @TempDir Path dir;

    @Test
    void keysToggleTheHudReloadOpenTheBrowserAndSendCommands() throws Exception {
        Game g = new Game(dir);
        g.run("join", "press K");
        String hidden = g.run("render");
        // With the HUD hidden, the frame is empty.
        finds(hidden, "frame \\(no screen\\):\\n$");
        lacks(hidden, "PEN Tracker");
        g.run("press K");
        finds(g.run("render"), "PEN Tracker");

        g.set("mode", "\"money\"");
        // The reload applies the mode set by hand, so the next render shows the money HUD.
        finds(g.run("press R"), "\\[action bar\\] \\[DalvaVel\\] Config reloaded!");
        finds(g.run("render"), "Sold/hr:");
        finds(g.run("press V"), "screen: Vault Browser");
        g.run("close");

        // Each pair gives a binding suffix under key.pen_tracker and the command it sends, without
        // the slash.
        String[][] keys = {{"minetop", "minetop"}, {"ah_sell", "ah sell 100000000000 -b"}, {"d", "d"},
                {"condense", "condense"}, {"arm", "arm gui"}, {"prestige", "prestige"}, {"bake", "bake"}};
        for (String[] key : keys) finds(g.run("press key.pen_tracker." + key[0]), "sent to server: /" + key[1] + "\\n");
    }

    @Test
    void theConfigReloaderStopsWithTheClient() throws Exception {
        Game g = new Game(dir);
        // Live reload threads are counted by name rather than checked for zero, since other games
        // in the same JVM may still have their own.
        long before = reloaders();
        g.run("quit");
        // Polls up to 50 × 20 ms for this game's thread to stop.
        for (int i = 0; i < 50 && reloaders() == before; i++) Thread.sleep(20);
        assertEquals(before - 1, reloaders());
    }

    private static long reloaders() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("DalvaVel-Reload") && t.isAlive()).count();
    }

    @Test
    void itemDebuggerDumpsAHeldItemWhenItChangesAtMostEveryTwoSeconds() throws Exception {
        Game g = new Game(dir);
        g.run("join", "give minecraft:cod 2 s.fishsellplugin:fish_catch_source=p0_taxed d.infinitefishing:size=1.5",
                "give minecraft:iron_ingot 4", "hold 0");
        String out = g.run("tick 1");
        finds(out, "Held item: 'Cod'\\n.*Item ID:   minecraft:cod\\n.*Count:     2\\n");
        // Custom data is printed with one entry per line, a string in quotes and a double with the
        // "d" suffix.
        finds(out, "fishsellplugin:fish_catch_source: \"p0_taxed\"\\n.*infinitefishing:size: 1\\.5d\\n");
        finds(out, "Components: \\{minecraft:custom_data=");

        g.run("hold 1");
        // Switching within two seconds of the last dump prints nothing. After the wait the change
        // is printed, and when the held item does not change, nothing more is printed.
        lacks(g.run("tick 1"), "Held item");
        finds(g.run("wait 2"), "Held item: 'Iron Ingot'");
        lacks(g.run("wait 2.1"), "Held item");
    }
}
