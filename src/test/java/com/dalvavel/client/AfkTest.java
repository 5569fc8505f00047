/*
 * Tests the AFK rules through the Game driver, which runs text commands and returns what they
 * print. A typed /afk clears the trackers and stops the balance polls until the server announces
 * that this player is no longer AFK. The idle test builds its own AfkManager and sets its private
 * lastActivityMs field by reflection, so ten idle minutes pass at once. AfkManager.isSuspended and
 * isModSuspended are read statically, so they show the state the idle clock leaves behind.
 */
package com.dalvavel.client;

import static com.dalvavel.client.Game.finds;
import static com.dalvavel.client.Game.lacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AFK: a typed /afk and the server's broadcasts, then the idle clock's rule. */
class AfkTest {
    @TempDir Path dir;

    @Test
    void typedAfkClearsTheTrackersAndTheServersNoLongerAfkResumesThePolls() throws Exception {
        Game g = new Game(dir);
        // One sale is recorded first, so the typed /afk has a nonzero sell count to clear.
        g.run("join", "say /phmoney", "tick 1", "server [AutoSell] Sold 64 items +$1,000");
        finds(g.run("say /afk"), "sent to server: /afk");
        // "0 sells" after /afk shows that the money tracker was reset.
        finds(g.run("render"), "0 sells");

        // Only a broadcast about this player counts. The other player's AFK lines, and a name that
        // merely begins with this player's name, must not resume the polls, so the next tick sends
        // nothing.
        g.run("server Steve is now AFK.", "server Alex is no longer AFK.", "server Steve2 is no longer AFK.");
        lacks(g.run("tick 1"), "sent to server");
        // These two readings arrive while AFK, so their rise of 400 must not appear in the shards
        // rate later.
        g.run("server Mining Shards » Balance: 1,000", "server Mining Shards » Balance: 1,400");
        g.run("server Steve is no longer AFK.");
        // The player's own "no longer AFK" line resumes the polls, and the next tick sends /bal
        // again.
        finds(g.run("tick 1"), "sent to server: /bal");

        // Shards start from a fresh baseline: what was earned while AFK is not counted.
        g.run("server Mining Shards » Balance: 1,500", "server Mining Shards » Balance: 1,600", "say /phshards");
        finds(g.run("render"), " 100\\.0 earned/hr");
    }

    /** The idle rule, on an AfkManager of the test's own with its clock set back, in the running game. */
    @Test
    void idleClockSuspendsFifteenSecondsBeforeThenGoesAfkMovementDelaysItAndLeavingResets() throws Exception {
        Game g = new Game(dir);
        MoneyTracker money = new MoneyTracker();
        money.init();
        // The manager is handed the same money tracker that the test reads, so its sell count
        // shows whether going AFK cleared it.
        AfkManager afk = new AfkManager(money, new ShardTracker(), new FishingTracker(), new BalancePoller(money));
        afk.init();
        g.run("join", "tick 1");
        Field lastActivity = AfkManager.class.getDeclaredField("lastActivityMs");
        lastActivity.setAccessible(true);

        // This is one second short of ten idle minutes. The move before the tick resets the
        // activity clock, so the ticks neither send /afk nor suspend the polls.
        lastActivity.setLong(afk, System.currentTimeMillis() - 10 * 60_000L + 1_000);
        g.run("move 3 64 0");
        lacks(g.run("tick 2"), "/afk");
        assertFalse(AfkManager.isSuspended());

        // At ten seconds short of the limit the idle time falls inside the fifteen-second window.
        // The polls are suspended, but /afk is not sent yet.
        lastActivity.setLong(afk, System.currentTimeMillis() - 10 * 60_000L + 10_000);
        lacks(g.run("tick 1"), "/afk");
        assertTrue(AfkManager.isSuspended());
        // Moving counts as activity and lifts the suspension.
        g.run("move 6 64 0", "tick 1");
        assertFalse(AfkManager.isSuspended());

        g.run("server [AutoSell] Sold 64 items +$1,000");
        assertEquals(1, money.getSellCount());
        // With exactly ten idle minutes the next tick sends /afk, which clears the sale recorded
        // just before.
        lastActivity.setLong(afk, System.currentTimeMillis() - 10 * 60_000L);
        finds(g.run("tick 1"), "sent to server: /afk");
        assertEquals(0, money.getSellCount());

        // Leaving the server must also end any suspension made by the mod.
        g.run("leave");
        assertFalse(AfkManager.isModSuspended());
    }
}
