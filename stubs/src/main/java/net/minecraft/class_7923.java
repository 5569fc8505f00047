// Stand-in for Minecraft's Registries (class_7923). Every minecraft: item exists in the item registry.
package net.minecraft;

import java.util.Optional;

public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2378<>();

    public static final class_2378<class_1792> field_41178 = new class_2378<>() {
        @Override public class_2960 method_10221(class_1792 item) { return item.id(); }

        @Override public Optional<class_1792> method_17966(class_2960 id) {
            Optional<class_1792> found = super.method_17966(id);
            if (found.isPresent() || !id.namespace().equals("minecraft")) return found;
            // Unknown minecraft ids are registered on lookup, where Minecraft's registry gives
            // empty.
            return Optional.of(class_2378.method_10230(this, id, new class_1792(id)));
        }
    };
}
