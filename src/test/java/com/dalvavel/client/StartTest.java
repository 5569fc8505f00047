package com.dalvavel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import host.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir Path dir;

    @Test
    void firstStartWritesDefaultConfigAndRegistersEverything() throws Exception {
        Host host = new Host(dir);

        TomlParser.Config config = TomlParser.parse(dir.resolve("config/pen_tracker.toml"));
        assertEquals(51, config.prestiges.size());
        assertEquals(50, config.prestiges.get(50).level);
        assertEquals(17, config.items.size());
        assertEquals("prestige", config.display.mode);

        assertEquals(10, host.startOutput.split("key binding", -1).length - 1);
        assertTrue(host.startOutput.contains("key binding Toggle Overlay = K"), host.startOutput);
        assertTrue(host.startOutput.contains("/phprestige /phshards /phmining /phmoney /phfishing /phcookies /phsb"
                + " /phignore /phunignore /phsetprestige /phsetvaults"));
    }
}
