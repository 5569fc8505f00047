// Stand-in for Minecraft's InputUtil (class_3675).
package net.minecraft;

public final class class_3675 {
    /** Stand-in for InputUtil.Type. */
    public enum class_307 { field_1668 }
}
