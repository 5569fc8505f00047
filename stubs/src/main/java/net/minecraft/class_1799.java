// Stand-in for Minecraft's ItemStack (class_1799): item, count, custom name and data components.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private final int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();
    private String customName;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
        // Only bundles get a default component, while Minecraft gives each item its default
        // components.
        if (item != null && item.id().path().equals("bundle")) components.put(class_9334.field_49650, new class_9276(new ArrayList<>()));
    }

    public boolean method_7960() { return item == null || count <= 0; }
    public int method_7947() { return count; }
    public class_1792 method_7909() { return item; }

    public class_2561 method_7964() {
        return class_2561.method_43470(customName != null ? customName : item == null ? "Air" : item.defaultName());
    }

    public void setCustomName(String name) { customName = name; }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) { return (T) components.get(type); }
    public boolean method_57826(class_9331<?> type) { return components.containsKey(type); }
    public <T> void set(class_9331<T> type, T value) { components.put(type, value); }
    public Map<class_9331<?>, Object> method_57353() { return Map.copyOf(components); }

    public List<class_2561> method_7950(class_1792.class_9635 context, class_746 player, class_1836 type) {
        // Only the name is listed; Minecraft adds further lines.
        return List.of(method_7964());
    }

    @Override public String toString() { return method_7960() ? "empty" : count + " " + item.id(); }
}
