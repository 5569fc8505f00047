package com.dalvavel.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks player AFK state by monitoring movement, chat and server broadcasts.
 *
 * - No activity for 10 min → send "/afk", clear trackers
 * - Move or chat → reset idle timer
 * - /afk command → AFK immediately
 * - Server: "<Name> is now AFK."
 * - Server: "<Name> is no longer AFK."
 */
public class AfkManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");
    private static final long AFK_THRESHOLD_MS = 10 * 60_000L; // 10 minutes
    /**
     * Pre-AFK suspension starts after 600,000 - 15,000 = 585,000 ms (9 min 45 s) without activity.
     */
    private static final long PRE_AFK_SUSPEND_MS = 15_000L; // suspend mod polling 15s before AFK
    private static final double MOVE_THRESHOLD = 0.01; // min distance to count as movement (blocks)

    /**
     * -1 means not connected. The tick handler does nothing until JOIN sets a timestamp, and
     * DISCONNECT restores -1.
     */
    private long lastActivityMs = -1;
    private boolean isAfk = false;
    private class_243 lastPos = null;
    private String cachedPlayerName = null;

    /** True from 15s before AFK (or on /afk) until activity before AFK, or the server confirms the player is back. */
    private static boolean suspended = false;

    /** True while a trade screen is open. */
    private static boolean tradeSuspended = false;

    private MoneyTracker moneyTracker;
    private ShardTracker shardTracker;
    private FishingTracker fishingTracker;
    private BalancePoller balancePoller;

    public AfkManager(MoneyTracker moneyTracker, ShardTracker shardTracker, FishingTracker fishingTracker, BalancePoller balancePoller) {
        this.moneyTracker = moneyTracker;
        this.shardTracker = shardTracker;
        this.fishingTracker = fishingTracker;
        this.balancePoller = balancePoller;
    }

    /** True when 15s before AFK or actually AFK — mod should stop polling/tracking. */
    public static boolean isSuspended() {
        return suspended;
    }

    /** True when any suspension is active (AFK or trade screen) — use for balance/pay/shard skipping. */
    public static boolean isModSuspended() {
        return suspended || tradeSuspended;
    }

    /** Call when trade screens open/close. */
    public static void setTradeSuspended(boolean value) {
        tradeSuspended = value;
    }

    private String getPlayerName() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return null;
        return client.field_1724.method_7334().name();
    }

    public void init() {
        // === INACTIVITY TIMER ===
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            lastActivityMs = System.currentTimeMillis();
            isAfk = false;
            suspended = false;
            cachedPlayerName = null;
            LOGGER.info("[DalvaVel] Joined server — AFK timer started");
        });

        // Reset AFK state on disconnect so next join starts fresh
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            lastActivityMs = -1;
            isAfk = false;
            suspended = false;
            tradeSuspended = false;
            cachedPlayerName = null;
            LOGGER.info("[DalvaVel] Disconnected — AFK state reset");
        });

        // Track user activity that should reset AFK timer:
        // - Sending chat messages (only while not AFK)
        // Movement is detected in the client tick below.

        ClientSendMessageEvents.CHAT.register(message -> {
            // Chat only counts as activity before AFK; once AFK,
            // only the server broadcast ("no longer AFK") exits it.
            if (!isAfk) {
                onActivity("chat");
            }
        });

        ClientSendMessageEvents.COMMAND.register(command -> {
            // Only a bare "afk" command matches, in any case and ignoring surrounding spaces. A
            // command with arguments does not switch to AFK.
            if (command.trim().equalsIgnoreCase("afk")) {
                LOGGER.info("[DalvaVel] Player sent /afk — suspending mod and clearing trackers");
                suspended = true;
                isAfk = true;
                clearTrackers();
            }
        });

        // AFK broadcast handling — confirms AFK state from server messages
        // Actual AFK exit comes from "is no longer AFK" in this handler
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            String text = message.getString();

            // "is now AFK" is only handled once the client already counts as AFK. Before that,
            // such broadcasts are ignored.
            if (text.contains("is now AFK") && isAfk) {
                // Already in AFK state (triggered locally) — cache name if not yet set
                if (cachedPlayerName == null) {
                    // Takes the last word before " is now AFK". For example, "[VIP] Steve is now
                    // AFK." gives "Steve". idx > 0 requires some text before the phrase.
                    int idx = text.indexOf(" is now AFK");
                    if (idx > 0) {
                        String before = text.substring(0, idx);
                        int spaceIdx = before.lastIndexOf(' ');
                        cachedPlayerName = before.substring(spaceIdx + 1).trim();
                        LOGGER.info("[DalvaVel] Captured AFK nickname from broadcast: '{}'", cachedPlayerName);
                    }
                }
                LOGGER.info("[DalvaVel] Server confirmed AFK");
                suspended = true;
            } else if (text.contains("is no longer AFK") && (isAfk || suspended)) {
                // Validate: broadcast must mention our player name
                boolean mentionsPlayer = cachedPlayerName != null
                        && (" " + text).contains(" " + cachedPlayerName + " is no longer AFK");
                // With no captured name this never matches, so AFK then only ends through a
                // disconnect.
                if (mentionsPlayer) {
                    LOGGER.info("[DalvaVel] Server confirmed no longer AFK — resuming mod");
                    suspended = false;
                    isAfk = false;
                    // Restarting the idle timer here keeps the pre-AFK check from suspending again
                    // on the next tick.
                    lastActivityMs = System.currentTimeMillis();
                    resumeTrackers();
                }
            }

            // Always true: AFK broadcasts are observed but never hidden from chat.
            return true;
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null || lastActivityMs == -1) return;

            // Detect movement as activity
            class_243 currentPos = client.field_1724.method_73189();
            // Movement while AFK is ignored. lastPos is still updated, so the first tick after
            // resuming compares against a fresh position.
            if (lastPos != null && currentPos.method_1022(lastPos) > MOVE_THRESHOLD && !isAfk) {
                onActivity("movement");
            }
            lastPos = currentPos;

            long elapsed = System.currentTimeMillis() - lastActivityMs;

            // Suspend mod polling 15s before AFK
            if (!suspended && !isAfk && elapsed >= AFK_THRESHOLD_MS - PRE_AFK_SUSPEND_MS) {
                LOGGER.info("[DalvaVel] Pre-AFK: suspending mod polling");
                suspended = true;
            }

            // Full AFK transition at 10 min
            if (!isAfk && elapsed >= AFK_THRESHOLD_MS) {
                // isAfk is set before sending, so the /afk command is issued only once per idle
                // period.
                isAfk = true;
                clearTrackers();
                LOGGER.info("[DalvaVel] 10 min idle — sending /afk and clearing trackers");
                // Without a connection no command goes out, but the client still counts as AFK and
                // the trackers are already cleared.
                if (client.method_1562() != null) {
                    client.method_1562().method_45730("afk");
                }
            }
        });
    }

    /**
     * The timestamp is refreshed even while AFK. A server-confirmed exit overwrites it again
     * anyway.
     */
    private void onActivity(String reason) {
        // Update the activity timestamp and lift a pre-AFK suspension — do NOT touch isAfk.
        // Exit from AFK (suspended=false once isAfk) only comes from:
        // - Server broadcast: "<Name> is no longer AFK" (ALLOW_GAME handler)
        if (isAfk) {
            LOGGER.info("[DalvaVel] Activity detected ({}) but waiting for server AFK broadcast to resume", reason);
        } else {
            // Only lifts the pre-AFK suspension; a confirmed AFK keeps suspended set.
            suspended = false;
        }
        lastActivityMs = System.currentTimeMillis();
    }

    private void clearTrackers() {
        if (moneyTracker != null) moneyTracker.clear();
        if (shardTracker != null) shardTracker.reset();
        if (fishingTracker != null) fishingTracker.clear();
        LOGGER.info("[DalvaVel] Trackers cleared for AFK");
    }

    private void resumeTrackers() {
        // Start shard tracking from a fresh baseline and let the balance poller read again right away.
        if (shardTracker != null) shardTracker.resetBaseline();
        if (balancePoller != null) balancePoller.resetPollTimer();
        LOGGER.info("[DalvaVel] Trackers resumed after AFK");
    }
}
