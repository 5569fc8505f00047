/*
 * Watches incoming game chat for vote messages and opens each http or https URL in them with the
 * operating system's default handler. Each URL gets its own thread, with starts staggered 300 ms
 * apart, and the message is always shown.
 */
package com.dalvavel.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoteOpener {
    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");
    /**
     * A match stops at the first character outside this set, such as a space or a closing
     * parenthesis.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[\\w\\-./:%?=&#@+~]+");

    public void init() {
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            String text = message.getString();
            // Only these two capitalisations are recognised; other messages pass through
            // untouched.
            if (!text.contains("Vote for our server") && !text.contains("vote for our server")) {
                return true;
            }
            Matcher urlMatcher = URL_PATTERN.matcher(text);
            int count = 0;
            while (urlMatcher.find()) {
                String url = urlMatcher.group();
                count++;
                // Example: the third URL waits (3 - 1) * 300 = 600 ms.
                int delay = (count - 1) * 300;
                new Thread(() -> {
                    try {
                        Thread.sleep(delay);
                        openUrl(url);
                    } catch (Exception e) {
                        LOGGER.error("[DalvaVel] Failed to open vote URL {}: {}", url, e.getMessage());
                    }
                }).start();
            }
            if (count > 0) {
                LOGGER.info("[DalvaVel] Opened {} vote URLs", count);
            }
            return true;
        });
    }

    private void openUrl(String url) {
        try {
            // Picks the launcher from os.name: rundll32 on Windows, open on macOS, and xdg-open
            // otherwise. The process is started but not waited on.
            String os = System.getProperty("os.name").toLowerCase();
            ProcessBuilder pb;
            if (os.contains("win")) {
                pb = new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url);
            } else if (os.contains("mac")) {
                pb = new ProcessBuilder("open", url);
            } else {
                pb = new ProcessBuilder("xdg-open", url);
            }
            pb.start();
            LOGGER.info("[DalvaVel] Opened vote URL: {}", url);
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to open vote URL {}: {}", url, e.getMessage());
        }
    }
}
