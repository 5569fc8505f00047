// Stand-in for Minecraft's NbtCompound (class_2487). Typed getters answer only for a value of that kind.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public void put(String key, class_2520 value) { entries.put(key, value); }

    public class_2487 copy() {
        // This is a shallow copy that shares its elements, while Minecraft copies each one.
        class_2487 copy = new class_2487();
        copy.entries.putAll(entries);
        return copy;
    }

    public class_2520 method_10580(String key) { return entries.get(key); }
    public boolean method_10545(String key) { return entries.containsKey(key); }
    public Set<String> method_10541() { return entries.keySet(); }

    public Optional<String> method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? Optional.of(s.value()) : Optional.empty();
    }

    public Optional<Double> method_10574(String key) { return number(key).map(Number::doubleValue); }
    public Optional<Float> method_10583(String key) { return number(key).map(Number::floatValue); }
    public Optional<Integer> method_10550(String key) { return number(key).map(Number::intValue); }
    public Optional<Byte> method_10571(String key) { return number(key).map(Number::byteValue); }

    private Optional<Number> number(String key) {
        class_2520 value = entries.get(key);
        // Only these two kinds count as numbers, while Minecraft's getters read any numeric
        // element.
        if (value instanceof class_2497 i) return Optional.of(i.value());
        if (value instanceof class_2489 d) return Optional.of(d.value());
        return Optional.empty();
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        entries.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append('"').append(k).append("\":").append(v));
        return sb.append('}').toString();
    }
}
