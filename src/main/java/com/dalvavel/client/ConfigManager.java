/*
 * Keeps the client's settings for pen_tracker.toml in memory as a TomlParser.Config. It writes a
 * default file if none exists, parses it, and re-parses it every five minutes on the executor
 * returned by class_310.method_1551(). Each save method first changes the in-memory display
 * settings and then edits only the matching lines of the file text with regular expressions, so
 * the file's other lines and comments stay as they are. Missing keys are added next to an anchor
 * line such as vault_count or mode. File or parse errors are only logged and never thrown, so
 * callers always go on with the last config that loaded.
 */
package com.dalvavel.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");

    /**
     * Starts as an empty Config so every getter has a value to work on before init runs or if the
     * first parse fails; reload replaces the whole object, while the save methods change its
     * display fields in place.
     */
    private TomlParser.Config config = new TomlParser.Config();
    /**
     * Epoch milliseconds of the last parse that succeeded; it stays 0 until one does and does not
     * move when a reload fails.
     */
    private long lastReloadTime = 0;
    /**
     * Null until startAutoReload runs, which is why shutdown checks for null.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Order matters: the default file must exist before reload parses it, and the timer starts
     * last so its first run comes five minutes after a parse has already been tried.
     */
    public void init() {
        ensureDefaultConfig();
        reload();
        startAutoReload();
    }

    /**
     * Only stops future timed reloads; a reload already handed to the client executor may still
     * run.
     */
    public void shutdown() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    public void reload() {
        try {
            // The new object is assigned only when parse returns, so on any exception the previous
            // config and lastReloadTime are kept as they were.
            config = TomlParser.parse(getConfigPath());
            lastReloadTime = System.currentTimeMillis();
            LOGGER.info("[DalvaVel] Config loaded: {} prestiges, {} items, prestige_level={}",
                config.prestiges.size(), config.items.size(), config.display.prestigeLevel);
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to load config: {}", e.getMessage());
        }
    }

    /** Saves prestige_level to disk */
    public void savePrestigeLevel(int level) {
        // The in-memory value changes first and is kept even if the file can't be read or written,
        // so memory and disk can differ until the next reload.
        config.display.prestigeLevel = level;
        try {
            Path path = getConfigPath();
            // The pattern needs a line that starts with optional spaces, then prestige_level, then
            // '=' and digits; if no such line exists the text is written back unchanged. In the
            // replacement, "$1" + 5 gives "$15", which the regex engine reads as group 1 followed
            // by the digit 5, because the pattern has only one group.
            String content = Files.readString(path);
            // Replace the prestige_level line
            String updated = content.replaceFirst(
                "(?m)(^\\s*prestige_level\\s*=\\s*)\\d+",
                "$1" + level
            );
            Files.writeString(path, updated);
            LOGGER.info("[DalvaVel] Saved prestige_level = {}", level);
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to save prestige level: {}", e.getMessage());
        }
    }

    /** Saves mode to disk */
    public void saveMode(String mode) {
        config.display.mode = mode;
        try {
            Path path = getConfigPath();
            String content = Files.readString(path);
            // Uses a whole-file match with (?s) so '.' also crosses newlines; it is true if "mode"
            // followed by '=' appears anywhere in the text, even inside a longer key name or a
            // comment.
            if (content.matches("(?s).*mode\\s*=.*")) {
                // Accepts a quoted or bare word and always writes the value back in quotes, so
                // mode = prestige with "vault" becomes mode = "vault".
                content = content.replaceFirst("(?m)(^\\s*mode\\s*=\\s*)\"?\\w+\"?", "$1\"" + mode + "\"");
            } else {
                // With no mode line, the key is added on the line after prestige_level; if that
                // line is also missing, nothing is added.
                content = content.replaceFirst("(?m)(^\\s*prestige_level\\s*=\\s*\\d+)",
                    "$1\nmode = \"" + mode + "\"");
            }
            Files.writeString(path, content);
            LOGGER.info("[DalvaVel] Saved mode = {}", mode);
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to save mode: {}", e.getMessage());
        }
    }

    /** Saves vault count to disk */
    public void saveVaultCount(int count) {
        config.display.vaultCount = count;
        try {
            Path path = getConfigPath();
            String content = Files.readString(path);
            // A plain substring test: any text containing vault_count takes the replace path, even
            // if no "vault_count = <digits>" line exists to match.
            if (content.contains("vault_count")) {
                content = content.replaceFirst("(?m)(^\\s*vault_count\\s*=\\s*)\\d+", "$1" + count);
            } else {
                // The new key goes right after the mode line; ".*" stops at the end of the line
                // because (?s) is not set here.
                content = content.replaceFirst("(?m)(^\\s*mode\\s*=.*)", "$1\nvault_count = " + count);
            }
            Files.writeString(path, content);
            LOGGER.info("[DalvaVel] Saved vault_count = {}", count);
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to save vault_count: {}", e.getMessage());
        }
    }

    /** Saves window position to disk */
    public void saveWindowPosition(int x, int y) {
        config.display.windowX = x;
        config.display.windowY = y;
        try {
            Path path = getConfigPath();
            String content = Files.readString(path);
            // Only digits are matched, and neither key is added when it is absent; a missing key's
            // line is left alone while the in-memory position still changes.
            content = content.replaceFirst("(?m)(^\\s*window_x\\s*=\\s*)[\\d]+", "$1" + x);
            content = content.replaceFirst("(?m)(^\\s*window_y\\s*=\\s*)[\\d]+", "$1" + y);
            Files.writeString(path, content);
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to save window position: {}", e.getMessage());
        }
    }

    /** Saves overlay scale to disk */
    public void saveScale(float scale) {
        config.display.overlayScale = scale;
        try {
            Path path = getConfigPath();
            String content = Files.readString(path);
            // The key is absent from the generated default file, so the first save of a scale adds
            // it.
            if (content.contains("overlay_scale")) {
                // [\d.]+ covers values like 1.25; the float goes through string concatenation, so
                // 1.0f is written as "1.0".
                content = content.replaceFirst("(?m)(^\\s*overlay_scale\\s*=\\s*)[\\d.]+", "$1" + scale);
            } else {
                // When several keys are added after the vault_count line, the one added last ends
                // up directly under vault_count.
                content = content.replaceFirst("(?m)(^\\s*vault_count\\s*=.*)", "$1\noverlay_scale = " + scale);
            }
            Files.writeString(path, content);
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to save overlay_scale: {}", e.getMessage());
        }
    }

    public void saveLastVault(int vault) {
        config.display.lastVault = vault;
        try {
            Path path = getConfigPath();
            String content = Files.readString(path);
            // As with the other keys, an absent last_vault is added right after the vault_count
            // line; if there is no such line the file is left without it.
            if (content.contains("last_vault")) {
                content = content.replaceFirst("(?m)(^\\s*last_vault\\s*=\\s*)\\d+", "$1" + vault);
            } else {
                content = content.replaceFirst("(?m)(^\\s*vault_count\\s*=.*)", "$1\nlast_vault = " + vault);
            }
            Files.writeString(path, content);
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to save last_vault: {}", e.getMessage());
        }
    }

    /** Saves the current visible settings to the TOML file. */
    public void saveSettings(TomlParser.DisplayConfig d) {
        // Update in-memory too
        config.display = d;
        // The caller's DisplayConfig object itself becomes the live display settings, so changes
        // the caller makes to it later are seen by getDisplay and the other save methods.
        try {
            Path path = getConfigPath();
            String content = Files.readString(path);

            // Every key goes through setOrAdd in this order. Missing keys are each placed directly
            // after the vault_count line, so missing keys end up in reverse call order.
            // vault_count is handled near the end, so if its line is missing, every key that was
            // also missing earlier had nowhere to go and is not added.
            content = setOrAdd(content, "window_x",               String.valueOf(d.windowX));
            content = setOrAdd(content, "window_y",               String.valueOf(d.windowY));
            content = setOrAdd(content, "overlay_enabled",        String.valueOf(d.overlayEnabled));
            content = setOrAdd(content, "suppress_shard_balance",   String.valueOf(d.suppressShardBalance));
            content = setOrAdd(content, "suppress_bal_response",    String.valueOf(d.suppressBalResponse));
            content = setOrAdd(content, "suppress_key_delivery",    String.valueOf(d.suppressKeyDelivery));
            content = setOrAdd(content, "suppress_fish_sell",       String.valueOf(d.suppressFishSell));
            content = setOrAdd(content, "suppress_key_received",    String.valueOf(d.suppressKeyReceived));
            content = setOrAdd(content, "suppress_key_withdraw",    String.valueOf(d.suppressKeyWithdraw));
            content = setOrAdd(content, "suppress_mining_notifications", String.valueOf(d.suppressMiningNotifications));
            content = setOrAdd(content, "suppress_vault_notifications",  String.valueOf(d.suppressVaultNotifications));
            content = setOrAdd(content, "suppress_vote_popups",          String.valueOf(d.suppressVotePopups));
            content = setOrAdd(content, "suppress_sorry_messages",       String.valueOf(d.suppressSorryMessages));
            content = setOrAdd(content, "replace_fish_catch_sound",      String.valueOf(d.replaceFishCatchSound));
            content = setOrAdd(content, "discord_filter_enabled",        String.valueOf(d.discordFilterEnabled));
            content = setOrAdd(content, "keys_lock_enabled",             String.valueOf(d.keysLockEnabled));
            content = setOrAdd(content, "keys_lock_prestige",            String.valueOf(d.keysLockPrestige));
            content = setOrAdd(content, "last_vault",             String.valueOf(d.lastVault));
            content         = setOrAdd(content, "overlay_scale",    String.valueOf(d.overlayScale));
            content         = setOrAdd(content, "use_scoreboard",              String.valueOf(d.useScoreboard));
            content         = setOrAdd(content, "scoreboard_command_fallback", String.valueOf(d.scoreboardCommandFallback));
            content         = setOrAdd(content, "vault_nav_cooldown_ms",       String.valueOf(d.vaultNavCooldownMs));
            content = setOrAdd(content, "fish_tax_percent",       String.valueOf(d.fishTaxPercent));
            content = setOrAdd(content, "vault_count",            String.valueOf(d.vaultCount));
            // prestige_level never needs the add path in a generated file; a line written with
            // "true", "12" or "1.5" replaces any non-space token that was there.
            content = setOrAdd(content, "prestige_level",         String.valueOf(d.prestigeLevel));

            Files.writeString(path, content);
            LOGGER.info("[DalvaVel] Settings saved");
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to save settings: {}", e.getMessage());
        }
    }

    /**
     * Returns a new string and does not touch the file. The key goes into the pattern as it is,
     * which works because every key passed in is made only of letters and underscores.
     */
    private String setOrAdd(String content, String key, String value) {
        // A plain substring test, so a key that appears only in a comment or inside another word
        // takes the replace path; if no "key = value" line then matches, the text comes back
        // unchanged.
        if (content.contains(key)) {
            // \S+ replaces the value up to the first whitespace; for example overlay_enabled =
            // true with "false" becomes overlay_enabled = false, and a comment after the value on
            // the same line is kept.
            return content.replaceFirst("(?m)(^\\s*" + key + "\\s*=\\s*)\\S+", "$1" + value);
        } else {
            // Adds "key = value" on a new line under the vault_count line, keeping that line as
            // group 1; with no vault_count line the text is returned as it was.
            return content.replaceFirst("(?m)(^\\s*vault_count\\s*=\\s*\\S+)",
                "$1\n" + key + " = " + value);
        }
    }

    private void startAutoReload() {
        // A daemon thread so the timer never keeps the JVM running at exit; the thread name helps
        // when reading thread dumps.
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "DalvaVel-Reload");
            t.setDaemon(true);
            return t;
        });
        // First run after five minutes, then every five minutes. The timer thread does not parse
        // itself but passes reload to class_310.method_1551().execute, so the config swap happens
        // on the thread that executor uses.
        scheduler.scheduleAtFixedRate(() -> class_310.method_1551().execute(this::reload), 5, 5, TimeUnit.MINUTES);
    }

    private Path getConfigPath() {
        // Resolved again on each call from Fabric's config directory, so every read and write in
        // this class targets the same pen_tracker.toml.
        return FabricLoader.getInstance().getConfigDir().resolve("pen_tracker.toml");
    }

    private void ensureDefaultConfig() {
        Path p = getConfigPath();
        // An existing file is never overwritten; if it can't be created, reload then fails and the
        // empty starting Config stays in use.
        if (!Files.exists(p)) {
            try {
                Files.writeString(p, generateDefaultConfig());
                LOGGER.info("[DalvaVel] Created default config at {}", p);
            } catch (Exception e) {
                LOGGER.error("[DalvaVel] Could not create default config: {}", e.getMessage());
            }
        }
    }

    /**
     * Builds the first-run file. Its [display] table has window_x, window_y, prestige_level, mode
     * and vault_count in the order the save methods anchor on, plus scoreboard keys. It also holds
     * [[prestige]] tables for levels 0 to 50 with five numeric keys each, and [[items]] tables
     * with id, label and base_money. Keys such as overlay_scale and last_vault are left out and
     * only get written by the save methods.
     */
    private String generateDefaultConfig() {
        // Fields: level, money_bonus_percent, shard_multiplier, money_requirement, shard_requirement
        return
            "# ============================================================\n" +
            "#  PEN TRACKER - Config File\n" +
            "#  Location: .minecraft/config/pen_tracker.toml\n" +
            "#\n" +
            "#  - Reload happens automatically every 5 minutes\n" +
            "#  - Press the reload keybind (default: R) to force reload\n" +
            "#  - Items NOT listed here are completely ignored by the mod\n" +
            "#  - \"base_shards\" is optional \u2014 omit if item gives no shards\n" +
            "# ============================================================\n\n" +


            "[display]\n" +
            "window_x = 380\n" +
            "window_y = 10\n" +
            "prestige_level = 0\n" +
            "mode = \"prestige\"\n" +
            "vault_count = 11\n" +
            "# Read bal/shards off the server scoreboard sidebar instead of polling commands\n" +
            "use_scoreboard = true\n" +
            "scoreboard_command_fallback = true\n" +
            "scoreboard_bal_label = \"bal\"\n" +
            "scoreboard_shards_label = \"shards\"\n" +
            "[[prestige]]\n" +
            "level = 0\n" +
            "money_bonus_percent = 0\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 0\n" +
            "shard_requirement = 0\n\n" +

            "[[prestige]]\n" +
            "level = 1\n" +
            "money_bonus_percent = 7\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 18500000\n" +
            "shard_requirement = 250\n\n" +

            "[[prestige]]\n" +
            "level = 2\n" +
            "money_bonus_percent = 9\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 18700000\n" +
            "shard_requirement = 500\n\n" +

            "[[prestige]]\n" +
            "level = 3\n" +
            "money_bonus_percent = 11\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 19100000\n" +
            "shard_requirement = 650\n\n" +

            "[[prestige]]\n" +
            "level = 4\n" +
            "money_bonus_percent = 13\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 19300000\n" +
            "shard_requirement = 800\n\n" +

            "[[prestige]]\n" +
            "level = 5\n" +
            "money_bonus_percent = 15\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 19500000\n" +
            "shard_requirement = 1000\n\n" +

            "[[prestige]]\n" +
            "level = 6\n" +
            "money_bonus_percent = 17\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 19800000\n" +
            "shard_requirement = 1250\n\n" +

            "[[prestige]]\n" +
            "level = 7\n" +
            "money_bonus_percent = 19\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 20000000\n" +
            "shard_requirement = 1500\n\n" +

            "[[prestige]]\n" +
            "level = 8\n" +
            "money_bonus_percent = 21\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 20500000\n" +
            "shard_requirement = 1700\n\n" +

            "[[prestige]]\n" +
            "level = 9\n" +
            "money_bonus_percent = 23\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 21000000\n" +
            "shard_requirement = 1900\n\n" +

            "[[prestige]]\n" +
            "level = 10\n" +
            "money_bonus_percent = 25\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 21500000\n" +
            "shard_requirement = 2500\n\n" +

            "[[prestige]]\n" +
            "level = 11\n" +
            "money_bonus_percent = 27\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 22500000\n" +
            "shard_requirement = 2800\n\n" +

            "[[prestige]]\n" +
            "level = 12\n" +
            "money_bonus_percent = 29\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 23500000\n" +
            "shard_requirement = 3000\n\n" +

            "[[prestige]]\n" +
            "level = 13\n" +
            "money_bonus_percent = 31\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 24500000\n" +
            "shard_requirement = 3200\n\n" +

            "[[prestige]]\n" +
            "level = 14\n" +
            "money_bonus_percent = 33\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 25500000\n" +
            "shard_requirement = 3400\n\n" +

            "[[prestige]]\n" +
            "level = 15\n" +
            "money_bonus_percent = 35\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 26500000\n" +
            "shard_requirement = 3600\n\n" +

            "[[prestige]]\n" +
            "level = 16\n" +
            "money_bonus_percent = 37\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 27500000\n" +
            "shard_requirement = 3800\n\n" +

            "[[prestige]]\n" +
            "level = 17\n" +
            "money_bonus_percent = 39\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 29000000\n" +
            "shard_requirement = 4000\n\n" +

            "[[prestige]]\n" +
            "level = 18\n" +
            "money_bonus_percent = 41\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 30000000\n" +
            "shard_requirement = 4200\n\n" +

            "[[prestige]]\n" +
            "level = 19\n" +
            "money_bonus_percent = 43\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 31000000\n" +
            "shard_requirement = 4400\n\n" +

            "[[prestige]]\n" +
            "level = 20\n" +
            "money_bonus_percent = 45\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 32000000\n" +
            "shard_requirement = 4600\n\n" +

            "[[prestige]]\n" +
            "level = 21\n" +
            "money_bonus_percent = 47\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 33000000\n" +
            "shard_requirement = 4800\n\n" +

            "[[prestige]]\n" +
            "level = 22\n" +
            "money_bonus_percent = 49\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 34000000\n" +
            "shard_requirement = 5000\n\n" +

            "[[prestige]]\n" +
            "level = 23\n" +
            "money_bonus_percent = 51\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 35000000\n" +
            "shard_requirement = 5200\n\n" +

            "[[prestige]]\n" +
            "level = 24\n" +
            "money_bonus_percent = 53\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 37000000\n" +
            "shard_requirement = 5200\n\n" +

            "[[prestige]]\n" +
            "level = 25\n" +
            "money_bonus_percent = 55\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 38000000\n" +
            "shard_requirement = 5200\n\n" +

            "[[prestige]]\n" +
            "level = 26\n" +
            "money_bonus_percent = 60\n" +
            "shard_multiplier = 1.0\n" +
            "money_requirement = 45000000\n" +
            "shard_requirement = 6000\n\n" +

            "[[prestige]]\n" +
            "level = 27\n" +
            "money_bonus_percent = 62\n" +
            "shard_multiplier = 1.15\n" +
            "money_requirement = 140000000\n" +
            "shard_requirement = 14000\n\n" +

            "[[prestige]]\n" +
            "level = 28\n" +
            "money_bonus_percent = 64\n" +
            "shard_multiplier = 1.15\n" +
            "money_requirement = 155000000\n" +
            "shard_requirement = 16000\n\n" +

            "[[prestige]]\n" +
            "level = 29\n" +
            "money_bonus_percent = 66\n" +
            "shard_multiplier = 1.15\n" +
            "money_requirement = 165000000\n" +
            "shard_requirement = 19000\n\n" +

            "[[prestige]]\n" +
            "level = 30\n" +
            "money_bonus_percent = 68\n" +
            "shard_multiplier = 1.15\n" +
            "money_requirement = 185000000\n" +
            "shard_requirement = 22000\n\n" +

            "[[prestige]]\n" +
            "level = 31\n" +
            "money_bonus_percent = 70\n" +
            "shard_multiplier = 1.15\n" +
            "money_requirement = 360000000\n" +
            "shard_requirement = 25000\n\n" +

            "[[prestige]]\n" +
            "level = 32\n" +
            "money_bonus_percent = 72\n" +
            "shard_multiplier = 1.15\n" +
            "money_requirement = 370000000\n" +
            "shard_requirement = 29000\n\n" +

            "[[prestige]]\n" +
            "level = 33\n" +
            "money_bonus_percent = 74\n" +
            "shard_multiplier = 1.15\n" +
            "money_requirement = 415000000\n" +
            "shard_requirement = 33000\n\n" +

            "[[prestige]]\n" +
            "level = 34\n" +
            "money_bonus_percent = 76\n" +
            "shard_multiplier = 1.15\n" +
            "money_requirement = 460000000\n" +
            "shard_requirement = 38000\n\n" +

            "[[prestige]]\n" +
            "level = 35\n" +
            "money_bonus_percent = 78\n" +
            "shard_multiplier = 1.3\n" +
            "money_requirement = 460000000\n" +
            "shard_requirement = 44000\n\n" +

            "[[prestige]]\n" +
            "level = 36\n" +
            "money_bonus_percent = 80\n" +
            "shard_multiplier = 1.3\n" +
            "money_requirement = 470000000\n" +
            "shard_requirement = 50000\n\n" +

            "[[prestige]]\n" +
            "level = 37\n" +
            "money_bonus_percent = 82\n" +
            "shard_multiplier = 1.3\n" +
            "money_requirement = 555000000\n" +
            "shard_requirement = 58000\n\n" +

            "[[prestige]]\n" +
            "level = 38\n" +
            "money_bonus_percent = 84\n" +
            "shard_multiplier = 1.3\n" +
            "money_requirement = 640000000\n" +
            "shard_requirement = 66000\n\n" +

            "[[prestige]]\n" +
            "level = 39\n" +
            "money_bonus_percent = 86\n" +
            "shard_multiplier = 1.3\n" +
            "money_requirement = 640000000\n" +
            "shard_requirement = 76000\n\n" +

            "[[prestige]]\n" +
            "level = 40\n" +
            "money_bonus_percent = 88\n" +
            "shard_multiplier = 1.5\n" +
            "money_requirement = 900000000\n" +
            "shard_requirement = 171000\n\n" +

            "[[prestige]]\n" +
            "level = 41\n" +
            "money_bonus_percent = 90\n" +
            "shard_multiplier = 1.5\n" +
            "money_requirement = 3700000000\n" +
            "shard_requirement = 199000\n\n" +

            "[[prestige]]\n" +
            "level = 42\n" +
            "money_bonus_percent = 92\n" +
            "shard_multiplier = 1.75\n" +
            "money_requirement = 4250000000\n" +
            "shard_requirement = 228000\n\n" +

            "[[prestige]]\n" +
            "level = 43\n" +
            "money_bonus_percent = 94\n" +
            "shard_multiplier = 1.75\n" +
            "money_requirement = 4850000000\n" +
            "shard_requirement = 262000\n\n" +

            "[[prestige]]\n" +
            "level = 44\n" +
            "money_bonus_percent = 96\n" +
            "shard_multiplier = 1.75\n" +
            "money_requirement = 5600000000\n" +
            "shard_requirement = 301000\n\n" +

            "[[prestige]]\n" +
            "level = 45\n" +
            "money_bonus_percent = 98\n" +
            "shard_multiplier = 2.0\n" +
            "money_requirement = 8050000000\n" +
            "shard_requirement = 433000\n\n" +

            "[[prestige]]\n" +
            "level = 46\n" +
            "money_bonus_percent = 100\n" +
            "shard_multiplier = 2.0\n" +
            "money_requirement = 9250000000\n" +
            "shard_requirement = 498000\n\n" +

            "[[prestige]]\n" +
            "level = 47\n" +
            "money_bonus_percent = 102\n" +
            "shard_multiplier = 2.0\n" +
            "money_requirement = 10650000000\n" +
            "shard_requirement = 572000\n\n" +

            "[[prestige]]\n" +
            "level = 48\n" +
            "money_bonus_percent = 104\n" +
            "shard_multiplier = 2.0\n" +
            "money_requirement = 12250000000\n" +
            "shard_requirement = 657000\n\n" +

            "[[prestige]]\n" +
            "level = 49\n" +
            "money_bonus_percent = 106\n" +
            "shard_multiplier = 2.0\n" +
            "money_requirement = 14050000000\n" +
            "shard_requirement = 755000\n\n" +

            "[[prestige]]\n" +
            "level = 50\n" +
            "money_bonus_percent = 110\n" +
            "shard_multiplier = 2.0\n" +
            "money_requirement = 16200000000\n" +
            "shard_requirement = 869000\n\n" +


            "[[items]]\n" +
            "id = \"minecraft:iron_ingot\"\n" +
            "label = \"Iron Ingot\"\n" +
            "base_money = 6.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:gold_ingot\"\n" +
            "label = \"Gold Ingot\"\n" +
            "base_money = 5.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:coal\"\n" +
            "label = \"Coal\"\n" +
            "base_money = 2.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:diamond\"\n" +
            "label = \"Diamond\"\n" +
            "base_money = 75.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:redstone\"\n" +
            "label = \"Redstone Dust\"\n" +
            "base_money = 3.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:emerald\"\n" +
            "label = \"Emerald\"\n" +
            "base_money = 30.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:lapis_lazuli\"\n" +
            "label = \"Lapis Lazuli\"\n" +
            "base_money = 4.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:netherite_scrap\"\n" +
            "label = \"Netherite Scrap\"\n" +
            "base_money = 250.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:netherite_ingot\"\n" +
            "label = \"Netherite Ingot\"\n" +
            "base_money = 1500.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:coal_block\"\n" +
            "label = \"Block of Coal\"\n" +
            "base_money = 18.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:iron_block\"\n" +
            "label = \"Block of Iron\"\n" +
            "base_money = 54.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:diamond_block\"\n" +
            "label = \"Block of Diamond\"\n" +
            "base_money = 675.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:emerald_block\"\n" +
            "label = \"Block of Emerald\"\n" +
            "base_money = 270.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:lapis_block\"\n" +
            "label = \"Block of Lapis Lazuli\"\n" +
            "base_money = 36.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:gold_block\"\n" +
            "label = \"Block of Gold\"\n" +
            "base_money = 135.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:nether_brick\"\n" +
            "label = \"Nether Brick\"\n" +
            "base_money = 2.00\n\n" +

            "[[items]]\n" +
            "id = \"minecraft:netherite_block\"\n" +
            "label = \"Block of Netherite\"\n" +
            "base_money = 13500.00\n\n";
    }

    /**
     * Linear search that returns the first table whose level equals the argument, so if levels
     * repeat, the earlier entry in the file wins.
     */
    public TomlParser.PrestigeConfig getPrestige(int level) {
        for (TomlParser.PrestigeConfig p : config.prestiges) {
            if (p.level == level) return p;
        }
        // For an unknown level a new object is built on each call and not stored; it gives no
        // money bonus and a multiplier of 1.0, and its other fields keep whatever PrestigeConfig
        // sets by default.
        TomlParser.PrestigeConfig fallback = new TomlParser.PrestigeConfig();
        fallback.moneyBonusPercent = 0.0;
        fallback.shardMultiplier = 1.0;
        return fallback;
    }

    /**
     * Returns the list held by the current config, so after a reload callers that kept it still
     * see the old list.
     */
    public List<TomlParser.ItemConfig> getItems() {
        return config.items;
    }

    /**
     * Both inputs are compared to item.id, not to label, ignoring case; a non-empty displayName is
     * tried first, so it wins over minecraftId when both match different items.
     */
    public Optional<TomlParser.ItemConfig> findItem(String minecraftId, String displayName) {
        if (displayName != null && !displayName.isEmpty()) {
            for (TomlParser.ItemConfig item : config.items) {
                if (item.id.equalsIgnoreCase(displayName)) return Optional.of(item);
            }
        }
        // A null minecraftId matches nothing here, because equalsIgnoreCase returns false for
        // null, so the result is empty.
        for (TomlParser.ItemConfig item : config.items) {
            if (item.id.equalsIgnoreCase(minecraftId)) return Optional.of(item);
        }
        return Optional.empty();
    }

    /**
     * The highest level among the loaded tables, in any order; with the default file this gives
     * 50, and an empty prestige list also gives 50.
     */
    public int getMaxPrestige() {
        return config.prestiges.stream().mapToInt(p -> p.level).max().orElse(50);
    }

    /**
     * Compare with System.currentTimeMillis to see how long ago the last good parse was; 0 means
     * none has succeeded yet.
     */
    public long getLastReloadTime() { return lastReloadTime; }
    /**
     * Returns the live object, not a copy: changes made through it appear at once in memory but
     * reach the file only through a save method.
     */
    public TomlParser.DisplayConfig getDisplay() { return config.display; }
}
