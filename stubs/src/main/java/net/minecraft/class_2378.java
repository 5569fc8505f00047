// Stand-in for Minecraft's Registry (class_2378): identifiers to entries and back.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new HashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();

    /**
     * A duplicate id overwrites here; Minecraft's registries throw instead.
     */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }

    public class_2960 method_10221(T entry) { return ids.get(entry); }

    public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(byId.get(id)); }
}
