package com.dalvavel.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Balance baseline reader. The sidebar scoreboard is the primary source every few seconds;
 * when the sidebar doesn't show a bal line, a /bal command fallback parsed from chat keeps a
 * baseline alive.
 *
 * NOTE: The scoreboard cadence (2s) is kept separate from the chat-command fallback cadence (10s).
 */
public class BalancePoller {
    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");

    // Balance value pattern — matches "$41,042,876" or "$1.5"
    private static final Pattern BALANCE_PATTERN = Pattern.compile("\\$([\\d,]+(?:\\.\\d+)?)");

    private static final long SCOREBOARD_INTERVAL_MS = 2_000L;
    /**
     * Five consecutive misses at 2 s each means 10 s without a sidebar bal line before the /bal
     * fallback starts.
     */
    private static final int SCOREBOARD_MISS_LIMIT = 5;

    // Fallback /bal poll interval when the scoreboard look-up yields nothing.
    private static final long POLL_INTERVAL_MS = 10_000L;

    // Relative tolerance for accepting "same number, just abbreviated" readings.
    private static final double ABBREVIATION_TOLERANCE = 0.05;

    // Current balance (dollars). -1 = unknown.
    private double currentBalance = -1;
    private boolean currentIsApproximate = false;

    // Last known full-precision balance — kept as a sanity anchor.
    private double exactBalance = -1;
    // The rounded sidebar figure shown while exactBalance is kept. -1 = none yet.
    private double exactFigure = -1;

    /**
     * 0 lets the first fallback poll fire on the first eligible tick.
     */
    private long lastPollMs = 0;
    private long lastScoreboardReadMs = 0;
    /**
     * Starting at the limit keeps the chat fallback active until the first successful sidebar read
     * resets it to 0.
     */
    private int scoreboardMisses = SCOREBOARD_MISS_LIMIT;
    private String source = "none";

    private boolean listenersRegistered = false;
    private final MoneyTracker moneyTracker;

    public BalancePoller(MoneyTracker moneyTracker) {
        this.moneyTracker = moneyTracker;
    }

    /**
     * Register message listeners. Call from client init.
     */
    public void init() {
        // Only catch messages that AREN'T a transaction notification.
        // /pay confirmation: "you got $X from Username. balance:" (received)
        //                    "you have sent $X to Username. new balance:" (sent)
        // Transaction currency values are never balance — skip them entirely.
        //
        // Whether the balance response is hidden from chat comes from ConfigManager.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            String text = message.getString();
            String lowerText = text.toLowerCase();

            // Pay confirmations also mention a balance, so they must be excluded before the
            // balance check. "Balance:" and "sent" are matched case-sensitively.
            boolean isPayMessage =
                lowerText.contains("you got") ||
                lowerText.contains("you have sent") ||
                lowerText.contains("paid") ||
                (text.contains("from") && text.contains("Balance:")) ||
                (text.contains("to ") && text.contains("sent"));

            boolean isBalResponse = !isPayMessage
                && text.contains("Balance") && text.contains("$")
                && !text.contains("Commissary") && !text.contains("Shop") && !text.contains("AutoSell");

            if (isBalResponse) {
                // Parsing happens before the suppression check, so a hidden response still updates
                // the balance.
                handleResponse(text);

                // The balance is parsed above either way; suppression only hides the message.
                ConfigManager cm = DalvaVelClient.getConfigManager();
                if (cm != null && cm.getDisplay().suppressBalResponse) {
                    // Returning false drops the message from chat.
                    return false;
                }
            }
            return true;
        });

        listenersRegistered = true;
    }

    /**
     * Called every client tick. Reads the sidebar every 2s and, as a fallback, polls /bal every 10s.
     */
    public void tick() {
        // Nothing runs until init() has registered the chat listener that parses /bal replies.
        if (!listenersRegistered) return;

        long now = System.currentTimeMillis();
        ConfigManager cm = DalvaVelClient.getConfigManager();
        TomlParser.DisplayConfig display = cm != null ? cm.getDisplay() : null;
        // Without a config, the sidebar is read using the label "bal".
        boolean scoreboardEnabled = display == null || display.useScoreboard;

        if (scoreboardEnabled) {
            if (now - lastScoreboardReadMs >= SCOREBOARD_INTERVAL_MS) {
                lastScoreboardReadMs = now;
                String label = display != null ? display.scoreboardBalLabel : "bal";
                ScoreboardReader.Reading reading = ScoreboardReader.read(label, true);
                if (reading != null) {
                    scoreboardMisses = 0;
                    applyScoreboard(reading);
                } else if (scoreboardMisses < SCOREBOARD_MISS_LIMIT) {
                    // Misses are capped at the limit, so the fallback notice is logged once per
                    // run of misses.
                    scoreboardMisses++;
                    // Once the miss limit is reached, fall back to chat/commands and log it once.
                    if (scoreboardMisses == SCOREBOARD_MISS_LIMIT) {
                        LOGGER.info("[DalvaVel] No '{}' line on the sidebar — balance falls back to chat/commands", label);
                    }
                }
            }
            // Scoreboard is steady and authoritative; skip chat-command fallback.
            if (scoreboardMisses < SCOREBOARD_MISS_LIMIT) return;
            // With command fallback disabled, a missing sidebar line leaves the balance as it was.
            if (display != null && !display.scoreboardCommandFallback) return;
        }

        // Skip dedicated /bal poll when suspended (AFK, trade screen). Sidebar reads above still run.
        if (AfkManager.isModSuspended()) return;

        // The fallback sends /bal at most once every 10 s.
        if (now - lastPollMs < POLL_INTERVAL_MS) return;
        lastPollMs = now;

        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.method_1562() != null) {
            client.method_1562().method_45730("bal");
        }
    }

    /**
     * Apply a sidebar reading. An abbreviated reading that is close to the last exact balance
     * from chat keeps the exact value until the rounded figure changes; otherwise the sidebar
     * value is used, and a non-abbreviated reading becomes the new exact balance.
     */
    private void applyScoreboard(ScoreboardReader.Reading reading) {
        double value = reading.value();

        // Example: chat gave 41,042,876, and the sidebar reads an abbreviated 41,000,000.
        // Tolerance is max(1, 2,050,000), and the difference of 42,876 is within it, so the exact
        // value is kept. Once the abbreviated figure changes, exactFigure no longer equals value
        // and the exact value is dropped.
        if (reading.abbreviated() && exactBalance >= 0 && (exactFigure < 0 || exactFigure == value)
                && Math.abs(exactBalance - value) <= Math.max(1, value * ABBREVIATION_TOLERANCE)) {
            // Same number, just rounded — keep our full-precision record.
            exactFigure = value;
            setBalance(exactBalance, false, "chat+sidebar");
            return;
        }

        // Otherwise the balance moved: the exact record is stale, unless this reading is exact itself.
        exactBalance = reading.abbreviated() ? -1 : value;
        exactFigure = -1;

        setBalance(value, reading.abbreviated(), "sidebar");
    }

    /**
     * Parse a balance response from chat. The biggest $ value in the response is the balance.
     */
    private void handleResponse(String text) {
        // Example: "Balance: $1,250.50 (limit $5,000)" gives 5,000, because the largest match
        // wins.
        Matcher m = BALANCE_PATTERN.matcher(text);
        double largest = -1;
        while (m.find()) {
            try {
                // A match of only commas, such as "$,", leaves an empty string. That string throws
                // and is skipped.
                double val = Double.parseDouble(m.group(1).replace(",", ""));
                if (val > largest) largest = val;
            } catch (NumberFormatException ignored) {}
        }

        // A response with no parsable $ value leaves the balance untouched.
        if (largest >= 0) {
            exactBalance = largest;
            exactFigure = -1;
            setBalance(largest, false, "chat");
        }
    }

    private void setBalance(double value, boolean approximate, String newSource) {
        // MoneyTracker is only notified when the value or its approximate flag actually changes.
        boolean changed = value != currentBalance || approximate != currentIsApproximate;
        currentBalance = value;
        currentIsApproximate = approximate;
        if (!newSource.equals(source)) {
            LOGGER.info("[DalvaVel] Balance source: {}", newSource);
            source = newSource;
        }

        if (changed) {
            moneyTracker.setCurrentBalance(value);
            LOGGER.debug("[DalvaVel] Balance updated: ${}{}", value, approximate ? " (rounded)" : "");
        }
    }

    /** Reset poll timer (called when leaving AFK). */
    public void resetPollTimer() {
        // Zeroing both timers makes the next tick read the sidebar and, if the fallback is active,
        // send /bal at once.
        lastPollMs = 0;
        lastScoreboardReadMs = 0;
    }

    /** Get current balance in dollars. -1 = unknown. */
    public double getCurrentBalance() {
        return currentBalance;
    }

    /** True if the last reading came from an abbreviated scoreboard line (value is rounded). */
    public boolean isApproximate() {
        return currentIsApproximate;
    }

    /** Which source last updated the balance: "none" | "sidebar" | "chat" | "chat+sidebar". */
    public String getSource() {
        return source;
    }
}
