/*
 * Parses sell amounts out of incoming game chat and keeps them in a rolling one-hour window. init
 * registers a listener that passes each message to handleMessage and handleFishSell, and both feed
 * recordSell. Every window query first drops entries older than an hour. The same listener can
 * hide fish-sale lines when the display config asks for it. A separately stored balance is set
 * from outside and stays -1 until then.
 */
package com.dalvavel.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoneyTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");
    private static final long ONE_HOUR_MS = 60L * 60L * 1000L;

    // Sell message patterns, matched against the plain text of chat messages
    private static final Pattern AUTOSELL = Pattern.compile(
            "\\[AutoSell\\].*?\\+\\$([\\d,]+(?:\\.\\d+)?)"
    );
    /**
     * Like AUTOSELL, group 1 takes digits with commas and an optional fraction, such as
     * "1,250.50". The lazy gaps allow any text between the keywords and the dollar sign.
     */
    private static final Pattern COMMISSARY = Pattern.compile(
            "Commissary.*?sold.*?\\$([\\d,]+(?:\\.\\d+)?)"
    );
    private static final Pattern SHOP = Pattern.compile(
            "\\[Shop\\].*?for \\$([\\d,]+(?:\\.\\d+)?)"
    );
    /**
     * This is matched against the previous message joined to the current one, and \s* absorbs the
     * joining space when "Total:" ends one line and "$" starts the next.
     */
    private static final Pattern FISH_SELL = Pattern.compile(
            "You have sold your fish for a Total:\\s*\\$([\\d,]+(?:\\.\\d+)?)"
    );

    /**
     * Each entry holds {epoch ms, amount in cents}. Entries are appended in arrival order, so
     * purgeOld can stop at the first one still inside the window.
     */
    private final Deque<long[]> sells = new ArrayDeque<>();
    /**
     * Holds the previous message so a fish sale split across two messages can be matched.
     */
    private String lastMessage = "";
    private boolean listenersRegistered = false;

    /**
     * Each call registers one more listener.
     */
    public void init() {
        // ALLOW_GAME lets the listener suppress messages by returning false
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // message is already plain text (color codes stripped by Minecraft)
            String text = message.getString();

            // Main parsers (AUTOSELL, COMMISSARY, SHOP)
            handleMessage(text);

            // Fish sell multi-line: combine current line + previous line
            boolean fishSold = handleFishSell(lastMessage + " " + text);

            // A matched sell line must not be matched again together with the next message
            lastMessage = fishSold ? "" : text;

            // Return false to suppress the fish sell chat message if configured
            ConfigManager cm = DalvaVelClient.getConfigManager();
            // While the config manager is null, nothing is hidden. Parsing runs first, so a hidden
            // fish line has still been recorded.
            if (cm != null && cm.getDisplay().suppressFishSell
                    && (text.contains("You have sold your fish") || text.contains("sold your fish for a Total"))) {
                return false; // Suppress from chat
            }

            return true; // Allow all other messages through
        });
        listenersRegistered = true;

        LOGGER.info("[DalvaVel] MoneyTracker initialized");
    }

    /**
     * Tries the patterns in a fixed order and the first usable match wins. -1 means no amount, so
     * a capture that fails to parse falls through to the next pattern.
     */
    private void handleMessage(String text) {
        double amount = -1;

        Matcher m = AUTOSELL.matcher(text);
        if (m.find()) { amount = parseAmount(m.group(1)); }

        if (amount < 0) {
            m = COMMISSARY.matcher(text);
            if (m.find()) { amount = parseAmount(m.group(1)); }
        }

        if (amount < 0) {
            m = SHOP.matcher(text);
            if (m.find()) { amount = parseAmount(m.group(1)); }
        }

        // A matched amount of 0 is not recorded.
        if (amount > 0) {
            recordSell(amount);
        }
    }

    private boolean handleFishSell(String combined) {
        Matcher m = FISH_SELL.matcher(combined);
        if (m.find()) {
            recordSell(parseAmount(m.group(1)));
            return true;
        }
        return false;
    }

    private void recordSell(double amount) {
        if (amount <= 0) return;
        long now = System.currentTimeMillis();
        // Amounts are stored as whole cents; for example, 1250.5 becomes 125050.
        long cents = Math.round(amount * 100);
        
        // Deduplicate identical sells recorded within 500ms
        if (!sells.isEmpty()) {
            long[] last = sells.peekLast();
            // Only the newest entry is compared, so a sale of the same amount arriving 600 ms
            // later is kept.
            if (now - last[0] < 500 && last[1] == cents) {
                return; // Skip duplicate
            }
        }

        sells.addLast(new long[]{now, cents});
        LOGGER.info("[DalvaVel] Sell recorded: ${} (total window: ${})", amount, getHourlyTotal());
    }

    private double parseAmount(String s) {
        try {
            // Commas are removed first, so "1,250.50" parses to 1250.5. An unparsable string
            // returns -1, which callers treat as no amount.
            return Double.parseDouble(s.replace(",", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void purgeOld() {
        long cutoff = System.currentTimeMillis() - ONE_HOUR_MS;
        // Removes entries from the head until the first one no older than an hour.
        while (!sells.isEmpty() && sells.peekFirst()[0] < cutoff) {
            sells.pollFirst();
        }
    }

    public double getHourlyTotal() {
        purgeOld();
        double total = 0;
        for (long[] entry : sells) {
            total += entry[1] / 100.0;
        }
        return total;
    }

    public double getLastSell() {
        purgeOld();
        // An empty window reports 0 rather than a missing value.
        if (sells.isEmpty()) return 0;
        return sells.peekLast()[1] / 100.0;
    }

    public int getSellCount() {
        purgeOld();
        return sells.size();
    }

    public boolean hasData() {
        purgeOld();
        return !sells.isEmpty();
    }

    /**
     * Only the sell window is emptied; the previous message and the balance are kept.
     */
    public void clear() {
        sells.clear();
        LOGGER.info("[DalvaVel] MoneyTracker cleared.");
    }

    // -------------------------------------------------------------------------
    // Balance Tracking
    // -------------------------------------------------------------------------
    
    private double currentBalance = -1;

    /**
     * The value is stored exactly as given. -1 is the initial value, meaning no balance has been
     * set yet.
     */
    public void setCurrentBalance(double bal) {
        this.currentBalance = bal;
    }

    public double getCurrentBalance() {
        return currentBalance;
    }
}
