// Stand-in for Minecraft's TooltipType (class_1836).
package net.minecraft;

public interface class_1836 {
    /** Stand-in for TooltipType.Default. */
    record class_1837(boolean advanced) implements class_1836 {
        public static final class_1837 field_41070 = new class_1837(false);
    }
}
