// Stand-in for Minecraft's ComponentType (class_9331): a typed key of an item stack's data.
package net.minecraft;

public record class_9331<T>(String id) {
    @Override public String toString() { return id; }
}
