// Stand-in for Minecraft's NbtComponent (class_9279): an item's custom data.
package net.minecraft;

public record class_9279(class_2487 nbt) {
    public class_2487 method_57461() { return nbt.copy(); }

    @Override public String toString() { return nbt.toString(); }
}
