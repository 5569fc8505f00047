/*
 * Keeps each vault's slot list and its per-slot fish data in two maps keyed by vault number, and
 * mirrors both to a binary file in the loader's config directory. init must run first: it sets the
 * file and loads it. Every setVaultContents call rewrites the whole file. Fish data comes from tag
 * keys on each stack, or for bundles from the stacks inside. After a reload only each stack's item
 * id and count are rebuilt, so fish data then comes from the stored fish records, not from the
 * stacks.
 */
package com.dalvavel.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores vault contents and fish catch data in memory + disk.
 */
public class VaultCache {
    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");

    /** Per-fish data extracted from bundle/item PDC tags. */
    public static class FishData {
        public final String catchSource;   // fishsellplugin:fish_catch_source
        public final String ownerUuid;     // fishsellplugin:fish_owner_uuid
        public final String customItem;    // infinitefishing:customitem
        public final double size;          // infinitefishing:size
        public final double weight;        // infinitefishing:weight
        /**
         * The stack's count, or for a bundle the summed count of all its inner stacks.
         */
        public final int count;

        public FishData(String catchSource, String ownerUuid, String customItem, double size, double weight, int count) {
            this.catchSource = catchSource;
            this.ownerUuid = ownerUuid;
            this.customItem = customItem;
            this.size = size;
            this.weight = weight;
            this.count = count;
        }
    }

    /** vault number -> list of item stacks (may include empty stacks) */
    private final Map<Integer, List<class_1799>> vaultContents = new HashMap<>();

    /** vault number -> (slot index -> fish data). Empty for non-fish items. */
    private final Map<Integer, Map<Integer, FishData>> fishDataMap = new HashMap<>();

    /**
     * Null until init runs; both save and load use it.
     */
    private File cacheFile;

    public void init() {
        // Loading here lets vaults cached in earlier sessions show before any vault is reopened.
        cacheFile = FabricLoader.getInstance().getConfigDir().resolve("pen_tracker_vaults.dat").toFile();
        load();
    }

    public void setVaultContents(int vaultNumber, List<class_1799> items) {
        // Copies the list but not the stacks. The fish scan below reads the caller's list.
        vaultContents.put(vaultNumber, new ArrayList<>(items));

        // Extract fish data from all items and bundles
        Map<Integer, FishData> fishSlots = new HashMap<>();
        // Keys in fishSlots are positions in items, counting empty slots, so they match the
        // browser's row*9 + col index.
        for (int i = 0; i < items.size(); i++) {
            class_1799 stack = items.get(i);
            if (stack.method_7960()) continue;

            if (BundleHelper.isBundle(stack)) {
                List<class_1799> contents = BundleHelper.getContents(stack);
                // Check if any item in the bundle has fish PDC tags
                String bundleSrc = null, bundleOwner = null;
                boolean isFishBundle = false;
                for (class_1799 inner : contents) {
                    if (inner.method_7960()) continue;
                    String src = PdcHelper.getString(inner, "fishsellplugin:fish_catch_source");
                    String owner = PdcHelper.getString(inner, "fishsellplugin:fish_owner_uuid");
                    if (src != null && bundleSrc == null) bundleSrc = src;
                    if (owner != null && bundleOwner == null) bundleOwner = owner;
                    if (src != null || owner != null) isFishBundle = true;
                    if (bundleSrc != null && bundleOwner != null) break;
                }

                if (!isFishBundle) continue;

                // Total count across the bundle; custom item, size and weight from the first inner stack
                int totalCount = 0;
                String customItem = null;
                // The 1.0 defaults remain when no inner stack gives a non-zero value.
                double size = 1.0, weight = 1.0;
                // Counts are summed over every inner stack. Tags are read until a stack with a
                // custom item is found, so with no custom item at all, sizes 2.0 then 3.0 end as
                // 3.0, because later non-zero values overwrite earlier ones.
                for (class_1799 inner : contents) {
                    totalCount += inner.method_7947();
                    if (customItem == null) {
                        String ci = PdcHelper.getString(inner, "infinitefishing:customitem");
                        double s = PdcHelper.getDouble(inner, "infinitefishing:size");
                        double w = PdcHelper.getDouble(inner, "infinitefishing:weight");
                        if (ci != null) customItem = ci;
                        if (s != 0) size = s;
                        if (w != 0) weight = w;
                    }
                }
                fishSlots.put(i, new FishData(bundleSrc, bundleOwner, customItem, size, weight, totalCount));
            } else {
                // Check if single item has fish tags
                if (PdcHelper.hasKey(stack, "fishsellplugin:fish_catch_source")
                        || PdcHelper.hasKey(stack, "fishsellplugin:fish_owner_uuid")) {
                    // A loose stack counts as fish only when it has a catch-source or owner key,
                    // and its own count is used.
                    fishSlots.put(i, extractFishData(stack, stack.method_7947()));
                }
            }
        }
        // put returns the vault's previous fish map, which is used only to decide whether to log.
        Map<Integer, FishData> prev = fishDataMap.put(vaultNumber, fishSlots);
        // Every update rewrites the file for all vaults, not just this one.
        save();

        // A first cache gives -1, so it always logs, even with zero fish slots. After that it logs
        // only when the fish slot count changes, for example from 3 to 4.
        int prevSize = (prev != null) ? prev.size() : -1;
        if (prevSize != fishSlots.size()) {
            LOGGER.info("[DalvaVel] Cached vault #{} ({} items, {} fish slots)", vaultNumber, items.size(), fishSlots.size());
        }
    }

    private FishData extractFishData(class_1799 stack, int count) {
        String catchSource = PdcHelper.getString(stack, "fishsellplugin:fish_catch_source");
        String ownerUuid   = PdcHelper.getString(stack, "fishsellplugin:fish_owner_uuid");
        String customItem  = PdcHelper.getString(stack, "infinitefishing:customitem");
        double size        = PdcHelper.getDouble(stack, "infinitefishing:size");
        double weight      = PdcHelper.getDouble(stack, "infinitefishing:weight");
        // A zero size or weight becomes 1, the same default the bundle path uses.
        if (size == 0) size = 1;
        if (weight == 0) weight = 1;
        return new FishData(catchSource, ownerUuid, customItem, size, weight, count);
    }

    public List<class_1799> getVaultContents(int vaultNumber) {
        // Returns the stored list itself. Null means never cached, which the browser shows as the
        // uncached overlay.
        return vaultContents.getOrDefault(vaultNumber, null);
    }

    public Map<Integer, List<class_1799>> getAllVaults() {
        // A read-only view of the map. The lists inside it can still be changed.
        return Collections.unmodifiableMap(vaultContents);
    }

    /** Returns fish data for all vaults, keyed by vault number then slot index. */
    public Map<Integer, Map<Integer, FishData>> getAllFishData() {
        return Collections.unmodifiableMap(fishDataMap);
    }

    public boolean isCached(int vaultNumber) {
        return vaultContents.containsKey(vaultNumber);
    }

    // ── Persistence ──

    private void save() {
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(new FileOutputStream(cacheFile)))) {
            // Layout: version, vault count, then for each vault its number, slot count and per
            // slot an id, count and display name, then a fish record count and the records. load
            // reads the same fields in this order.
            out.writeInt(3); // version 3: added owner_uuid
            out.writeInt(vaultContents.size());
            for (Map.Entry<Integer, List<class_1799>> entry : vaultContents.entrySet()) {
                int vaultNum = entry.getKey();
                out.writeInt(vaultNum);
                List<class_1799> items = entry.getValue();
                out.writeInt(items.size());
                for (class_1799 stack : items) {
                    if (stack.method_7960()) {
                        // Empty slots are written as an empty id, count 0 and an empty name, which
                        // load turns back into empty stacks.
                        out.writeUTF("");
                        out.writeInt(0);
                        out.writeUTF("");
                    } else {
                        // The item's registry id as namespace:path text, the form load parses
                        // back.
                        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                        out.writeUTF(id);
                        out.writeInt(stack.method_7947());
                        out.writeUTF(stack.method_7964().getString());
                    }
                }
                // Save fish data for this vault
                Map<Integer, FishData> fishSlots = fishDataMap.getOrDefault(vaultNum, Map.of());
                out.writeInt(fishSlots.size());
                for (Map.Entry<Integer, FishData> fe : fishSlots.entrySet()) {
                    out.writeInt(fe.getKey());
                    FishData fd = fe.getValue();
                    // Null strings are written as empty strings, and load turns empty strings back
                    // into null.
                    out.writeUTF(fd.catchSource != null ? fd.catchSource : "");
                    out.writeUTF(fd.ownerUuid != null ? fd.ownerUuid : "");
                    out.writeUTF(fd.customItem != null ? fd.customItem : "");
                    out.writeDouble(fd.size);
                    out.writeDouble(fd.weight);
                    out.writeInt(fd.count);
                }
            }
        } catch (Exception e) {
            // Errors are logged and otherwise ignored. The in-memory maps are left unchanged.
            LOGGER.error("[DalvaVel] Failed to save vault cache: {}", e.getMessage());
        }
    }

    private void load() {
        // No file leaves the cache empty.
        if (!cacheFile.exists()) return;
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(new FileInputStream(cacheFile)))) {
            int version = in.readInt();
            int vaultCount = in.readInt();
            for (int v = 0; v < vaultCount; v++) {
                int vaultNum = in.readInt();
                int slotCount = in.readInt();
                List<class_1799> items = new ArrayList<>();
                for (int i = 0; i < slotCount; i++) {
                    String id = in.readUTF();
                    int count = in.readInt();
                    // The display name is read only to move past it in the stream.
                    in.readUTF(); // display name, not used on load
                    if (id.isEmpty() || count == 0) {
                        items.add(class_1799.field_8037);
                    } else {
                        Optional<class_1792> itemOpt = class_7923.field_41178.method_17966(
                            class_2960.method_60654(id));
                        // Ids missing from the registry load as empty stacks, so slot positions
                        // are kept.
                        items.add(itemOpt.isPresent()
                            ? new class_1799(itemOpt.get(), count)
                            : class_1799.field_8037);
                    }
                }
                // Adds to the maps, replacing any entry with the same vault number.
                vaultContents.put(vaultNum, items);

                // Load fish data (version 2+)
                if (version >= 2) {
                    int fishCount = in.readInt();
                    Map<Integer, FishData> fishSlots = new HashMap<>();
                    for (int f = 0; f < fishCount; f++) {
                        int slotIdx = in.readInt();
                        String src = in.readUTF();
                        // Version 2 records lack the owner string, so the owner is read as empty
                        // and stored as null.
                        String owner = version >= 3 ? in.readUTF() : "";
                        String custom = in.readUTF();
                        double size = in.readDouble();
                        double weight = in.readDouble();
                        int cnt = in.readInt();
                        fishSlots.put(slotIdx, new FishData(
                            src.isEmpty() ? null : src,
                            owner.isEmpty() ? null : owner,
                            custom.isEmpty() ? null : custom,
                            size, weight, cnt));
                    }
                    fishDataMap.put(vaultNum, fishSlots);
                }
            }
            LOGGER.info("[DalvaVel] Loaded vault cache: {} vaults", vaultContents.size());
        } catch (Exception e) {
            // Reading stops at the first error. Vaults read before it stay in the cache.
            LOGGER.error("[DalvaVel] Failed to load vault cache: {}", e.getMessage());
        }
    }
}
