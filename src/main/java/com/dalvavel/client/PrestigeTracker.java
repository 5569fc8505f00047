package com.dalvavel.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the player's prestige level by listening for the on-prestige-up chat
 * message and persisting the new level.
 *
 * We match "<player> has prestiged to Prestige <N>" where <player> is the local
 * player's name, so prestige is change-driven rather than polled.
 */
public class PrestigeTracker {
    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");

    // "<player> has prestiged to Prestige <N>" (<player> compared by caller with the local player)
    private static final Pattern PRESTIGE_PATTERN =
        Pattern.compile("(\\w+) has prestiged to Prestige (\\d+)");

    private final ConfigManager configManager;
    private String localPlayerName = null;

    public PrestigeTracker(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public void init(String playerName) {
        this.localPlayerName = playerName;

        // Both player chat and game messages are checked, and either path feeds the same matcher.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            handleMessage(message.getString());
        });
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay (action bar) messages are ignored.
            if (!overlay) {
                handleMessage(message.getString());
            }
        });

        LOGGER.info("[DalvaVel] PrestigeTracker initialized for player: {}", playerName);
    }

    private void handleMessage(String text) {
        if (localPlayerName == null) return;
        // Cheap substring test that skips the regex for messages that never mention the local
        // name.
        if (!text.contains(localPlayerName)) return;

        Matcher m = PRESTIGE_PATTERN.matcher(text);
        // The captured name must equal the local name exactly. \w+ takes the whole word, so "XBob
        // has prestiged..." yields "XBob" and does not match "Bob".
        if (m.find() && m.group(1).equals(localPlayerName)) {
            int newPrestige = Integer.parseInt(m.group(2));
            // Read before saving so the log shows the previous level.
            int oldPrestige = getPrestige();
            LOGGER.info("[DalvaVel] Prestige up detected: {} -> {}", oldPrestige, newPrestige);
            configManager.savePrestigeLevel(newPrestige);
        }
    }

    public boolean isInitialized() {
        return localPlayerName != null;
    }

    public int getPrestige() {
        return configManager.getDisplay().prestigeLevel;
    }
}
