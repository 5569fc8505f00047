/*
 * Writes a debug dump of the stack taken from client.field_1724 to the log, at most once every two
 * seconds and only when its display name or id string differs from the last stack dumped. tick is
 * the only entry point: it throttles, reads the stack, builds a name|id key, then logs the name,
 * id, count, the custom-data compound tree through the recursive dumpTag, and the full component
 * map. The throttle time and last key are per-instance state, so tick has to be called repeatedly
 * on the same instance.
 */
package com.dalvavel.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Item debugger. Logs held item details at most every 2 seconds when the held item changes.
 */
public class ItemDebugger {

    private static final Logger LOGGER = LoggerFactory.getLogger("DalvaVel");
    private static final long DUMP_INTERVAL_MS = 2000;

    /**
     * Starting at 0 means the first tick always passes the throttle.
     */
    private long lastDumpMs = 0;
    private String lastDumpedItem = "";

    public void tick() {
        long now = System.currentTimeMillis();
        // The timestamp is updated before the null, empty and unchanged checks, so an early return
        // still uses up the window; with ticks at 5000 and 6500 ms, the second returns here
        // because 1500 < 2000.
        if (now - lastDumpMs < DUMP_INTERVAL_MS) return;
        lastDumpMs = now;

        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1724 == null) return;

        net.minecraft.class_1799 held = client.field_1724.method_6047();
        if (held.method_7960()) return;

        // Only re-dump if the item changed
        String displayName = held.method_7964().getString();
        String itemId = net.minecraft.class_7923.field_41178.method_10221(held.method_7909()).toString();
        // Joining name and id means renaming a stack of the same id counts as a change and
        // triggers a fresh dump.
        String key = displayName + "|" + itemId;
        if (key.equals(lastDumpedItem)) return;
        lastDumpedItem = key;

        LOGGER.info("[DalvaVel-Debug] =============================");
        LOGGER.info("[DalvaVel-Debug] Held item: '{}'", displayName);
        LOGGER.info("[DalvaVel-Debug] Item ID:   {}", itemId);
        LOGGER.info("[DalvaVel-Debug] Count:     {}", held.method_7947());

        // Dump custom NBT data (equivalent to PDC values in Bukkit)
        net.minecraft.class_9279 customData = held.method_58694(net.minecraft.class_9334.field_49628);
        // A stack without that component yields null, which is logged as "none" rather than
        // walked.
        if (customData != null) {
            net.minecraft.class_2487 tag = customData.method_57461();
            LOGGER.info("[DalvaVel-Debug] Custom Data (PDC):");
            dumpTag(tag, "  ");
        } else {
            LOGGER.info("[DalvaVel-Debug] Custom Data: none");
        }

        // Dump all data components
        LOGGER.info("[DalvaVel-Debug] Components: {}", held.method_57353());

        LOGGER.info("[DalvaVel-Debug] =============================");
    }

    /**
     * Walks the compound recursively, printing nested compounds between brace lines and indenting
     * each level two more spaces; every other value is logged through its string form.
     */
    private void dumpTag(net.minecraft.class_2487 tag, String indent) {
        for (String key : tag.method_10541()) {
            net.minecraft.class_2520 value = tag.method_10580(key);
            if (value instanceof net.minecraft.class_2487 nested) {
                LOGGER.info("[DalvaVel-Debug] {}{}: {{", indent, key);
                dumpTag(nested, indent + "  ");
                LOGGER.info("[DalvaVel-Debug] {}}}", indent);
            } else {
                LOGGER.info("[DalvaVel-Debug] {}{}: {}", indent, key, value);
            }
        }
    }
}
