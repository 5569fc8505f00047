package com.dalvavel.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks keys delivered from fishing and found while mining, mirrors the
 * /key menu counts (persisted to disk) and scans the inventory and vaults
 * for sellable fish.
 *
 * Chat messages handled:
 *   "Delivering 3x Legendary Keys into your /key menu ..."  -> deposit
 *   "Withdrew 126x Epic Keys" / "Withdrew 1x uncommon key"  -> withdraw
 *   "You found a Rare Crate Key"                             -> mining key
 *
 * Vote keys are ignored.
 */
public class FishingTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");

    // -------------------------------------------------------
    // Chat message patterns
    // -------------------------------------------------------

    // "Delivering 126x Epic Keys into your /key menu from your recently caught fish!"
    private static final Pattern KEY_DELIVER = Pattern.compile(
        "Delivering (\\d+)x (.+?) Keys? into your /key menu"
    );

    // "Withdrew 126x Epic Keys"
    // "Withdrew 1x uncommon key"
    private static final Pattern KEY_WITHDRAW = Pattern.compile(
        "Withdrew (\\d+)x (.+?) [Kk]eys?"
    );

    // PDC keys written by the fish sell plugin
    private static final String KEY_FISH_CATCH_SOURCE = "fishsellplugin:fish_catch_source";
    private static final String KEY_FISH_OWNER_UUID = "fishsellplugin:fish_owner_uuid";

    // -------------------------------------------------------
    // Key counters
    // -------------------------------------------------------
    private int basicKeys     = 0;
    private int commonKeys    = 0;
    private int uncommonKeys  = 0;
    private int rareKeys      = 0;
    private int epicKeys      = 0;
    private int legendaryKeys = 0;

    // -------------------------------------------------------
    // Key menu counters — read from the /key GUI and kept up
    // to date from deposit/withdraw messages.
    // Initialized to -1 meaning "unknown until read"
    // -------------------------------------------------------
    private int menuBasic     = -1;
    private int menuCommon    = -1;
    private int menuUncommon  = -1;
    private int menuRare      = -1;
    private int menuEpic      = -1;
    private int menuLegendary = -1;
    private boolean menuEverRead = false; // true once menu counts are known

    // File path for persisted key menu counts
    private static final java.io.File KEY_CACHE_FILE = new java.io.File(
        net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().toFile(),
        "pen_tracker_keys.dat"
    );

    /**
     * Writes the six counts as ints in a fixed order (basic, common, uncommon, rare, epic,
     * legendary). loadKeyMenu reads them in the same order, so changing one side alone shifts
     * every tier. A write failure is only logged, and the in-memory counts stay as they are.
     */
    private void saveKeyMenu() {
        try (java.io.DataOutputStream out = new java.io.DataOutputStream(
                new java.io.FileOutputStream(KEY_CACHE_FILE))) {
            out.writeInt(menuBasic);
            out.writeInt(menuCommon);
            out.writeInt(menuUncommon);
            out.writeInt(menuRare);
            out.writeInt(menuEpic);
            out.writeInt(menuLegendary);
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to save key menu cache: {}", e.getMessage());
        }
    }

    /**
     * A missing file leaves every count at -1 and menuEverRead false. A short file throws partway
     * through: fields read before the failure keep their new values, but menuEverRead stays false,
     * so the partial counts are never adjusted from chat.
     */
    private void loadKeyMenu() {
        if (!KEY_CACHE_FILE.exists()) return;
        try (java.io.DataInputStream in = new java.io.DataInputStream(
                new java.io.FileInputStream(KEY_CACHE_FILE))) {
            menuBasic     = in.readInt();
            menuCommon    = in.readInt();
            menuUncommon  = in.readInt();
            menuRare      = in.readInt();
            menuEpic      = in.readInt();
            menuLegendary = in.readInt();
            // Set only after all six reads succeed.
            menuEverRead  = true;
            LOGGER.info("[DalvaVel] Loaded key menu cache: B{}C{}U{}R{}E{}L{}",
                menuBasic, menuCommon, menuUncommon, menuRare, menuEpic, menuLegendary);
        } catch (Exception e) {
            LOGGER.error("[DalvaVel] Failed to load key menu cache: {}", e.getMessage());
        }
    }

    private boolean listenersRegistered = false;

    // -------------------------------------------------------
    // Init
    // -------------------------------------------------------
    public void init() {
        loadKeyMenu(); // load persisted count on startup
        // Returning false from ALLOW_GAME hides the message. The handlers run before the return,
        // so counts update even for suppressed messages. The first matching branch returns, so
        // each message is handled by at most one branch.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            String text = message.getString();
            // Chat filter settings — check each pattern individually
            ConfigManager cm = DalvaVelClient.getConfigManager();
            // Key delivery message
            if (text.contains("Delivering") && text.contains("key menu")) {
                handleKeyChange(text, true);
                return cm == null || !cm.getDisplay().suppressKeyDelivery;
            }
            // Key withdrawal
            if (text.startsWith("Withdrew") && text.toLowerCase().contains("key")) {
                handleKeyChange(text, false);
                return cm == null || !cm.getDisplay().suppressKeyWithdraw;
            }
            // Infinite Crates key receipt
            if (text.contains("Crates") && text.contains("recieved") && text.contains("Key")) {
                // Crate receipts are only filtered, never counted.
                return cm == null || !cm.getDisplay().suppressKeyReceived;
            }
            // Mining crate key found
            if (text.contains("You found a") && text.contains("Key")) {
                handleMiningKeyFound(text);
                return cm == null || !cm.getDisplay().suppressKeyReceived;
            }
            return true;
        });
        listenersRegistered = true;
    }
    
    // Mining key pattern (separate from fishing deliver pattern)
    private static final Pattern MINING_KEY_PATTERN = Pattern.compile(
        "You found a (.+?) (?:Crate )?Keys?"
    );
    
    private void handleMiningKeyFound(String text) {
        // Each match counts exactly one key. "Crate " is optional, so "You found a Rare Crate Key"
        // and "You found a Rare Key" both give "rare".
        Matcher m = MINING_KEY_PATTERN.matcher(text);
        if (!m.find()) return;
        String type = m.group(1).toLowerCase().trim();
        switch (type) {
            case "basic":     basicKeys++;     break;
            case "common":    commonKeys++;    break;
            case "uncommon":  uncommonKeys++;  break;
            case "rare":      rareKeys++;      break;
            case "epic":      epicKeys++;      break;
            case "legendary": legendaryKeys++; break;
            default:
                LOGGER.info("[DalvaVel] Unknown mining key type: '{}'", type);
                break;
        }
        LOGGER.info("[DalvaVel] Mining key found: {}", type);
    }

    // -------------------------------------------------------
    // Message parser
    // -------------------------------------------------------
    private void handleKeyChange(String text, boolean deposit) {
        // Choose pattern — deposit has "Delivering ... into your /key menu"
        // Withdraw has "Withdrew Nx X Keys"
        Pattern p = deposit ? KEY_DELIVER : KEY_WITHDRAW;
        Matcher m = p.matcher(text);
        if (!m.find()) return;

        // \d+ guarantees digits only. A count above Integer.MAX_VALUE throws
        // NumberFormatException, which is not caught here.
        int count = Integer.parseInt(m.group(1));
        // The lazy group stops at the first " Key"/" Keys". For example, "Delivering 3x Legendary
        // Keys into..." gives count 3 and type "legendary".
        String type = m.group(2).toLowerCase().trim();

        if (deposit) {
            // Deposit -> +count
            switch (type) {
                // Session counters only ever grow from deliveries. Withdrawals never reduce them.
                case "basic":     basicKeys     += count; break;
                case "common":    commonKeys    += count; break;
                case "uncommon":  uncommonKeys  += count; break;
                case "rare":      rareKeys      += count; break;
                case "epic":      epicKeys      += count; break;
                case "legendary": legendaryKeys += count; break;
                case "vote":      break; // ignore vote keys
                default:
                    LOGGER.info("[DalvaVel] Unknown key type: '{}'", type);
                    break;
            }
            // Update key menu cache immediately if we have data
            // This keeps menu count accurate without needing to reopen /key
            if (menuEverRead) {
                switch (type) {
                    case "basic":     menuBasic     = Math.max(0, menuBasic     + count); break;
                    case "common":    menuCommon    = Math.max(0, menuCommon    + count); break;
                    case "uncommon":  menuUncommon  = Math.max(0, menuUncommon  + count); break;
                    case "rare":      menuRare      = Math.max(0, menuRare      + count); break;
                    case "epic":      menuEpic      = Math.max(0, menuEpic      + count); break;
                    case "legendary": menuLegendary = Math.max(0, menuLegendary + count); break;
                }
                saveKeyMenu();
            }
        } else {
            // Withdraw -> -count from key menu
            // Adjust a known menu cache immediately and remember the time so a
            // /key menu read right after the withdrawal is ignored.
            lastWithdrawMs = System.currentTimeMillis();
            if (menuEverRead) {
                switch (type) {
                    // Clamped at 0. For example, a mirror of 100 epic keys followed by "Withdrew
                    // 126x Epic Keys" leaves 0, not -26.
                    case "basic":     menuBasic     = Math.max(0, menuBasic     - count); break;
                    case "common":    menuCommon    = Math.max(0, menuCommon    - count); break;
                    case "uncommon":  menuUncommon  = Math.max(0, menuUncommon  - count); break;
                    case "rare":      menuRare      = Math.max(0, menuRare      - count); break;
                    case "epic":      menuEpic      = Math.max(0, menuEpic      - count); break;
                    case "legendary": menuLegendary = Math.max(0, menuLegendary - count); break;
                    case "vote":      break; // ignore vote keys
                    default:
                        LOGGER.info("[DalvaVel] Unknown key type: '{}'", type);
                        break;
                }
                saveKeyMenu();
            }
        }

        LOGGER.info("[DalvaVel] Key {}: {} x{}",
            deposit ? "deposit" : "withdraw", type, count);
    }

    // -------------------------------------------------------
    // Key menu GUI reading
    // -------------------------------------------------------

    // Debounce — ignore if called within 500ms of last read
    private long lastKeyMenuReadMs = 0L;
    private long lastWithdrawMs = 0L;
    private static final long KEY_MENU_DEBOUNCE_MS = 500L;
    private static final long POST_WITHDRAW_IGNORE_MS = 1500L;

    /**
     * Reads the key counts from the items shown in the /key GUI.
     * Items are matched by display name ("Basic Key", "Basic Keys", ...),
     * the stack count is the number of keys.
     *
     * @param items list of ItemStacks shown in the menu
     */
    public void setKeyMenuContents(java.util.List<net.minecraft.class_1799> items) {
        long now = System.currentTimeMillis();
        // A read within 500ms of the last accepted read is dropped.
        if (now - lastKeyMenuReadMs < KEY_MENU_DEBOUNCE_MS) return;
        // Ignore if a withdrawal happened recently — menu counts were
        // already adjusted immediately and we don't need to re-read
        if (now - lastWithdrawMs < POST_WITHDRAW_IGNORE_MS) return;
        lastKeyMenuReadMs = now;

        // All six counts are reset to 0 before scanning, so a tier missing from the menu reads 0,
        // not -1. An empty list yields all zeros and still marks the menu as read.
        menuBasic     = 0;
        menuCommon    = 0;
        menuUncommon  = 0;
        menuRare      = 0;
        menuEpic      = 0;
        menuLegendary = 0;

        // Scan all items for key names
        for (net.minecraft.class_1799 stack : items) {
            if (stack.method_7960()) continue; // skip empty

            // Names are lowercased and trimmed, then must equal "<tier> key" or "<tier> keys"
            // exactly. Any other item is ignored, and stacks of the same tier add up.
            String name = stack.method_7964().getString().toLowerCase().trim();
            int count = stack.method_7947();

            // Match key type from item name
            // Stack count = number of keys
            if (name.equals("legendary key") || name.equals("legendary keys"))     { menuLegendary += count; }
            else if (name.equals("uncommon key") || name.equals("uncommon keys"))  { menuUncommon  += count; }
            else if (name.equals("common key") || name.equals("common keys"))      { menuCommon    += count; }
            else if (name.equals("basic key") || name.equals("basic keys"))        { menuBasic     += count; }
            else if (name.equals("rare key") || name.equals("rare keys"))          { menuRare      += count; }
            else if (name.equals("epic key") || name.equals("epic keys"))          { menuEpic      += count; }
        }

        menuEverRead = true;
        saveKeyMenu();
        LOGGER.info("[DalvaVel] Key menu read: B{}C{}U{}R{}E{}L{}",
            menuBasic, menuCommon, menuUncommon, menuRare, menuEpic, menuLegendary);
    }

    // -------------------------------------------------------
    // Accessors
    // -------------------------------------------------------
    public boolean hasMenuData()   { return menuEverRead; }
    public int getMenuBasic()     { return menuBasic; }
    public int getMenuCommon()    { return menuCommon; }
    public int getMenuUncommon()  { return menuUncommon; }
    public int getMenuRare()      { return menuRare; }
    public int getMenuEpic()      { return menuEpic; }
    public int getMenuLegendary() { return menuLegendary; }

    // -------------------------------------------------------
    // Fish scanning — custom items with PDC data:
    //   infinitefishing:customitem  = fish type
    //   infinitefishing:size        = double
    //   infinitefishing:weight      = double
    //   fishsellplugin:fish_catch_source = "p40_taxed" etc
    //   fishsellplugin:fish_owner_uuid   = player UUID
    // -------------------------------------------------------

    public static class FishScanResult {
        public int fishCountInv   = 0;
        public int fishCountVault = 0;
        public int unsellableCount = 0;
        public double totalSellValue = 0;
        public double totalShards = 0;
        public boolean hasWrongOwner = false;
        public boolean hasWrongPrestige = false;
        
        public int totalFish() { return fishCountInv + fishCountVault; }
    }

    /**
     * Returns the shards earned per fish at a given prestige level.
     */
    public static double getShardsPerFish(int prestigeLevel) {
        // Thresholds are checked top-down, so the highest tier reached wins. For example, prestige
        // 41 gives 42.0, 39 gives 8.0, and anything below 10, negatives included, gives 2.0.
        if (prestigeLevel >= 45) return 55.0;
        if (prestigeLevel >= 42) return 48.0;
        if (prestigeLevel >= 40) return 42.0;
        if (prestigeLevel >= 35) return 8.0;
        if (prestigeLevel >= 30) return 7.0;
        if (prestigeLevel >= 20) return 5.0;
        if (prestigeLevel >= 10) return 4.0;
        return 2.0;
    }

    /**
     * Returns the expected catch source string for a given prestige.
     * A fish is sellable only if its catch source matches this.
     */
    public static String getExpectedCatchSource(int prestigeLevel) {
        // For example, prestige 35 expects "p30_taxed". A fish tagged for another tier counts as
        // unsellable.
        if (prestigeLevel >= 40) return "p40_taxed";
        if (prestigeLevel >= 30) return "p30_taxed";
        if (prestigeLevel >= 10) return "p10_taxed";
        return "p0_taxed";
    }

    // Vanilla item IDs used for fish; PDC check determines if an item is a fish
    private static final java.util.Set<String> FISH_ITEM_IDS = java.util.Set.of(
        "minecraft:cod",
        "minecraft:salmon",
        "minecraft:tropical_fish",
        "minecraft:pufferfish"
    );

    private void scanFishStack(
        net.minecraft.class_1799 stack,
        FishScanResult result,
        String expectedSource,
        String playerUuid,
        int prestigeLevel,
        boolean isVault
    ) {
        String itemId = net.minecraft.class_7923.field_41178
            .method_10221(stack.method_7909()).toString();
        // Only the four vanilla fish items are considered. Other items are ignored even if they
        // carry fish tags.
        if (!FISH_ITEM_IDS.contains(itemId)) return;

        // Confirm it's a fishsell fish via PDC
        boolean hasCatchSource = PdcHelper.hasKey(stack, KEY_FISH_CATCH_SOURCE);
        boolean hasOwner = PdcHelper.hasKey(stack, KEY_FISH_OWNER_UUID);
        // A stack needs at least one of the two tags to count as a fish.
        if (!hasCatchSource && !hasOwner) return;

        // Counted into the inventory or vault totals before sellability is known, so those totals
        // include unsellable fish.
        int count = stack.method_7947();
        if (isVault) {
            result.fishCountVault += count;
        } else {
            result.fishCountInv += count;
        }

        String catchSource = PdcHelper.getString(stack, KEY_FISH_CATCH_SOURCE);
        String ownerUuid = PdcHelper.getString(stack, KEY_FISH_OWNER_UUID);

        // The owner check is skipped when either UUID is missing. The comparison ignores case.
        boolean wrongOwner = playerUuid != null && ownerUuid != null
            && !ownerUuid.equalsIgnoreCase(playerUuid);

        // A catch source takes precedence. Without one, the fish is sellable only if it has an
        // owner tag.
        boolean sellable = catchSource != null
            ? catchSource.equalsIgnoreCase(expectedSource)
            : hasOwner; // no catch source = old sellable fish

        // A wrong owner makes the fish unsellable, but only a catch source mismatch sets
        // hasWrongPrestige.
        if (!sellable || wrongOwner) {
            result.unsellableCount += count;
            if (!sellable) result.hasWrongPrestige = true;
        } else {
            // Calculate sell value
            String customItem = PdcHelper.getString(stack, "infinitefishing:customitem");
            double size = PdcHelper.getDouble(stack, "infinitefishing:size");
            double weight = PdcHelper.getDouble(stack, "infinitefishing:weight");
            // A size or weight of 0 is replaced by 1.0 before valuing.
            if (size == 0) size = 1.0;
            if (weight == 0) weight = 1.0;

            result.totalSellValue += FishValueCalculator.calculateFishValue(
                customItem != null ? customItem : "default",
                size, weight, prestigeLevel) * count;

            result.totalShards += getShardsPerFish(prestigeLevel) * count;
        }

        if (wrongOwner) result.hasWrongOwner = true;
    }

    private void scanStackList(
        java.util.List<net.minecraft.class_1799> stacks,
        FishScanResult result,
        String expectedSource,
        String playerUuid,
        int prestigeLevel,
        boolean isVault
    ) {
        for (net.minecraft.class_1799 stack : stacks) {
            if (stack.method_7960()) continue;

            // Bundle of fish
            if (BundleHelper.isBundle(stack)) {
                java.util.List<net.minecraft.class_1799> contents =
                    BundleHelper.getContents(stack);
                if (contents.isEmpty()) continue;

                // Catch source + owner from the bundle itself,
                // otherwise from the first fish inside that has a catch source
                String bundleCatchSource = PdcHelper.getString(stack, KEY_FISH_CATCH_SOURCE);
                String bundleOwner = PdcHelper.getString(stack, KEY_FISH_OWNER_UUID);
                if (bundleCatchSource == null) {
                    for (net.minecraft.class_1799 inner : contents) {
                        if (PdcHelper.hasKey(inner, KEY_FISH_CATCH_SOURCE)) {
                            bundleCatchSource = PdcHelper.getString(inner, KEY_FISH_CATCH_SOURCE);
                            if (bundleOwner == null) {
                                bundleOwner = PdcHelper.getString(inner, KEY_FISH_OWNER_UUID);
                            }
                            break;
                        }
                    }
                }
                // Legacy bundle: fish with an owner but without catch source
                boolean legacyFishBundle = false;
                // Legacy detection runs only when no catch source was found on the bundle or on
                // any fish inside it.
                if (bundleCatchSource == null) {
                    for (net.minecraft.class_1799 inner : contents) {
                        if (PdcHelper.hasKey(inner, KEY_FISH_OWNER_UUID)) {
                            legacyFishBundle = true;
                            if (bundleOwner == null) {
                                bundleOwner = PdcHelper.getString(inner, KEY_FISH_OWNER_UUID);
                            }
                            break;
                        }
                    }
                }

                // A bundle with neither a catch source nor an owner anywhere is skipped and not
                // counted as fish. Unlike single stacks, bundle contents are never checked against
                // FISH_ITEM_IDS.
                if (bundleCatchSource == null && !legacyFishBundle) continue;

                // One set of tags decides for the whole bundle. With mixed contents, the bundle's
                // own tags or the first tagged fish inside classify every item in it.
                boolean sellable = bundleCatchSource != null
                    ? bundleCatchSource.equalsIgnoreCase(expectedSource)
                    : legacyFishBundle; // legacy bundle without catch source
                boolean wrongOwner = playerUuid != null && bundleOwner != null
                    && !bundleOwner.equalsIgnoreCase(playerUuid);

                if (sellable && !wrongOwner) {
                    // Sellable bundle — add each fish
                    for (net.minecraft.class_1799 inner : contents) {
                        // Every non-empty inner stack is counted and valued, whether or not it is
                        // a fish item.
                        if (inner.method_7960()) continue;
                        int count = inner.method_7947();
                        if (isVault) result.fishCountVault += count;
                        else result.fishCountInv += count;

                        String customItem = PdcHelper.getString(inner, "infinitefishing:customitem");
                        double size = PdcHelper.getDouble(inner, "infinitefishing:size");
                        double weight = PdcHelper.getDouble(inner, "infinitefishing:weight");
                        if (size == 0) size = 1.0;
                        if (weight == 0) weight = 1.0;

                        result.totalSellValue += FishValueCalculator.calculateFishValue(
                            customItem != null ? customItem : "default",
                            size, weight, prestigeLevel) * count;
                        result.totalShards += getShardsPerFish(prestigeLevel) * count;
                    }
                } else {
                    // Unsellable bundle — track separately
                    int total = contents.stream().mapToInt(net.minecraft.class_1799::method_7947).sum();
                    if (isVault) result.fishCountVault += total;
                    else result.fishCountInv += total;
                    result.unsellableCount += total;
                    if (!sellable) result.hasWrongPrestige = true;
                    if (wrongOwner) result.hasWrongOwner = true;
                }
                continue;
            }

            // Single fish (scanFishStack checks its tags; an old one has an owner but no catch source)
            scanFishStack(stack, result, expectedSource, playerUuid, prestigeLevel, isVault);
        }
    }

    // Stored after each scan
    private int lastFishCount = 0;

    public int getLastFishCount() { return lastFishCount; }

    public FishScanResult scanInventory(int prestigeLevel, String playerUuid) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        FishScanResult result = new FishScanResult();
        // With no player, an all-zero result is returned.
        if (client.field_1724 == null) return result;

        String expectedSource = getExpectedCatchSource(prestigeLevel);

        // Scan inventory slots
        java.util.List<net.minecraft.class_1799> invStacks = new java.util.ArrayList<>();
        for (int i = 0; i < client.field_1724.method_31548().method_5439(); i++) {
            invStacks.add(client.field_1724.method_31548().method_5438(i));
        }
        scanStackList(invStacks, result, expectedSource, playerUuid, prestigeLevel, false);

        // Store count for HUD
        lastFishCount = result.fishCountInv;
        return result;
    }

    /**
     * Adds into the passed result, which usually already holds the inventory scan. Calling this
     * twice on the same result counts every vault fish twice.
     */
    public void scanVaults(
        VaultCache vaultCache,
        FishScanResult result,
        int prestigeLevel,
        String playerUuid
    ) {
        String expectedSource = getExpectedCatchSource(prestigeLevel);

        // Cached per-slot fish data for each vault
        java.util.Map<Integer, java.util.Map<Integer, VaultCache.FishData>> fishDataMap =
            vaultCache.getAllFishData();

        // Also process actual vault contents
        java.util.Map<Integer, java.util.List<net.minecraft.class_1799>> allVaults =
            vaultCache.getAllVaults();

        // Get all vault numbers that have data
        java.util.Set<Integer> allVaultNums = new java.util.HashSet<>();
        // This is the union of vault numbers from both sources, so each vault is counted once.
        // Cached fish data wins, and raw items are scanned only when a vault has no fish data or
        // an empty map.
        allVaultNums.addAll(fishDataMap.keySet());
        allVaultNums.addAll(allVaults.keySet());

        for (int vaultNum : allVaultNums) {
            // Try fish data cache first
            java.util.Map<Integer, VaultCache.FishData> fishSlots = fishDataMap.get(vaultNum);
            if (fishSlots != null && !fishSlots.isEmpty()) {
                for (VaultCache.FishData fd : fishSlots.values()) {
                    // Entries with neither a catch source nor an owner are not fish and are
                    // skipped.
                    if (fd.catchSource == null && fd.ownerUuid == null) continue;
                    result.fishCountVault += fd.count;

                    boolean wrongOwner = playerUuid != null && fd.ownerUuid != null
                        && !fd.ownerUuid.equalsIgnoreCase(playerUuid);
                    // Unlike single stacks, a cached entry without a catch source is always
                    // sellable. It got past the check above, so it carries an owner.
                    boolean sellable = fd.catchSource != null
                        ? fd.catchSource.equalsIgnoreCase(expectedSource) : true;

                    if (sellable && !wrongOwner) {
                        String customItem = fd.customItem != null ? fd.customItem : "default";
                        double size = fd.size != 0 ? fd.size : 1.0;
                        double weight = fd.weight != 0 ? fd.weight : 1.0;
                        result.totalSellValue += FishValueCalculator.calculateFishValue(
                            customItem, size, weight, prestigeLevel) * fd.count;
                        result.totalShards += getShardsPerFish(prestigeLevel) * fd.count;
                    } else {
                        result.unsellableCount += fd.count;
                        if (!sellable) result.hasWrongPrestige = true;
                        if (wrongOwner) result.hasWrongOwner = true;
                    }
                }
            } else {
                // Fallback to actual vault items
                java.util.List<net.minecraft.class_1799> items = allVaults.get(vaultNum);
                if (items != null) {
                    scanStackList(items, result, expectedSource, playerUuid, prestigeLevel, true);
                }
            }
        }
    }

    // -------------------------------------------------------
    // Reset
    // -------------------------------------------------------
    public void clear() {
        // Resets the session counters only. The menu mirror and its cache file are left as they
        // are.
        basicKeys = commonKeys = uncommonKeys =
        rareKeys = epicKeys = legendaryKeys = 0;
        LOGGER.info("[DalvaVel] FishingTracker cleared.");
    }

    // -------------------------------------------------------
    // Getters
    // -------------------------------------------------------
    public int getBasicKeys()     { return basicKeys; }
    public int getCommonKeys()    { return commonKeys; }
    public int getUncommonKeys()  { return uncommonKeys; }
    public int getRareKeys()      { return rareKeys; }
    public int getEpicKeys()      { return epicKeys; }
    public int getLegendaryKeys() { return legendaryKeys; }
    /**
     * Reflects session counters only. Menu data is reported by hasMenuData.
     */
    public boolean hasData()      {
        return basicKeys + commonKeys + uncommonKeys
             + rareKeys + epicKeys + legendaryKeys > 0;
    }
}
