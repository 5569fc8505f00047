package com.dalvavel.client;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1799;
import net.minecraft.class_2649;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Intercepts container content packets for vaults and the PEN key menu.
 *
 * The screen title is read when the packet arrives; the contents are then
 * processed on the client thread.
 */
public class VaultCacheInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");
    private static final Pattern VAULT_TITLE = Pattern.compile("Vault #(\\d+)");

    private static VaultCache vaultCache;
    private static FishingTracker fishingTracker;

    private static PrestigeTracker prestigeTracker;
    private static TrackerOverlay trackerOverlay;

    public static void setTrackerOverlay(TrackerOverlay overlay) {
        trackerOverlay = overlay;
    }

    public static void init(VaultCache cache) {
        vaultCache = cache;
    }

    public static void init(VaultCache cache, FishingTracker tracker) {
        vaultCache = cache;
        fishingTracker = tracker;
    }

    public static void setPrestigeTracker(PrestigeTracker pt) {
        prestigeTracker = pt;
    }

    // The last vault navigated to from the browser.
    // Used once, as fallback for the next container whose title is not a vault title.
    private static int lastNavigatedVault = -1;

    public static void setLastNavigatedVault(int vaultNum) {
        lastNavigatedVault = vaultNum;
    }

    public static void onContainerContent(class_2649 packet) {
        class_310 client = class_310.method_1551();

        // Capture title immediately from current client state.
        final String screenTitle = client.field_1755 != null
                ? client.field_1755.method_25440().getString() : "";
        final List<class_1799> items = packet.comp_3839();

        client.execute(() -> {
            // Fallback: when the title is not a vault title, use lastNavigatedVault.
            String title = screenTitle;
            if (!VAULT_TITLE.matcher(title).find() && !title.equals("Your Keys") && lastNavigatedVault > 0) {
                title = "Vault #" + lastNavigatedVault;
            }
            // Cleared after every content packet, used or not, so the fallback applies to the next
            // packet only.
            lastNavigatedVault = -1;

            if (vaultCache != null) {
                Matcher m = VAULT_TITLE.matcher(title);
                if (m.find()) {
                    int vaultNum = Integer.parseInt(m.group(1));
                    // Only the first 54 slots (6 rows × 9) are cached; a 90-slot packet stores
                    // slots 0..53.
                    int vaultSlots = Math.min(54, items.size());
                    vaultCache.setVaultContents(vaultNum, items.subList(0, vaultSlots));
                    LOGGER.info("[DalvaVel] Intercepted vault #{} contents ({} slots)",
                            vaultNum, vaultSlots);
                    if (trackerOverlay != null) trackerOverlay.forceRescan();
                }
            }

            // The key menu gets the full slot list, not the first 54.
            if (fishingTracker != null && title.equals("Your Keys")) {
                fishingTracker.setKeyMenuContents(items);
            }
        });
    }
}
