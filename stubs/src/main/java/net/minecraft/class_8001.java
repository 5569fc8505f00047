// Stand-in for Minecraft's HoveredTooltipPositioner (class_8001): tooltips beside the mouse.
package net.minecraft;

public final class class_8001 {
    public static final class_8001 field_41687 = new class_8001();
}
