package com.dalvavel.client;

/**
 * Reads values from a Minecraft item's CraftBukkit/PDC NBT data.
 *
 * The values are read from the "PublicBukkitValues" compound inside the item's custom data.
 */
public class PdcHelper {

    /**
     * Returns the PublicBukkitValues CompoundTag from an item, or null if not present.
     */
    private static net.minecraft.class_2487 getBukkitValues(net.minecraft.class_1799 stack) {
        net.minecraft.class_9279 customData = stack.method_58694(net.minecraft.class_9334.field_49628);
        if (customData == null) return null;
        net.minecraft.class_2487 tag = customData.method_57461();
        // A non-compound tag under this key is treated the same as having no values.
        net.minecraft.class_2520 bvTag = tag.method_10580("PublicBukkitValues");
        if (!(bvTag instanceof net.minecraft.class_2487 compound)) return null;
        return compound;
    }

    /**
     * Get a string value from an item's PDC data, or null if not found.
     * Tries PublicBukkitValues string tag, then double tag (formatted), then int tag.
     */
    public static String getString(net.minecraft.class_1799 stack, String key) {
        net.minecraft.class_2487 bv = getBukkitValues(stack);
        // The key is checked first, so a missing key returns null rather than falling through the
        // typed reads.
        if (bv == null || !bv.method_10545(key)) return null;
        var strVal = bv.method_10558(key);
        // An empty string value falls through to the numeric reads. The read order is string, then
        // double, then int.
        if (strVal.isPresent() && !strVal.get().isEmpty()) return strVal.get();
        var dblVal = bv.method_10574(key);
        if (dblVal.isPresent()) return String.valueOf(dblVal.get());
        var intVal = bv.method_10550(key);
        if (intVal.isPresent()) return String.valueOf(intVal.get());
        return null;
    }

    /**
     * Get a double value from an item's PDC data, or 0.0 if not found.
     */
    public static double getDouble(net.minecraft.class_1799 stack, String key) {
        net.minecraft.class_2487 bv = getBukkitValues(stack);
        if (bv == null || !bv.method_10545(key)) return 0.0;
        var dblVal = bv.method_10574(key);
        if (dblVal.isPresent()) return dblVal.get();
        var fltVal = bv.method_10583(key);
        if (fltVal.isPresent()) return fltVal.get();
        // As a last resort, the value is parsed as a string. A missing or unparsable string gives
        // 0.0, which cannot be told apart from a stored zero.
        try { return Double.parseDouble(bv.method_10558(key).orElse("0")); } catch (NumberFormatException ignored) {}
        return 0.0;
    }

    /**
     * Get an int value from an item's PDC data, or -1 if not found.
     */
    public static int getInt(net.minecraft.class_1799 stack, String key) {
        net.minecraft.class_2487 bv = getBukkitValues(stack);
        if (bv == null || !bv.method_10545(key)) return -1;
        // -1 is the not-found result, so a stored -1 looks the same as an absent key.
        return bv.method_10550(key).orElse(-1);
    }

    /**
     * Get a boolean value (stored as byte 1/0) from an item's PDC data.
     */
    public static boolean getBoolean(net.minecraft.class_1799 stack, String key) {
        net.minecraft.class_2487 bv = getBukkitValues(stack);
        if (bv == null || !bv.method_10545(key)) return false;
        // Only a byte exactly equal to 1 is true. Every other byte value, and a missing byte,
        // gives false.
        return bv.method_10571(key).orElse((byte) 0) == (byte) 1;
    }

    /**
     * Check if the PDC data contains a key.
     */
    public static boolean hasKey(net.minecraft.class_1799 stack, String key) {
        net.minecraft.class_2487 bv = getBukkitValues(stack);
        return bv != null && bv.method_10545(key);
    }
}
