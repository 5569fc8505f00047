package com.dalvavel.client;

import static com.dalvavel.client.Game.finds;
import static com.dalvavel.client.Game.lacks;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shards, balance and money: where each reading comes from and what the HUD makes of it. */
class TrackersTest {
    @TempDir Path dir;

    @Test
    void sidebarGivesShardsAndBalanceWithoutPollingCommands() throws Exception {
        Game g = new Game(dir);
        g.run("join", "sidebar Prison | bal $1,234 | shards 729K");
        String out = g.run("tick 1", "say /phsb");

        lacks(out, "sent to server");
        finds(out, "Label shards -> 729000\\.0 \\(rounded\\)");
        finds(out, "Label bal -> 1234\\.0\\n");
        finds(out, "Sources: bal sidebar, shards sidebar");
    }

    @Test
    void shardsArePolledParsedAndHiddenWithEarnedRateBaselineAndClear() throws Exception {
        Game g = new Game(dir);
        g.run("join", "say /phshards");
        finds(g.run("tick 1"), "sent to server: /shards balance");

        finds(g.run("server Mining Shards » Balance: 1,000"), "hidden: Mining Shards");
        finds(g.run("server Mining Shards » Balance: 5,000 (Bob's balance)"), "shown: Mining Shards");
        g.run("server Mining Shards » Balance: 1,500");
        finds(g.run("render"), "Shards/hr:\\s+\\S+\\s+500\\.0 earned/hr");

        // A drop is spending: the window starts again from there.
        g.run("server Mining Shards » Balance: 1,200", "server Mining Shards » Balance: 1,300");
        finds(g.run("render"), "100\\.0 earned/hr");

        finds(g.run("say /phshards clear"), "Shard tracker cleared\\.");
        g.run("server Mining Shards » Balance: 2,000");
        finds(g.run("render"), "Shards/hr:\\s+0\\s+0 earned/hr");
    }

    @Test
    void balanceResponseIsParsedHiddenAndFeedsTheNeed() throws Exception {
        Game g = new Game(dir);
        g.run("join");
        finds(g.run("tick 1"), "sent to server: /bal");

        finds(g.run("server Balance: $12,345,678.50"), "hidden: Balance");
        finds(g.run("server You got $500 from Bob. Balance: $99"), "shown: You got");
        finds(g.run("say /phsb"), "No scoreboard sidebar");
        finds(g.run("render"), "Need: \\$6\\.15M & 250\\.0sh");
    }

    @Test
    void abbreviatedSidebarBalanceKeepsTheExactChatValueOnlyWhenClose() throws Exception {
        Game g = new Game(dir);
        g.run("join", "tick 1", "server Balance: $18,000,000", "sidebar Prison | bal $18.1M");
        g.run("wait 2.1");
        finds(g.run("say /phsb"), "Sources: bal chat\\+sidebar");
        finds(g.run("render"), "Need: \\$500\\.0K");

        // Another rounded figure: the balance moved, though by less than 5 %.
        g.run("sidebar Prison | bal $18.3M", "wait 2.1");
        finds(g.run("render"), "Need: \\$200\\.0K");

        g.run("sidebar Prison | bal $10M", "wait 2.1");
        finds(g.run("say /phsb"), "Sources: bal sidebar");
        finds(g.run("render"), "Need: \\$8\\.50M");
    }

    @Test
    void sellsGiveRateLastSellAndCountWithRepeatsCountedOnce() throws Exception {
        Game g = new Game(dir);
        g.set("suppress_fish_sell", "true");
        g.run("join", "press R", "say /phmoney");
        g.run("server [AutoSell] Sold 64 items +$1,000", "server [AutoSell] Sold 64 items +$1,000",
                "server Commissary » You sold 5 items for $250.50", "server [Shop] You sold 10 Iron Ingot for $60");
        finds(g.run("server You have sold your fish for a"), "hidden: You have sold your fish");
        g.run("server Total: $300");

        finds(g.run("render"), "Sold/hr:\\s+\\$1\\.6K\\s+\\+\\$300\\.00  4 sells");
        finds(g.run("say /phmoney clear"), "Money tracker cleared\\.");
        finds(g.run("render"), "Sold/hr:\\s+\\$0\\.00\\s+0 sells");
    }
}
