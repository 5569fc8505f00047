package com.dalvavel.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the shard balance.
 * - Server responds to shards balance with chat: "Mining Shards » Balance: 1234"
 * - Prefers the sidebar scoreboard; otherwise sends the command itself and
 *   suppresses the response in chat.
 * - Fallback polls via /shards balance command every 10 seconds.
 * - shards/hr = total shards earned in the last 5 minutes, scaled to an hour.
 */
public class ShardTracker {
    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");

    // "Mining Shards » Balance: 15,230" — allow missing/varied whitespace and
    // thousands commas. The chat listener decides whether this is the local
    // player's own response (no leading "<name>'s") or another player's.
    private static final Pattern BALANCE_PATTERN =
        Pattern.compile("Mining Shards.*?Balance.*?([\\d,]+)");

    // Poll /shards balance as a fallback only — the server already renders the
    // local balance on the sidebar ("shards 729K"), so when scoreboard mode is
    // on we read that instead and avoid spamming commands every few seconds.
    private static final long SCOREBOARD_INTERVAL_MS = 2_000;
    // A missing sidebar row is often transient (menu/scoreboard swap), so only
    // drop to the command fallback after this many consecutive misses.
    private static final int SCOREBOARD_MISS_LIMIT = 5;
    private static final long POLL_INTERVAL_MS = 10_000;
    private static final long RATE_WINDOW_MS = 5 * 60 * 1000;
    private static final long ONE_HOUR_MS = 60 * 60 * 1000;

    private double prevBalance = -1;
    private double currBalance = -1;
    private double lastWindowEarned = 0;
    private double shardsPerHour = 0;

    // True when the displayed value comes from an abbreviated sidebar figure,
    // making shards/hr coarse.
    private boolean valueIsApproximate = false;
    private boolean warnedApproximate = false;

    // (timestampMs, amountEarned) events within the last hour
    private final Deque<long[]> earnedWindow = new ArrayDeque<>();

    private long baselineMs = 0;
    private long lastPollMs = 0;
    private long lastScoreboardReadMs = 0;
    /**
     * Starting at the limit means a failed first sidebar read goes straight to command polling
     * without logging. The "no line" message only fires after a successful read is followed by
     * five misses.
     */
    private int scoreboardMisses = SCOREBOARD_MISS_LIMIT; // start on the fallback path
    private String source = "none";

    private boolean listenersRegistered = false;

    public void init() {
        // ClientReceiveMessageEvents.ALLOW_GAME fires for GAME messages. Returning false suppresses them.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            String text = message.getString();
            if (text.contains("Mining Shards") && text.contains("Balance")) {
                // A message containing "'s balance" counts as another player's, and it is neither
                // parsed nor suppressed.
                boolean isOwnBalance = !text.contains("'s balance");
                if (isOwnBalance) {
                    // Parsed even while the sidebar is the source, so a manual /shards balance
                    // feeds exact values into the same delta tracking as abbreviated sidebar
                    // values.
                    handleBalanceResponse(text);
                    // Suppress own-player response only — other players' are passed through
                    ConfigManager cm = DalvaVelClient.getConfigManager();
                    // Returning false hides the message from chat. With no config loaded it is
                    // shown.
                    if (cm != null && cm.getDisplay().suppressShardBalance) return false;
                }
            }
            return true;
        });

        listenersRegistered = true;
    }

    public void tick() {
        if (!listenersRegistered) return;
        // Stop all shard polling while the mod is suspended.
        if (AfkManager.isModSuspended()) return;
        long now = System.currentTimeMillis();

        ConfigManager cm = DalvaVelClient.getConfigManager();
        TomlParser.DisplayConfig display = cm != null ? cm.getDisplay() : null;
        // Without a loaded config, scoreboard mode counts as on and the command fallback stays
        // allowed.
        boolean scoreboardEnabled = display == null || display.useScoreboard;

        if (scoreboardEnabled) {
            if (now - lastScoreboardReadMs >= SCOREBOARD_INTERVAL_MS) {
                // Stamped before reading, so a miss also waits the full 2 s. Five misses therefore
                // take about 10 s.
                lastScoreboardReadMs = now;
                // Match the sidebar row by its configurable label.
                String label = display != null ? display.scoreboardShardsLabel : "shards";
                ScoreboardReader.Reading reading = ScoreboardReader.read(label, false);
                if (reading != null) {
                    scoreboardMisses = 0;
                    setSource("sidebar");
                    valueIsApproximate = reading.abbreviated();
                    if (reading.abbreviated() && !warnedApproximate) {
                        warnedApproximate = true;
                        LOGGER.info("[DalvaVel] Sidebar shard value is abbreviated — shards/hr will be coarse");
                    }
                    handleBalanceValue(reading.value(), now);
                } else if (scoreboardMisses < SCOREBOARD_MISS_LIMIT) {
                    scoreboardMisses++;
                    if (scoreboardMisses == SCOREBOARD_MISS_LIMIT) {
                        LOGGER.info("[DalvaVel] No '{}' line on the sidebar — shards fall back to chat/commands", label);
                    }
                }
            }
            // Scoreboard is live — sidebar is the source of truth, skip command polling.
            if (scoreboardMisses < SCOREBOARD_MISS_LIMIT) return;
            // Sustained miss: only fall back to commands if the user opted in.
            if (display != null && !display.scoreboardCommandFallback) return;
        }

        // Fallback: poll the balance via /shards balance every POLL_INTERVAL_MS.
        // This branch only runs when scoreboard mode is off or the sidebar row is missing.
        if (now - lastPollMs < POLL_INTERVAL_MS) return;
        // Stamped before the player/connection check, so when the connection is unavailable the
        // whole interval is skipped instead of retrying every tick.
        lastPollMs = now;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.method_1562() == null) return;
        client.method_1562().method_45730("shards balance");
    }

    private void handleBalanceResponse(String text) {
        Matcher m = BALANCE_PATTERN.matcher(text);
        if (!m.find()) return;

        double balance;
        try { balance = Double.parseDouble(m.group(1).replace(",", "")); }
        catch (NumberFormatException e) { return; }

        setSource("chat");
        // /shards balance returns the exact balance, unlike abbreviated sidebar figures.
        valueIsApproximate = false;
        handleBalanceValue(balance, System.currentTimeMillis());
    }

    // Core delta/rate tracking. Value-source-agnostic: feed it an exact balance
    // from the /shards balance chat response, or an abbreviated one from the sidebar.
    private void handleBalanceValue(double balance, long now) {
        if (prevBalance < 0) {
            // First reading — establish baseline, don't count as earned
            prevBalance = balance;
            currBalance = balance;
            baselineMs = now;
            LOGGER.info("[DalvaVel] ShardTracker first sample: {}", balance);
            return;
        }

        // An unchanged balance still recomputes, so the rate decays as earnings age out of the
        // window.
        if (balance == currBalance) {
            shardsPerHour = computeRate(now);
            return;
        }

        prevBalance = currBalance;
        currBalance = balance;
        double delta = currBalance - prevBalance;
        // Any drop, such as spending, clears the history, and the rate restarts from this moment.
        if (delta < 0) {
            // Spend/reset, not earnings — exclude and reset baseline
            lastWindowEarned = 0;
            earnedWindow.clear();
            baselineMs = now;
        } else {
            lastWindowEarned = delta;
            // Fractional deltas from scaled sidebar values are truncated to whole shards.
            earnedWindow.addLast(new long[]{now, (long) delta});
        }
        shardsPerHour = computeRate(now);
        LOGGER.debug("[DalvaVel] Shards updated: {} (delta: {})", balance, delta);
    }

    private double computeRate(long now) {
        purgeOldEarned();
        long cutoff = now - RATE_WINDOW_MS;
        long total = 0;
        for (long[] entry : earnedWindow) {
            // The deque holds up to an hour of entries, but only the last 5 minutes count toward
            // the rate.
            if (entry[0] >= cutoff) total += entry[1];
        }
        // Divides by the time actually observed, capped at 5 minutes and at least 1 ms. For
        // example, 500 shards 60 s after the baseline gives 500 × 3,600,000 / 60,000 = 30,000/hr,
        // and 3,000 shards over a full window gives 36,000/hr.
        long observed = Math.max(1, Math.min(RATE_WINDOW_MS, now - baselineMs));
        return (double) total * ONE_HOUR_MS / observed;
    }

    private void purgeOldEarned() {
        long cutoff = System.currentTimeMillis() - ONE_HOUR_MS;
        while (!earnedWindow.isEmpty() && earnedWindow.peekFirst()[0] < cutoff) {
            earnedWindow.pollFirst();
        }
    }

    private void setSource(String newSource) {
        if (!newSource.equals(source)) {
            LOGGER.info("[DalvaVel] Shard source: {}", newSource);
            source = newSource;
        }
    }

    public double getShardsEarnedHour() {
        purgeOldEarned();
        long total = 0;
        // Sums the full hour kept in the deque, unlike the 5-minute rate.
        for (long[] entry : earnedWindow) total += entry[1];
        return total;
    }
    public double getShardsPerHour()     { return shardsPerHour; }
    public double getLastWindowEarned()  { return lastWindowEarned; }
    public double getCurrentBalance()    { return currBalance; }
    public boolean hasFirstSample()      { return prevBalance >= 0; }
    public boolean isApproximate()  { return valueIsApproximate; }
    public String getSource()       { return source; }

    public void resetBaseline() {
        // currBalance is kept, but clearing prevBalance makes the next reading a fresh baseline.
        prevBalance = -1;
        earnedWindow.clear();
        baselineMs = System.currentTimeMillis();
        // Delays the next command poll by a full interval, while the zeroed sidebar stamp forces
        // an immediate sidebar read.
        lastPollMs = System.currentTimeMillis();
        lastScoreboardReadMs = 0;
        LOGGER.info("[DalvaVel] ShardTracker baseline reset");
    }

    /** Clears all tracked balance and rate state. */
    public void reset() {
        // scoreboardMisses and source are left unchanged.
        prevBalance = -1;
        currBalance = -1;
        lastWindowEarned = 0;
        shardsPerHour = 0;
        lastPollMs = 0;
        lastScoreboardReadMs = 0;
        baselineMs = System.currentTimeMillis();
        earnedWindow.clear();
    }
}
