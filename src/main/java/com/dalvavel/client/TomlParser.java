/*
 * Reads a mining TOML file line by line into one Config object, building DisplayConfig,
 * PrestigeConfig and ItemConfig values as it goes. A single loop acts as a small state machine:
 * each header line flushes any open table entry, then decides which object the following key lines
 * write into. Every key is routed by name to a typed field, and unknown keys are ignored. A bad
 * value never aborts the parse; it falls back to zero or false, and only failures while reading
 * the file itself reach the caller.
 */
package com.dalvavel.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Minimal TOML subset parser for the per-config mining TOML files.
 *
 * Supports flat KEY = value lines, [section] headers and [[prestige]] / [[items]]
 * array-of-tables headers. Inline arrays/inline tables, multiline strings and
 * dotted keys are NOT supported — do not introduce them into the mining TOMLs.
 */
public class TomlParser {

    /**
     * Filled from the keys of one [[items]] block. Fields with no key in the file stay null or 0.
     */
    public static class ItemConfig {
        public String id;
        public String label;
        public double baseMoney;
        /** Per-item base shards. */
        public double baseShards;
    }

    /**
     * One instance is created per [[prestige]] block and appended in file order. If the block has
     * no level key, level stays 0.
     */
    public static class PrestigeConfig {
        public int level;
        public double moneyBonusPercent;
        public double shardMultiplier;
        // Optional requirement values (0 = not set).
        public double moneyRequirement = 0;
        public double shardRequirement = 0;
    }

    /**
     * The initializers are the defaults kept when a key is absent. A key that is present but has
     * an unparseable number gets 0 instead of the default.
     */
    public static class DisplayConfig {
        public int windowX = 380;
        public int windowY = 10;
        public int prestigeLevel = 0;
        public String mode = "prestige";
        public int vaultCount = 11;
        public boolean overlayEnabled = true;
        public boolean suppressShardBalance = true;
        public boolean suppressBalResponse = true;
        public boolean suppressKeyDelivery = false;
        public boolean suppressFishSell = false;
        public boolean suppressKeyReceived = false;
        public boolean suppressKeyWithdraw = false;
        public boolean suppressMiningNotifications = false;
        public boolean suppressVaultNotifications = false;
        public boolean suppressVotePopups = false;
        public boolean suppressSorryMessages = false;
        public boolean replaceFishCatchSound = false;
        public boolean discordFilterEnabled = true;
        public boolean keysLockEnabled = false;
        public int     keysLockPrestige = 1;
        public int lastVault = 1;
        public float overlayScale = 1f;
        // When true, prefer the server's rendered sidebar scoreboard (bal / shards)
        // as the live-balance source before falling back to chat parsing.
        public boolean useScoreboard = true;
        // When the sidebar shard row is missing, fall back to polling
        // `/shards balance`? Off = fully command-free.
        public boolean scoreboardCommandFallback = true;
        // Sidebar row labels. Case-insensitive and matched on letters only,
        // so a rethemed label such as "bal:" still matches.
        public String scoreboardBalLabel = "bal";
        public String scoreboardShardsLabel = "shards";
        // Minimum ms between back-to-back vault navigations. Editable via TOML.
        public int vaultNavCooldownMs = 1000;
        // Fishing sale tax percent. Editable via TOML.
        public double fishTaxPercent = 13.0;
    }

    /**
     * Starts with empty lists and a default display, so a file with no tables or sections still
     * yields a usable Config.
     */
    public static class Config {
        public List<PrestigeConfig> prestiges = new ArrayList<>();
        public List<ItemConfig> items = new ArrayList<>();
        public DisplayConfig display = new DisplayConfig();
    }

    public static Config parse(Path path) throws Exception {
        Config config = new Config();
        // Files.readAllLines decodes the whole file as UTF-8 up front and throws on I/O or
        // decoding errors; parse passes those on to the caller.
        List<String> lines = Files.readAllLines(path);

        String currentSection = null; // name of the current [section], or null
        String currentTable = null;   // name of the current [[table]], or null
        // Holds the table entry that is still collecting keys. Both headers flush both holders
        // before setting one, so at most one of currentPrestige and currentItem is non-null at a
        // time.
        PrestigeConfig currentPrestige = null;
        ItemConfig currentItem = null;

        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;

            // This must be tested before the single-bracket case because "[[" also starts with
            // "[".
            if (line.startsWith("[[")) {
                // Array of tables header  [[prestige]] or [[items]]
                if (currentPrestige != null) { config.prestiges.add(currentPrestige); currentPrestige = null; }
                if (currentItem != null)     { config.items.add(currentItem);         currentItem = null; }
                currentSection = null;
                // Every "[[" and "]]" is removed, so "[[ prestige ]]" becomes "prestige". A table
                // with any other name creates no holder, so its keys fall through every branch and
                // are dropped.
                String tableName = line.replaceAll("\\[\\[|\\]\\]", "").trim();
                currentTable = tableName;
                if      (tableName.equals("prestige")) currentPrestige = new PrestigeConfig();
                else if (tableName.equals("items"))    currentItem     = new ItemConfig();
                continue;
            }
            // A plain section header also closes an open table entry, so a [display] that follows
            // [[items]] ends that item.
            if (line.startsWith("[") && !line.startsWith("[[")) {
                if (currentPrestige != null) { config.prestiges.add(currentPrestige); currentPrestige = null; }
                if (currentItem != null)     { config.items.add(currentItem);         currentItem = null; }
                currentTable = null;
                // Keys under any section other than "display" are ignored by the routing below.
                currentSection = line.replaceAll("\\[|\\]", "").trim(); // "display"
                continue;
            }

            // key = value
            if (!line.contains("=")) continue;
            // The split is at the first '=', so "a = b=c" gives key "a" and value "b=c".
            int eq = line.indexOf('=');
            String key   = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();

            // Strip inline comments (a # after some value text, not at start)
            int ci = value.indexOf('#');
            // A '#' at value index 0 is kept, while "10 # px" becomes "10". The cut does not look
            // at quotes, so a quoted "a#b" is left as "a.
            if (ci > 0) value = value.substring(0, ci).trim();

            // Strip surrounding quotes from string values
            String strValue = value.replaceAll("^\"|\"$", "");

            // Only string fields receive strValue. Numbers and booleans get the raw value, so a
            // quoted "true" reads as false and a quoted "5" reads as 0. Keys that come before any
            // header match no branch.
            if ("display".equals(currentSection)) {
                // [display] section
                switch (key) {
                    // If a key appears twice, the later line wins. Keys with no case here hit
                    // default and are ignored.
                    case "window_x"            -> config.display.windowX            = parseInt(value);
                    case "window_y"            -> config.display.windowY            = parseInt(value);
                    case "prestige_level"      -> config.display.prestigeLevel      = parseInt(value);
                    case "mode"                -> config.display.mode               = strValue;
                    case "vault_count"         -> config.display.vaultCount         = parseInt(value);
                    case "overlay_enabled"     -> config.display.overlayEnabled     = parseBool(value);
                    case "suppress_shard_balance"   -> config.display.suppressShardBalance   = parseBool(value);
                    case "suppress_bal_response"    -> config.display.suppressBalResponse    = parseBool(value);
                    case "suppress_key_delivery"    -> config.display.suppressKeyDelivery    = parseBool(value);
                    case "suppress_fish_sell"        -> config.display.suppressFishSell        = parseBool(value);
                    case "suppress_key_received"     -> config.display.suppressKeyReceived     = parseBool(value);
                    case "suppress_key_withdraw"     -> config.display.suppressKeyWithdraw     = parseBool(value);
                    case "suppress_mining_notifications" -> config.display.suppressMiningNotifications = parseBool(value);
                    case "suppress_vault_notifications"  -> config.display.suppressVaultNotifications  = parseBool(value);
                    case "suppress_vote_popups"          -> config.display.suppressVotePopups          = parseBool(value);
                    case "suppress_sorry_messages"       -> config.display.suppressSorryMessages       = parseBool(value);
                    case "replace_fish_catch_sound"      -> config.display.replaceFishCatchSound       = parseBool(value);
                    case "discord_filter_enabled"        -> config.display.discordFilterEnabled        = parseBool(value);
                    case "keys_lock_enabled"             -> config.display.keysLockEnabled             = parseBool(value);
                    // Going through parseDouble lets "2.0" or "2.5" become 2 by truncation, where
                    // parseInt would return 0 for both.
                    case "keys_lock_prestige"            -> config.display.keysLockPrestige            = (int) parseDouble(value);
                    case "last_vault"                    -> config.display.lastVault                   = parseInt(value);
                    // The value is parsed as a double and then narrowed to float.
                    case "overlay_scale"                 -> config.display.overlayScale = (float) parseDouble(value);
                    case "use_scoreboard"                -> config.display.useScoreboard                  = parseBool(value);
                    case "scoreboard_command_fallback"   -> config.display.scoreboardCommandFallback      = parseBool(value);
                    case "scoreboard_bal_label"          -> config.display.scoreboardBalLabel             = strValue;
                    case "scoreboard_shards_label"       -> config.display.scoreboardShardsLabel          = strValue;
                    case "vault_nav_cooldown_ms"         -> config.display.vaultNavCooldownMs             = parseInt(value);
                    case "fish_tax_percent"              -> config.display.fishTaxPercent                 = parseDouble(value);
                    default -> {}
                }
            } else if (currentPrestige != null) {
                // Inside [[prestige]]
                switch (key) {
                    // These switches are reached only while a table entry is open and no section
                    // is active, because a "[[" header clears currentSection.
                    case "level"               -> currentPrestige.level               = parseInt(value);
                    case "money_bonus_percent" -> currentPrestige.moneyBonusPercent   = parseDouble(value);
                    case "shard_multiplier"    -> currentPrestige.shardMultiplier     = parseDouble(value);
                    case "money_requirement"   -> currentPrestige.moneyRequirement    = parseDouble(value);
                    case "shard_requirement"   -> currentPrestige.shardRequirement    = parseDouble(value);
                    default -> {}
                }
            } else if (currentItem != null) {
                // Inside [[items]]
                switch (key) {
                    case "id"          -> currentItem.id         = strValue;
                    case "label"       -> currentItem.label      = strValue;
                    case "base_money"  -> currentItem.baseMoney  = parseDouble(value);
                    case "base_shards" -> currentItem.baseShards = parseDouble(value);
                    default -> {}
                }
            }
        }

        // Flush last pending table entry
        if (currentPrestige != null) config.prestiges.add(currentPrestige);
        // Adds the entry still open when the file ends. Without this, the last [[prestige]] or
        // [[items]] block would be lost.
        if (currentItem != null)     config.items.add(currentItem);

        return config;
    }

    /**
     * Any failure returns 0, so "380px" or "1.5" yields 0 and replaces the field's initializer.
     */
    private static int parseInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    /**
     * Returns 0.0 on failure. Double.parseDouble also accepts forms such as "1e3", which gives
     * 1000.0.
     */
    private static double parseDouble(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0.0; }
    }

    /**
     * Only "true", in any letter case, gives true. "yes", "1" and a quoted "\"true\"" all give
     * false.
     */
    private static boolean parseBool(String s) {
        return "true".equalsIgnoreCase(s.trim());
    }
}
