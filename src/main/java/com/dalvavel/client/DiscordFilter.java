package com.dalvavel.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hides Discord-bridge chat messages from an ignore list.
 *
 * The ignore list is keyed by the sender name shown in chat, which can carry
 * bracketed tags and a nick: "[Discord] [Booster] Name(nick): message". The
 * ALLOW_GAME/ALLOW_CHAT handlers strip the prefixes to pull out that name, then
 * compare it case-insensitively to the ignore set before the message renders.
 *
 * Storage is a plain text file the player can edit by hand:
 * config/pen_tracker_discord.txt, sections "[ignored]" and "[known]". "known"
 * is auto-populated from every Discord sender seen, and feeds the picker list
 * so a sender can be ignored without retyping the name.
 */
public class DiscordFilter {
    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");

    /** Strips colour/format codes. */
    private static final Pattern COLOR_CODES = Pattern.compile("\u00A7.");

    /**
     * Pulls the sender out of a Discord-bridge line. Any [...] tokens after
     * "[Discord]" are skipped and the next word is captured:
     *   "[Discord] [Booster] Name(nick): msg" -> "Name(nick):"
     *   "[Discord] Name: msg"                 -> "Name:"
     */
    private static final Pattern SENDER = Pattern.compile(
        "\\[Discord]\\s*(?:\\[[^\\]]*]\\s*)*(\\S+)");

    /** Trailing punctuation stripped from the captured sender. */
    private static final String TRAILING_SEPARATORS = ":»>";

    /** Cap on remembered senders so a busy chat can't grow the file forever. */
    private static final int MAX_KNOWN = 500;

    private final ConfigManager configManager;

    /** key(lowercased) -> display name, both maps, insertion-ordered. */
    private final Map<String, String> ignored = new LinkedHashMap<>();
    private final Map<String, String> known = new LinkedHashMap<>();

    private Path file;

    public DiscordFilter(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public void init() {
        file = FabricLoader.getInstance().getConfigDir().resolve("pen_tracker_discord.txt");
        load();

        // Both the game and chat channels go through allow. Returning false from either handler
        // keeps the message from being shown.
        ClientReceiveMessageEvents.ALLOW_GAME.register((text, overlay) -> allow(text.getString()));
        ClientReceiveMessageEvents.ALLOW_CHAT.register(
            (message, signedMessage, sender, params, receptionTimestamp) -> allow(message.getString()));
    }

    /** Only ever blocks Discord-bridge lines, so every other message passes through untouched. */
    private boolean allow(String rawText) {
        String sender = extractSender(rawText);
        if (sender == null) return true;                 // not a Discord line -> never touch it

        // Every Discord line is recorded before the ignore check, so senders are collected even
        // while the filter is disabled.
        remember(sender);                                // collect for the picker list
        if (!isIgnored(sender)) return true;

        // Honor the kill-switch: with the filter disabled, ignored names still show.
        return configManager == null || !configManager.getDisplay().discordFilterEnabled;
    }

    /** Returns the sender name from a Discord-bridge line, or null if it isn't one. */
    public static String extractSender(String rawText) {
        if (rawText == null || rawText.isEmpty()) return null;
        // Colour codes are removed first so that a code between "[Discord]" and the tags can't
        // stop the pattern from matching.
        String clean = COLOR_CODES.matcher(rawText).replaceAll("");
        if (!clean.contains("[Discord]")) return null;

        Matcher m = SENDER.matcher(clean);
        if (!m.find()) return null;

        String name = m.group(1);
        // A bracketed token was captured rather than a name; skip it rather than
        // treating something like "[Booster" as a sender.
        if (name.startsWith("[")) return null;
        // This strips every trailing separator, not just one. "Name(nick):" becomes "Name(nick)"
        // and "Name»>" becomes "Name". A token made only of separators yields null.
        while (!name.isEmpty() && TRAILING_SEPARATORS.indexOf(name.charAt(name.length() - 1)) >= 0) {
            name = name.substring(0, name.length() - 1);
        }
        return name.isEmpty() ? null : name;
    }

    /** True if this display name (as shown in chat, including any nick) is ignored. */
    public synchronized boolean isIgnored(String name) {
        return name != null && ignored.containsKey(key(name));
    }

    /** Adds an exact name to the ignore list. Returns true if it was newly added. */
    public synchronized boolean addIgnore(String name) {
        if (name == null) return false;
        name = name.trim();
        if (name.isEmpty()) return false;
        // The first spelling stored wins. Adding "NAME" when "name" is already ignored returns
        // false and leaves the shown spelling unchanged.
        if (ignored.putIfAbsent(key(name), name) != null) return false;
        known.putIfAbsent(key(name), name);   // ignoring a name also marks it known
        save();
        return true;
    }

    /** Unignores a name. Returns true if it had been ignored. */
    public synchronized boolean removeIgnore(String name) {
        if (name == null) return false;
        // The name stays in known, so it remains in the picker after being unignored.
        if (ignored.remove(key(name.trim())) == null) return false;
        save();
        return true;
    }

    /** Records a Discord sender for the picker list. No-op if already known. */
    public synchronized void remember(String name) {
        // name must be non-null. allow only calls this with a sender that extractSender returned.
        String k = key(name);
        if (known.containsKey(k)) return;
        known.put(k, name);
        // Trim the oldest non-ignored entries once over the cap so the file stays bounded.
        while (known.size() > MAX_KNOWN) {
            String evict = null;
            // Insertion order makes the first non-ignored key the oldest. Ignored keys are never
            // evicted, so known can stay above MAX_KNOWN.
            for (String candidate : known.keySet()) {
                if (!ignored.containsKey(candidate)) { evict = candidate; break; }
            }
            if (evict == null) break;   // every known entry is ignored -> keep them all
            known.remove(evict);
        }
        // This runs only when a new sender is added, not on every message.
        save();
    }

    /** All known senders (union of ignored + known), case-insensitively sorted for display. */
    public synchronized List<String> getAllNames() {
        Map<String, String> merged = new LinkedHashMap<>(known);
        // For a key present in both maps, the ignored spelling replaces the known one.
        merged.putAll(ignored);   // ensure ignored entries are present even if never "seen"
        List<String> names = new ArrayList<>(merged.values());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** Currently ignored names, case-insensitively sorted. */
    public synchronized List<String> getIgnored() {
        List<String> names = new ArrayList<>(ignored.values());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public synchronized int getIgnoredCount() { return ignored.size(); }

    /**
     * Every map lookup goes through this key, which makes matching case-insensitive. Locale.ROOT
     * keeps the lowercasing the same whatever the default locale is.
     */
    private static String key(String name) { return name.toLowerCase(Locale.ROOT); }

    private void load() {
        // load runs once from init, before the handlers are registered. A missing file leaves both
        // maps empty until the first save creates it.
        if (file == null || !Files.exists(file)) return;
        try {
            String section = null;
            for (String raw : Files.readAllLines(file)) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // Section names are trimmed and lowercased. Lines before any header, or under an
                // unknown section, are skipped.
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim().toLowerCase(Locale.ROOT);
                    continue;
                }
                if ("ignored".equals(section)) {
                    ignored.putIfAbsent(key(line), line);
                    known.putIfAbsent(key(line), line);   // ignored names are also known
                } else if ("known".equals(section)) {
                    known.putIfAbsent(key(line), line);
                }
            }
            LOGGER.info("[DalvaVel] Discord filter loaded: {} ignored, {} known senders",
                ignored.size(), known.size());
        } catch (Exception e) {
            // On a read failure, entries read before the error stay loaded.
            LOGGER.error("[DalvaVel] Failed to load Discord ignore list: {}", e.getMessage());
        }
    }

    private void save() {
        // Until init sets file, changes stay in memory only.
        if (file == null) return;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("# PEN Tracker — Discord ignore list\n")
              .append("# Names under [ignored] have their Discord messages hidden from chat.\n")
              .append("# [known] is filled in automatically from Discord chat and feeds the picker.\n\n")
              .append("[ignored]\n");
            for (String name : ignored.values()) sb.append(name).append('\n');
            sb.append("\n[known]\n");
            for (String name : known.values()) sb.append(name).append('\n');
            // Each save replaces the file entirely, including any comments added by hand.
            // writeString and readAllLines both use UTF-8, so the header round-trips.
            Files.writeString(file, sb.toString());
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to save Discord ignore list: {}", e.getMessage());
        }
    }
}
