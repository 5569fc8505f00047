package com.dalvavel.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_9276;
import net.minecraft.class_9334;

public class BundleHelper {
    /**
     * Check if an ItemStack is a bundle.
     */
    public static boolean isBundle(class_1799 stack) {
        // Any stack carrying the bundle contents component counts, whatever its item type.
        return stack.method_57826(class_9334.field_49650);
    }

    /**
     * Get all items inside a bundle. Returns empty list if not a bundle.
     */
    public static List<class_1799> getContents(class_1799 bundle) {
        class_9276 contents = bundle.method_58694(class_9334.field_49650);
        // A stack without the component yields an immutable empty list.
        if (contents == null) return List.of();
        List<class_1799> result = new ArrayList<>();
        // The result is a new mutable list built from the component's items.
        contents.method_57421().forEach(result::add);
        return result;
    }
}
